/*
 * Loads the colon bitmap for the widget clock. When useOrgIcon is set it returns the built-in
 * colon resource. Otherwise it looks in the skin folder for colon_b, then colon_w, and if neither
 * exists it returns the clear drawable. Before each skin lookup, restorePngCopy turns a leftover
 * ".png" copy into the suffix-less name, so Picasso always reads the suffix-less file.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.tool.FileTool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class AWColonDrawable {

    // 无后缀文件不存在时，把同名 .png 文件复制成无后缀文件并删除 .png 文件
    private void restorePngCopy(File targetFile) {
        // Does nothing when the suffix-less file already exists or no ".png" twin is found.
        if (!targetFile.exists()) {
            File legacyFile = new File(targetFile.getAbsolutePath() + ".png");
            if (legacyFile.exists()) {
                String srcPath = legacyFile.getAbsolutePath();
                // The ".png" file is deleted only after the copy succeeds, so a failed copy leaves
                // the old file in place.
                if (FileTool.copyFile(srcPath, targetFile.getAbsolutePath())) {
                    FileTool.deleteFile(srcPath);
                }
            }
        }
    }

    public Bitmap loadColonBitmap(Context context, boolean useOrgIcon) throws IOException {
        if (useOrgIcon) {
            return Picasso.with(context).load(R.drawable.org4_widget_colon).get();
        }
        // 优先使用 colon_b
        File blackColon = new File(SkinFolder.getSkinFolder(context), "colon_b");
        // This runs before the exists check, so a file that only existed as "colon_b.png" is found
        // as colon_b on the same call.
        restorePngCopy(blackColon);

        if (blackColon.exists()) {
            // 用无后缀的文件读取
            return Picasso.with(context).load(blackColon).get();
        }
        // 其次使用 colon_w
        File whiteColon = new File(SkinFolder.getSkinFolder(context), "colon_w");
        restorePngCopy(whiteColon);
        if (whiteColon.exists()) {
            // 用无后缀的文件读取
            return Picasso.with(context).load(whiteColon).get();
        }
        // 兜底返回透明
        return Picasso.with(context).load(R.drawable.clear).get();
    }
}
