/*
 * Supplies the extras bundle, image URL and source view for launching native ad pages.
 */
package com.dradenix.mjad.base;

import android.os.Bundle;
import android.view.View;

public interface IResetIntentParams {
    Bundle getParamsBundle();
    String getTransUrl();
    View getTransView();
}
