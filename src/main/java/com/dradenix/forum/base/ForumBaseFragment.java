/*
 * Base fragment that records in destroyed whether onDestroy has run.
 */
package com.dradenix.forum.base;

import com.dradenix.base.MJFragment;

public class ForumBaseFragment extends MJFragment {

	protected boolean destroyed = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

}
