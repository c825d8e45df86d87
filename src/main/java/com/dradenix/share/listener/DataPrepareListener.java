/*
 * Callback that reports whether some asynchronous data preparation succeeded.
 */
package com.dradenix.share.listener;

public interface DataPrepareListener {

    void onDataPrepared(boolean success);
}
