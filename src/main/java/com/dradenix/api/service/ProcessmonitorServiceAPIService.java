package com.dradenix.api.service;

/**
 * <p>:monitorService进程的API
 */
public class ProcessmonitorServiceAPIService extends BaseAPIService {
}
