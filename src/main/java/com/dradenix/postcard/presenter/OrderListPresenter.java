/*
 * Presenter with no members of its own, built with a null callback.
 */
package com.dradenix.postcard.presenter;

import com.dradenix.base.MJPresenter;

public class OrderListPresenter extends MJPresenter {
    protected OrderListPresenter() {
        super(null);
    }
}
