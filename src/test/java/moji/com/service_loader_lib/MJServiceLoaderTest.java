/*
 * Checks MJServiceLoader.getServices against the classpath. The expected set is built with
 * Class.forName over the com.dradenix.MJ<name>BusIndex names, and the class names of the returned
 * instances must match it exactly. When none of these classes exist, the result is null rather
 * than an empty set, and the same null comes back for Runnable, which has no implementation.
 */
package moji.com.service_loader_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class MJServiceLoaderTest {

  /** The EventBus indexes of com.dradenix; the build holds those whose modules are in. */
  private static final String[] INDEXES = {"Feed", "Forum", "NewLiveView", "PostCard", "Rainbow",
      "RedLeaves", "RedPoint", "SakuraModule", "SkinShop", "SunStroke", "UserModule",
      "VideoTabModule", "WeatherBox", "WeatherCard", "WebViewModule"};

  @Test
  public void returnsAnInstanceOfEachEventBusIndexInTheBuild() {
    Set<String> built = new HashSet<>();
    for (String name : INDEXES) {
      try {
        // A name whose class is absent is skipped, not failed.
        built.add(Class.forName("com.dradenix.MJ" + name + "BusIndex").getName());
      } catch (ClassNotFoundException notInTheBuild) {
      }
    }
    Set<SubscriberInfoIndex> indexes = MJServiceLoader.getServices(SubscriberInfoIndex.class);
    // No index class at all means getServices must return null.
    if (built.isEmpty()) {
      assertNull(indexes);
      return;
    }
    Set<String> found = new HashSet<>();
    for (Object index : indexes) {
      assertTrue(index instanceof SubscriberInfoIndex);
      found.add(index.getClass().getName());
    }
    // Set equality requires each built index once and no extra classes.
    assertEquals(built, found);
  }

  @Test
  public void serviceWithNoImplementationGivesNull() {
    assertNull(MJServiceLoader.getServices(Runnable.class));
  }
}
