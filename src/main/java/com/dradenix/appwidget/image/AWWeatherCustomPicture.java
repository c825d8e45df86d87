/*
 * Picks the weather icon image for one skin slot and loads it from the skin folder. getIconBitmap
 * uses the slot's draw type to choose a file-name prefix ("w", "x", "y" or none) and a raw icon
 * code. The code comes from the current condition or, through getForecastIcon, from a forecast
 * day. mapIconCode turns the raw code into the number that ends the file name, and ensureIconFile
 * moves a ".png" copy into place before Picasso loads the file synchronously.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.FileTool;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AWWeatherCustomPicture {
  private SkinInfo.DrawPicture drawPicture;
  /**
   * Shifts the 1-based forecast day in getForecastIcon, in the same way AWTextDrawable shifts
   * "$w_fd" day numbers.
   */
  private final int dayOffset;

  AWWeatherCustomPicture(SkinInfo.DrawPicture drawPicture, int dayOffset) {
    this.drawPicture = drawPicture;
    this.dayOffset = dayOffset;
  }

  /**
   * Day n with offset d reads list entry n + d - 1, so day 1 with offset 0 reads entry 0. An index
   * outside the list yields 44, which mapIconCode returns unchanged through its default branch.
   */
  private int getForecastIcon(Weather weather, int index, boolean isDay) {
    List<ForecastDayList.ForecastDay> list = weather.mDetail.mForecastDayList.mForecastDay;
    index += dayOffset;
    index--;
    if (index < list.size() && index >= 0) {
      ForecastDayList.ForecastDay forecast = list.get(index);
      return isDay ? forecast.mIconDay : forecast.mIconNight;
    }
    return 44;
  }

  /**
   * Copies "<name>.png" to "<name>" and deletes the ".png" only after the copy succeeds; nothing
   * happens if the extensionless file already exists or if neither file exists.
   */
  private void ensureIconFile(File icon) {
    if (!icon.exists()) {
      File pngIcon = new File(icon.getAbsolutePath() + ".png");
      if (pngIcon.exists()) {
        String path = pngIcon.getAbsolutePath();
        if (FileTool.copyFile(path, icon.getAbsolutePath())) {
          FileTool.deleteFile(path);
        }
      }
    }
  }

  /**
   * The prefix selects the icon set: ICON_ types use "w", ICON1_ types use "x", and ICON2_ types
   * keep the starting "y". Any other type gets no prefix and index 0, so it loads the file "0".
   */
  protected Bitmap getIconBitmap(Context context, Weather weather) throws IOException {
    int index = 0;
    String prefix = "y";
    switch (drawPicture.mDrawType) {
      // Current and 00-12/12-24 slots all show the current condition's icon, mapped as daytime
      // when DateFormatTool.isInRange returns true for the present time between sunrise and
      // sunset.
      case ICON_CURRENT:
      case ICON_FORECAST_00_12:
      case ICON_FORECAST_12_24:
        prefix = "w";
        {
          Condition condition = weather.mDetail.mCondition;
          boolean isDayTime =
              DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis());
          index = mapIconCode(weather.mDetail.mCondition.mIcon, isDayTime);
        }
        break;
      // Day slots always map with isDayTime true and night slots with false, so
      // ICON_FORECAST_NIGHT_2 with offset 0 reads entry 1's night icon, and a code of 0 there
      // gives file "w30".
      case ICON_FORECAST_DAY_1:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 1, true), true);
        break;
      case ICON_FORECAST_DAY_2:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 2, true), true);
        break;
      case ICON_FORECAST_DAY_3:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 3, true), true);
        break;
      case ICON_FORECAST_DAY_4:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 4, true), true);
        break;
      case ICON_FORECAST_DAY_5:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 5, true), true);
        break;
      case ICON_FORECAST_NIGHT_1:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 1, false), false);
        break;
      case ICON_FORECAST_NIGHT_2:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 2, false), false);
        break;
      case ICON_FORECAST_NIGHT_3:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 3, false), false);
        break;
      case ICON_FORECAST_NIGHT_4:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 4, false), false);
        break;
      case ICON_FORECAST_NIGHT_5:
        prefix = "w";
        index = mapIconCode(getForecastIcon(weather, 5, false), false);
        break;
      case ICON1_CURRENT:
      case ICON1_FORECAST_00_12:
      case ICON1_FORECAST_12_24:
        prefix = "x";
        {
          Condition condition = weather.mDetail.mCondition;
          boolean isDayTime =
              DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis());
          index = mapIconCode(weather.mDetail.mCondition.mIcon, isDayTime);
        }
        break;
      case ICON1_FORECAST_DAY_1:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 1, true), true);
        break;
      case ICON1_FORECAST_DAY_2:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 2, true), true);
        break;
      case ICON1_FORECAST_DAY_3:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 3, true), true);
        break;
      case ICON1_FORECAST_DAY_4:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 4, true), true);
        break;
      case ICON1_FORECAST_DAY_5:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 5, true), true);
        break;
      case ICON1_FORECAST_NIGHT_1:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 1, false), false);
        break;
      case ICON1_FORECAST_NIGHT_2:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 2, false), false);
        break;
      case ICON1_FORECAST_NIGHT_3:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 3, false), false);
        break;
      case ICON1_FORECAST_NIGHT_4:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 4, false), false);
        break;
      case ICON1_FORECAST_NIGHT_5:
        prefix = "x";
        index = mapIconCode(getForecastIcon(weather, 5, false), false);
        break;
      // Nothing in this family sets a prefix, so the file name keeps the initial "y", as in "y13".
      case ICON2_CURRENT:
      case ICON2_FORECAST_00_12:
      case ICON2_FORECAST_12_24:
        {
          Condition condition = weather.mDetail.mCondition;
          boolean isDayTime =
              DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis());
          index = mapIconCode(weather.mDetail.mCondition.mIcon, isDayTime);
        }
        break;
      case ICON2_FORECAST_DAY_1:
        index = mapIconCode(getForecastIcon(weather, 1, true), true);
        break;
      case ICON2_FORECAST_DAY_2:
        index = mapIconCode(getForecastIcon(weather, 2, true), true);
        break;
      case ICON2_FORECAST_DAY_3:
        index = mapIconCode(getForecastIcon(weather, 3, true), true);
        break;
      case ICON2_FORECAST_DAY_4:
        index = mapIconCode(getForecastIcon(weather, 4, true), true);
        break;
      case ICON2_FORECAST_DAY_5:
        index = mapIconCode(getForecastIcon(weather, 5, true), true);
        break;
      case ICON2_FORECAST_NIGHT_1:
        index = mapIconCode(getForecastIcon(weather, 1, false), false);
        break;
      case ICON2_FORECAST_NIGHT_2:
        index = mapIconCode(getForecastIcon(weather, 2, false), false);
        break;
      case ICON2_FORECAST_NIGHT_3:
        index = mapIconCode(getForecastIcon(weather, 3, false), false);
        break;
      case ICON2_FORECAST_NIGHT_4:
        index = mapIconCode(getForecastIcon(weather, 4, false), false);
        break;
      case ICON2_FORECAST_NIGHT_5:
        index = mapIconCode(getForecastIcon(weather, 5, false), false);
        break;
      default:
        prefix = "";
        break;
    }
    // The file name is the prefix followed by the mapped number, with no extension, and Picasso's
    // get() decodes it synchronously on the calling thread.
    File skinFolder = SkinFolder.getSkinFolder(context);
    File icon = new File(skinFolder, prefix + index);
    ensureIconFile(icon);
    return Picasso.with(context).load(icon).get();
  }

  /**
   * Day and night codes come in pairs: 0/30, 1/31, 3/33, 13/34, 18/32, 20/36 and 29/35. Either
   * code of a pair gives the day member when isDayTime is true and the night member otherwise, so
   * 34 by day gives 13. Codes 10 and 11 both give 10, 45 always gives 18 and 46 always gives 32.
   * Any other listed code maps to itself, and any unlisted code gives 44.
   */
  private int mapIconCode(int icon, boolean isDayTime) {
    switch (icon) {
      case 0:
        return isDayTime ? 0 : 30;
      case 1:
        return isDayTime ? 1 : 31;
      case 2:
        return 2;
      case 3:
        return isDayTime ? 3 : 33;
      case 4:
        return 4;
      case 5:
        return 5;
      case 6:
        return 6;
      case 7:
        return 7;
      case 8:
        return 8;
      case 9:
        return 9;
      case 10:
      case 11:
        return 10;
      case 31:
        return isDayTime ? 1 : 31;
      case 32:
        return !isDayTime ? 32 : 18;
      case 30:
        return isDayTime ? 0 : 30;
      case 29:
      case 35:
        return isDayTime ? 29 : 35;
      case 34:
        return isDayTime ? 13 : 34;
      case 33:
        return isDayTime ? 3 : 33;
      case 36:
        return isDayTime ? 20 : 36;
      case 13:
        return isDayTime ? 13 : 34;
      case 14:
        return 14;
      case 15:
        return 15;
      case 16:
        return 16;
      case 17:
        return 17;
      case 18:
        return isDayTime ? 18 : 32;
      case 19:
        return 19;
      case 20:
        return isDayTime ? 20 : 36;
      case 21:
        return 21;
      case 45:
        return 18;
      case 46:
        return 32;
      default:
        return 44;
    }
  }
}
