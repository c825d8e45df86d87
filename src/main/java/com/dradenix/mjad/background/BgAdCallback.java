/*
 * Callback type that receives a list of background ads on success.
 */
package com.dradenix.mjad.background;

import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.base.AdControlCallback;

import java.util.ArrayList;

public abstract class BgAdCallback extends AdControlCallback<ArrayList<AdBg>>
{
}
