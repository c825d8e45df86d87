package com.dradenix.mjweather.dailydetail.adapter;

import com.dradenix.mjweather.dailydetail.entity.ConstellationEntity;

/**
 * Callback receiving the constellation entity of the tapped adapter row.
 */
public interface ItemOnClickListener {
    void onItemClick(ConstellationEntity entity);
}
