/*
 * Tests APIManager's lookup of an API interface both in its own process and through another
 * process's service. Since Robolectric binds no service on its own, setUp hands the binders of
 * APIBGService and MainProcessAPIService to the shadow application for bindService. It then
 * initialises APIManager, registers CalcImpl for ICalcAPI and runs the main looper. Result records
 * whichever of onSuccess or onError fires. Work posted to the main looper runs only when idle() is
 * called, so the tests call it before reading a result that arrives that way.
 */
package com.dradenix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.api.entity.APIBundle;
import com.dradenix.api.service.APIBGService;
import com.dradenix.api.service.MainProcessAPIService;
import com.dradenix.api.util.BundleHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

/**
 * Robolectric binds no service by itself: the binders of APIBGService and MainProcessAPIService
 * are handed to bindService here, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {

  public interface ICalcAPI extends IAPI {
    int add(int a, int b);
  }

  public static class CalcImpl implements ICalcAPI {
    @Override
    public int add(int a, int b) {
      return a + b;
    }
  }

  /**
   * An error of -1 means no error has arrived yet; unknownAPIEndsInAnError polls for a change from
   * it.
   */
  private static class Result<T> implements APIListener<T> {
    T api;
    int error = -1;

    @Override
    public void onSuccess(T api) {
      this.api = api;
    }

    @Override
    public void onError(int error) {
      this.error = error;
    }
  }

  private final CalcImpl impl = new CalcImpl();

  @Before
  public void setUp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Each test starts the process anew, but APIManager's statics outlive it: a bind of the main
    // service that an earlier test left pending went with that test's main looper.
    Field binding = APIManager.class.getDeclaredField("mainServiceBinding");
    binding.setAccessible(true);
    binding.setBoolean(null, false);
    // Both services must be registered with the shadow before init, since bind requests look up
    // the binder by component name.
    bind(app, APIBGService.class, Robolectric.buildService(APIBGService.class).create().get());
    bind(app, MainProcessAPIService.class,
        Robolectric.buildService(MainProcessAPIService.class).create().get());
    APIManager.init(app, MainProcessAPIService.class, true);
    APIManager.register(ICalcAPI.class, impl);
    // Runs whatever init and register posted to the main looper, so that the tests begin with the
    // bind done.
    idle();
  }

  private static void bind(Application app, Class<? extends android.app.Service> cls,
      android.app.Service service) {
    ComponentName name = new ComponentName(app.getPackageName(), cls.getName());
    Intent intent = new Intent().setComponent(name);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
        service.onBind(intent));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void registeredAPIReachesItsImplementation() {
    Result<ICalcAPI> result = new Result<>();
    APIManager.getAPIAsync(ICalcAPI.class, result);
    // Checked without idling: for an API registered in this process, onSuccess has already run
    // inside getAPIAsync, with the object itself.
    assertSame(impl, result.api);
    assertEquals(5, result.api.add(2, 3));
  }

  @Test
  public void apiOfAnotherProcessIsCalledThroughItsService() throws Exception {
    // The implementation lives in another process: this one only knows its service by name.
    BundleHolder.putBundle(ICalcAPI.class, new APIBundle(impl, android.os.Process.myPid() + 1));
    Result<ICalcAPI> result = new Result<>();
    APIManager.getAPIAsync(ICalcAPI.class, result);
    idle();
    final ICalcAPI proxy = result.api;
    assertNotSame(impl, proxy);

    // The service runs the method on the main thread while the caller waits for the answer.
    FutureTask<Integer> call = new FutureTask<>(() -> proxy.add(40, 2));
    new Thread(call).start();
    while (!call.isDone()) {
      idle();
    }
    assertEquals(42, (int) call.get());
  }

  @Test
  public void unknownAPIEndsInAnError() throws Exception {
    final Result<IAPI> result = new Result<>();
    APIManager.getAPIAsync(IAPI.class, result);
    // Waits up to 5 s by sleeping, without idling the main looper, for the error code to change
    // from -1 to 5.
    long end = System.currentTimeMillis() + 5000;
    while (result.error == -1 && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    assertEquals(5, result.error);
  }
}
