package com.dradenix.api.service;

/**
 * <p>:mjskin进程的API
 */
public class ProcessmjskinAPIService extends BaseAPIService {
}
