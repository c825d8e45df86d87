/*
 * Tests how CertificateRoundImageView and RoundCornerImageView draw, by laying each out at 100 x
 * 100 and reading what it drew from Robolectric's recording canvas. The avatar test loads the
 * stub's picture through Picasso and waits until the view holds a BitmapDrawable. It then checks
 * the shader-filled circle, the border path and where the badge is placed. The corner test checks
 * the rounded rectangle against the view's size, first with the default radius and then with the
 * one set.
 */
package com.dradenix.imageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.dradenix.stub.StubServer;
import com.squareup.picasso.Picasso;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoundImageViewsTest {

    /** Lays the view out at 100 x 100 and draws it on a recording canvas. */
    private static ShadowCanvas draw(View view) {
        // Exact measure specs fix the size at 100 x 100 whatever the view asks for, so the drawn
        // coordinates below are known in advance.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // The backing bitmap gives the canvas its size, and shadowOf returns the recorder of the
        // circle, path and round-rect calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void anAvatarFromTheServerIsCutToACircleInsideItsBorderWithTheBadgeOfItsType() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        CertificateRoundImageView avatar = new CertificateRoundImageView(activity);
        avatar.setBorderThickness(4);
        avatar.setCertificateType(1);
        Picasso.with(activity).load(System.getProperty("mj.server") + "/widgets/face.png?avatar").into(avatar);
        // Waits up to 60 rounds of 50 ms and advances the main looper each time, since Picasso
        // hands the picture to the view there.
        for (int i = 0; i < 60 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        ShadowCanvas canvas = draw(avatar);
        assertEquals(1, canvas.getCirclePaintHistoryCount());
        // The centre is 100 / 2 = 50, and the radius is 50 minus the border of 4, giving 46.
        assertEquals(50f, canvas.getDrawnCircle(0).centerX, 0f);
        assertEquals(46f, canvas.getDrawnCircle(0).radius, 0f);
        assertTrue(canvas.getDrawnCircle(0).paint.getShader() instanceof BitmapShader);
        // The badge is a quarter of 100, i.e. 25 px, so it starts at x = 100 - 25 = 75. That is
        // why the description is searched for "at (75".
        assertTrue(canvas.hasDrawnPath());
        // the badge is a quarter of the width, in the bottom right corner
        assertTrue(canvas.getDescription(), canvas.getDescription().contains("at (75"));

        // type 0 has no badge
        avatar.setCertificateType(0);
        // Changing only the type must drop the badge on the next draw.
        assertFalse(draw(avatar).getDescription().contains("at (75"));
    }

    @Test
    public void roundCornersFollowTheViewsSizeAndTheRadiusGiven() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoundCornerImageView picture = new RoundCornerImageView(activity);
        // With nothing loaded, the view still draws its mask as a round rect spanning the whole
        // 100 x 100 layout.
        ShadowCanvas.RoundRectPaintHistoryEvent mask = draw(picture).getLastDrawnRoundRect();
        assertEquals(100f, mask.right, 0f);
        assertEquals(100f, mask.bottom, 0f);
        // 10 dp by default
        assertEquals(10f * activity.getResources().getDisplayMetrics().density, mask.rx, 0.01f);

        picture.setRadius(20);
        // The default is 10 dp scaled by density, while setRadius(20) gives rx = 20 exactly, so
        // the set value is used without scaling.
        assertEquals(20f, draw(picture).getLastDrawnRoundRect().rx, 0f);
    }
}
