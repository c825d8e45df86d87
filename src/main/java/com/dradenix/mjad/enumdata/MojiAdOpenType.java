/*
 * Ways an ad click is opened (default webview, native, SDK or mini program), each with a public
 * integer id.
 */
package com.dradenix.mjad.enumdata;

public enum MojiAdOpenType {
    OPEN_DEFAULT_URL(0),//使用默认的webview打开
    OPEN_NATIVE(1),//原生跳转
    OPEN_SDK(2),//由SDK具体的方法来跳转
    OPEN_MINI_PROGRAM(3);//跳转到微信小程序;
    public int id;
    MojiAdOpenType(int id) {
        this.id = id;
    }

}
