/*
 * Shows one overlay view over an activity's content container and removes it on the first touch.
 * show builds the view from the components once, makes the guide the view's touch listener,
 * attaches the view and fires onShown. onTouch calls dismiss(1), which detaches the view, fires
 * onDismissed with that type and then drops the components, listeners and view. After that,
 * addListener does nothing because the listener list is gone.
 */
package com.dradenix.novice.guide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tool.AppDelegate;

import java.util.Vector;

/**
 * 新手引导.
 */
public class Guide implements View.OnTouchListener {
	/**
	 * 展示和关闭监听器
	 */
	private Vector<GuideBuilder.OnVisibilityChangedListener> listeners = new Vector<>();
	/**
	 * 组件数组，里面包含了要展示的view,pos。
	 */
	private Component[] components;
	/**
	 * 展示的view
	 */
	private View guideView;

	/**
	 * True only after dismiss has actually removed the view; show sets it back to false.
	 */
	private boolean dismissed = false;

	Guide() {

	}

	private void release() {
		components = null;
		listeners.clear();
		listeners = null;
		guideView = null;
	}

	public void addListener(GuideBuilder.OnVisibilityChangedListener listener) {
		if (listeners != null && listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Dismiss guide.关闭引导
	 *
	 * @param dismissType the dismiss type
	 */
	public void dismiss(int dismissType) {
		// Returns before notifying when the guide was never shown or is already detached, so a
		// second dismiss fires no callbacks.
		if (guideView == null) {
			return;
		}
		ViewGroup container = (ViewGroup) guideView.getParent();
		if (container == null) {
			return;
		}
		container.removeView(guideView);
		dismissed = true;
		if (listeners != null && !listeners.isEmpty()) {
			for (GuideBuilder.OnVisibilityChangedListener listener : listeners) {
				if (listener == null) {
					continue;
				}
				listener.onDismissed(dismissType);
			}
		}
		release();
	}

	public boolean isDismissed() {
		return dismissed;
	}

	void setComponents(Component[] components) {
		this.components = components;
	}

	/**
	 * show指定的引导view
	 *
	 * @param activity The activity on which to show the guide
	 */
	public void show(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
		if (null == guideView) {
			// Every component's view is created, but only the last one is kept and shown.
			for (Component component : components) {
				guideView = component.createView(LayoutInflater.from(AppDelegate.getAppContext()));
			}
		}
		// An overlay that is already attached is not added twice or announced again.
		if (guideView.getParent() != null) {
			return;
		}
		guideView.setOnTouchListener(this);
		container.addView(guideView);
		dismissed = false;
		if (listeners != null && !listeners.isEmpty()) {
			for (GuideBuilder.OnVisibilityChangedListener listener : listeners) {
				if (listener == null) {
					continue;
				}
				listener.onShown();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean notifyTouch = false;
		// A Boolean tag on the view decides whether the event counts as consumed; any touch
		// dismisses the guide.
		if (null != v && null != v.getTag() && v.getTag() instanceof Boolean) {
			notifyTouch = (boolean) v.getTag();
		}
		// 1: 触摸关闭
		dismiss(1);
		return notifyTouch;
	}
}
