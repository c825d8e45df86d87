package com.dradenix.api.service;

/**
 * <p>
  * :qs进程的API
 */
public class ProcessQSAPIService extends BaseAPIService {
}
