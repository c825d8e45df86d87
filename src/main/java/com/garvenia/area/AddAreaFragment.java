/*
 * Runs a screen for adding a city, with three parts. The first is a collapsing header whose
 * background is downloaded. The second is a list hosting a hot-city grid. The third is a search
 * box whose filtered text goes to a remote city search, falling back to the local city database.
 * An auto-locate flow turns a location-based weather update into a saved area. Network,
 * weather-updater, timer and adapter callbacks post message codes to AddCityHandler, which calls
 * back into the fragment on its looper. Scrolling the hot-city list drives the header's
 * translation, fading and list padding, while searchStart and cancelClick swap between the hot
 * list and the result list. Chosen cities leave either as an Activity result or through
 * MJAreaManager, and closeActivity ends the screen.
 */
package com.garvenia.area;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.base.MJFragment;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.http.ugc.SearchCityBgRequest;
import com.dradenix.http.ugc.SearchCityNewRequest;
import com.dradenix.http.ugc.bean.CitySearchBgData;
import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.http.ugc.bean.SearchCityResp;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.pulltorefresh.FullBannerPullToFreshContainer;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ImageTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.AfterPermissionGranted;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.webview.BrowserActivity;
import com.garvenia.area.event.AddCityEvent;
import com.garvenia.area.view.EditTextCancelable;
import com.garvenia.area.view.SizeChangedListView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the TextWatcher for mEdtInput and as the click listener for the cancel text, search
 * button, owner name and close icon; onClick routes by view id after the 500 ms debounce in
 * isClickAllowed.
 */
