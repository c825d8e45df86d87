package com.dradenix.location.options;

/**
 * 定位参数配置；时间单位为毫秒
 */
public class MJLocationOptions {
    /** 定位模式 */
    public enum MJLocationMode {
        Battery_Saving,
        Device_Sensors,
        Hight_Accuracy
    }

    public MJLocationMode locationMode = MJLocationMode.Hight_Accuracy;
    public boolean backgroundLocateEnable;
    public boolean inBackground;
    public boolean locationServiceEnable = true;
    public long locationInterval;
    public long httpTimeOut;
    public boolean onceLocationEnable;
    public boolean needAddressEnable;
    public boolean gpsFirst;
    public boolean onceLocation;
    public boolean needAddress = true;
    /** 超时时间，大于5000时才生效 */
    public long timeout;
    public long interval;
    public boolean mockEnable;
    public boolean allowOverseas;
    /** 连续定位：收到结果后不清除等待中的消息 */
    public boolean continuous;
    public boolean sensorEnable;
}
