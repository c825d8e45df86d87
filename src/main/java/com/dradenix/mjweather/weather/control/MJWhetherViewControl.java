/*
 * Base class for the weather home-page card controllers. It adds to the preload view control a
 * card position and an adapter range, and subclasses check whether the position falls inside that
 * range before counting a card as shown. The share-bitmap hooks default to no bitmap and no work,
 * and subclasses override them.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.share.ShareImageManager;
import com.dradenix.viewcontrol.MJPreloadViewControl;

import java.util.List;

public abstract class MJWhetherViewControl<T extends BaseCard> extends MJPreloadViewControl<T> {

    public MJWhetherViewControl(Context context) {
        super(context);
    }

    private int position = -1;
    /**
     * The defaults of -1 and -2 make the range empty, since no position is both at least -1 and at
     * most -2. Nothing counts as inside it until setAdapterRange is called.
     */
    protected int firstAdapterPos = -1;
    protected int lastAdapterPos = -2;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Bitmap getShareBitmap() {
        return null;
    }

    @Override
    public void destroyShareBitmap() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public int getPosition() {
        return position;
    }

    public void setAdapterRange(int firstAdapterPos, int lastAdapterPos) {
        this.firstAdapterPos = firstAdapterPos;
        this.lastAdapterPos = lastAdapterPos;
    }

    public interface ShareBitmapsListener {
        void onBitmapsReady(List<ShareImageManager.BitmapCompose> bitmapComposes);
    }

    public void collectShareBitmaps(ShareBitmapsListener shareBitmapsListener) {

    }

}
