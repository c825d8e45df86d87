/*
 * Base for last-screen cards. A subclass supplies the layout id and bindViews, which finds and
 * keeps its child views. createView inflates the layout once and caches it, so later calls return
 * the same view and ignore a new inflater or container.
 */
package com.dradenix.card.lastscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.dradenix.card.presenter.IWeatherServiceCardP;
import com.dradenix.http.card.NewCardRespCards;

public abstract class BaseLastScreenWeatherCard<D extends NewCardRespCards> {
    protected IWeatherServiceCardP presenter;
    private View cardView;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void bindViews(View cardView);

    public BaseLastScreenWeatherCard(IWeatherServiceCardP presenter) {
        this.presenter = presenter;
    }


    /**
     * A null inflater returns null and caches nothing, so a later call with an inflater still
     * builds the view.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (cardView != null) {
            return cardView;
        }
        if (inflater == null) {
            return null;
        }
        // Passing false lets the caller, here a RecyclerView, attach the view, while the container
        // still supplies matching layout params.
        View v = inflater.inflate(getLayoutId(), container, false);
        bindViews(v);
        cardView = v;
        return cardView;
    }

}
