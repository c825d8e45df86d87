package com.garvenia.area.event;

/**
 * 删除城市
 */
public class DeleteAreaEvent {
}
