package com.dradenix.mvpframe.delegate;

/**
 * <p>
 * create the IViewDelegate。 <br>
 * View 代理层 <br>
 * 注意：接口里面的方法，由子类扩展定义 <br>
 */

public interface IViewDelegate {

}
