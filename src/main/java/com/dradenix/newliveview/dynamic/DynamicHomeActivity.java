/*
 * Runs a feed screen made of a title bar, a comment input view and one fragment container, which
 * holds either a type 0 or a type 1 LiveViewDynamicFragment picked from a popup menu. initView
 * finds the views and shows type 0 first, and initEvent, which uses those views, wires the
 * title-bar camera action and the comment send listener. A sent comment goes to whichever fragment
 * is current in dynamicFragment. If the user is not logged in, a login dialog opens with request
 * 111, and onActivityResult then sends the text still held by the input view. Photos picked
 * through the camera action come back through onActivityResult and go on to EditLableActivity,
 * while onResume and onPause time each visible stretch for a duration event.
 */
package com.dradenix.newliveview.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.mjweather.ipc.view.CommonPopupWindow;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewCommentInputView;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.base.NeedShowInputBoxActivity;
import com.dradenix.newliveview.camera.activity.EditLableActivity;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@Router( )
public class DynamicHomeActivity extends NeedShowInputBoxActivity implements View.OnClickListener, CommonPopupWindow.PopWindowActionListener, LiveViewDynamicFragment.ShowInputListener {
  private MJTitleBar titleBar;
  private FragmentManager fragmentManager;
  /**
   * Reassigned with a fresh transaction on every switchFragment call.
   */
  private FragmentTransaction fragmentTransaction;
  private LiveViewCommentInputView commentInputView;
  private FrameLayout popWindowBackground;
  /**
   * The fragment now in the container; it is replaced on each switch and is the target for sent
   * comments.
   */
  private LiveViewDynamicFragment dynamicFragment;
  /**
   * Set in onResume and read in onPause to get the visible time in milliseconds.
   */
  private long resumeTime;
  /**
   * Intent extra key for a PictureDynamic handed only to the first type 0 fragment.
   */
  public static final String DYNAMIC = "dynamic";
  /**
   * Makes the intent's PictureDynamic reach only the first type 0 fragment; later switches back to
   * type 0 pass null.
   */
  private boolean dynamicLoaded = false;

  /**
   * Opens the multi-select picker limited to the preferred max photo count, or 3 when that
   * preference is 0; the picked images return in onActivityResult under
   * PhotoActivity.REQUEST_CODE.
   */
  private void openCamera() {
    int count = LiveViewPrefer.getInstance().getMaxPhotoCount();
    if (count == 0) {
      count = 3;
    }
    GalleryOptions options = new GalleryOptions.Builder().limit(count).single(false).build();
    CropOptions.Builder builder = new CropOptions.Builder();

    // Every crop dimension is 0, so the picked photos are not cropped.
    builder.outputX(0);
    builder.aspectX(0);
    builder.outputY(0);
    builder.aspectY(0);
    CropOptions cropOptions = builder.build();
    PhotoActivity.takePhoto(this,
        DeviceTool.getString(R.string.please_select),
        options, cropOptions);
  }

  @Override
  public void onClick(View v) {
    if (!Utils.isFastClick()) {
      return;
    }
    switch (v.getId()) {
      default:
        break;
    }
  }

  protected boolean enableExtraFeature() {
    return false;
  }

