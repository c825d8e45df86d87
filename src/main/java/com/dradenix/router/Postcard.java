/*
 * Chainable builder that collects a route path, an extras Bundle, flags, action, data, type and
 * categories, then hands itself to MJRouter to resolve and launch. Each with or set method returns
 * the same instance; the navigate and start variants only choose the starting context and request
 * code.
 */
package com.dradenix.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class Postcard {
  // 路由地址，用于定位目标Activity
  private String path;
  // 路由参数，用于跳转到目标Activity时，传递给Activity
  private Bundle extras;
  // 当前是否为绿色通道版本，默认不启用
  private boolean greenChannel = false;
  // Intent.flags
  private int flags;

  private String action;

  private String type;

  private Uri uri;

  private ArrayList<String> categories;

  private Bundle options;

  public Postcard(String path) {
    this.path = path;
    flags = -1;// -1 means no flags set
    extras = new Bundle();
  }

  /**
   * -1 is the unset marker, so the first call replaces it instead of OR-ing into it, which would
   * leave every bit set. Later calls accumulate, e.g. 0x10 then 0x20 gives 0x30.
   */
  public Postcard addFlags(int flags) {
    if (this.flags == -1) {
      this.flags = flags;
    } else {
      this.flags |= flags;
    }
    return this;
  }

  public String getAction() {
    return action;
  }

  public ArrayList<String> getCategories() {
    return categories;
  }

  @Nullable
  public Uri getUri() {
    return uri;
  }

  public Bundle getExtras() {
    return extras;
  }

  public int getFlags() {
    return flags;
  }

  public Bundle getOptions() {
    return options;
  }

  public String getPath() {
    return path;
  }

  @Nullable
  public String getType() {
    return type;
  }

  public boolean isGreenChannel() {
    return greenChannel;
  }

  /**
   * Replaces whatever was accumulated; passing -1 returns the postcard to the unset state that
   * buildIntent checks for.
   */
  public Postcard setFlags(int flags) {
    this.flags = flags;
    return this;
  }

  /**
   * Start with the application context,
   * FLAG_ACTIVITY_NEW_TASK is added as default
   */
  public void navigate() {
    MJRouter.getInstance().route(this);
  }

  public void navigate(Activity activity) {
    MJRouter.getInstance().navigate(activity, -1, this);
  }

  /**
   * Only a positive requestCode starts for result; zero or negative codes start normally.
   */
  public void navigateForResult(Activity activity, int requestCode) {
    MJRouter.getInstance().navigate(activity, requestCode, this);
  }

  /**
   * An Activity passed here is still recognised by its runtime type, so it is not forced into a
   * new task.
   */
  public void navigate(Context context) {
    MJRouter.getInstance().navigate(context, -1, this);
  }

  public void start() {
    navigate();
  }

  public void start(Context context) {
    navigate(context);
  }

  public void start(Activity activity, int requestCode) {
    navigateForResult(activity, requestCode);
  }

  public void startForResult(Activity activity, int requestCode) {
    navigateForResult(activity, requestCode);
  }

  public Postcard setAction(String action) {
    this.action = action;
    return this;
  }

  public Postcard withBoolean(@Nullable String key, boolean value) {
    extras.putBoolean(key, value);
    return this;
  }

  /**
   * Replaces the bundle rather than merging: extras added earlier are dropped, and later with
   * calls write into the given bundle.
   */
  public Postcard withExtras(Bundle bundle) {
    extras = bundle;
    return this;
  }

  public Postcard withBundle(Bundle bundle) {
    return withExtras(bundle);
  }

  /**
   * Empty or null categories are ignored; a repeated category is stored again and added to the
   * Intent again.
   */
  public Postcard withCategory(String category) {
    if (!TextUtils.isEmpty(category)) {
      if (categories == null) {
        categories = new ArrayList<>();
      }
      categories.add(category);
    }
    return this;
  }

  public Postcard withDouble(@Nullable String key, double value) {
    extras.putDouble(key, value);
    return this;
  }

  public Postcard withInt(@Nullable String key, int value) {
    extras.putInt(key, value);
    return this;
  }

  public Postcard withLong(@Nullable String key, long value) {
    extras.putLong(key, value);
    return this;
  }

  public Postcard withString(@Nullable String key, @Nullable String value) {
    extras.putString(key, value);
    return this;
  }
}
