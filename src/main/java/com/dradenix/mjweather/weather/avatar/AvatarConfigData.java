/*
 * Plain holder for an avatar element's name, type and size, whose position and size Points are
 * final and updated in place.
 */
package com.dradenix.mjweather.weather.avatar;

import android.graphics.Point;

public class AvatarConfigData {

	public String name;
	public int type;
  public int width;
  public int height;
  public final Point position = new Point();
  public final Point size = new Point();
}
