package com.dradenix.mjweather.weather.avatar;

import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AvatarProperty;

/**
 * Only assist is set by the constructor. The rects and image views stay null until assigned.
 */
public class AssistDataEntity {
	public AdRect imgRect;
	public AdRect hotArea;
	public ImageView imageView;
	public ImageView clickImageView;
	public AvatarProperty assist;
		public AssistDataEntity(AvatarProperty entity){
			assist = entity;
	}

	@Override
	public String toString() {
		return "AssistDataEntity{" +
				"mImgRect=" + imgRect +
				", mHotArea=" + hotArea +
				", mImageView=" + imageView +
				", mClickImageView=" + clickImageView +
				", mAssist=" + assist +
				'}';
	}
}
