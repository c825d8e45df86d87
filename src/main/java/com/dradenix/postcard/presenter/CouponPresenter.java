/*
 * Presenter with no behaviour of its own; it hands a null callback to its base.
 */
package com.dradenix.postcard.presenter;

import com.dradenix.base.MJPresenter;

public class CouponPresenter extends MJPresenter {
    protected CouponPresenter() {
        super(null);
    }

    public interface CouponPresenterCallback extends ICallback {}
}
