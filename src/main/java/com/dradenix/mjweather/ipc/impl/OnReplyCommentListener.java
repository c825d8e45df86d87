/*
 * Declares a single-method callback that is handed a View and a CommentImpl.
 */
package com.dradenix.mjweather.ipc.impl;

import android.view.View;

import com.dradenix.http.fdsapi.CommentImpl;

public interface OnReplyCommentListener {
    public void onReplyComment(View linearLayout, CommentImpl commentImpl);
}
