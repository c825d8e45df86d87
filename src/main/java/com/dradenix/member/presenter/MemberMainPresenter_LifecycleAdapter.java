/*
 * Forwards lifecycle events to the presenter. The lifecycle library calls callMethods once per
 * event: ON_CREATE runs onActivityCreate, ON_RESUME runs onActivityResume, and any other event
 * does nothing.
 */
package com.dradenix.member.presenter;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MemberMainPresenter_LifecycleAdapter implements GeneratedAdapter {

  final MemberMainPresenter presenter;

  MemberMainPresenter_LifecycleAdapter(MemberMainPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // No handler here is bound to ON_ANY, so the pass flagged onAny has nothing to run.
    if (onAny) return;
    if (event == Lifecycle.Event.ON_CREATE) {
      // When a logger is present, approveCall decides whether this method runs, so a shared logger
      // can keep it from running twice for the same event.
      if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
        presenter.onActivityCreate();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onActivityResume", 1)) {
        presenter.onActivityResume();
      }
      return;
    }
  }
}
