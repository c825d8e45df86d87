/*
 * Groups event classes posted on the bus. Marker payload classes implement IBusEvent, and the
 * event classes extend BusEventData with an IBusEvent payload. Because most share the same payload
 * type, subscribers tell them apart by event class.
 */
package com.dradenix.bus.event;

public class BusEventCommon {

    public static class BusBusEventCommonData implements IBusEvent {
    }

    public static class WeatherPageSearchViewStatusChange extends BusEventData<BusEventBooleanData> {
        /**
         * Protected, so instances come only from this package or subclasses, and always carry null
         * data.
         */
        protected WeatherPageSearchViewStatusChange() {
            super(null);
        }
    }

    /**
     * Marker payload type with no fields.
     */
    public static class BusEventBooleanData implements IBusEvent {
    }

    public static class BusEventStringData implements IBusEvent {
        public BusEventStringData(String pathName) {
        }
    }


    /**
     * Raised on login success, carrying whatever payload the poster passes, null included.
     */
    public static class LoginSuccessEvent extends BusEventData<IBusEvent> {

        public LoginSuccessEvent(IBusEvent data) {
            super(data);
        }
    }

    /**
     * 注销成功事件
     */
    public static class LogoutSuccessEvent extends BusEventData<IBusEvent> {

        public LogoutSuccessEvent(IBusEvent data) {
            super(data);
        }
    }

    /**
     * 绑定手机成功事件
     */
    public static class BindPhoneSuccessEvent extends BusEventData<IBusEvent> {
        public BindPhoneSuccessEvent(IBusEvent data) {
            super(data);
        }
    }

    /**
     * 修改（设置）密码成功
     */
    public static class ResetPassSuccessEvent extends BusEventData<IBusEvent> {
        public ResetPassSuccessEvent(IBusEvent data) {
            super(data);
        }
    }

    /**
     * 手机找回密码取消流程
     */
    public static class CancelFindPassByMobile extends BusEventData<IBusEvent> {
        public CancelFindPassByMobile(IBusEvent data) {
            super(data);
        }
    }

    /**
     * 语言切换后的事件
     */
    public static class LanguageChangeEvent extends BusEventData<IBusEvent> {
        public LanguageChangeEvent(IBusEvent data) {
            super(data);
        }
    }
}
