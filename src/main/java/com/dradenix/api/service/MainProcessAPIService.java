package com.dradenix.api.service;

/**
 * <p>
 * 主进程的API
 */
public class MainProcessAPIService extends BaseAPIService {
}
