/*
 * Draws the official avatar layer by layer. The avatar comes from the weather detail, and each
 * layer id maps to a part PNG under AvatarImageUtil.rootPath, placed at its point from
 * pointsByKey. The shared rect grows to cover every part drawn. The cache key hashes the avatar
 * code, the codes of its non-empty layers and the weather key, so a change in any of them makes a
 * new key.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;

import java.io.File;

/**
 * The official avatar: its layers come from the weather detail, each drawn from the part images of
 * the local avatar package (avatar{code}/{code}_{layer}.png) at the point the package's csv gives.
 */
public class NormalAvatar extends BaseAvatar {

    public NormalAvatar(final Context context, final Weather data) {
        super(context, data);
    }

    @Override
    protected Avatar createAvatar(final Weather data) {
        return data != null && data.mDetail != null ? data.mDetail.mAvatar : null;
    }

    @Override
    public String resolveKey(final String weatherKey) {
        // Example: code "3", layers "12", "-1", "7" and weather key "w" hash "3127w"; with none of
        // these, the key is empty.
        StringBuilder buff = new StringBuilder(avatarCode == null ? "" : avatarCode);
        if (avatar != null && avatar.mLayer != null) {
            for (final Avatar.Layer layer : avatar.mLayer) {
                if (!"-1".equals(layer.mCode)) {
                    buff.append(layer.mCode);
                }
            }
        }
        if (!TextUtils.isEmpty(weatherKey)) {
            buff.append(weatherKey);
        }
        return buff.length() > 0 ? MD5Util.md5(buff.toString()) : "";
    }

    @Override
    protected boolean drawLayer(final String layerId, final Canvas canvas, final Rect rect) {
        // "-1" is an empty layer: nothing to draw, the composition goes on.
        if (TextUtils.isEmpty(layerId) || "-1".equals(layerId)) {
            // Returning true lets the composition carry on past an empty layer.
            return true;
        }
        // With rootPath "/r/" and code 3, layer 12 is read from /r/avatar3/3_12.png.
        File file = new File(AvatarImageUtil.rootPath + "avatar" + avatarCode + File.separator
                + avatarCode + "_" + layerId + ".png");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // A missing or undecodable file returns false, so the caller can tell this part was
            // not drawn.
            return false;
        }
        Point point = pointsByKey.get(layerId);
        // A layer without a point in the map is drawn at the origin.
        int x = point != null ? point.x : 0;
        int y = point != null ? point.y : 0;
        canvas.drawBitmap(bitmap, x, y, null);
        Rect part = new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
        // The first part sets the rect outright; later parts widen it to the union.
        if (rect.isEmpty()) {
            rect.set(part);
        } else {
            rect.union(part);
        }
        // The part bitmap is recycled once drawn, since its pixels are already on the canvas.
        BitmapTool.recycleBitmap(bitmap);
        return true;
    }
}
