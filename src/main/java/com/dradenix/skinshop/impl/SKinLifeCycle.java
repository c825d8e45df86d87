/*
 * Registers the skin API implementation with the API manager, keyed by its interface class.
 */
package com.dradenix.skinshop.impl;

import com.dradenix.api.APILifeCycle;
import com.dradenix.api.APIManager;
import com.dradenix.iapi.IAPISkin;

public class SKinLifeCycle implements APILifeCycle {
	public void registerApi() {
		APIManager.register(IAPISkin.class, new IAPISkinImpl());
	}
}
