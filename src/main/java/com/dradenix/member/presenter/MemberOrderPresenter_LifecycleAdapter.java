/*
 * Forwards only ON_CREATE to the presenter's onActivityCreate when the lifecycle library calls
 * callMethods, and ignores every other event.
 */
package com.dradenix.member.presenter;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MemberOrderPresenter_LifecycleAdapter implements GeneratedAdapter {

  final MemberOrderPresenter presenter;

  MemberOrderPresenter_LifecycleAdapter(MemberOrderPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The presenter has no ON_ANY handler, so that pass returns at once.
    if (onAny) return;
    if (event == Lifecycle.Event.ON_CREATE) {
      // Without a logger the call always runs; with one, it runs only if approveCall allows it.
      if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
        presenter.onActivityCreate();
      }
      return;
    }
  }
}
