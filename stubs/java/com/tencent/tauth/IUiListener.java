package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's result listener (no registry serves the QQ SDK): the app's listeners
 * override what they need.
 */
public interface IUiListener {

    /**
     * These bodies do nothing by default here, but the QQ SDK's listener methods are abstract, and
     * its onError takes a UiError.
     */
    default void onComplete(Object response) {
    }

    default void onError(Object error) {
    }

    default void onCancel() {
    }
}
