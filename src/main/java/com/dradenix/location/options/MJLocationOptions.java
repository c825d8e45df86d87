/*
 * Holds mutable public location settings that an IOptionsParser reads. The setters only assign
 * fields, so they can be mixed freely with direct field writes.
 */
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

    /**
     * Defaults to high accuracy; AmapOptionsParser treats any value other than Battery_Saving and
     * Device_Sensors the same way.
     */
    public MJLocationMode locationMode = MJLocationMode.Hight_Accuracy;
    public boolean backgroundLocateEnable;
    public boolean inBackground;
    public boolean locationServiceEnable = true;
    public long locationInterval;
    public long httpTimeOut;
    /**
     * AmapOptionsParser ORs this with onceLocation, and ORs needAddressEnable with needAddress the
     * same way.
     */
    public boolean onceLocationEnable;
    public boolean needAddressEnable;
    public boolean gpsFirst;
    public boolean onceLocation;
    public boolean needAddress = true;
    /** 超时时间，大于5000时才生效 */
    public long timeout;
    /**
     * AmapOptionsParser applies this only when it is above zero.
     */
    public long interval;
    public boolean mockEnable;
    public boolean allowOverseas;
    /** 连续定位：收到结果后不清除等待中的消息 */
    public boolean continuous;
    public boolean sensorEnable;
    /** 返回火星坐标（GCJ-02）；高德定位只给这种坐标 */
    public boolean gcjCoord = true;

    /**
     * Sets onceLocation only. If onceLocationEnable is true, passing false still leaves
     * single-shot locating on in AmapOptionsParser.
     */
    public void setIsOnceLocation(boolean once) {
        onceLocation = once;
    }

    /** 不用GPS时只用网络定位（省电模式） */
    public void setUseGPS(boolean useGPS) {
        locationMode = useGPS ? MJLocationMode.Hight_Accuracy : MJLocationMode.Battery_Saving;
    }

    public void setCoordType(boolean gcj) {
        gcjCoord = gcj;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Stored as httpTimeOut, which AmapOptionsParser applies only when it is positive.
     */
    public void setHttpTimeout(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }
}
