/*
 * Base presenter that holds a public callback typed to an ICallback subtype.
 */
package com.dradenix.base;

public class MJPresenter<C extends MJPresenter.ICallback> {

    public interface ICallback {

    }

    public C callback;

    public MJPresenter(C callback) {
        this.callback = callback;
    }


}
