/*
 * Callback type whose delivered result is a list of CommonAdControl objects.
 */
package com.dradenix.mjad.common;

import com.dradenix.mjad.base.AdControlCallback;
import com.dradenix.mjad.common.control.CommonAdControl;

import java.util.List;

public abstract class CommonAdCallback extends AdControlCallback<List<CommonAdControl>> {
}
