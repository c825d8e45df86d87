package com.dradenix.mjad.tab.event;

/**
 * 通知Recyclerview更新
 */
public class AdUpdateRecyclerViewEvent {
}