  @Override protected void initEvent() {
    super.initEvent();

    titleBar.setTitleText(R.string.liveView_dynamic);
    titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.icon_camera_dyanmic) {
      @Override public void onClick(View view) {
        openCamera();
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_CAMERA);
      }
    });

    commentInputView.setOnCommentSendListener(
        new LiveViewCommentInputView.OnCommentSendListener<DynamicComment>() {
          @Override
          public void onSend(String text, DynamicComment replyTarget) {
            // A null text, or one of 513 or more characters, shows the limit toast and is not
            // sent; an empty string passes this check.
            if (text == null || text.length() > 512) {
              ToastTool.showStringRes(R.string.max_char_limit);
              return;
            }
            // The login dialog is started by class name with request code 111, and the text stays
            // in the input view so onActivityResult can send it after login.
            if (!AccountProvider.getInstance().isLoggedIn()) {
              Intent intent = new Intent();
              intent.setClassName(DynamicHomeActivity.this,
                  "com.dradenix.mjweather.me.activity.LoginDialogActivity");
              startActivityForResult(intent, 111);
              return;
            }
            if (dynamicFragment != null) {
              dynamicFragment.sendComment(text, replyTarget);
            }
          }
        });
  }

  /**
   * Logs the show event and sets the layout. On KitKat or later, release 4.4.4 with the Google
   * input method active gets adjust-pan keyboard mode, and every other case gets
   * AndroidBug5497Workaround in full-screen mode.
   */
  @Override protected void initWindow() {
    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_SHOW);
    setContentView(R.layout.activity_dynamic_home);
    if (DeviceTool.isKitKatOrLater()) {
      if (Build.VERSION.RELEASE.equals("4.4.4") && DeviceTool.isGoogleInputMethodActive(this)) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      } else {
        AndroidBug5497Workaround bug5497Workaround =
            new AndroidBug5497Workaround(this);
        bug5497Workaround.setFullScreen(true);
      }
    }
  }

  /**
   * Also called on every fragment switch, so a draft never carries over to the other list.
   */
  @Override
  public void clearInputViewText() {
    commentInputView.reset();
  }

  @Override
  protected void hideInputBox() {
    commentInputView.hideInput();
  }

  @Override
  protected void initView() {
    super.initView();
    commentInputView =
        (LiveViewCommentInputView) findViewById(R.id.view_comment_input);
    titleBar = (MJTitleBar) findViewById(R.id.title_layout);
    popWindowBackground = (FrameLayout) findViewById(R.id.fl_pop_window_background);
    fragmentManager = getSupportFragmentManager();
    // switchFragment ignores its title argument, so only the type 0 here matters.
    switchFragment(DeviceTool.getString(R.string.liveView_dynamic), 0);
  }

  /**
   * Popup callback that puts the background frame in the layout while the popup shows and takes it
   * out with GONE when it closes.
   */
  @Override
  public void isShowing(boolean show) {
    if (show){
      popWindowBackground.setVisibility(View.VISIBLE);
    }else {
      popWindowBackground.setVisibility(View.GONE);
    }
  }

  @Override protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 登录返回的回调
    if ((requestCode == 111)
        && resultCode != Activity.RESULT_CANCELED) {
      // 发评论
      if (dynamicFragment != null) {
        dynamicFragment.sendComment(commentInputView.getContentString(),
            (DynamicComment) commentInputView.getCommentImpl());
      }
    } else if(requestCode == PhotoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      // The picked list is read from extra result_extra_data and passed on under extra_data.
      ArrayList pickedImages = data.getParcelableArrayListExtra("result_extra_data");
      Intent intent = new Intent(this, EditLableActivity.class);
      intent.putParcelableArrayListExtra("extra_data", pickedImages);
      startActivity(intent);
    }
  }

  /**
   * When the new orientation is defined and differs from getOrientation(), forces a relayout of
   * the decor view before the superclass handles the change, so portrait to landscape triggers
   * forceLayout.
   */
  @Override public void onConfigurationChanged(@Nullable android.content.res.Configuration newConfig) {
    // An undefined orientation never counts as a change.
    boolean sizeChanged =
        getOrientation() != newConfig.orientation && newConfig.orientation != Configuration.ORIENTATION_UNDEFINED;
    if (sizeChanged) {
      if (getWindow() == null || getWindow().getDecorView() == null
          || commentInputView == null) {
        return;
      }
      getWindow().getDecorView().forceLayout();
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onMenuItemClick(String title, int type) {
    titleBar.setTitleText(title);
    switchFragment(title, type);
    // The event property is type plus one as a string, so menu type 0 logs "1" and type 1 logs
    // "2".
    EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_MOVES_TOP_CLICK,type + 1 + "");
  }

  /**
   * Each call builds a new fragment and replaces the container's content; a type other than 0 or 1
   * leaves the transaction uncommitted and dynamicFragment unchanged.
   */
  private void switchFragment(String title,int type){
    fragmentTransaction = fragmentManager.beginTransaction();
    clearInputViewText();
    switch (type){
      case 0:
        PictureDynamic dynamic = null;
        if (! dynamicLoaded){
          dynamicLoaded = true;
          //首次进入动态页，同步intent中的pictureDynamic供dynamicFragment使用
          Intent intent = getIntent();
          dynamic = intent.getParcelableExtra(DYNAMIC);
        }

        LiveViewDynamicFragment fragment = LiveViewDynamicFragment.newInstance(0,dynamic);
        dynamicFragment = fragment;
        fragment.setShowInputListener(this);
        fragmentTransaction.replace(R.id.fl_container_fragment, fragment).commit();
        break;
      case 1:
        // Type 1 always starts without a PictureDynamic.
        LiveViewDynamicFragment myChartmentsFragment = LiveViewDynamicFragment.newInstance(1, null);
        dynamicFragment = myChartmentsFragment;
        myChartmentsFragment.setShowInputListener(this);
        fragmentTransaction.replace(R.id.fl_container_fragment, myChartmentsFragment)
            .commit();
        break;
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Elapsed milliseconds since the last onResume.
    long duration = System.currentTimeMillis() - resumeTime;
    EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_MOVES_DURATION,"",duration);
  }

  @Override protected void onResume() {
    super.onResume();
    resumeTime = System.currentTimeMillis();
  }

  /**
   * Keys the input draft by the comment's dynamic_id and id (third argument 0), sets the comment's
   * nick as the reply target, and shows the input view.
   */
  public void showInputBox(DynamicComment id) {
    commentInputView.setDraftKey(id.dynamic_id, id.id, 0);
    commentInputView.setReplyTarget(id.nick, id);
    commentInputView.setVisibility(View.VISIBLE);
  }
}
