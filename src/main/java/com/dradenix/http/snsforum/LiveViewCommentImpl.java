/*
 * Gives the comment classes fixed answers for three ILiveViewComment methods; every other method
 * stays abstract for the subclasses to supply.
 */
package com.dradenix.http.snsforum;

import java.io.Serializable;

/**
 * Base of the comment entities; a comment that has no reply target, praise count or praise state
 * keeps these defaults.
 */
public abstract class LiveViewCommentImpl<R> implements ILiveViewComment<R>, Serializable {

    @Override
    public long getToSnsId() {
        return 0;
    }

    @Override
    public int getCommentPtaiseNum() {
        return 0;
    }

    @Override
    public boolean getCommentPraised() {
        return false;
    }
}
