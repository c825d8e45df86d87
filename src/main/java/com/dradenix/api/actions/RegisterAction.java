/*
 * Action of type 3 that pairs an API interface class with its implementation object, both kept in
 * public fields for whoever handles the action.
 */
package com.dradenix.api.actions;

import com.dradenix.api.IAPI;

/**
 * 注册API.
 */
public class RegisterAction extends Action {

    // API接口类
    public Class apiInterface;
    // API的实现
    public IAPI api;

    public RegisterAction(Class vApiInterface, IAPI vApi) {
        super(3);
        this.apiInterface = vApiInterface;
        this.api = vApi;
    }
}
