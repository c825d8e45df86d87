/*
 * Collects components, then build copies them into an array for a new Guide and passes on the
 * builder's listener, which Guide ignores when it is null.
 */
package com.dradenix.novice.guide;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导构建器.
 *
 */
public class GuideBuilder {
	/**
	 * 是否已经build
	 */
	private boolean built;
	/**
	 * 监听器
	 */
	private OnVisibilityChangedListener listener;
	/**
	 * 引导组件集合
	 */
	private List<Component> components;

	public GuideBuilder() {
		components = new ArrayList<>();
	}

	public GuideBuilder addComponent(Component component) {
		// Once build has run, adding components throws; make a new builder instead.
		if (built) {
			throw new BuildException("Already created, rebuild a new one.");
		}
		components.add(component);
		return this;
	}

	public Guide build() {
		Guide guide = new Guide();
		Component[] c = new Component[components.size()];
		components.toArray(c);
		guide.setComponents(c);
		guide.addListener(listener);

		// Clearing the fields and setting built makes each builder single-use.
		components = null;
		listener = null;
		built = true;
		return guide;
	}

	/**
	 * 展示和消失的监听器
	 */
	public interface OnVisibilityChangedListener {
		/**
		 * 展示出来 On shown.
		 */
		void onShown();

		/**
		 * 消失 On dismissed.
		 */
		void onDismissed(int dismissType);
	}
}
