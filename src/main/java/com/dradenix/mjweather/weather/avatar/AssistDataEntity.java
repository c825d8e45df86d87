package com.dradenix.mjweather.weather.avatar;

import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AvatarProperty;

/**
 * Only property is set by the constructor. The rects and image views stay null until assigned.
 */
public class AssistDataEntity {
	public AdRect viewRect;
	public AdRect clickRect;
	public ImageView frontView;
	public ImageView backView;
	public ImageView clickView;
	public AvatarProperty property;
		public AssistDataEntity(AvatarProperty entity){
			property = entity;
	}

	@Override
	public String toString() {
		return "AssistDataEntity{" +
				"mViewRect=" + viewRect +
				", mClickRect=" + clickRect +
				", mFrontView=" + frontView +
				", mBackView=" + backView +
				", mClickView=" + clickView +
				", mProperty=" + property +
				'}';
	}
}
