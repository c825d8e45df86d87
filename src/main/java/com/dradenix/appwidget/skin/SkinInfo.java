/*
 * Holds one parsed skin: root-level settings, canvas size and widget type, its text elements, and
 * its picture elements split into time, background and custom groups. SkinEngineOld fills it as
 * SkinInfo<DrawPicture, DrawText>, and addDrawPicture depends on that, since it casts a
 * DrawPicture to Pic without a check. The nested DrawPicture and DrawText classes are plain field
 * holders filled by the parse hooks.
 */
package com.dradenix.appwidget.skin;

import android.graphics.Paint;

import com.dradenix.appwidget.core.EWidgetSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkinInfo<Pic, Tex> implements Serializable {
	public static class DrawPicture implements Serializable {
		public static enum DrawPictureType {
			LOCATION, REFRESH, DIV_LINE, HOUR_TENS, HOUR_UNITS, MINUTE_TENS, MINUTE_UNITS, COLON, COLON_AUTO, AMPM, BACKGROUND, BACKGROUND_MASK, CUSTOM,
			ICON_CURRENT, ICON_FORECAST_00_12, ICON_FORECAST_12_24, ICON_FORECAST_DAY_1, ICON_FORECAST_DAY_2, ICON_FORECAST_DAY_3, ICON_FORECAST_DAY_4, ICON_FORECAST_DAY_5, ICON_FORECAST_NIGHT_1, ICON_FORECAST_NIGHT_2, ICON_FORECAST_NIGHT_3, ICON_FORECAST_NIGHT_4, ICON_FORECAST_NIGHT_5,
			ICON1_CURRENT, ICON1_FORECAST_00_12, ICON1_FORECAST_12_24, ICON1_FORECAST_DAY_1, ICON1_FORECAST_DAY_2, ICON1_FORECAST_DAY_3, ICON1_FORECAST_DAY_4, ICON1_FORECAST_DAY_5, ICON1_FORECAST_NIGHT_1, ICON1_FORECAST_NIGHT_2, ICON1_FORECAST_NIGHT_3, ICON1_FORECAST_NIGHT_4, ICON1_FORECAST_NIGHT_5,
			ICON2_CURRENT, ICON2_FORECAST_00_12, ICON2_FORECAST_12_24, ICON2_FORECAST_DAY_1, ICON2_FORECAST_DAY_2, ICON2_FORECAST_DAY_3, ICON2_FORECAST_DAY_4, ICON2_FORECAST_DAY_5, ICON2_FORECAST_NIGHT_1, ICON2_FORECAST_NIGHT_2, ICON2_FORECAST_NIGHT_3, ICON2_FORECAST_NIGHT_4, ICON2_FORECAST_NIGHT_5,
		}

		public int					mHeight;
		public int					mWidth;
		public int					mX;
		public int					mY;
		public String				mPictureName;
		public DrawPictureType		mDrawType;
		/**
		 * 是否需要拉伸
		 */
		public boolean				mNeedScale;
	}

	public static class DrawText implements Serializable {
		public static enum DrawTextType {
			$w_cd_temp_type1
		}

		public int					mColorHex;
		public int					mShadowOffsetX;
		public int					mShadowOffsetY;
		public int					mShadowSize;
		public int					mShadowColor;
		public int					mSize;
		public int					mY;
		public int					mX;
		public int					mShadowBlurSize;
		public String				mPatternText;
		public Paint.Align			mAlign;
		public boolean				mUseShadow;
		public boolean				mIsTimeStr;
		public String				mDirection;
		public String				mRotate;	// 旋转角度
		public String				mFontName;	// 字体
		public boolean				mBold;
		public boolean				mItalic;
		public boolean				mUnderline;
	}

	public List<Tex>	mDrawTextArr				= new ArrayList<Tex>();
	public List<Pic>	mCustomPictureArr			= new ArrayList<Pic>();
	public List<Pic>	mTimePictureArr				= new ArrayList<Pic>();

	public String		resolution;								// 支持的分辨率
	/**
	 * 皮肤包 ID
	 */
	public static String	mSkinID;

	/**
	 * Static, so these fields and mSkinID are shared by every SkinInfo and are not written when an
	 * instance is serialized.
	 */
	public static String	skinName;
	public static String	skinEngineVersion;
	public int			defaultMaskAlpha;
	public int			defaultMaskColor;
	public boolean		useOrgNumberIcon;
	public boolean		useOrgBackground;
	public boolean		useOrgWeatherIcon;
	public boolean		useColorMask;
	public DrawPicture	mBackgroundPicture;

	public int			canvasWidth;
	public int			canvasHeight;
	public EWidgetSize	skinType;

	/**
	 * Routes a picture by its draw type: the seven clock types go to mTimePictureArr, BACKGROUND
	 * replaces mBackgroundPicture so the last one added wins, and all others, BACKGROUND_MASK
	 * included, go to mCustomPictureArr. A null mDrawType throws NullPointerException at the
	 * switch.
	 */
	public void addDrawPicture(final DrawPicture pic) {
		switch (pic.mDrawType) {
			case HOUR_TENS:
			case HOUR_UNITS:
			case MINUTE_TENS:
			case MINUTE_UNITS:
			case AMPM:
			case COLON:
			case COLON_AUTO: {
				// Unchecked cast: with Pic other than DrawPicture the element still enters the
				// list and fails only when read back as Pic.
				mTimePictureArr.add((Pic) pic);
				break;
			}
			case BACKGROUND: {
				mBackgroundPicture = pic;
				break;
			}
			default: {
				mCustomPictureArr.add((Pic) pic);
				break;
			}
		}
	}
}
