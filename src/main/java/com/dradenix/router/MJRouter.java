/*
 * Routes a path string to an activity. init stores the Application and passes the shared routes
 * map to ActivityInfo.registerRoutes. A Postcard collects the path and Intent details, and
 * navigate resolves them in three steps. First the static interceptor may veto the call. Then
 * buildIntent looks the path up and builds an explicit Intent on the calling thread. Last,
 * performStart is posted to the main looper to launch it from the given context. init must run
 * before any navigation, because buildIntent reads the package name from the stored Application
 * and route launches from it.
 */
package com.dradenix.router;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MJRouter {

  private static MJRouter instance = new MJRouter();

  /**
   * Maps a route path to its target metadata; buildIntent looks up Postcard.getPath here exactly
   * as given.
   */
  private Map<String, RouteMeta> routes = new HashMap<>();
  private static Application application = null;
  /**
   * Optional global hook; when set and it returns true, navigate stops before any Intent is built.
   */
  private static RouteInterceptor interceptor = null;
  /**
   * Optional; every log call in this class is skipped while it is null.
   */
  private static Logger logger = null;

  private MJRouter() {
    int maxSize = 10;
    new LruCache<String, RouteMeta>(maxSize);
  }

  public static MJRouter getInstance() {
    return instance;
  }

  /**
   * 初始化路由，保存Application并注册所有路由信息。
   *
   * @param application App实例
   */
  public static void init(Application application) {
    MJRouter.application = application;
    ActivityInfo.registerRoutes(MJRouter.getInstance().routes);
  }

  /**
   * 根据已注册的路由信息创建对应的Intent对象。
   *
   * @param postcard 路由信息
   * @param notFromActivity true when not started from an activity or fragment.
   * @return Intent实例
   */
  private Intent buildIntent(Postcard postcard, boolean notFromActivity) {

    // With a logger set, every registered route is dumped on each navigation, before the lookup.
    if (logger != null) {
      for (Map.Entry<String, RouteMeta> stringRouteMetaEntry : routes.entrySet()) {
        logger.i("MJRouter",
            "start: " + stringRouteMetaEntry.getKey() + ", " + stringRouteMetaEntry
                .getValue());
      }
    }
    RouteMeta meta = routes.get(postcard.getPath());

    // An unknown path throws here on the caller's thread, before anything is posted, so the caller
    // sees the failure directly.
    if (meta == null) {
      throw new IllegalArgumentException(
          "MJRouter：Can not find activity which path is " + postcard
              .getPath());
    }

    Intent intent = new Intent();
    // The component is the route's class name inside the application's package, so the Intent
    // resolves by component rather than by action or category.
    intent.setComponent(new ComponentName(application.getPackageName(), meta.getClassName()));

    Bundle bundle = postcard.getExtras();
    // Set Intent bundle
    intent.putExtras(bundle);

    String action = postcard.getAction();
    if (!TextUtils.isEmpty(action)) {
      intent.setAction(action);
    }

    Uri data = postcard.getUri();
    String type = postcard.getType();
    // setDataAndType is used when either value is present, because on an Intent setting only data
    // clears the type and setting only type clears the data.
    if (data != null || !TextUtils.isEmpty(type)) {
      intent.setDataAndType(data, type);
    }

    ArrayList<String> categories = postcard.getCategories();
    if (categories != null && !categories.isEmpty()) {
      for (String category : categories) {
        intent.addCategory(category);
      }
    }

    // Flags of -1 mean the postcard set none. Non-activity contexts need FLAG_ACTIVITY_NEW_TASK.
    // For example, FLAG_ACTIVITY_CLEAR_TOP from the application context becomes CLEAR_TOP plus
    // NEW_TASK, with an error logged, while -1 becomes NEW_TASK alone. From an activity, -1 leaves
    // the Intent flags untouched and any other value replaces them.
    int flags = postcard.getFlags();
    if (notFromActivity) {
      if (-1 != flags) {
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          if (logger != null) {
            logger.e("Router",
                "Current context is not activity and flags not contain Intent.FLAG_ACTIVITY_NEW_TASK");
          }
        }

        intent.addFlags(flags);
      } else {
        // Non activity, start with FLAG_ACTIVITY_NEW_TASk as default
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
    } else {
      if (-1 != flags) {
        intent.setFlags(flags);
      }
    }

    return intent;
  }

  public static void setLogger(Logger logger) {
    MJRouter.logger = logger;
  }

  private void performStart(int requestCode, Object currentContext, Intent intent,
      Postcard postcard) {
    // Only a positive request code takes the for-result path; the -1 passed by plain navigate
    // calls and 0 start normally.
    if (requestCode > 0) {
      // Need start for result
      if (currentContext instanceof Activity) {
        ActivityCompat
            .startActivityForResult((Activity) currentContext, intent, requestCode,
                postcard.getOptions());
      } else if (currentContext instanceof Fragment) {
        ((Fragment) currentContext).startActivityForResult(intent, requestCode,
            postcard.getOptions());
      } else if (currentContext instanceof android.app.Fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ((android.app.Fragment) currentContext).startActivityForResult(intent, requestCode,
              postcard.getOptions());
        } else {
          ((android.app.Fragment) currentContext).startActivityForResult(intent, requestCode);
        }
      } else {
        // A plain Context, including the Application used by route, cannot receive results, so a
        // positive code with it ends here.
        throw new MJRouterIllegalArgumentException(
            "MJRouter：Can not start activity for result with" + currentContext);
      }
    } else {
      if (currentContext instanceof Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ((Activity) currentContext).startActivity(intent, postcard.getOptions());
        } else {
          ((Activity) currentContext).startActivity(intent);
        }
      } else if (currentContext instanceof Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ((Context) currentContext).startActivity(intent, postcard.getOptions());
        } else {
          ((Context) currentContext).startActivity(intent);
        }
      } else if (currentContext instanceof Fragment) {
        ((Fragment) currentContext).startActivity(intent, postcard.getOptions());
      } else if (currentContext instanceof android.app.Fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ((android.app.Fragment) currentContext).startActivity(intent, postcard.getOptions());
        } else {
          ((android.app.Fragment) currentContext).startActivity(intent);
        }
      } else {
        throw new MJRouterIllegalArgumentException("MJRouter：Can not start activity with" +
            currentContext);
      }
    }
  }

  /**
   * 获取一个空的Postcard对象，可以向此对象增加参数信息。
   *
   * @param path 路由地址，用于判定要打开哪一个Activity
   * @return Postcard实例
   */
  public Postcard build(String path) {
    if (TextUtils.isEmpty(path)) {
      throw new IllegalArgumentException("MJRouter：Parameter is invalid!");
    }

    return new Postcard(path);
  }

  /**
   * Used by Postcard.navigate(); the Application is neither an Activity nor a Fragment, so
   * buildIntent treats this as a non-activity start and adds FLAG_ACTIVITY_NEW_TASK.
   */
  void route(Postcard postcard) {
    /*
     * app context need FLAG_ACTIVITY_NEW_TASK as default.
     */
    navigate(application, -1, postcard);
  }

  /**
   * 在指定Context中，通过Intent打开路由对应的Activity。
   *
   * @param activityContext 指定的Context实例，可以是Activity实例
   * @param postcard 路由信息
   */
  void navigate(final Object activityContext, final int requestCode, final Postcard postcard) {

    // 全局处理
    if (interceptor != null) {
      // The interceptor sees the raw context, request code and postcard; returning true drops the
      // navigation with only a log line.
      boolean intercept = interceptor.intercept(activityContext, requestCode, postcard);
      if (intercept) {
        if (logger != null) {
          logger.i("MJRouter",
              "global intercepted path:" + (postcard != null ? postcard.getPath() : "invalid"));
        }
        return;
      }
    }

    // Start call from context.
    boolean fromActivity =
        activityContext instanceof Activity
            || activityContext instanceof Fragment
            || activityContext instanceof android.app.Fragment;

    // fromActivity is decided by runtime type, so an Activity passed through navigate(Context)
    // still counts as one and is not forced into a new task.
    final Intent intent = buildIntent(postcard, !fromActivity);
    final Object currentContext = activityContext;

    // The launch is always posted to the main looper, even when already on the main thread, so it
    // runs after navigate returns and its exceptions surface there rather than to the caller.
    Handler mHandler = new Handler(Looper.getMainLooper());
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // Green-channel postcards log and swallow any start failure except
        // MJRouterIllegalArgumentException, which is rethrown; other postcards let every failure
        // propagate.
        if (postcard.isGreenChannel()) {
          try {
            performStart(requestCode, currentContext, intent, postcard);
          } catch (MJRouterIllegalArgumentException mjRouterIllegalArgumentException) {
            throw mjRouterIllegalArgumentException;
          } catch (Throwable ex) {
            if (logger != null) {
              logger.logThrowable("MJRouter", "start activity failed", ex);
            }
          }
        } else {
          performStart(requestCode, currentContext, intent, postcard);
        }
      }
    });
  }
}
