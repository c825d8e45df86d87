/*
 * Checks MJRouter's path lookup and how it starts activities, with a logger whose error messages
 * are collected for assertions. setUp installs the logger and calls MJRouter.init with the
 * Robolectric application before each test. The tests then build a path, start it from an activity
 * or from the application, and read the started Intent from the matching shadow.
 */
package com.dradenix.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MJRouterTest {
  private Application app;
  /**
   * Only e() adds to this list, so its size is the number of errors the router logged.
   */
  private final List<String> errors = new ArrayList<>();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    MJRouter.setLogger(new Logger() {
      @Override
      public void i(String moduleName, String message) {
      }

      @Override
      public void e(String moduleName, String message) {
        errors.add(message);
      }

      @Override
      public void logThrowable(String moduleName, String message, Throwable throwable) {
      }
    });
    MJRouter.init(app);
  }

  @Test
  public void pathOpensTheActivityActivityInfoNamesWithExtras() {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    MJRouter.getInstance().build("setting/feedback").withString("member_title", "VIP")
        .withInt("fromwhere", 4).start(from);
    shadowOf(Looper.getMainLooper()).idle();

    // Reading the intent from the activity's shadow shows the start came from that activity, not
    // from the application.
    Intent started = shadowOf(from).getNextStartedActivity();
    assertEquals("com.dradenix.mjweather.setting.activity.FeedBackActivity",
        started.getComponent().getClassName());
    assertEquals("VIP", started.getStringExtra("member_title"));
    assertEquals(4, started.getIntExtra("fromwhere", 0));
    // From an activity, no flags are set.
    assertEquals(0, started.getFlags());
  }

  @Test
  public void unknownPathThrowsOnTheCallerAndStartsNothing() {
    try {
      // start() throws the IllegalArgumentException on the calling thread, with the path in its
      // message. After idling, the application's shadow shows nothing was started.
      MJRouter.getInstance().build("no/such").start();
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("no/such"));
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void fromTheApplicationNewTaskIsAddedAndMissingFlagLogged() {
    MJRouter.getInstance().build("weather/mainActivity").start();
    shadowOf(Looper.getMainLooper()).idle();
    // Starting outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the router adds it; with no
    // caller flags, nothing is logged.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags());
    assertTrue(errors.isEmpty());

    MJRouter.getInstance().build("weather/mainActivity")
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
        shadowOf(app).getNextStartedActivity().getFlags());
    // Once the caller passes flags without NEW_TASK, the router still ORs NEW_TASK in and logs one
    // error.
    assertEquals(1, errors.size());
  }

  @Test
  public void emptyPathIsRejected() {
    try {
      // build() itself rejects the empty path, before any start is tried.
      MJRouter.getInstance().build("");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
