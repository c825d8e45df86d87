/*
 * Child ad contract reusing the shared display-state and visibility methods.
 */
package com.dradenix.mjad.common.view.multi.interfaces;

import com.dradenix.mjad.common.data.AdCommon;

public interface IMojiAdChild extends IMojiAdAbs<AdCommon> {
}
