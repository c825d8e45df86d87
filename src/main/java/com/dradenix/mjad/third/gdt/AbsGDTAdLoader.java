/*
 * Holds the inputs every ad loader shares: a weakly held context, the slot id, the ad record to
 * fill, the result callback and a multi-process flag. The constructor sets them once and
 * subclasses read them directly, together with a runtime-permission check.
 */
package com.dradenix.mjad.third.gdt;

import android.content.Context;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.permission.group.PermissionGroupCompat;

import java.lang.ref.WeakReference;

public abstract class AbsGDTAdLoader<T> {
	/**
	 * Weak reference, so the loader does not keep the context alive; callers must check get() for
	 * null before using it.
	 */
	protected WeakReference<Context> contextRef;
	protected ISDKRequestCallBack callback;
	protected String slotId;
	protected AdCommon adCommon;
	protected boolean multiProcess;

	public AbsGDTAdLoader(Context context, String slotId, boolean multiProcess, AdCommon adCommon, ISDKRequestCallBack callBack) {
		contextRef = new WeakReference<>(context);
		this.slotId = slotId;
		this.adCommon = adCommon;
		this.callback = callBack;
		this.multiProcess = multiProcess;
	}

	protected boolean hasRequiredPermissions(Context context) {
		String[] nps = PermissionGroupCompat.REQUIRED_PERMISSIONS;

		// Below Marshmallow this always passes; from Marshmallow on, every permission in
		// REQUIRED_PERMISSIONS must already be held.
		return !DeviceTool.isMarshmallowOrLater() || EasyPermissions.hasPermissions(context, nps);
	}

}
