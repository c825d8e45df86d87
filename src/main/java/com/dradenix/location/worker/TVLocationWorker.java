package com.dradenix.location.worker;

/**
 * TV定位：电视设备没有GPS和基站信号，按IP定位
 */
public class TVLocationWorker extends IPLocationWorker {
}
