/*
 * Callback type whose delivered result is a list of AdCommon data objects.
 */
package com.dradenix.mjad.common;

import com.dradenix.mjad.base.AdControlCallback;
import com.dradenix.mjad.common.data.AdCommon;

import java.util.List;

public abstract class CommonMultiAdCallback extends AdControlCallback<List<AdCommon>> {
}
