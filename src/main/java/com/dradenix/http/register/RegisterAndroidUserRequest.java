/*
 * Registers the device; the answer is typed as RegisterResp, and no parameters are added to the
 * request.
 */
package com.dradenix.http.register;

import com.dradenix.http.weather.entity.RegisterResp;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * 注册设备，得到 udid
 */
public class RegisterAndroidUserRequest extends MJToEntityRequest<RegisterResp> {
    public RegisterAndroidUserRequest() {
        super("https://weather-api.example/user/register/android");
    }
}
