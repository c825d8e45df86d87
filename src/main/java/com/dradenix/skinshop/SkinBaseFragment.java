/*
 * Shows a paged grid of skins and lets the user open, buy or apply them, while subclasses supply
 * the data, extras and an optional banner. onCreate prepares preferences and calls loadExtras.
 * onCreateView finds the views, asks for a banner header, builds the adapter over skinList and
 * starts the first load, then registers on the bus until onDestroy. Each load runs LoadSkinTask,
 * which calls requestSkinList off the main thread, merges the result into skinList and advances
 * pageIndex and pageOffset. Applying goes from onApplyClick through applySkin to ApplySkinTask,
 * whose numeric result picks a toast, a login or purchase screen, or a swap of the in-use button;
 * fragmentTag, compared with fixed fragment names, selects per-screen behaviour.
 */
package com.dradenix.skinshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.GridViewWithHeaderAndFooter;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.skin.DozeUtil;
import com.dradenix.base.MJFragment;
import com.dradenix.bus.Bus;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.skinstore.GetSkinXmlRequest;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.adapter.SkinWaterfallAdapter;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.webview.BrowserActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public abstract class SkinBaseFragment extends MJFragment implements SkinWaterfallAdapter.SkinButtonClickBack {
  /**
   * Two counters, both zeroed by resetPaging; resetPaging needs onCreate to have allocated them
   * first.
   */
  protected int[] loadedCounts;
  /**
   * Compared with the names SkinLocalFragment, SkinOnlineFragment and SkinSearchFragment to pick
   * per-screen behaviour; the default empty string matches none of them, so the non-local paths
   * apply.
   */
  protected String fragmentTag = "";
  protected GridViewWithHeaderAndFooter gridView;
  /**
   * Set in LoadSkinTask.onPreExecute and cleared in its onPostExecute; while it is true, loadSkins
   * starts no second load, so scrolling cannot queue overlapping pages.
   */
  protected boolean isLoading;
  /**
   * First and last item positions of the next page to request; they start at 1 and 10 and move
   * after each non-empty page, as traced in LoadSkinTask.onPostExecute.
   */
  protected int pageIndex = 1;
  protected int pageOffset = 10;
  /**
   * A page shorter than this marks the end of the list.
   */
  protected int pageSize = 10;
  /**
   * Once true, scrolling no longer loads pages and the progress footer is removed.
   */
  protected boolean reachedEnd = false;
  /**
   * Passed to the adapter in setupViews; every change to it is followed by notifyDataSetChanged.
   */
  protected final ArrayList<SkinSDInfo> skinList = new ArrayList<>();
  protected RelativeLayout tutorialLayout;
  protected ImageView closeTutorialButton;
  protected int emptyTipResId = R.string.sns_notify_refresh;
  /**
   * The button currently showing the in-use state; the next successful apply switches it back to
   * the apply look before the new button takes its place.
   */
  protected Button usingButton;
  /**
   * Ids of installed skins, read again on every refreshAdapter call.
   */
  protected List<String> installedSkinIds = null;
  private LoadSkinTask loadTask;
  private SkinWaterfallAdapter adapter;
  private View footerView;
  private SkinSelectorActivity selectorActivity;
  private int downloadingState = 0;
  protected MJMultipleStatusLayout statusLayout;

  protected SkinShopPref shopPref = null;

  public enum SkinState {
    price, //价格
    free, //免费
    download, //待下载
    downloading,//下载中
    useing,//使用中
    apply,//待使用
    end
  }

  /**
   * Hook called at the end of onCreate, before any view exists, so subclasses can read their own
   * arguments.
   */
  protected abstract void loadExtras();

  /**
   * Called from LoadSkinTask off the main thread, so it must not touch views; pageIndex and
   * pageOffset hold the range to fetch, and a null result on the first page brings up the error
   * view.
   */
  protected abstract List<SkinSDInfo> requestSkinList();

  /**
   * Validates and installs one skin in the background, then reports the result on the button that
   * started it.
   */
  private class ApplySkinTask extends MJAsyncTask<Void, Void, Integer> {
    private final SkinSDInfo skinInfo;
    private final Button applyButton;
    private Dialog progressDialog;

    public ApplySkinTask(SkinSDInfo skinInfo, Button applyButton) {
      super(ThreadPriority.NORMAL);
      this.skinInfo = skinInfo;
      this.applyButton = applyButton;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The loading dialog stays up until onPostExecute, which dismisses it only while the
      // activity is still alive.
      progressDialog = Util.createLoadingDialog(getActivity());
      progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
      // Built-in skins skip the permission check and are parsed straight from their directory
      // name.
      if (SkinUtil.isBuiltInSkin(skinInfo.getDirPathName())) {
        int error = SkinUtil.parseSkinSetting(AppDelegate.getAppContext(),
            skinInfo.getDirPathName());
        return error;
      } else if(!TextUtils.isEmpty(skinInfo.getDirPathName())) {
        int error = SkinUtil.checkSkinPermission(skinInfo.getDirPathName(), skinInfo);
        if (error == 0) {
          if(skinInfo.getDirPathName().contains("skin")){
            String dir = skinInfo.getDirPathName().replace("skin","");
            error = SkinUtil.parseSkinSetting(AppDelegate.getAppContext(),dir);
            return error;
          }else {
            error = 3;
          }

        }
        return error;
      }  else {
        // 验证皮肤
        int error = SkinUtil.checkSkinPermission("skin" + skinInfo.getId(), skinInfo);
        if (error == 0) {
          error = SkinUtil.parseSkinSetting(AppDelegate.getAppContext(),
              skinInfo.getId());
        }
        return error;
      }
    }

    @Override
    protected void onPostExecute(Integer error) {
      super.onPostExecute(error);
      Activity act = getActivity();
      // If the activity is gone or finishing, nothing is shown, so toasts and new screens never
      // start on a dead activity.
      if (act == null || act.isFinishing()) {
        return;
      }

      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      // Result codes: -99 network error, -1 validation failure, 2 not logged in, 3 not bought, 4
      // device limit reached, 900 applied, 901 exception, 902 low memory; any other value shows
      // nothing.
      switch (error) {
        case -99:
          Toast.makeText(getActivity(), R.string.network_exception, Toast.LENGTH_SHORT).show();
          break;
        case -1:
          Toast.makeText(getActivity(), R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
          break;
        case 2:
          promptLogin();
          break;
        case 3:
          Toast.makeText(getActivity(), R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
          // The local list does not open the purchase screen; other lists open it with request
          // code 4.
          if(!"SkinLocalFragment".equals(fragmentTag)){
            Intent intent = new Intent(getActivity(), SkinOrderBuyDialog.class);
            intent.putExtra("skininfo", skinInfo);
            intent.putExtra("fromWhere", 1);
            startActivityForResult(intent, 4);
          }
          break;
        case 4:
          Toast.makeText(getActivity(), R.string.skin_validate_max_device, Toast.LENGTH_SHORT)
              .show();
          // For the device limit, the full skin detail is fetched again before the purchase screen
          // opens.
          showPayDialogForSkin("pay", skinInfo.getId());
          break;
        case 900:
          // 使用应用成功
          if (MJAppWidgetProvider.getAppWidgetIds().length > 0) {
            Resources res = null;
            if (null != getActivity()) {
              res = getActivity().getResources();
            }
            if (null != res) {
              String installSkinSuccString = res.getString(R.string.install_skin_ok);
              Toast.makeText(getActivity(), installSkinSuccString, Toast.LENGTH_SHORT).show();
            }
          }
          // 之前使用中的皮肤按钮状态还原
          if (null != usingButton) {
            usingButton.setClickable(true);
            usingButton.setText(R.string.apply_btn);
            usingButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
          }
          // 刚刚使用的按钮状态更改
          applyButton.setText(R.string.skin_is_using);
          applyButton.setClickable(false);
          applyButton.setBackgroundResource(R.drawable.common_btn_gray);
          // Remembering this button lets the next successful apply restore it.
          usingButton = applyButton;
          // 发送使用成功事件
          String action = BusEvent.SKIN_APPLY_SUCCESS.name();
          // skinRefreshState refreshes the adapter when it receives this name.
          Bus.getInstance().postNamed(action, action);
          break;
        case 901:
          // 出现异常
          if (null != getActivity()) {
            Toast.makeText(getActivity(), R.string.skin_exception, Toast.LENGTH_SHORT).show();
          }
          break;
        case 902:
          Toast.makeText(getActivity(), R.string.load_skin_info_low_memory, Toast.LENGTH_SHORT)
              .show();
          break;
      }
    }
  }

  /**
   * Fetches one page through requestSkinList on an IO thread and merges it into skinList on the
   * main thread.
   */
  public class LoadSkinTask extends MJAsyncTask<Boolean, Void, List<SkinSDInfo>> {


    public LoadSkinTask() {
      super(ThreadPriority.NORMAL);
    }

    @Override
    protected void onPreExecute() {
      isLoading = true;
      super.onPreExecute();

    }

    @Override
    protected List<SkinSDInfo> doInBackground(Boolean... params) {
      return requestSkinList();
    }

    @Override
    protected void onPostExecute(List<SkinSDInfo> result) {
      super.onPostExecute(result);
      // A task cancelled in onDestroy drops its result without touching any views.
      if (isCancelled()) {
        return;
      }
      isLoading = false;

      // Content is shown first; the error view below may replace it.
      statusLayout.showContent();

      if ((result != null) && (!result.isEmpty())) {
        // The online list hides the selector activity's red point once a non-empty page arrives.
        if ("SkinOnlineFragment".equals(fragmentTag)) {
          selectorActivity = (SkinSelectorActivity) getActivity();
          if (selectorActivity != null) {
            selectorActivity.mRedPoint.setVisibility(View.INVISIBLE);
          }
        }
        // Example: with pageSize 10, a page of 7 sets reachedEnd and removes the footer, so no
        // further page is requested.
        if (result.size() < pageSize) {
          reachedEnd = true;
          if (footerView != null) {
            gridView.removeFooterView(footerView);
          }
        }

        // The local list is replaced whole on each load; other lists append pages.
        if (isLocalFragment()) {
          skinList.clear();
        }

        // Entries without an author are skipped, so the grid may hold fewer items than the server
        // returned.
        for (int i = 0; i < result.size(); i++) {
          if (!TextUtils.isEmpty(result.get(i).getAuthor())) {
            skinList.add(result.get(i));
          }
        }
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

        // Trace from the start: 1 and 10 become 11 and 21, then 22 and 32; a null or empty page
        // leaves them unchanged.
        pageIndex = pageOffset + 1;
        pageOffset = pageIndex + pageSize;

      }

      // pageOffset below 11 holds only before the first non-empty page, so a failed later page
      // keeps the rows already shown; a non-null empty first page shows no error view.
      if (result == null && pageOffset < 11) {
        // The search screen shows a no-match message instead of the refresh hint.
        if (!"SkinSearchFragment".equals(fragmentTag)) {
          emptyTipResId = R.string.sns_notify_refresh;
        } else {
          emptyTipResId = R.string.have_not_found_fitness_skin;
        }

        statusLayout.showErrorView(emptyTipResId);

      }
    }
  }

  /**
   * Downloads the detail for skinid and, when payType is "pay", opens the purchase screen with it;
   * a parse error is logged and a failed request does nothing.
   */
  private void showPayDialogForSkin(final String payType, final String skinid) {
    GetSkinXmlRequest request = new GetSkinXmlRequest(skinid);
    request.execute(new MJBaseHttpCallback<String>() {
      @Override
      protected void onSuccess(String response) {
        SkinSDInfo skinNew = null;
        try {
          skinNew = SkinUtil.parseSkinDetail(response);
        } catch (Exception e) {
          MJLogger.e("SkinBaseFragment", e);
        }
        if (skinNew == null) {
          return;
        }
        if ("pay".equals(payType)) {
          Intent intent = new Intent(getActivity(), SkinOrderBuyDialog.class);
          intent.putExtra("skininfo", skinNew);
          intent.putExtra("fromWhere", 1);
          startActivityForResult(intent, 4);
        }
      }

      @Override
      protected void onFailed(MJException e) {
      }
    });
  }

  /**
   * Wires the grid, footer, clicks, auto-loading, tutorial and retry views, then starts the first
   * load; it relies on initView having found every view and on shopPref being set.
   */
  private void setupViews() {
    adapter = new SkinWaterfallAdapter(skinList, new WeakReference<>(getActivity()), this,
        fragmentTag);
    footerView = LayoutInflater.from(AppDelegate.getAppContext())
        .inflate(R.layout.skin_bottom_progress, null);

    // The progress footer is added only while more pages may come and only when the grid has no
    // footer yet.
    if (!reachedEnd && gridView.getFooterViewCount() == 0
        && footerView.getParent() == null) {
      gridView.addFooterView(footerView);
    }

    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of skinList are ignored.
        if (position >= skinList.size()) {
          return;
        }
        final SkinSDInfo info = skinList.get(position);
        if (fragmentTag.equals("SkinLocalFragment")) {
          Intent intent =
              new Intent(getActivity(), SkinDownloadDetailActivity.class);
          intent.putExtra("skinInfo", info);
          intent.putExtra("dirPathName", info.getDirPathName());
          // Local skins open the download detail screen with a request code from the incremented
          // static SkinLocalFragment.maxSkinCount, so each launch gets a new code.
          startActivityForResult(intent, ++SkinLocalFragment.maxSkinCount);
        } else {
          Intent intent =
              new Intent(getActivity(), SkinDetailActivity.class);
          intent.putExtra("detailInfo", info);
          intent.putExtra("commentNum", info.getCommentsNum());
          intent.putExtra("isDownLoading", downloadingState);
          // Other lists open the detail screen with request code 2 and then call the
          // onDetailOpened hook.
          startActivityForResult(intent, 2);
          onDetailOpened();
        }
      }
    });
    gridView.setOnScrollListener(
        new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
          @Override
          public void execute() {
            // Auto-loading stops once reachedEnd is set; loadSkins also ignores calls while a load
            // is running.
            if (!reachedEnd) {
              loadSkins();
            }
          }
        }));

    statusLayout.showLoadingView();

    // Installed ids are read here and read again in refreshAdapter.
    installedSkinIds = SkinUtil.getInstalledSkinIds();
    tutorialLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Taps closer together than Util.isClickIntervalPassed allows are dropped, here and in the
        // other click handlers.
        if (!Util.isClickIntervalPassed()) {
          return;
        }
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("title",
            DeviceTool.getStringById(R.string.skin_tutorial));
        intent.putExtra("target_url",
            "http://cdn.weather-app.example/webpush/h5/app/skinintro/skinshops.html");
        startActivity(intent);
      }
    });
    statusLayout.setOnRetryClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (!Util.isClickIntervalPassed()) {
          return;
        }
        // Retry starts paging again from the first page and asks for a banner again, adding it
        // only if the grid has no header yet.
        reloadSkins();
        addBannerView(new BannerViewCallback() {
          @Override public void onBannerReady(View bannerView) {
            if (bannerView != null && gridView != null && gridView.getHeaderViewCount() == 0) {
              gridView.addHeaderView(bannerView);
            }
          }
        });
      }
    });
    closeTutorialButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (!Util.isClickIntervalPassed()) {
          return;
        }
        if (tutorialLayout.getVisibility() == View.VISIBLE) {
          // Saving the close choice keeps initView from showing the tutorial again.
          shopPref.setWidgetNotAddClose(true);
          tutorialLayout.setVisibility(View.GONE);
        }
      }
    });
    loadSkins();
  }

  private boolean isLocalFragment() {
    return "SkinLocalFragment".equals(fragmentTag);
  }

  private void promptLogin() {
    Toast.makeText(getActivity(), R.string.skin_validate_un_login, Toast.LENGTH_SHORT).show();
    AccountProvider.getInstance().startLoginActivity(getActivity());
  }

  private void initView(View view) {
    statusLayout =
        (MJMultipleStatusLayout) view.findViewById(R.id.status_layout);
    gridView =
        (GridViewWithHeaderAndFooter) view.findViewById(R.id.lv_skin_waterfall);
    tutorialLayout = (RelativeLayout) view.findViewById(R.id.skin_tutorial);
    // The tutorial shows only on the online list, only when no app widget is placed, and only
    // until the user has closed it; shopPref must already be set by onCreate.
    closeTutorialButton = (ImageView) tutorialLayout.findViewById(R.id.close_tutorial_btn);
    if (fragmentTag.equalsIgnoreCase("SkinOnlineFragment") &&
        MJAppWidgetProvider.getAppWidgetIds().length <= 0 &&
        !shopPref.isWidgetNotAddClose()) {
      tutorialLayout.setVisibility(View.VISIBLE);
    }
  }


  @Override
  public void onPurchaseClick(SkinSDInfo info) {
    Intent intent = new Intent(getActivity(), SkinOrderBuyDialog.class);
    intent.putExtra("skininfo", info);
    intent.putExtra("fromWhere", 1);
    startActivityForResult(intent, 4);
  }

  protected void loadSkins() {
    // Only one load runs at a time; calls made while isLoading is true are ignored.
    if (isLoading) {
      return;
    }
    // The local list loads without a network; other lists show the no-network view instead of
    // loading.
    if (!isLocalFragment() &&
        !DeviceTool.isNetworkAvailable()) {
      statusLayout.showNoNetwork();
      return;
    }
    loadTask = new LoadSkinTask();
    loadTask.execute(ThreadType.IO_THREAD);

  }

  /**
   * Reads installed skins again and redraws the grid; it runs on resume and when the bus reports
   * an apply or a download.
   */
  public void refreshAdapter() {
    installedSkinIds = SkinUtil.getInstalledSkinIds();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void onAddWidgetClick() {
    // Any exception from building or showing the widget tutorial dialog is dropped.
    try {
      new MJDialogDefaultControl.Builder(getActivity()).setTitleRes(
          R.string.point_info).setMessageRes(R.string.dialog_add_widget_tutorial)
          .setPositiveTextRes(R.string.ok)
          .show();
    } catch (Exception e) {
    }

  }

  public void reloadSkins() {
    resetPaging();
    loadSkins();
  }

  public void resetPaging() {
    pageIndex = 1;
    pageOffset = 10;
    // The loop covers both slots of loadedCounts, which onCreate allocates with length 2.
    for (int i = 0; i < 2; i++) {
      loadedCounts[i] = 0;
    }
  }

  /**
   * Explains the device limit and, if the user chooses to buy, opens the purchase screen with
   * request code 4.
   */
  @Override public void onSkinReady(final SkinSDInfo info) {
    MJDialogDefaultControl.Builder b = new MJDialogDefaultControl.Builder(getActivity());
    b.setTitleRes(R.string.point_info).setMessageRes(R.string.skin_validate_max_device)
        .setPositiveTextRes(R.string.skin_order_buy)
        .setNegativeTextRes(R.string.cancel).setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
          @Override public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
            Intent intent = new Intent(getActivity(), SkinOrderBuyDialog.class);
            intent.putExtra("skininfo", info);
            intent.putExtra("fromWhere", 1);
            startActivityForResult(intent, 4);
          }
        })
        .show();

  }

  @Override
  public void onLoginRequired() {
    AccountProvider.getInstance().startLoginActivity(getActivity());
  }

  @Override public void onApplyClick(final SkinSDInfo info, final Button button) {
    // A skin is applied only if it is installed, built in, or has a directory path; anything else
    // is ignored.
    if (SkinUtil.containsSkin(info.getId(), installedSkinIds)
        || SkinUtil.isBuiltInSkin(info.getDirPathName())
        || info.getDirPathName() != null) {
      // If the skin needs a battery-optimization exemption, the settings dialog comes first and
      // the apply runs once it is dismissed, whatever the user chose.
      if (DozeUtil.needsBatteryOptimizationExemption(getActivity(),info.getDirPathName())) {
        DozeUtil.showDozeSettingDialog(getActivity(), new DozeUtil.UserSettingListener() {
          @Override
          public void onDialogDismissed() {
            applySkin(info, button);
          }
        });
      } else {
        applySkin(info, button);
      }
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetrics dm = getResources().getDisplayMetrics();
    float density = dm.density;

    // Two slots, matching the loop in resetPaging.
    loadedCounts = new int[2];
    shopPref = SkinShopPref.getInstance();
    // Runs after shopPref is set, so subclasses can use it while reading their extras.
    loadExtras();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.activity_skin_base_fragment, container, false);
    // Order matters: initView finds the grid and status layout, the banner callback needs the
    // grid, and setupViews starts loading only after all views exist.
    initView(contentView);
    addBannerView(new BannerViewCallback() {
      @Override
      public void onBannerReady(View bannerView) {
        if (bannerView != null && gridView != null && gridView.getHeaderViewCount() == 0) {
          gridView.addHeaderView(bannerView);
        }
      }
    });
    setupViews();
    // Registered here and unregistered in onDestroy, so bus events arrive while the fragment
    // exists.
    Bus.getInstance().register(this);
    return contentView;
  }

  @Override
  public void onDestroy() {
    if (loadTask != null) {
      // Cancelling makes onPostExecute skip its result.
      loadTask.cancel(true);
    }
    Bus.getInstance().unregister(this);
    super.onDestroy();
  }

  @Override public void onResume() {
    super.onResume();
    // Picks up skins installed or removed while another screen was in front.
    refreshAdapter();
  }

  /**
   * Subclasses pass a banner view, or null for none, to the callback; the callers add it as a grid
   * header only when the grid has none.
   */
  protected abstract void addBannerView(BannerViewCallback callback);

  /**
   * Hook called after a non-local detail screen is opened; empty here.
   */
  protected void onDetailOpened() {
  }

  /**
   * Refreshes the grid when the bus carries the apply-success or download-success name; other
   * strings are ignored.
   */
  @Subscribe public void skinRefreshState(String action) {
    if (!TextUtils.isEmpty(action)) {
      if (action.equals(BusEvent.SKIN_APPLY_SUCCESS.name())
          || action.equals(BusEvent.SKIN_DOWNLOAD_SUCCESS.name())) {
        refreshAdapter();
      }
    }
  }

  public interface BannerViewCallback {
    void onBannerReady(View bannerView);
  }


  /**
   * Records a statistics event for the skin id, then validates and applies the skin on an IO
   * thread.
   */
  private void applySkin(SkinSDInfo info, Button applyButton) {
    // 统计应用皮肤
    EventManager.getInstance().onEvent(EVENT_TAG.SKIN_APPLY, info.getId());
    // 利用异步任务验证皮肤
    new ApplySkinTask(info, applyButton).execute(ThreadType.IO_THREAD);
  }
}
