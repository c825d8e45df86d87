/*
 * Callback contract that lets a view be handed a list of activity entities to display.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.http.sci.ActivityResultEntity;
import com.dradenix.mvpframe.IMJMvpView;

import java.util.List;

public interface IActivityCenterView extends IMJMvpView {
	void fillListData(List<ActivityResultEntity.ActivityEntity> activityEntityList);
}
