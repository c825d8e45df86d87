package com.dradenix.api.service;

/**
 * <p>:pushservice进程的API
 */
public class ProcesspushserviceAPIService extends BaseAPIService {
}
