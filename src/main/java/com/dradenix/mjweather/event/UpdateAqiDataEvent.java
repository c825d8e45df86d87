package com.dradenix.mjweather.event;

/**
 * @Description: 更新空气质量数据
 **/
public class UpdateAqiDataEvent {
}
