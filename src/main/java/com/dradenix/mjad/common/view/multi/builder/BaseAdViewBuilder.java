/*
 * Base for ad view builders that holds a LayoutInflater made from the constructor's context and
 * inflates layouts by id.
 */
package com.dradenix.mjad.common.view.multi.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.mjad.common.view.multi.interfaces.IMojiAdPresenter;

public abstract class BaseAdViewBuilder implements IMojiAdPresenter {
    private Context context;
    private LayoutInflater inflater;

    public BaseAdViewBuilder(Context context) {
        // A null context leaves the inflater null, so inflateLayout needs a builder that was built
        // with a real context.
        if (context == null) {
            return;
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public View inflateLayout(int layoutId) {
        if (layoutId <= 0) {
            throw new IllegalStateException("Please check your layout id in getView() method");
        }
        // Inflating with no parent returns the layout's own root view, which the caller then adds
        // to a container.
        return inflater.inflate(layoutId, null);
    }
}
