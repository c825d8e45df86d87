/*
 * Loads the skin's AM or PM indicator image by its extensionless file name in the skin folder,
 * first moving a ".png" copy to that name if only the copy exists.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.tool.FileTool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class AWTimeAMPM {
  /**
   * Copies "<name>.png" to "<name>" and deletes the ".png" only after the copy succeeds, so a
   * failed copy leaves the original in place.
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

  public Bitmap getAmPmBitmap(Context context, TimeInfo info) throws IOException {
    File skinFolder = SkinFolder.getSkinFolder(context);
    File icon;
    if (info.isPM) {
      icon = new File(skinFolder, "w_pmw");
      ensureIconFile(icon);
    } else {
      icon = new File(skinFolder, "w_amw");
      ensureIconFile(icon);
    }
    return Picasso.with(context).load(icon).get();
  }
}