public class AddAreaFragment extends MJFragment
    implements TextWatcher,
               View.OnClickListener {

  private static final String LOCATION_TEST = "LocationTest";
  /**
   * In milliseconds, because sendLocatingTimeOut passes it to sendEmptyMessageDelayed, so message
   * 111 arrives 35 seconds after a locating attempt starts unless onStop removes it.
   */
  private static final int LOCATING_TIME_OUT_TIMES = 35000; // 定位超时时间

  /**
   * Single cache file for the header background: saveBackgroundImage writes it, and setupViews
   * shows it, or the personal_back drawable when the file does not exist.
   */
  private static final String BG_IMAGE_PATH = FilePathUtil.getCachePath() + "city_search_bg.png";

  /**
   * Set by onCityRecordReceived from the bundle entry "city" and read later by setResultAndFinish
   * and finishWithResult; while it is null those methods put no area into the result.
   */
  private CityItemRecord selectedRecord;

  /**
   * Static, so every instance shares it; it holds the lowercased text from the latest
   * afterTextChanged, and search callbacks compare their own keyword against it to drop results
   * for text the user has since changed.
   */
  public static String searchKeyword = "";

  public static final String[] LOCATION_PERMISSIONS = {
    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
  };

  private String mOwnSnsId;
  private RelativeLayout mHeaderPicture;
  private ImageView mCloseSearchIcon,
      mCloseSearchIcon_Top,
      mCloseSearchIcon_TopInList,
      mImageView_Top,
      mOwnerIcon;
  private RelativeLayout mHeaderPicture_Top;
  private LinearLayout mListContainer;
  private View mCitySearchContent;
  private RelativeLayout mOwnerHeader;
  private ListView mAddCityListResult; // 搜索后的列表
  private SizeChangedListView mAddCityList; // 无搜索时的列表
  private EditTextCancelable mEdtInput; // 输入文本控件
  private ImageView mIvSearchStart;
  private TextView mTvSearchStart, mTvSearchTopEmpty, mTvSearchCancel, mTvPicOwnName,
      mTvPicContent;
  private RelativeLayout mBtnSearch;

  /**
   * Copy of MJAreaManager's areas, refreshed by initCityData; its size is checked against the cap
   * of 9, and the same list object is handed to the result and grid adapters, so updates must be
   * made in place.
   */
  public List<AreaInfo> addedAreas = new ArrayList<AreaInfo>();

  private CityGridAdapter mGridAdapter;

  /**
   * Set by onUpdateFailed from the failure code, reset in startLocatingWeather, and read by
   * checkLocationState to pick the permission dialog or the location-service dialog.
   */
  private boolean locationFailedNoPermission = false;
  private boolean locationFailedClosed = false;

  private List<CityItemRecord> hotCities = new ArrayList<CityItemRecord>();

  /**
   * Character class of punctuation and symbol characters, some written as Unicode escapes;
   * removeRegEx deletes every match, so none of these characters ever reach a search.
   */
  private String regEx =
      "[\\\\`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f\uff5e]";

  private InputMethodManager imm;

  /**
   * True when the last onTextChanged removed characters; afterTextChanged then skips filtering so
   * the edit that contained a filtered character starts no search.
   */
  private boolean needIgnoreInCityTextWatcher = false;
  /**
   * Re-entrancy guard: setText inside onTextChanged fires the watcher again, and this flag makes
   * the nested onTextChanged return early; afterTextChanged clears it.
   */
  private boolean duringOnTextChange = false;

  /**
   * Reused by updateHeaderTranslation on every scroll callback instead of allocating new
   * rectangles each time.
   */
  private final RectF rectA = new RectF();
  private final RectF rectB = new RectF();

  private Context appContext;
  private FragmentActivity activity;

  /**
   * Set when a location record is tapped and cleared in checkLocationState; while true, an
   * interrupted attempt is reported as a failure reason rather than as a user cancel.
   */
  private boolean isUserSelectLocate = false;

  /**
   * Base values from initDimens for the pull-to-stretch header image; on KITKAT and later
   * setupViews replaces PIC_HEIGHT with a height that includes the status bar.
   */
  private float PIC_MARGIN_BOTTOM;
  private float PIC_HEIGHT;
  private AccelerateDecelerateInterpolator interpolator;

  /**
   * Pixel offset of mAddCityList, updated on each scroll; scrollHeaderToTop and showSearchButton
   * use it to work out how far to smooth-scroll.
   */
  private int scrollOffset;
  /**
   * Height reported by the last onSizeChanged of mAddCityList and used by setListViewPadding; it
   * stays 0 until the first size change.
   */
  private int listViewHeight;

  /**
   * Negative distance the header travels when fully collapsed, computed in initDimens; the
   * header's translationY is held between 0 and this value.
   */
  private int headerTranslation;
  /**
   * False while search mode is active; together with isHeaderFollowing it decides when the header
   * stops tracking list scrolls.
   */
  private boolean isShowHotCities = true;
  /**
   * Once false, scrolling no longer moves or fades the header; only cancelClick sets it back to
   * true.
   */
  private boolean isHeaderFollowing = true;

  private int headerBottom;

  private View mListHeaderView;
  private View mListHeaderViewInList;

  private int mMarginTop;
  private Dialog mLocatingDialog; // 自动定位弹框
  private Dialog mLocatingSucceedDialog; // 自动定位成功弹框
  /**
   * Set to true by doLocationFailed and to false when a new attempt starts; the handler ignores a
   * late success message 110 while it is true.
   */
  private boolean mLocationCanceled;
  /**
   * Stays -1 when no arguments are passed and becomes 0 when arguments lack "area_page"; updateUI
   * uses it as the result code only when positive, otherwise 200.
   */
  private int mAreaPage = -1;

  /**
   * When true, the next fresh inflation in CityListAdapter.getView is cached and padded;
   * searchStart and cancelClick set it again.
   */
  private boolean mFirstLayout = true;
  /**
   * Set to 1 in onCreateView and onPause and to 0 in onStart and onDestroy; in the code shown it
   * is read only by the check in onStart that logs it.
   */
  private int mStateChangeCode = 0;
  /**
   * True means no locating attempt is pending; it is false from the start of an attempt until
   * success, failure or timeout, and checkLocationState treats a false value at dialog dismissal
   * as an interrupted attempt.
   */
  private boolean mIsSucceedLocated = true;
  /**
   * Every asynchronous result in this fragment is posted here, so UI changes run on the handler's
   * looper rather than on callback threads.
   */
  private Handler mHandler = new AddCityHandler(this);
  private CustomGridView mCityGridView;
  private MJDialog dialog;
  private AreaManagePrefer areaManagePref;
  private CityListAdapter mListAdapter;
  private CityListResultAdapter mResultAdapter;
  /**
   * Becomes true on the first valid location success and is never cleared, so later successes are
   * ignored and later failures stop showing failure toasts.
   */
  private AtomicBoolean mIsLocation;
  /**
   * Set once addLocationArea has saved a location area; doLocationFailed then no longer deletes
   * the location entry.
   */
  private AtomicBoolean mLocationAreaInfoSaved;
  private boolean isFirstRun = false;
  @Nullable private LocalCityDBHelper mDbHelper;
  private SearchCityNewRequest mNewHttpRequest;

  private View mEmptyView;

  /**
   * Set for failure codes that have no dedicated flag, so checkLocationState shows the generic
   * failure toast.
   */
  private boolean mOtherFailed;
  /**
   * Defaults to -1 without arguments; the value 17 makes a chosen city return through
   * setResultAndFinish instead of being saved, and it also lifts the nine-city cap in
   * onCityRecordReceived.
   */
  private int requestFrom;
  /**
   * Passed to CityListResultAdapter at construction, so it is cleared and refilled in place and
   * the adapter is notified after each change.
   */
  private List<CitySearchResultData> mCityResultList = new ArrayList<CitySearchResultData>();
  /**
   * Created lazily by updateWeather or startLocatingWeather and reused for later locating
   * attempts.
   */
  private WeatherUpdater mAreaUpdater;
  private List<CityItemRecord> mCacheCitys;

  /**
   * True from scrollHeaderToTop until cancelClick; it lets an idle list freeze the header while
   * searching.
   */
  private boolean isSearch;
  /**
   * True only while mAddCityList is idle and false during touch scrolls or flings.
   */
  private boolean isHeaderScrollingUp;

  /**
   * Maps message codes to fragment actions: 0 delayed locate result, 1 restore search button, 2
   * enter search layout, 3 search timeout, 88 and 211 result refresh, 110/119/111 locate
   * success/failure/timeout, 112/113 toasts, 1002 city chosen, 1122 search report, 210 result
   * empty-state update.
   */
  private static class AddCityHandler extends Handler {
    private final WeakReference<AddAreaFragment> fragmentRef;
    private AddAreaFragment fragment;

    public AddCityHandler(AddAreaFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
      this.fragment = fragmentRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (fragment != null) {
        MJLogger.i("AddAreaFragment", "handleMessage msg =  " + msg.what);
        switch (msg.what) {
          case 0:
            fragment.updateUI((String) msg.obj);
            break;
          case 1:
            fragment.showSearchButton();
            break;
          case 2:
            fragment.scrollHeaderToTop();
            break;
          // Fires 1500 ms after requestSearchCityInfo starts; callbacks remove it when they
          // arrive, so the request is cancelled and the local database used only if no remote
          // result has landed yet.
          case 3: // 网络请求超时
            if ((fragment.mCityResultList == null || fragment.mCityResultList.isEmpty())
                && fragment.mNewHttpRequest != null) {
              fragment.mNewHttpRequest.cancel();
              fragment.showLocalCityList(searchKeyword);
            }
            break;
          case 88:
            fragment.resultAdapterDateSetChanged();
            break;
          case 112:
            ToastTool.showStringRes(R.string.msg_city_same_city);
            break;

          // arg1 carries the position that reportSearchInput logs together with the current input
          // text.
          case 1122:
            int codes = msg.arg1;
            fragment.reportSearchInput(codes);
            break;
          case 1002:
            fragment.onCityRecordReceived((Bundle) msg.obj);
            break;

          case 113:
            ToastTool.showStringRes(R.string.msg_city_same_city_auto_locate);
            break;

          case 111:
            ToastTool.showStringRes(R.string.locating_timeout);
            fragment.isLocatingTimeout();
            break;
          // Marks the attempt resolved before doLocationSucceed dismisses the locating dialog, so
          // the dialog's dismiss hook in checkLocationState does not report it as cancelled.
          case 110:
            if (!fragmentRef.get().mLocationCanceled) {
              fragmentRef.get().mIsSucceedLocated = true;
              fragment.doLocationSucceed((LocationArea) msg.obj);
            }
            break;

          case 119:
            fragment.doLocationFailed();
            break;

          case 210:
            fragment.updateUI();
            break;

          case 211:
            fragment.updateResultViews();
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Looks up views and inflates the two list headers; it must run before setupViews, which adds
   * these headers to the lists and rewrites their layout params.
   */
  private void initView(View view) {
    // 上半栏
    mHeaderPicture = (RelativeLayout) view.findViewById(R.id.rl_header_picture);
    mCloseSearchIcon = (ImageView) view.findViewById(R.id.iv_city_search_close);
    mTvPicOwnName = (TextView) view.findViewById(R.id.tv_city_search_pic_own_name);
    mTvPicContent = (TextView) view.findViewById(R.id.tv_city_search_pic_content);
    mListContainer = (LinearLayout) view.findViewById(R.id.ll_city_search_pic_title);
    mOwnerIcon = (ImageView) view.findViewById(R.id.iv_owner_message_right);

    mCitySearchContent = view.findViewById(R.id.ll_search_city);
    mOwnerHeader = (RelativeLayout) view.findViewById(R.id.fl_owner_header);
    mAddCityListResult = (ListView) view.findViewById(R.id.lv_add_city_list_result);
    mAddCityList = (SizeChangedListView) view.findViewById(R.id.lv_add_city_list);

    mIvSearchStart = (ImageView) view.findViewById(R.id.iv_search_start_bg);
    mTvSearchStart = (TextView) view.findViewById(R.id.tv_search_start);
    mTvSearchTopEmpty = (TextView) view.findViewById(R.id.tv_point_title);
    // Inflated against the lists with attachToRoot false, so they get ListView layout params
    // without being attached until addHeaderView.
    mListHeaderView =
        getActivity().getLayoutInflater().inflate(R.layout.city_search_view_header, mAddCityList, false);
    mListHeaderViewInList =
        getActivity()
            .getLayoutInflater()
            .inflate(R.layout.city_search_result_view_header, mAddCityListResult, false);
    mCloseSearchIcon_Top = (ImageView) mListHeaderView.findViewById(R.id.iv_imageView_top);
    mCloseSearchIcon_TopInList =
        (ImageView) mListHeaderViewInList.findViewById(R.id.iv_imageView_top);
    mImageView_Top = (ImageView) view.findViewById(R.id.iv_header_picture);
    mHeaderPicture_Top = (RelativeLayout) view.findViewById(R.id.rl_header_top);
    mPullToRefreshView =
        (FullBannerPullToFreshContainer) view.findViewById(R.id.add_city_pulltofresh);
    mTvSearchCancel = (TextView) view.findViewById(R.id.tv_search_cancel);
    mTvSearchCancel.setOnClickListener(this);
    mBtnSearch = (RelativeLayout) view.findViewById(R.id.rl_city_search_btn);
    mBtnSearch.setOnClickListener(this);

    // 输入框
    mEdtInput = (EditTextCancelable) view.findViewById(R.id.EditText01);
    // Every time the input gains focus, searchStart runs and switches the screen into search mode.
    mEdtInput.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              searchStart();
            }
          }
        });

    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    mEdtInput.addTextChangedListener(this);
    // Clearing the text triggers afterTextChanged with an empty string, which brings back the
    // initial empty-search view.
    mEdtInput.setDrawableRightListener(
        new EditTextCancelable.DrawableRightListener() {

          @Override
          public void onRightClick(View view) {
            mEdtInput.setText("");
          }
        });

    mEmptyView = view.findViewById(R.id.empty_view);
  }

  /**
   * Ends each refresh at once; pulling only stretches the header image through the container's
   * scroll listener.
   */
  private PullRefresher.OnContainerRefreshListener mOnRefreshListener =
      new PullRefresher.OnContainerRefreshListener() {

        @Override
        public void onRefresh() {
          mPullToRefreshView.finishRefreshNow();
        }

        @Override
        public void onRefreshComplete() {}
      };
  private FullBannerPullToFreshContainer mPullToRefreshView;

  /**
   * Caps value at upper, then raises it to lower; clampFloat(1.3f, 0, 1) gives 1, and
   * clampFloat(-4, 0, 1) gives 0.
   */
  public static float clampFloat(float value, float lower, float upper) {
    return Math.max(Math.min(value, upper), lower);
  }

  /**
   * Uses layout bounds (left, top, right, bottom), which leave out translationX/Y, so the
   * translation applied from these rectangles does not pile up over repeated calls.
   */
  private RectF getViewRect(RectF r, View view) {
    r.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    return r;
  }

  /**
   * Moves view toward the centre of target by interpolation: X shifts by the full centre
   * difference times interpolation, Y by 0.8 of it; e.g. centres 100 px apart horizontally at
   * interpolation 0.5 give translationX 50.
   */
  private void updateHeaderTranslation(View view, View target, float interpolation) {
    getViewRect(rectA, view);
    getViewRect(rectB, target);
    // An unmeasured view has zero size, and its position would be meaningless, so it is left
    // untouched.
    if ((rectA.width() == 0) || (rectA.height() == 0)) {
      return;
    }

    float translationX =
        (rectB.left + rectB.right - rectA.left - rectA.right) * interpolation * 0.5f;
    float translationY =
        (rectB.top + rectB.bottom - rectA.top - rectA.bottom) * interpolation * 0.4f;
    view.setTranslationX(translationX);
    // Removes the header's own translation before scaling by 2/3; e.g. a raw Y of -60 with header
    // at -30 becomes -30, then -20.
    translationY -= mOwnerHeader.getTranslationY();
    translationY *= 2f / 3;
    view.setTranslationY(translationY);
  }

  /**
   * Reloads the managed areas into addedAreas in place, keeping the old contents when the manager
   * returns null; during onCreateView the adapters do not exist yet, so the notifications only
   * take effect from onResume.
   */
  private void initCityData() {
    List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
    if (allAreas != null) {
      addedAreas.clear();
      addedAreas.addAll(allAreas);
    }
    if (mResultAdapter != null) {
      mResultAdapter.notifyDataSetChanged();
    }
    if (mListAdapter != null) {
      mListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Restores cached header text and owner name from preferences before requestSearchBackground
   * refreshes them, sizes header parts for the status bar, then adds list headers and adapters.
   */
  private void setupViews() {
    if (isNotEmpty(areaManagePref.getCitySearchBackgroundUrlValue())) {
      mTvPicContent.setVisibility(View.VISIBLE);
      mTvPicContent.setText(areaManagePref.getCitySearchBackgroundUrlValue());
    } else {
      mTvPicContent.setVisibility(View.INVISIBLE);
    }
    if (isNotEmpty(areaManagePref.getSearchHeaderName())) {
      mListContainer.setVisibility(View.VISIBLE);
      mTvPicOwnName.setText(areaManagePref.getSearchHeaderName());
    } else {
      mListContainer.setVisibility(View.INVISIBLE);
    }
    mTvPicContent.setText(R.string.area_add_label);
    // 背景图片设置
    File bgImageFile = new File(BG_IMAGE_PATH);
    if (!bgImageFile.exists()) {
      ImageTool.loadResourceInto(mImageView_Top, R.drawable.personal_back);
    } else {
      ImageTool.loadFileWithPlaceholder(mImageView_Top, bgImageFile, R.drawable.personal_back);
    }

    // From KITKAT on, each header part is grown or shifted by the status bar height; initDimens
    // applies the matching correction to the header heights.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      // searchHeight和picHeight用于设置界面下拉时搜索条的位置
      int statusBarHeight = DeviceTool.getStatusBarHeightLegacy();
      float searchHeight = DeviceTool.getDimension(R.dimen.city_search_height_top_big);
      searchHeight = statusBarHeight + searchHeight;

      float picHeight = DeviceTool.getDimension(R.dimen.city_search_pic_height_top_big);
      PIC_HEIGHT = statusBarHeight + picHeight;

      RelativeLayout.LayoutParams relativeParams =
          (RelativeLayout.LayoutParams) mCloseSearchIcon.getLayoutParams();
      relativeParams.setMargins(relativeParams.leftMargin, statusBarHeight, relativeParams.rightMargin, relativeParams.bottomMargin);
      ViewParent parent = mCloseSearchIcon.getParent();
      if (parent != null) {
        parent.requestLayout();
      }

      LinearLayout.LayoutParams linearParams =
          (LinearLayout.LayoutParams) mCloseSearchIcon_Top.getLayoutParams();
      linearParams.height = (int) searchHeight;
      parent = mCloseSearchIcon_Top.getParent();
      if (parent != null) {
        parent.requestLayout();
      }

      linearParams = (LinearLayout.LayoutParams) mCloseSearchIcon_TopInList.getLayoutParams();
      linearParams.height = (int) DeviceTool.getDimension(R.dimen.city_search_result_height_top) + statusBarHeight;

      parent = mCloseSearchIcon_TopInList.getParent();
      if (parent != null) {
        parent.requestLayout();
      }

      relativeParams = (RelativeLayout.LayoutParams) mHeaderPicture_Top.getLayoutParams();
      relativeParams.height = (int) DeviceTool.getDimension(R.dimen.city_search_height_top) + statusBarHeight;
      relativeParams.setMargins(
          relativeParams.leftMargin,
          (int) DeviceTool.getDimension(R.dimen.city_search_margin_top) + statusBarHeight,
          relativeParams.rightMargin,
          relativeParams.bottomMargin);
      parent = mHeaderPicture_Top.getParent();
      if (parent != null) {
        parent.requestLayout();
      }

      relativeParams = (RelativeLayout.LayoutParams) mImageView_Top.getLayoutParams();
      relativeParams.height = (int) PIC_HEIGHT;
      parent = mImageView_Top.getParent();
      if (parent != null) {
        parent.requestLayout();
      }

      relativeParams = (RelativeLayout.LayoutParams) mHeaderPicture.getLayoutParams();
      relativeParams.height = (int) searchHeight;
      parent = mHeaderPicture.getParent();
      if (parent != null) {
        parent.requestLayout();
      }
    }

    // Headers are added before setAdapter, so each ListView wraps its adapter together with its
    // header.
    mAddCityListResult.addHeaderView(mListHeaderViewInList);
    mAddCityList.addHeaderView(mListHeaderView);
    // The last argument is true only when requestFrom is 17.
    mResultAdapter =
        new CityListResultAdapter(
            appContext, mCityResultList, addedAreas, mHandler, requestFrom == 17);
    mAddCityListResult.setAdapter(mResultAdapter);
    mListAdapter = new CityListAdapter(getActivity());
    mAddCityList.setAdapter(mListAdapter);
    // Any touch scroll or fling of the results hides the soft keyboard; an idle state leaves it as
    // is.
    mAddCityListResult.setOnScrollListener(
        new AbsListView.OnScrollListener() {

          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
              case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                hideSoftInput();
                break;
              case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                hideSoftInput();
                break;
              default:
                break;
            }
          }

          @Override
          public void onScroll(
              AbsListView view, int firstVisible, int visibleCount, int totalCount) {}
        });

    // 下拉刷新
    mPullToRefreshView.setHeadViewHeight(
        Math.abs((int) (DeviceTool.getDimension(R.dimen.city_full_banner_margintop) * 0.8f)));
    mPullToRefreshView.setRefreshViewTop(
        (int) Math.abs(DeviceTool.getDimension(R.dimen.city_full_banner_margintop)));
    mPullToRefreshView.setShowHeaderText(false);

    // On first run the top close icon is hidden, so the header offers no way out of the screen.
    if (isFirstRun) mCloseSearchIcon.setVisibility(View.GONE);
  }

  private void setListeners() {
    mTvPicOwnName.setOnClickListener(this);
    mCloseSearchIcon.setOnClickListener(this);

    mPullToRefreshView.setOnRefreshListener(mOnRefreshListener);
    mPullToRefreshView.setOnScrollListener(
        new FullBannerPullToFreshContainer.OnScrollListener() {
          // Stretches the header image by the pull distance: height becomes PIC_HEIGHT + alpha,
          // and bottomMargin becomes PIC_MARGIN_BOTTOM + alpha capped at 0; e.g. with -60 and a
          // pull of 20 the margin is -40, and from a pull of 60 on it stays at 0.
          @Override
          public void onScroll(int alpha) {
            if (mImageView_Top != null) {
              RelativeLayout.LayoutParams layoutParams =
                  (RelativeLayout.LayoutParams) mImageView_Top.getLayoutParams();
              layoutParams.bottomMargin = Math.min((int) (PIC_MARGIN_BOTTOM + alpha), 0);
              layoutParams.height = (int) (PIC_HEIGHT + alpha);
              mImageView_Top.setLayoutParams(layoutParams);
              ViewParent vpt = mImageView_Top.getParent();
              if (vpt != null) {
                vpt.requestLayout();
              }
            }
          }
        });

    // Records the new height and recomputes the bottom padding of the cached hot-city row, so the
    // list can still scroll far enough to collapse the header.
    mAddCityList.setOnSizeChangedListener(
        new SizeChangedListView.OnSizeChangedListener() {

          @Override
          public void onSizeChanged(int w, int h, int oldw, int oldh) {
            listViewHeight = h;
            // 改变padding
            if (mListAdapter != null && mListAdapter.cachedView != null) {
              setListViewPadding(mListAdapter.cachedView);
            }
          }
        });

    // Tracks whether the list has come to rest; in search mode a rest freezes the header in the
    // onScroll below.
    mAddCityList.setOnScrollListener(
        new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
              case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isHeaderScrollingUp = true;
                break;
              case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isHeaderScrollingUp = false;
                break;
              case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isHeaderScrollingUp = false;
                break;
              default:
                break;
            }
          }

          @Override
          public void onScroll(
              final AbsListView view,
              int firstVisibleItem,
              int visibleItemCount,
              int totalItemCount) {
            // The header follows the list up to its collapse limit; e.g. headerTranslation -100
            // and scrollOffset 40 give translationY -40, and scrollOffset 150 clamps it to -100.
            scrollOffset = getListScrollOffset();
            if (isHeaderFollowing) {
              mOwnerHeader.setTranslationY(Math.max(-scrollOffset, headerTranslation));
              MJLogger.d(
                  "AddAreaFragment",
                  mOwnerHeader.getTranslationY()
                      + "ggggggg"
                      + headerTranslation
                      + "hhhhhh"
                      + view.getScrollX());

              // Collapse progress from 0 to 1; with the example above, -40 / -100 gives 0.4.
              float alpha = clampFloat(mOwnerHeader.getTranslationY() / headerTranslation, 0f, 1f);

              updateHeaderTranslation(
                  mCitySearchContent,
                  mOwnerIcon,
                  interpolator.getInterpolation(alpha));

              // 5(1-alpha)-4 keeps the text hidden until the header is nearly expanded: alpha 0.4
              // gives -1, so 0; alpha 0.1 gives 0.5; alpha 0 gives 1.
              mListContainer.setAlpha(clampFloat(5 * (1 - alpha) - 4, 0, 1));
              mTvPicContent.setAlpha(clampFloat(5 * (1 - alpha) - 4, 0, 1));

              // Visibility and clickability change only on transitions, so a hidden owner-name row
              // cannot be tapped.
              if (clampFloat(5 * (1 - alpha) - 4, 0, 1) > 0) {
                if (!mListContainer.isClickable()) {
                  mListContainer.setVisibility(View.VISIBLE);
                  mListContainer.setClickable(true);
                }
              } else {
                if (mListContainer.isClickable()) {
                  mListContainer.setClickable(false);
                  mListContainer.setVisibility(View.INVISIBLE);
                }
              }

              // In search mode the header stops following once fully collapsed, or once the list
              // goes idle while searching.
              if (!isShowHotCities) {
                if (alpha == 1) {
                  isHeaderFollowing = false;
                } else if (isSearch && isHeaderScrollingUp) {
                  isHeaderFollowing = false;
                }
              }
            }
          }
        });
  }

  /**
   * Ends a locating attempt as failed: hides the dialog, marks it cancelled so a late success is
   * ignored, and refreshes the grid.
   */
  private void doLocationFailed() {
    dismissLocationDialog();
    mLocationCanceled = true;
    if (mGridAdapter != null) {
      mGridAdapter.notifyDataSetChanged();
    }
    // If no location area was saved during this attempt, passes a blank location-flagged AreaInfo
    // to MJAreaManager.deleteArea.
    if (!mLocationAreaInfoSaved.get()) {
      AreaInfo tempAreaInfo = new AreaInfo();
      tempAreaInfo.isLocation = true;
      MJAreaManager.deleteArea(tempAreaInfo);
    }
  }

  private void doLocationSucceed(LocationArea locationArea) {
    dismissLocationDialog();
    if (locationArea != null) {
      MJLogger.i("AddAreaFragment", "doLocationSucceed  area =" + locationArea.toString());
    }
    // An invalid or late result counts as a failure only if no earlier attempt succeeded; after a
    // success it is silently dropped.
    if (locationArea == null || !locationArea.isValid() || activity == null) {
      MJLogger.i("AddAreaFragment", "doLocationSucceed failure area=" + locationArea);
      if (!mIsLocation.get()) {
        doLocationFailed();
        if (appContext != null) {
          ToastTool.showStringRes(R.string.location_failure);
        }
      }
      return;
    }

    // mIsLocation lets only the first valid success show the dialog and add the area.
    if (mIsLocation.get()) {
      // 防止多次定位成功
      return;
    } else {
      mIsLocation.set(true);
    }
    // 显示定位成功
    View view_succeed = View.inflate(activity, R.layout.pop_firstrun_succeed_location, null);
    mLocatingSucceedDialog = new Dialog(activity, R.style.myDialogTheme);
    mLocatingSucceedDialog.setContentView(view_succeed);
    mLocatingSucceedDialog.setCanceledOnTouchOutside(false);
    Window window = mLocatingSucceedDialog.getWindow();
    // Sets the success popup to 200 dp square by scaling with the screen density.
    window.getAttributes().height = (int) (200 * DeviceTool.getScreenDensity());
    window.getAttributes().width = (int) (200 * DeviceTool.getScreenDensity());
    TextView tvCity = (TextView) view_succeed.findViewById(R.id.tv_locating_city_name_success);
    tvCity.setText(locationArea.cityName);
    tvCity.setVisibility(View.VISIBLE);
    // Message 0 carries the city name to updateUI one second later, which closes the popup and
    // finishes the screen.
    Message delayMsg = new Message();
    delayMsg.what = 0;
    delayMsg.obj = locationArea.cityName;
    mLocatingSucceedDialog.show();
    mHandler.sendMessageDelayed(delayMsg, 1000);
    if (mGridAdapter != null) {
      mGridAdapter.notifyDataSetChanged();
    }
    EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_ADD, "5");
    addLocationArea(locationArea);
  }

  /**
   * Saves the located city as a location area unless it is invalid or nine areas already exist;
   * the flag set at the end stops doLocationFailed from deleting it.
   */
  private void addLocationArea(LocationArea locationArea) {
    // 城市管理最多9个城市
    if (locationArea == null || !locationArea.isValid() || addedAreas.size() >= 9) {
      return;
    }
    AreaInfo areaInfo = new AreaInfo();
    areaInfo.cityId = locationArea.cityId;
    areaInfo.cityName = locationArea.cityName;
    areaInfo.streetName = locationArea.streetName;
    areaInfo.timestamp = String.valueOf(System.currentTimeMillis());
    areaInfo.isLocation = true;
    areaInfo.isFootStep = false;
    ExternalBroadcastManager.sendDefaultCityBroadcast();
    MJAreaManager.addAreaAndSave(areaInfo);
    mLocationAreaInfoSaved.set(true);
  }

  /**
   * Runs one second after a located success; an empty name or a detached fragment turns it into a
   * failure, otherwise AddAreaActivity finishes through finishWithResult and other hosts get
   * mAreaPage or 200 as the result code.
   */
  private void updateUI(String cityName) {
    MJLogger.i("AddAreaFragment", "doUpdateResult cityName =  " + cityName);
    if (TextUtils.isEmpty(cityName) || activity == null) {
      doLocationFailed();
      if (!mIsLocation.get()) {
        ToastTool.showStringRes(R.string.location_failure);
      }
      mIsSucceedLocated = true;
      mLocatingSucceedDialog.dismiss();
      return;
    }
    mLocatingSucceedDialog.dismiss();
    if (activity instanceof AddAreaActivity) {
      finishWithResult();
    } else {
      activity.setResult(mAreaPage > 0 ? mAreaPage : 200);
      setLocationAdd();
      closeActivity();
    }
  }

  /**
   * Result of a locate attempt; isValid needs a non-empty cityName and a positive cityId, so the
   * -1 placeholder used by the listener is always invalid.
   */
  private class LocationArea {
    public String cityName;
    public String streetName;
    public int cityId;

    public boolean isValid() {
      return !TextUtils.isEmpty(cityName) && cityId > 0;
    }

    @Override
    public String toString() {
      return " cityName = " + cityName + " , streetName = " + streetName + " , cityId = " + cityId;
    }
  }

  /**
   * Turns weather-updater callbacks into handler messages: success and code 3 become message 110
   * with a LocationArea, and every other failure becomes message 119 after setting the matching
   * flag.
   */
  private class AreaWeatherUpdateListener implements WeatherUpdateListener {

    @Override
    public void onWeatherUpdated(AreaInfo areaInfo, Weather weather) {
      MJLogger.i("AddAreaFragment", "更新天气成功");
      Message tempMessage = new Message();
      tempMessage.what = 110;
      LocationArea tempLocationArea = new LocationArea();
      tempLocationArea.streetName = null;
      tempLocationArea.cityName = null;
      tempLocationArea.cityId = -1;
      if (weather != null && weather.mDetail != null) {
        tempLocationArea.cityName = weather.mDetail.mCityName;
        tempLocationArea.streetName = weather.mDetail.mStreetName;
        tempLocationArea.cityId = (int) weather.mDetail.mCityId;
      }
      tempMessage.obj = tempLocationArea;
      mHandler.sendMessage(tempMessage);
    }

    @Override
    public void onLocationUpdated(AreaInfo areaInfo, MJLocation location) {}

    @Override
    public void onUpdateFailed(AreaInfo areaInfo, Result result) {
      MJLogger.i(
          "AddAreaFragment",
          "AreaWeatherUpdateListener" + " " + "更新天气错误 result.errCode = " + result.code);
      switch (result.code) {
        // Code 7 sets the no-permission flag and code 14 the service-closed flag, both read later
        // by checkLocationState.
        case 7:
          locationFailedNoPermission = true;
          break;
        case 14:
          locationFailedClosed = true;
          break;
        // Treated like a success: the cached weather for areaInfo supplies the city, and the
        // return skips message 119.
        case 3:
          Message tempMessage = mHandler.obtainMessage();
          tempMessage.what = 110;
          Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
          LocationArea tempLocationArea = new LocationArea();
          tempLocationArea.streetName = null;
          tempLocationArea.cityName = null;
          tempLocationArea.cityId = -1;
          if (weather != null && weather.mDetail != null) {
            tempLocationArea.cityName = weather.mDetail.mCityName;
            tempLocationArea.streetName = weather.mDetail.mStreetName;
            tempLocationArea.cityId = (int) weather.mDetail.mCityId;
          }
          tempMessage.obj = tempLocationArea;
          mHandler.sendMessage(tempMessage);
          return;
        default:
          mOtherFailed = true;
          break;
      }
      mHandler.sendEmptyMessage(119);
    }
  }

  /**
   * Hides the keyboard and finishes the host: the first-run activity returns mAreaPage as its
   * result and fades out, while other hosts slide out at the bottom.
   */
  public void closeActivity() {
    if (activity == null) return;
    // 关闭键盘
    if (imm == null) {
      imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    if (imm != null && imm.isActive() && null != mEdtInput) {
      imm.hideSoftInputFromWindow(mEdtInput.getApplicationWindowToken(), 0);
    }
    if (activity instanceof AddAreaFirstRunActivity) {
      activity.setResult(mAreaPage);
      activity.finish();
      activity.overridePendingTransition(0, R.anim.alpha_out);
    } else {
      activity.finish();
      activity.overridePendingTransition(R.anim.anim_empty_instead, R.anim.close_activity_bottom_out);
    }
  }

  /**
   * Replaces any open dialog with a non-cancelable prompt; the positive button opens the system
   * location settings only when an activity resolves that intent, and shows a toast otherwise.
   */
  public void showLocationClose() {
    if (getActivity() == null) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    MJDialogDefaultControl.Builder builder =
        new MJDialogDefaultControl.Builder(getActivity());
    builder.setTitleRes(R.string.location_closed);
    builder.setMessageRes(R.string.location_closed_notice);
    builder.setNegativeTextRes(android.R.string.cancel);
    builder.setPositiveTextRes(R.string.open_location_setting);
    builder.setPositiveCallback(
        new MJDialogDefaultControl.SingleButtonCallback() {

          @Override
          public void onClick(@NonNull final MJDialog dialog, @NonNull ETypeAction which) {
            dialog.dismiss();
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ComponentName cmp = locationIntent.resolveActivity(getActivity().getPackageManager());
            if (cmp != null) {
              locationIntent.setComponent(cmp);
              startActivity(locationIntent);
            } else {
              ToastTool.showStringRes(R.string.open_location_setting_failed);
            }
          }
        });
    builder.setCancelable(false);
    builder.setCanceledOnTouchOutside(false);
    dialog = builder.build();
    dialog.show();
  }

  /**
   * Non-cancelable prompt whose positive button opens an in-app help page about location
   * permission; each button logs CANCEL_OPEN_CLICK, "1" for cancel and "2" for open.
   */
  public void showLocationPermission() {
    if (getActivity() == null) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    MJDialogDefaultControl.Builder builder =
        new MJDialogDefaultControl.Builder(getActivity());
    builder.setTitleRes(R.string.no_location_permission);
    builder.setMessageRes(R.string.no_location_permission_notice);
    builder.setNegativeTextRes(R.string.cancel);
    builder.setNegativeCallback(

        new MJDialogDefaultControl.SingleButtonCallback() {

          @Override
          public void onClick(@NonNull final MJDialog dialog, @NonNull ETypeAction which) {
            dialog.dismiss();

            EventManager.getInstance().onEventWithValue(EVENT_TAG.CANCEL_OPEN_CLICK, "1");
          }
        });
    builder.setPositiveTextRes(R.string.open_location_permission);
    builder.setPositiveCallback(
        new MJDialogDefaultControl.SingleButtonCallback() {

          @Override
          public void onClick(@NonNull final MJDialog dialog, @NonNull ETypeAction which) {
            dialog.dismiss();
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("title", DeviceTool.getString(R.string.how_open_location_permission));
            intent.putExtra(
                "target_url", "http://cdn2.weather-assets.example/webpush/h5/app/position/position04.html");
            getActivity().startActivity(intent);

            EventManager.getInstance().onEventWithValue(EVENT_TAG.CANCEL_OPEN_CLICK, "2");
          }
        });
    builder.setCancelable(false);
    builder.setCanceledOnTouchOutside(false);
    dialog = builder.build();
    dialog.show();
  }

  /**
   * Logs the trimmed current input as property1, with position as the event value; a JSON error is
   * only logged.
   */
  public void reportSearchInput(int position) {
    try {
      JSONObject itemInfo = new JSONObject();
      String cityName = mEdtInput.getText().toString().trim();
      itemInfo.put("property1", cityName);

      EventManager.getInstance().onEventWithProperty(EVENT_TAG.CITY_SEARCH_INPUT, "" + position, itemInfo);
    } catch (JSONException e) {
      MJLogger.e("AddAreaFragment", e);
    }
  }

  /**
   * For a location area it first resets the deleted and moved preference flags, then fills and
   * saves the area, posts AddCityEvent on the bus, and marks the auto-location animation as
   * hidden.
   */
  protected void addCityInfo(AreaInfo areaInfo, String cityName) {
    if (areaInfo.isLocation) {
      areaManagePref.setHasDeletedLocation(false);
      areaManagePref.setHasMovedLocation(false); // 重置用户是否有交换过位置的标志
    }
    fillAreaInfo(areaInfo, cityName);
    Bus.getInstance().post(new AddCityEvent(0, areaInfo, cityName));
    setLocationAdd();
  }

  // 为添加城市填充时间戳、城市名等内容
  private void fillAreaInfo(AreaInfo areaInfo, String cityName) {
    areaInfo.timestamp = String.valueOf(System.currentTimeMillis());
    if (areaInfo.isLocation) {
      areaInfo.city_index = 0;
    }

    Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
    if (weather != null && weather.mDetail != null && !TextUtils.isEmpty(weather.mDetail.cityBriefName)) {
      areaInfo.cityName = weather.mDetail.cityBriefName;
      if (areaInfo.isLocation) {
        areaInfo.streetName = weather.mDetail.mStreetName;
      }
    } else {
      areaInfo.cityName = cityName;
    }
    saveAreaToManager(areaInfo);
  }

  public static void clearBackgroundCache() {
    File f = new File(BG_IMAGE_PATH);
    if (!f.exists()) {
      ImageTool.loadResource(R.drawable.personal_back);
    } else {
      ImageTool.loadFile(f);
    }
  }

  public boolean isNotEmpty(String content) {
    return !isEmptyText(content);
  }

  /**
   * The literal text "null" counts as empty too, so cached preferences and server fields holding
   * that text are hidden.
   */
  public boolean isEmptyText(String content) {
    return TextUtils.isEmpty(content) || "null".equals(content);
  }

  private void setLocationAdd() {
    areaManagePref.setHideAutoLocationAnimation(1);
  }

  // 保存背景图片
  private void saveBackgroundImage(final Bitmap bitmap, final String url) {
    MJThreadManager.getInstance()
        .execute(
            new MJRunnable(ThreadPriority.NORMAL) {

              @Override
              public void run() {
                Bitmap newBitmap = bitmap;
                int originalHeight = bitmap.getHeight();
                int originalWidth = bitmap.getWidth();
                int displayWidth = mImageView_Top.getWidth();
                int displayHeight = mImageView_Top.getHeight();
                if (originalHeight > displayHeight
                    && originalWidth > displayWidth
                    && (displayHeight > 0)
                    && (displayWidth > 0)) {
                  int heightTime = originalHeight / displayHeight;
                  int widthTime = originalWidth / displayWidth;
                  int time = heightTime < widthTime ? heightTime : widthTime;
                  newBitmap =
                      Bitmap.createScaledBitmap(
                          bitmap, originalWidth / time, originalHeight / time, false);
                }

                // The URL is stored only after the file is written, so a failed write makes the
                // next response download the image again.
                if (FileTool.writeBitmap(BG_IMAGE_PATH, newBitmap, 100)) {
                  areaManagePref.setCitySearchBackgroundUrl(url);
                  clearBackgroundCache();
                }
              }
            },
            ThreadType.NORMAL_THREAD);
  }

  // 请求背景图片
  private void requestSearchBackground() {
    SearchCityBgRequest searchCityBgRequest = new SearchCityBgRequest();
    searchCityBgRequest.enqueue(
        new MJHttpCallback<CitySearchBgData>() {

          @Override
          protected void onResultFailure(IResult result) {}

          @Override
          protected void onSuccess(final CitySearchBgData response) {
            mOwnSnsId = response.sns_id;
            final String url = response.path;
            // Downloads only when the server path is non-empty and differs from the stored one.
            if (!TextUtils.isEmpty(url)
                && !url.equals(areaManagePref.getCitySearchBackgroundUrl())) {
              MJLogger.d("AddAreaFragment", "onSuccess: download image");
              ImageTool.loadUrlIntoTarget(
                  "http://cdn.weather-assets.example/images/simgs/" + url,
                  new ImageTool.EmptyTarget() {
                    @Override
                    public void onBitmapLoaded(
                        final Bitmap bitmap, Picasso.LoadedFrom from) {
                      saveBackgroundImage(bitmap, url);
                    }
                  });
            }
            // 文字内容
            if (isNotEmpty(response.content)) {
              mTvPicContent.setVisibility(View.VISIBLE);
              areaManagePref.setCitySearchBackgroundUrlValue(response.content);
              mTvPicContent.setText(response.content);
              // 文字颜色配置不为空时替换默认颜色
              if (isNotEmpty(response.color)) {
                // A value with # goes to Color.parseColor; otherwise it is read as hex and forced
                // opaque, e.g. "ff8800" gives 0xFFFF8800; a parse failure keeps white.
                int temColor = Color.WHITE;
                if (response.color.contains("#")) {
                  try {
                    temColor = Color.parseColor(response.color);
                  } catch (Exception e) {
                    MJLogger.e("AddAreaFragment", e);
                  }
                } else {
                  try {
                    temColor = Integer.parseInt(response.color, 16);
                  } catch (Exception e) {
                    MJLogger.e("AddAreaFragment", e);
                  }
                  temColor |= 0xFF000000;
                }
                mTvPicContent.setTextColor(temColor);
              }
            } else {
              mTvPicContent.setVisibility(View.INVISIBLE);
              areaManagePref.setCitySearchBackgroundUrlValue("");
            }

            if (isNotEmpty(response.nick)) {
              mListContainer.setVisibility(View.VISIBLE);
              areaManagePref.setSearchHeaderName(response.nick);
              mTvPicOwnName.setText(response.nick);
            } else {
              mListContainer.setVisibility(View.INVISIBLE);
              areaManagePref.setSearchHeaderName("");
            }
          }

          @Override
          protected void onFailed(MJException e) {}
        });
  }

  // 保存该城市信息到区域管理系统
  private void saveAreaToManager(AreaInfo areaInfo) {
    // 发送广播
    ExternalBroadcastManager.sendDefaultCityBroadcast();
    MJAreaManager.addAreaAndSave(areaInfo);
  }

  // 点击自动定位
  private void startLocation() {
    if (requestFrom == 17) {
      setResultAndFinish();
    } else {
      isUserSelectLocate = true;
      startAutoLocation();
    }
  }

  private void startAutoLocation() {
    mLocationCanceled = false;
    startLocatingWeather(); // 开始定位流程
  }

  // 更新天气
  private void updateWeather(AreaInfo areaInfo, WeatherUpdateListener listener) {
    if (mAreaUpdater == null) {
      mAreaUpdater = new WeatherUpdater();
    }
    mAreaUpdater.updateWeather(areaInfo, listener);
  }

  /**
   * Online, it shows the dialog, clears the failure flags, arms the 35 s timeout and asks the
   * updater to locate through a blank location AreaInfo; offline, it fails at once with a toast.
   */
  private void startLocatingWeather() {
    if (mAreaUpdater == null) {
      mAreaUpdater = new WeatherUpdater();
    }
    if (DeviceTool.isNetworkAvailable()) { // 有网络
      logLocationTest("弹自动定位");
      showLocatingDialog();
      mIsSucceedLocated = false;
      locationFailedNoPermission = false;
      locationFailedClosed = false;
      mOtherFailed = false;
      sendLocatingTimeOut(LOCATING_TIME_OUT_TIMES); // 发送延迟消息
      AreaInfo areaInfo = new AreaInfo();
      areaInfo.isLocation = true;
      updateWeather(areaInfo, new AreaWeatherUpdateListener());
    } else {
      if (getActivity() != null) {
        ToastTool.showStringRes(R.string.network_unaviable);
      }
      mIsSucceedLocated = true;
      doLocationFailed();
    }
  }

  private void logLocationTest(String msg) {
    MJLogger.i(LOCATION_TEST, msg);
  }

  /**
   * 发送超时消息
   *
   * @param delay -
   */
  private void sendLocatingTimeOut(long delay) {
    // Message 111 reaches isLocatingTimeout through the handler.
    mHandler.sendEmptyMessageDelayed(111, delay);
  }

  /**
   * Does nothing if the attempt has already resolved; otherwise it marks the attempt resolved and
   * fails it.
   */
  private void isLocatingTimeout() {
    if (mIsSucceedLocated) {
      return;
    }
    mIsSucceedLocated = true;
    doLocationFailed();
    ToastTool.showStringRes(R.string.locating_timeout);
  }

  /**
   * Builds the flags that must exist before any locate callback and copies the hot-city list once
   * per fragment instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logLocationTest("onCreate =======");
    mIsLocation = new AtomicBoolean(false);
    mLocationAreaInfoSaved = new AtomicBoolean(false);
    areaManagePref = AreaManagePrefer.getInstance();
    CityManager cityManager = CityManager.getInstance();
    hotCities.addAll(cityManager.getCityList());
    mCacheCitys = cityManager.getCachedCityList();
  }

  /**
   * Order matters: arguments and dimensions come first, because setupViews uses requestFrom,
   * isFirstRun and PIC_HEIGHT; initView must precede setupViews and setListeners.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    appContext = AppDelegate.getAppContext();
    logLocationTest("创建城市添加页面");
    mStateChangeCode = 1;
    View viewDipImportant =
        inflater.inflate(R.layout.add_city_pic_layout, container, false);
    Bundle args = getArguments();

    if (args != null) {
      isFirstRun = args.getBoolean("is_first_run");
      requestFrom = args.getInt("request_from", -1);
      mAreaPage = args.getInt("area_page");
    }
    // 数据库操作类的实例化
    mDbHelper = new LocalCityDBHelper(appContext);
    // 得到一些要用的尺寸
    initDimens();
    initCityData(); // 初始化城市数据包括城市管理的列表
    initView(viewDipImportant);
    setupViews();
    setListeners();
    requestSearchBackground();
    return viewDipImportant;
  }

  /**
   * activity is cleared again in onDetach, which is why many callbacks check it for null before
   * touching the host.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = getActivity();
    logLocationTest("onAttach =======");
  }

  @Override
  public void onStart() {
    super.onStart();
    logLocationTest("onStart =======");
    if (mStateChangeCode == 1) {
      mStateChangeCode = 0;
      logLocationTest("mstateCode = " + mStateChangeCode);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    initCityData();
  }

  @Override
  public void onPause() {
    logLocationTest("onPause ====");
    mStateChangeCode = 1;
    if (imm != null) {
      imm.hideSoftInputFromWindow(mEdtInput.getApplicationWindowToken(), 0);
    }
    super.onPause();
  }

  /**
   * Removing message 111 stops a timeout from firing while stopped; dismissing the locating dialog
   * runs checkLocationState, which treats a pending attempt as cancelled.
   */
  @Override
  public void onStop() {
    super.onStop();
    mHandler.removeMessages(111);
    dismissLocationDialog();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * Removes every pending message and cancels the search request, so no handler code runs against
   * a destroyed fragment.
   */
  @Override
  public void onDestroy() {
    mStateChangeCode = 0;
    if (null != mDbHelper) {
      mDbHelper.close();
    }
    mHandler.removeMessages(0);
    mHandler.removeCallbacksAndMessages(null);
    if (mNewHttpRequest != null) {
      mNewHttpRequest.cancel();
    }
    super.onDestroy();
  }

  /**
   * Header collapse distance is -headerHeight + headerMiniHeight + headerBottom; e.g. 200, 80 and
   * 20 px give -100, so the header rises at most 100 px.
   */
  private void initDimens() {
    // 搜索框初始模式与搜素模式高度的差值正好是背景图片留出的上方空余高度
    PIC_MARGIN_BOTTOM = DeviceTool.getDimension(R.dimen.city_search_pic_margin_bottom);
    // 背景图片的原始高度
    PIC_HEIGHT = DeviceTool.getDimension(R.dimen.city_search_pic_height_top_big);

    interpolator = new AccelerateDecelerateInterpolator();

    int headerHeight = getResources().getDimensionPixelSize(R.dimen.owner_header_height);
    int headerMiniHeight = getResources().getDimensionPixelSize(R.dimen.owner_small_header_height);
    mMarginTop = (int) DeviceTool.getDimension(R.dimen.city_full_banner_margintop);

    int status = DeviceTool.getStatusBarHeightLegacy();
    // Before KITKAT the status bar height goes into mMarginTop instead of the header heights.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      headerHeight += status;
      headerMiniHeight += status;
    } else {
      mMarginTop += status;
    }

    headerBottom = getResources().getDimensionPixelSize(R.dimen.owner_header_height_bottom);
    headerTranslation = -headerHeight + headerMiniHeight + headerBottom;
  }

  @Override
  public void onClick(View view) {
    if (!isClickAllowed()) return; // 处理过快点击

    int id = view.getId();
    if (id == R.id.tv_city_search_pic_own_name) onOwnerNameClick();
    else if (id == R.id.rl_city_search_btn) {
      searchStart();
      if (imm != null) {
        // Toggles the soft keyboard after entering search mode.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
    else if (id == R.id.tv_search_cancel) cancelClick();
    else if (id == R.id.iv_city_search_close) onCloseClick();
  }

  /**
   * Hides the keyboard, then closes only if at least one area exists; with none it shows a toast
   * instead.
   */
  private void onCloseClick() {
    if (activity != null) {
      if (imm == null) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
      } else {
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
      }
    }
    if (addedAreas.size() == 0) {
      ToastTool.showStringRes(R.string.toast_add_one_city);
    } else {
      closeActivity();
    }
  }

  private long lastClickTime;

  /**
   * Allows a click only if more than 500 ms have passed since the last allowed one; the absolute
   * value also lets a click through if the clock moved backwards.
   */
  public boolean isClickAllowed() {
    if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {
      lastClickTime = System.currentTimeMillis();
      return true;
    }
    return false;
  }

  /**
   * Both the cancel button and any other dismissal run checkLocationState through the dismiss
   * listener; nothing is shown if the host is finishing, or the fragment is detached or being
   * removed.
   */
  private void showLocatingDialog() {
    try {
      // 显示正在定位
      View view = View.inflate(getActivity(), R.layout.pop_firstrun_auto_location, null);
      mLocatingDialog = new Dialog(getActivity(), R.style.myDialogTheme);
      mLocatingDialog.setContentView(view);
      Window window = mLocatingDialog.getWindow();
      window.getAttributes().width = (int) (210 * DeviceTool.getScreenDensity());
      final TextView tvCancel = (TextView) view.findViewById(R.id.pop_cancle);
      final ImageView moveLacateIcon = (ImageView) view.findViewById(R.id.locating_icon);
      moveLacateIcon.bringToFront();
      final ImageView bgView = (ImageView) view.findViewById(R.id.iv_location_big);
      final ImageView smallView = (ImageView) view.findViewById(R.id.iv_location_small);
      startAnimation(moveLacateIcon, bgView, smallView);
      tvCancel.setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              dismissLocationDialog();
            }
          });
      mLocatingDialog.setOnDismissListener(
          new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
              checkLocationState();
            }
          });
      mLocatingDialog.setCanceledOnTouchOutside(false);
      if (getActivity().isFinishing() || isDetached() || isRemoving()) {
        return;
      }

      mLocatingDialog.show();
      logLocationTest("弹自动定位 --》 mLocatingDialog.show();");
    } catch (Exception e) {
      MJLogger.e("AddAreaFragment", e);
    }
  }

  /**
   * Three looping animations: the pin bobs between y 10 and 0.1 px and back, the large ring pulses
   * between 0.4 and 1 alpha, and the small ring fades from 0.8 to 0.1 and restarts.
   */
  private void startAnimation(
      final ImageView moveLacateIcon, final ImageView bgView, final ImageView smallView) {
    TranslateAnimation a = new TranslateAnimation(0, 0, 10, 0.1f);
    a.setDuration(600);
    moveLacateIcon.setAnimation(a);
    moveLacateIcon.startAnimation(a);
    a.setRepeatCount(Integer.MAX_VALUE);
    a.setRepeatMode(Animation.REVERSE);

    AlphaAnimation a2 = new AlphaAnimation(0.4f, 1.0f);
    a2.setDuration(550);
    a2.setRepeatCount(Integer.MAX_VALUE);
    a2.setRepeatMode(Animation.REVERSE);
    bgView.setAnimation(a2);
    bgView.startAnimation(a2);

    AlphaAnimation a3 = new AlphaAnimation(0.8f, 0.1f);
    a3.setDuration(1200);
    a3.setRepeatCount(Integer.MAX_VALUE);
    a3.setRepeatMode(Animation.RESTART);
    smallView.setAnimation(a3);
    smallView.startAnimation(a3);

    a2.startNow();
    a3.startNow();
    a.startNow();
  }

  // 关闭定位中对话框
  private void dismissLocationDialog() {
    if (mLocatingDialog != null) {
      mLocatingDialog.dismiss();
    }
  }

  /**
   * Runs on dialog dismissal and after permission denial; if an attempt is still pending it fails
   * it, and unless an earlier success exists it shows a reason: the permission dialog, the service
   * dialog, a failure toast or a cancel toast.
   */
  private void checkLocationState() {
    MJLogger.i(
        "AddAreaFragment",
        "checkLocationState"
            + " "
            + "mIsSucceedLocated = "
            + mIsSucceedLocated
            + " , isUserSelectedLocation = "
            + isUserSelectLocate
            + " , locationFailedNoPerm = "
            + locationFailedNoPermission
            + " , locationFailedClosed = "
            + locationFailedClosed
            + " , mOtherFailed = "
            + mOtherFailed);

    if (!mIsSucceedLocated) { // 说明定位状态停留在定位弹框
      doLocationFailed();
      if (getContext() != null && !mIsLocation.get()) {
        logLocationTest("has cancel auto location");
        // && binds tighter than ||, so the no-permission flag counts only on Android M and above;
        // the other three flags count on any version.
        if (mOtherFailed
            || isUserSelectLocate
            || locationFailedNoPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            || locationFailedClosed) {
          isUserSelectLocate = false;
          if (locationFailedNoPermission) {
            // 未开启定位权限 弹出对话框
            showLocationPermission();
            EventManager.getInstance()
                .onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "2", EventParams.getProperty(Build.MODEL));
          } else if (locationFailedClosed) {
            // 未开启定位服务 弹出对话框
            showLocationClose();
            EventManager.getInstance()
                .onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "2", EventParams.getProperty(Build.MODEL));
          } else {
            // 定位错误信息
            ToastTool.showStringRes(R.string.location_failure);
            EventManager.getInstance()
                .onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "3", EventParams.getProperty(Build.MODEL));
          }
        } else {
          ToastTool.showStringRes(R.string.cancle_locating);
          EventManager.getInstance()
              .onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "1", EventParams.getProperty(Build.MODEL));
        }
      }
    }
    // Always marks the attempt resolved, so the next dismissal does not report it again.
    mIsSucceedLocated = true;
  }

  /**
   * Removes filtered characters and writes the cleaned text back; e.g. typing "ab!" sets the text
   * to "ab", and neither the nested pass nor the outer afterTextChanged starts a search for that
   * keystroke.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (duringOnTextChange) {
      return;
    }
    String string = mEdtInput.getText().toString();
    String newString = removeRegEx(string);
    needIgnoreInCityTextWatcher = (string.length() != newString.length());
    if (!string.equals(newString)) {
      duringOnTextChange = true;
      mEdtInput.setText(newString);
    }
    // Keeps the cursor at the end, including after setText has replaced the text.
    mEdtInput.setSelection(mEdtInput.length());
  }

  /**
   * Compiles the pattern on every call; if anything throws, the input comes back unchanged.
   */
  private String removeRegEx(String str) {
    try {
      Pattern p = Pattern.compile(regEx);
      Matcher m = p.matcher(str);
      return m.replaceAll("");
    } catch (Exception e) {
      MJLogger.w("AddAreaFragment", e.getMessage());
    }
    return str;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Do nothing.
  }

  /**
   * Lowercases the text and stores it in searchKeyword before filtering; an empty string resets
   * the empty-search view in onDataFilter.
   */
  @Override
  public void afterTextChanged(Editable s) {
    String cityName = s.toString().toLowerCase();
    duringOnTextChange = false;
    if (needIgnoreInCityTextWatcher) {
      // 过滤特殊字符，不处理
      return;
    }

    if (TextUtils.isEmpty(cityName)) {
      // 恢复初始界面
      searchKeyword = "";
      onDataFilter(cityName);
    } else {
      searchKeyword = cityName;
      onDataFilter(cityName);
    }
  }

  public void dismissLocatingDialog() {
    if (mLocatingSucceedDialog != null) {
      mLocatingSucceedDialog.dismiss();
    }
  }

  /**
   * Estimates the scroll from the first visible child, assuming rows share its height; e.g.
   * position 3, top -20, row 50, header 200 gives 20 + 200 + 150 = 370.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public int getListScrollOffset() {
    View topChild = mAddCityList.getChildAt(0);
    if (topChild == null) {
      return 0;
    } else {
      int firstVisiblePos = mAddCityList.getFirstVisiblePosition();
      int offset = -topChild.getTop();
      offset += (firstVisiblePos >= 1 ? mListHeaderView.getHeight() : 0);
      offset += topChild.getHeight() * firstVisiblePos;
      return offset;
    }
  }

  /**
   * Measures each adapter row unconstrained and adds dividers between rows; because a header was
   * added, getAdapter also counts the header row; any exception yields 0.
   */
  private int measureListHeight(ListView listView) {
    if (listView == null) {
      return 0;
    }
    ListAdapter adapter = listView.getAdapter();
    if (adapter == null) {
      return 0;
    }
    int totalHeight = 0;
    int dividerHeight;
    int count;
    try {
      for (int i = 0; i < adapter.getCount(); i++) {
        View item = adapter.getView(i, null, listView);
        item.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        totalHeight += item.getMeasuredHeight();
        MJLogger.d("HEIGHT" + i, String.valueOf(totalHeight));
      }
      dividerHeight = listView.getDividerHeight();
      count = adapter.getCount();
    } catch (Exception e) {
      MJLogger.e("AddAreaFragment", e);
      return 0;
    }
    return totalHeight + dividerHeight * (count - 1);
  }

  /**
   * Adds bottom padding when the content is shorter than the list plus the collapse distance; e.g.
   * content 600, list 900, header -100 gives -400, so padding grows by 400 px.
   */
  void setListViewPadding(View view) {
    int originpadding = (int) DeviceTool.getDimension(R.dimen.city_search_padding_bottom);
    view.setPadding(
        view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), originpadding);

    int popCityHeight = measureListHeight(mAddCityList);
    int temp = popCityHeight - listViewHeight + headerTranslation;
    if ((temp < 0) && (popCityHeight != 0)) {
      view.setPadding(
          view.getPaddingLeft(),
          view.getPaddingTop(),
          view.getPaddingRight(),
          originpadding - temp);
    } else {
      view.setPadding(
          view.getPaddingLeft(),
          view.getPaddingTop(),
          view.getPaddingRight(),
          originpadding);
    }

    MJLogger.d("AddAreaFragment", "setListViewPadding " + view.getPaddingBottom());
  }

  /**
   * Scrolls so the header is fully collapsed, e.g. -(-100) - 40 = 60 more pixels, then swaps to
   * the result list and the cancel button.
   */
  private void scrollHeaderToTop() {
    mAddCityList.smoothScrollBy(-headerTranslation - scrollOffset, 400);
    mEmptyView.setVisibility(View.VISIBLE);
    mAddCityList.setVisibility(View.GONE);
    mAddCityListResult.setVisibility(View.VISIBLE);
    if (mResultAdapter != null) {
      mResultAdapter.notifyDataSetChanged();
    }
    MJLogger.d("AddAreaFragment", "headerScrollToTop: ");
    mBtnSearch.setVisibility(View.GONE);
    mTvSearchCancel.setVisibility(View.VISIBLE);
    mOwnerHeader.setTranslationY(Math.max(-scrollOffset, headerTranslation));
    isSearch = true;
  }

  /**
   * Called directly, and also invoked by EasyPermissions after request code 128 is granted; it
   * restarts the location flow.
   */
  @AfterPermissionGranted(128)
  private void onAddArea() {
    mLocationCanceled = false;
    startLocation();
  }

  /**
   * Scrolls the hot-city list back by the current offset and restores the search button.
   */
  private void showSearchButton() {
    mAddCityList.smoothScrollBy(-scrollOffset, 400);
    mBtnSearch.setVisibility(View.VISIBLE);
    mTvSearchCancel.setVisibility(View.GONE);
  }

  /** 城市搜索列表数据变化，通知适配器更新 */
  private void resultAdapterDateSetChanged() {
    if (mResultAdapter != null) {
      mResultAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 检查显示定位权限申请过程
   *
   * @return if check success
   */
  private boolean processPermission() {
    if (!EasyPermissions.hasPermissions(getActivity(), LOCATION_PERMISSIONS)) { // has no permission
      if (shouldShowPermissionRationale(LOCATION_PERMISSIONS)) { // should show permission dialog
        requestLocationPermission();
      } else {
        showAppSetting();
      }
      return false;
    }
    return true;
  }

  /**
   * For code 128 with the fine-location app op in mode 4, one location attempt decides: error code
   * 0 is treated as granted, and anything else reports failure through checkLocationState.
   */
  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    super.onPermissionsDenied(requestCode, perms);
    if (128 == requestCode) {
      if (activity != null
          && EasyPermissions.shouldCheckAppOps()
          && EasyPermissions.getAppOpMode(
                  activity, EasyPermissions.toAppOpName("android.permission.ACCESS_FINE_LOCATION"))
              == 4) {
        new MJLocationManager()
            .locateFrom(
                activity,
                MJLocationSource.AMAP_LOCATION,
                new MJLocationListener() {

                  @Override
                  public void onLocateSuccess(MJLocation location) {
                    if (location != null && location.getErrorCode() == 0) {
                      onPermissionsGranted(128, Arrays.asList(LOCATION_PERMISSIONS));
                      onAddArea();
                    } else {
                      mIsSucceedLocated = false;
                      checkLocationState();
                    }
                  }

                  @Override
                  public void onLocateError(MJLocation error) {
                    mIsSucceedLocated = false;
                    checkLocationState();
                  }

                  @Override
                  public void onOtherDataReady(MJLocation location) {}
                });
        return;
      }
      mIsSucceedLocated = false;
      checkLocationState();
    }
  }

  /**
   * Returns true at once for fine location when the app op mode is 4; otherwise it returns true if
   * any permission should show a rationale, and stops asking once one has.
   */
  private boolean shouldShowPermissionRationale(String[] permission) {
    boolean hasShowedRationale = false;
    for (String perm : permission) {
      if (perm.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")
          && EasyPermissions.shouldCheckAppOps()
          && EasyPermissions.getAppOpMode(getActivity(), EasyPermissions.toAppOpName(perm)) == 4) {
        return true;
      }

      if (hasShowedRationale || this.shouldShowRequestPermissionRationale(perm)) {
        hasShowedRationale = true;
      }
    }
    return hasShowedRationale;
  }

  /**
   * Requests both permissions under code 128 with the library's default rationale dialog, and logs
   * NO_SHOWS.
   */
  private void requestLocationPermission() {
    EasyPermissions.requestPermissionsWithDefaultDialog(
        this,
        DeviceTool.getString(R.string.location_permission_content),
        128,
        LOCATION_PERMISSIONS);
    EventManager.getInstance().onEvent(EVENT_TAG.NO_SHOWS);
  }

  /**
   * Explains that location is required; "go to settings" opens the app details screen, and cancel
   * shows a toast; each choice logs CITY_PROMPT_SETTING, and each 100 ms sleep blocks the calling
   * thread.
   */
  private void showAppSetting() {
    MJLogger.d("processPermission", "未授予定位权限，弹出定位授权框");
    if (activity == null) return;
    String name = DeviceTool.getString(R.string.first_permission_location);
    String detail = DeviceTool.getString(R.string.first_permission_location_info);
    String content = String.format(DeviceTool.getString(R.string.first_permission_will_exit), name, detail);

    View permView =
        LayoutInflater.from(activity).inflate(R.layout.layout_permission_setting, null);
    // 权限弹框
    TextView title = (TextView) permView.findViewById(R.id.rational_text_title);
    TextView message = (TextView) permView.findViewById(R.id.rational_text_content);
    TextView positive = (TextView) permView.findViewById(R.id.rational_positive);
    TextView negative = (TextView) permView.findViewById(R.id.rational_negative);

    title.setText(R.string.location_permission_can_not_run);
    message.setText(content);
    positive.setText(R.string.permission_go_setting);
    negative.setText(R.string.action_cancel);

    final MJDialog dialog =
        new MJDialogDefaultControl.Builder(activity).build();
    dialog.setContentView(permView);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    positive.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            SystemClock.sleep(100);
            openAppSettings();
            logPromptSetting(2);
          }
        });

    negative.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            SystemClock.sleep(100);
            ToastTool.showStringRes(R.string.request_location_permission);
            logPromptSetting(1);
          }
        });

    SystemClock.sleep(100);
    dialog.show();
    EventManager.getInstance().onEvent(EVENT_TAG.SETTING_SHOWS);
  }

  /**
   * prompt setting statistics
   *
   * @param type 1- no,cancel; 2- goto setting;
   */
  private void logPromptSetting(int type) {
    EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_PROMPT_SETTING, "" + type);
  }

  /**
   * The request code 111 is used only for startActivityForResult; if no settings screen can handle
   * the intent, the exception is logged.
   */
  private void openAppSettings() {
    try {
      Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      appSettings.setData(Uri.parse("package:" + DeviceTool.getAppPackageName()));
      startActivityForResult(appSettings, 111);
    } catch (ActivityNotFoundException e) {
      MJLogger.e("AddAreaFragment", e);
    }
  }

  /**
   * Hosts a single disabled row holding the hot-city grid; the row is not clickable, and taps are
   * left to the grid.
   */
  class CityListAdapter extends BaseAdapter {

    Context context;
    private View cachedView;

    public CityListAdapter(Context context) {
      this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
      return false;
    }

    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public Object getItem(int index) {
      return index;
    }

    @Override
    public long getItemId(int index) {
      return index;
    }

    /**
     * Each call builds a new CityGridAdapter over hotCities and addedAreas; the first fresh
     * inflation after mFirstLayout is cached and padded for setListViewPadding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        convertView = inflater.inflate(R.layout.add_city_list_item, parent, false);
        if (mFirstLayout) {
          mFirstLayout = false;
          cachedView = convertView;
          setListViewPadding(convertView);
        }

        mCityGridView = (CustomGridView) convertView.findViewById(R.id.GridDefaultCity);
      }
      mGridAdapter = new CityGridAdapter(getActivity(), mHandler, hotCities, addedAreas, "hot", requestFrom);
      mGridAdapter.refreshItems(true);
      mCityGridView.setAdapter(mGridAdapter);
      return convertView;
    }

    /**
     * Also refreshes the grid, so changes to addedAreas show in the hot-city cells.
     */
    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      if (mGridAdapter != null) {
        mGridAdapter.notifyDataSetChanged();
      }
    }
  }

  private void hideSoftInput() {
    if (null != imm) {
      if (null != mEdtInput) imm.hideSoftInputFromWindow(mEdtInput.getApplicationWindowToken(), 0);
    }
  }

  /**
   * Puts the selected city into "area_info" with RESULT_OK when one exists; with no selection the
   * host closes with no extra result set here.
   */
  private void setResultAndFinish() {
    Intent it = new Intent();
    AreaInfo area = new AreaInfo();
    if (null != selectedRecord) {
      area.isLocation = selectedRecord.isLocation;
      area.cityId = selectedRecord.cityID;
      area.cityName = selectedRecord.cityName;
      it.putExtra("area_info", area);
      getActivity().setResult(Activity.RESULT_OK, it);
    }
    closeActivity();
  }

  /**
   * Adds and saves the selected city, returns result code 100 with position 0, and lets
   * AddAreaActivity animate its own finish.
   */
  private void finishWithResult() {
    AreaInfo area = new AreaInfo();
    if (null != selectedRecord) {
      area.isLocation = selectedRecord.isLocation;
      area.cityId = selectedRecord.cityID;
      area.cityName = selectedRecord.cityName;
      addedAreas.add(area);
      mResultAdapter.notifyDataSetChanged();
      addCityInfo(area, area.cityName);
    }
    Intent it = new Intent();
    Bundle b = new Bundle();
    b.putInt("position", 0);
    it.putExtras(b);
    getActivity().setResult(100, it);

    if (getActivity() instanceof AddAreaActivity) ((AddAreaActivity) getActivity()).finishWithAnimation(false);
    else closeActivity();
  }

  /**
   * Message 2 runs scrollHeaderToTop on the handler; from then on the header may freeze.
   */
  private void searchStart() {
    EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_SEARCH, "1");
    mFirstLayout = true;
    Message msg = new Message();
    msg.what = 2;
    mHandler.sendMessage(msg);
    isShowHotCities = false;
  }

  /**
   * Clears the input and results, restores the hot-city list and the header tracking, and queues
   * message 1 to scroll back and show the search button.
   */
  private void cancelClick() {
    hideSoftInput();
    mEdtInput.clearFocus(); // 输入框失去焦点
    isSearch = false;

    if (mEdtInput != null) {
      mEdtInput.setText("");
    }

    mCityResultList.clear();
    if (mResultAdapter != null) {
      mResultAdapter.notifyDataSetChanged();
    }
    if (mListAdapter != null) {
      mListAdapter.notifyDataSetChanged();
    }
    mHandler.sendEmptyMessage(1);
    isShowHotCities = true;
    isHeaderFollowing = true;
    mAddCityList.setVisibility(View.VISIBLE);
    mAddCityListResult.setVisibility(View.GONE);
    mFirstLayout = true;
    mIvSearchStart.setVisibility(View.VISIBLE);
    mIvSearchStart.setImageResource(R.drawable.view_icon_empty_no_city);
  }

  /**
   * Opens the owner page only when an sns id exists and the user either has areas or is past first
   * run; offline it shows a toast.
   */
  private void onOwnerNameClick() {
    if (isNotEmpty(mOwnSnsId) && (addedAreas.size() != 0 || !isFirstRun)) {
      if (DeviceTool.isNetworkAvailable()) {
        openOwnerPage(mOwnSnsId);

        EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_ADD_XIAOMO_CLICK, "官方个人主页");
      } else if (getActivity() != null) {
        ToastTool.showStringRes(R.string.network_unaviable);
      }
    }
  }

  private void openOwnerPage(String snsId) {
    AccountProvider.getInstance().startUserCenterFromString(getActivity(), snsId);
  }

  /**
   * Empty text clears the results and shows the start hint; offline it searches the local
   * database; otherwise it queries the server.
   */
  public void onDataFilter(String cityName) {
    mTvSearchTopEmpty.setVisibility(View.GONE);
    if (TextUtils.isEmpty(cityName)) {
      if (mCityResultList != null && !mCityResultList.isEmpty()) {
        mCityResultList.clear();
        mResultAdapter.notifyDataSetInvalidated();
      }
      mIvSearchStart.setVisibility(View.VISIBLE);
      mIvSearchStart.setImageResource(R.drawable.view_icon_empty_no_city);
      mTvSearchStart.setText(DeviceTool.getString(R.string.city_search_start_text));
    } else if (!DeviceTool.isNetworkAvailable()) {
      showLocalCityList(cityName);
      ToastTool.showStringRes(R.string.network_unaviable);
    } else {
      requestSearchCityInfo(cityName);
    }
  }

  /**
   * 进行城市搜索
   *
   * @param cityName city name
   */
  private void requestSearchCityInfo(final String cityName) {
    mCityResultList.clear();
    if (mResultAdapter != null) {
      mResultAdapter.notifyDataSetChanged();
    }
    try {
      mNewHttpRequest = new SearchCityNewRequest(cityName);
      RequestBuilder.Builder builder = new RequestBuilder.Builder();
      builder.connectTimeout(1);
      builder.readTimeout(1);
      RequestBuilder requestBuilder = builder.build();
      mNewHttpRequest.setBuilder(requestBuilder);
      mHandler.sendEmptyMessageDelayed(3, 1500); // 手动做网络超时处理

      mNewHttpRequest.enqueue(

          new MJHttpCallback<SearchCityResp>() {

            @Override
            protected void onFailed(MJException e) {
              mHandler.removeMessages(3);
              if (mCityResultList == null || mCityResultList.isEmpty()) {
                showLocalCityList(cityName);
              }
              dealFailure(e.getCode());
            }

            @Override
            protected void onResultFailure(IResult result) {
              mHandler.removeMessages(3);
              if (mCityResultList == null || mCityResultList.isEmpty()) {
                showLocalCityList(cityName);
              }
            }

            @Override
            public void onSuccess(SearchCityResp result) {
              mHandler.removeMessages(3);
              if (getActivity() == null) {
                return;
              }
              if (result != null
                  && result.city_list != null
                  && !result.city_list.isEmpty()) {
                // Results are applied only if the keyword is still current, so a reply for
                // outdated text is dropped.
                if (cityName.equals(searchKeyword)) // 有可能在请求成功前删除了key
                {
                  mHandler.sendEmptyMessage(210);
                  if (mCityResultList == null) {
                    mCityResultList = new ArrayList<CitySearchResultData>();
                  }
                  // Drops entries without a name, updates existing entries with the same id in
                  // place and removes them from the reply, then appends the remaining new ones.
                  Iterator<CitySearchResultData> iterator = result.city_list.iterator();
                  while (iterator.hasNext()) {
                    CitySearchResultData resultData = iterator.next();
                    if (TextUtils.isEmpty(resultData.name)) {
                      iterator.remove();
                    } else {
                      for (CitySearchResultData cacheR : mCityResultList) {
                        if (resultData.id == cacheR.id) {
                          cacheR.counname = resultData.counname;
                          cacheR.name = resultData.name;
                          cacheR.newId = resultData.newId;
                          cacheR.pname = resultData.pname;
                          iterator.remove();
                          break;
                        }
                      }
                    }
                  }
                  mCityResultList.addAll(result.city_list);
                  if (mResultAdapter != null) {
                    mResultAdapter.notifyDataSetChanged();
                  }
                  mHandler.sendEmptyMessage(88); // 城市列表数据变化
                }
              } else {
                showLocalCityList(cityName);
              }
            }
          });
    } catch (Exception e) {
      MJLogger.e("AddAreaFragment", e);
    }
  }

  /**
   * Replaces the results with database matches for the text and returns the same shared list.
   */
  public List<CitySearchResultData> filterLocalCityList(String cityCharString) {
    if (mCityResultList != null) {
      mCityResultList.clear();
      mCityResultList.addAll(mDbHelper.searchCities(cityCharString));
      if (mResultAdapter != null) {
        mResultAdapter.notifyDataSetChanged();
      }
    }
    return mCityResultList;
  }

  /**
   * Ignored when the keyword is empty or has changed, so a late fallback cannot overwrite newer
   * input.
   */
  private void showLocalCityList(String cityCharString) {
    if (TextUtils.isEmpty(searchKeyword)) {
      return;
    }
    if (!searchKeyword.equals(cityCharString)) {
      return;
    }
    filterLocalCityList(cityCharString);
    if (mResultAdapter.getCount() != 0) {
      mIvSearchStart.setVisibility(View.GONE);
    }
    updateUI();
  }

  /** 设置搜索后的界面，区分无网络和无结果 */
  private void updateUI() {
    if (!isAdded()) {
      return;
    }
    if (mCityResultList != null && mCityResultList.size() != 0) {
      mIvSearchStart.setVisibility(View.GONE);
      mTvSearchTopEmpty.setVisibility(View.GONE);
    } else if (!DeviceTool.isNetworkAvailable()) {
      mIvSearchStart.setVisibility(View.VISIBLE);
      mIvSearchStart.setImageResource(R.drawable.view_icon_no_network);
      mTvSearchStart.setText(DeviceTool.getString(R.string.network_unaviable));
      mTvSearchTopEmpty.setVisibility(View.GONE);
    } else {
      mIvSearchStart.setVisibility(View.VISIBLE);
      mIvSearchStart.setImageResource(R.drawable.view_icon_empty_no_city);
      mTvSearchStart.setText(DeviceTool.getString(R.string.city_search_no_result_text));
      mTvSearchTopEmpty.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Two-state version of updateUI that ignores connectivity and shows the no-result hint whenever
   * the list is empty.
   */
  private void updateResultViews() {
    if (getActivity() == null) {
      return;
    }
    if (mCityResultList != null && mCityResultList.size() != 0) {
      mIvSearchStart.setVisibility(View.GONE);
      mTvSearchTopEmpty.setVisibility(View.GONE);
    } else {
      mIvSearchStart.setVisibility(View.VISIBLE);
      mIvSearchStart.setImageResource(R.drawable.view_icon_empty_no_city);
      if (null != mTvSearchStart) {
        mTvSearchStart.setText(DeviceTool.getString(R.string.city_search_no_result_text));
      }
      mTvSearchTopEmpty.setVisibility(View.VISIBLE);
    }
  }

  /** 设置错误页面 */
  private void dealFailure(int errCodes) {
    MJLogger.i(
        "AddAreaFragment",
        "dealFailure errCode = " + errCodes + " ，mCityResultList = " + mCityResultList);
    if (mCityResultList == null || mCityResultList.size() == 0) {
      int errIcon = R.drawable.view_icon_no_network;
      int stringResId = R.string.network_unaviable;
      switch (errCodes) {
        case 1001:
        case 1002:
          break;
        case 600:
        case 601:
        case 602:
          errIcon = R.drawable.view_icon_error;
          stringResId = R.string.server_exception;
          break;
        default:
          stringResId = R.string.network_exception;
          break;
      }
      mIvSearchStart.setVisibility(View.VISIBLE);
      mIvSearchStart.setImageResource(errIcon);
      mTvSearchStart.setText(DeviceTool.getString(stringResId));
      mTvSearchTopEmpty.setVisibility(View.GONE);
    } else {
      int wordId;
      switch (errCodes) {
        case 2:
          wordId = R.string.location_failure;
          break;
        case 7:
          wordId = R.string.location_failure_no_permission;
          break;
        case 14:
          wordId = R.string.location_failure_no_service;
          break;
        case 1001:
        case 1002:
          wordId = R.string.network_unaviable;
          break;
        case 600:
        case 601:
        case 602:
          wordId = R.string.server_exception;
          break;
        default:
          wordId = R.string.network_exception;
          break;
      }
      ToastTool.showStringRes(wordId);
    }
  }

  // 同步到list中和store sharedpreferences
  private void onCityRecordReceived(Bundle bundle) {
    if (addedAreas.size() == 9
        && requestFrom != 17) { // 城市管理城市数量已达最大值9，弹提示
      ToastTool.showStringRes(R.string.add_city_over_max);
      return;
    }

    if (null == bundle) {
      ToastTool.showStringRes(R.string.no_data);
      return;
    }
    selectedRecord = (CityItemRecord) bundle.get("city");
    if (null == selectedRecord) {
      ToastTool.showStringRes(R.string.no_data);
      return;
    }
    if (selectedRecord.isLocation) {
      // 判断是否有定位权限
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (processPermission()) startLocation();
      } else {
        startLocation();
      }
    } else {
      finishAddingCity();
    }
  }

  /** 添加完成 */
  private void finishAddingCity() {
    if (requestFrom == 17) {
      setResultAndFinish();
      return;
    }
    finishWithResult(); // 设置结果退出
  }
}
