/*
 * Lets the user add a caption, a location and a watermark choice to a list of photos passed in the
 * intent, then uploads and publishes them. Loading starts in initData: location runs with a 5001
 * ms timeout. A successful fix starts a nearby POI search and, if any photo came from the camera,
 * a weather request, and showContent ends the loading view. Publishing needs a logged-in account;
 * otherwise login runs first and its result restarts the upload. AsyncUploadPic compresses and
 * uploads each photo on an IO thread, then sends one NewPictureRequest with the returned paths,
 * location, weather and caption. On success it opens DynamicHomeActivity with a locally built
 * preview and finishes; cancelRequests uses the shared task and request fields to stop whatever is
 * in flight.
 */
package com.dradenix.newliveview.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.dradenix.ArcProcess;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.snsforum.NewPictureRequest;
import com.dradenix.http.snsforum.entity.Label;
import com.dradenix.http.snsforum.entity.NewPictureResult;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.snsforum.entity.UpLoadPictureSuccessResult;
import com.dradenix.http.snsforum.entity.UploadResult;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.poi.MJOnPoiSearchListener;
import com.dradenix.location.poi.MJPoiItem;
import com.dradenix.location.poi.MJPoiResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.base.SimplyWeatherManager;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.camera.CompressUtils;
import com.dradenix.newliveview.camera.adapter.UploadPhotoAdapter;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.newliveview.camera.model.PoiItemSimply;
import com.dradenix.newliveview.dynamic.DynamicHomeActivity;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateColor;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoActivity extends BaseLiveViewActivity implements MJLocationListener, View.OnClickListener, MJOnPoiSearchListener {
    /**
     * Delay in milliseconds posted in initData; when it elapses, onLocationTimeout shows the
     * content unless loading has already ended.
     */
    public static final int OVER_TIME = 5001;
    /**
     * Type filter passed to the POI search query in onLocateSuccess, as codes separated by '|'.
     */
    public static final String AMAP_SEARCH_POI_TYPE = "110000|120000|60000|80000|50000|70300|100000|990000|150000|130000" +
            "|140000|160000|170000|71400|90000|10000|180200|180300" +
            "|190000";
    /**
     * Key for the parcelable list of LiveViewItem read in parseIntentData.
     */
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Key for the activity id; when it is nonzero and the activity name is non-empty, the caption
     * is forced to start with "#name#".
     */
    public static final String EXTRA_DATA_ACTIVITY_ID = "extra_data_activity_id";
    public static final String EXTRA_DATA_ACTIVITY_NAME = "extra_data_activity_name";
    private MJMultipleStatusLayout statusLayout;
    private TextView backView;
    private TextView nextView;
    private EditText contentEdit;
    private TextView limitNumView;
    private View ruleLayout;
    private RecyclerView pictureRecyclerView;
    private View locationLayout;
    private TextView locationText;
    private View processLayout;
    private TextView waterMarkSwitchView;
    private ArcProcess arcProcess;
    private UploadPhotoAdapter photoAdapter;
    /**
     * Replaced by the intent's list in parseIntentData, and the adapter is given this same list in
     * initView.
     */
    private ArrayList<LiveViewItem> liveViewItems = new ArrayList<>();
    /**
     * Stays 0 when no activity id is passed; 0 disables the caption prefix, and the value is sent
     * with the publish request.
     */
    private long activityId;
    private String activityName;
    /**
     * Set only by a successful loadWeather; while null, publishPictures leaves every weather field
     * of each picture unset.
     */
    private SimplyWeatherManager.SimplyWeather weather;
    /**
     * Current upload task, created on publish or after a successful login, and cleared by
     * cancelRequests once cancelled.
     */
    private AsyncUploadPic asyncUploadTask;
    /**
     * Reassigned for every photo in the upload loop, so it refers only to the latest upload and
     * cancelRequests can stop it.
     */
    private UploadImage uploadImage;
    private NewPictureRequest newPictureRequest;
    /**
     * Latitude, longitude and the address fields below are filled only by onLocateSuccess; after a
     * failure or timeout the coordinates stay 0 and the strings stay null.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String province;
    private String city;
    private String district;
    private String street;
    private MJLocationManager locationManager;
    /**
     * Created in both locate callbacks and, if still null, in publishPictures; its cityId goes
     * into the publish request.
     */
    private AreaInfo areaInfo;
    /**
     * Read from "extra_type", defaulting to 1, and passed unchanged to NewPictureRequest.
     */
    private int uploadType;
    /**
     * Set by showContent and showErrorView, so the timeout does nothing once the loading view has
     * been replaced.
     */
    private boolean isLoadDone = false;
    /**
     * Nearby results from the latest POI search, passed to SelectLocationActivity as its initial
     * list.
     */
    private ArrayList<MJPoiItem> poiItems = new ArrayList<>();
    /**
     * Becomes the first POI after a search, the user's pick from SelectLocationActivity, or null
     * when the user picks no specific place; it supplies the location text sent on publish.
     */
    private PoiItemSimply selectedPoi;
    /**
     * 是否选择了具体位置，选择了为 1，否则为 0
     */
    private int locationMode = 0;
    /**
     * 水印开关状态，开 1，关 0
     */
    private int waterMarkState = 1;
    /**
     * 计时
     */
    private long resumeTime;

    /**
     * Inflates the layout as well as reading extras. If the intent is null, the fields keep their
     * defaults: an empty list and an activity id of 0.
     */
    @Override
    protected void parseIntentData() {
        //请求图片上传统计
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUBLISH);
        setContentView(R.layout.activity_upload_photo);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        liveViewItems = intent.getParcelableArrayListExtra(EXTRA_DATA);
        activityId = intent.getLongExtra(EXTRA_DATA_ACTIVITY_ID, 0L);
        activityName = intent.getStringExtra(EXTRA_DATA_ACTIVITY_NAME);
        // "extra_type" falls back to 1 when the extra is absent.
        uploadType = intent.getIntExtra("extra_type", 1);
    }

    @Override
    protected void initView() {
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        backView = (TextView) findViewById(R.id.iv_back);
        nextView = (TextView) findViewById(R.id.tv_next);
        contentEdit = (EditText) findViewById(R.id.twitter);
        limitNumView = (TextView) findViewById(R.id.tv_limit_num);
        pictureRecyclerView = (RecyclerView) findViewById(R.id.picture_recyclerview);
        locationLayout = findViewById(R.id.rl_loaction);
        locationText = (TextView) findViewById(R.id.location);
        waterMarkSwitchView = (TextView) findViewById(R.id.tv_water_mark_switch);
        processLayout = findViewById(R.id.process_layout);
        arcProcess = (ArcProcess) findViewById(R.id.arcprocess);
        ruleLayout = findViewById(R.id.ll_rule_layout);
        // Photos are shown in a three-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        pictureRecyclerView.setLayoutManager(gridLayoutManager);
        photoAdapter = new UploadPhotoAdapter(this, liveViewItems);
        pictureRecyclerView.setAdapter(photoAdapter);

    }

    @Override
    protected void bindListeners() {
        locationLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.d_ffffffff, 1));
        ruleLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.d_ffffffff, 1));
        backView.setTextColor(MJStateColor.createPressedColor(0xFF1A1A1A));

        locationLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        nextView.setOnClickListener(this);
        backView.setOnClickListener(this);
        waterMarkSwitchView.setOnClickListener(this);

        // Retry reruns initData, which restarts location and posts a fresh timeout.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });

        // Enforces a 140-character limit and, when an activity is set, keeps the "#activityName#"
        // prefix from being edited away.
        contentEdit.addTextChangedListener(new TextWatcher() {
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Deleting from s makes this watcher run again, so after pasting up to 150
                // characters the counter briefly shows (150/140) and then ends at (140/140).
                limitNumView.setText("(" + length + "/" + 140 + ")");
                if (length > 140) {
                    s.delete(140, s.length());
                    ToastTool.showStringRes(R.string.at_most_140_character);
                }
                // If an edit breaks the prefix, the last accepted text is restored. For example,
                // with name "Run", deleting the first "#" of "#Run#hi" brings back "#Run#hi";
                // setText runs the watcher again, which then accepts the restored text.
                if (activityId != 0 && !TextUtils.isEmpty(activityName) && !s.toString().startsWith("#" + activityName + "#")) {
                    contentEdit.setText(previousText);
                    contentEdit.setSelection(previousText.length());
                }
                // Records the text that passed both checks, as the value to restore after the next
                // edit that breaks the prefix.
                previousText = contentEdit.getText().toString();
            }
        });

    }

    @Override
    protected void initData() {
        // Seeds the caption with the prefix that the watcher then protects.
        if (activityId != 0 && !TextUtils.isEmpty(activityName)) {
            contentEdit.setText("#" + activityName + "#");
        }
        statusLayout.showLoadingView();
        // The timeout is posted on nextView, so it runs on the main thread after OVER_TIME
        // milliseconds.
        nextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLocationTimeout();
            }
        }, OVER_TIME);
        locationManager = new MJLocationManager();
        // Results arrive through onLocateSuccess or onLocateError, with this activity as the
        // listener.
        locationManager.startLocation(getApplicationContext(), MJLocationSource.MOJI_LOCATION, this);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Request code 101 returns from the location picker and 102 returns from login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //定位页面返回
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // A RESULT_OK result from the picker is expected to carry this extra, since data and
            // item are used without null checks.
            PoiItemSimply item = (PoiItemSimply) data.getParcelableExtra("result_extra_location_info");
            //未选择具体位置
            if (item.type == -2) {
                locationText.setText(item.extraText);
                locationMode = 0;
                selectedPoi = null;
            } else {//选择了具体位置
                if (Utils.isEmptyOrNull(item.cityName)) {
                    locationText.setText(item.title);
                } else {
                    // For example, city "A" and title "B" display as "A·B"; the same format is
                    // used in publishPictures and buildPictureDynamic.
                    locationText.setText(item.cityName + "·" + item.title);
                }
                locationMode = 1;
                selectedPoi = item;
            }
            //登录页面返回
        } else if (requestCode == 102) {
            // The result code is not checked; the upload resumes only if the account is now logged
            // in.
            if (AccountProvider.getInstance().isLoggedIn()) {//login success
                asyncUploadTask = new AsyncUploadPic(ThreadPriority.NORMAL);
                asyncUploadTask.execute(ThreadType.IO_THREAD);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "1");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The watermark toggle is handled before the fast-click check, so every tap on it takes
        // effect.
        if (v.getId() == R.id.tv_water_mark_switch) {
            waterMarkState = waterMarkState == 1 ? 0 : 1;
            if (waterMarkState == 0) {
                waterMarkSwitchView.setText(DeviceTool.getString(R.string.close_water_mark));
                waterMarkSwitchView.setBackgroundResource(R.drawable.activity_upload_photo_watermark_close);
            } else {
                waterMarkSwitchView.setText(DeviceTool.getString(R.string.open_water_mark));
                waterMarkSwitchView.setBackgroundResource(R.drawable.activity_upload_photo_watermark_open);
            }
            //重置padding
            waterMarkSwitchView.setPadding(0, 0, 0, 0);
            return;
        }
        // All other clicks are dropped when Utils.isFastClick returns false.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_next) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PUBLISH_CLICK, "1");
            // If no one is logged in, login starts with request 102, and onActivityResult starts
            // the upload when login succeeds.
            if (AccountProvider.getInstance().isLoggedIn()) {
                asyncUploadTask = new AsyncUploadPic(ThreadPriority.NORMAL);
                asyncUploadTask.execute(ThreadType.IO_THREAD);
            } else {
                AccountProvider.getInstance().startLoginActivityForResult(this, 102);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "1");
            }
        } else if (id == R.id.iv_back) {
            // While the progress overlay is visible, back cancels the upload instead of offering
            // to leave.
            if (processLayout.getVisibility() == View.VISIBLE) {
                cancelRequests();
            } else {
                showExitDialog();
            }
        } else if (id == R.id.rl_loaction) {
            Intent intent = new Intent(this, SelectLocationActivity.class);
            Bundle bundle = new Bundle(5);
            bundle.putParcelable("extra_selected_item", selectedPoi);
            bundle.putParcelableArrayList("extra_pois", PoiItemSimply.convert(poiItems));
            // The picker's search radius is 5000 when no POI is selected and 3000 otherwise.
            bundle.putInt("extra_location_radius", selectedPoi == null ? 5000 : 3000);
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUBLISH_LOCATION_CLICK);
        } else if (id == R.id.ll_rule_layout) {
            // The rules page opens only when a rules URL has been stored.
            String rulesUrl = LiveViewPrefer.getInstance().getPublishRuleUrl();
            if (!TextUtils.isEmpty(rulesUrl)) {
                Postcard postcard = MJRouter.getInstance().build("web/activity");
                postcard.withString("target_url", rulesUrl);
                postcard.start();
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUBLISH_RULES_CLICK);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location so no callback reaches this activity after it is destroyed.
        if (locationManager != null) {
            locationManager.stopLocation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as the back button and returns true, so the default back
        // handling never runs here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (processLayout.getVisibility() == View.VISIBLE) {
                cancelRequests();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onOtherDataReady(MJLocation mjLocation) {

    }

    /**
     * An empty AreaInfo keeps areaInfo non-null for later use; no POI search or weather request
     * happens, and content is shown right away.
     */
    @Override
    public void onLocateError(MJLocation mjLocation) {
        areaInfo = new AreaInfo();
        locationText.setText(DeviceTool.getString(R.string.location_fail));
        showContent();
    }

    @Override
    public void onLocateSuccess(MJLocation mjLocation) {
        areaInfo = new AreaInfo();
        areaInfo.cityId = mjLocation.getMJCityID();
        areaInfo.cityName = mjLocation.getMJCityName();
        areaInfo.streetName = mjLocation.getStreet();
        areaInfo.isLocation = true;
        areaInfo.timestamp = String.valueOf(System.currentTimeMillis());

        latitude = mjLocation.getLatitude();
        longitude = mjLocation.getLongitude();
        address = mjLocation.getAddress();
        province = mjLocation.getProvince();
        city = mjLocation.getCity();
        district = mjLocation.getDistrict();
        street = mjLocation.getStreet();

        final MJLocationManager.MJPoiSearchBuilder poiSearchBuilder = MJLocationManager.createPoiSearchBuilder(getApplicationContext());
        poiSearchBuilder.setQuery("", AMAP_SEARCH_POI_TYPE, "");
        //范围搜索3公里
        poiSearchBuilder.setBound(new MJLatLonPoint(latitude, longitude), 3000);
        poiSearchBuilder.setListener(this);
        poiSearchBuilder.build().searchAsync();
        boolean needLoadWeather = false;
        // Weather is fetched once, and only if at least one photo has isCamera == 1. In that case
        // content is shown by loadWeather's success, or an error view by its failure.
        for (LiveViewItem liveViewItem : liveViewItems) {
            //只有相机拍摄的照片才获取天气
            if (liveViewItem.isCamera == 1) {
                needLoadWeather = true;
                loadWeather();
                break;
            }
        }
        //如果没有拍照请求天气，则直接显示
        if (!needLoadWeather) {
            showContent();
        }
    }

    @Override
    public void onPoiSearched(MJPoiResult mjPoiResult, int resultCode) {
        poiItems = mjPoiResult.getPois();
        if (poiItems == null || poiItems.size() < 1) {
            locationText.setText(address);
            showContent();
        } else {
            MJPoiItem poiItem = poiItems.get(0);
            String currentCityName = poiItem.getCityName();
            String currentPoiName = poiItem.getTitle();
            if (Utils.isEmptyOrNull(currentCityName)) {
                locationText.setText(currentPoiName);
            } else {
                locationText.setText(currentCityName + "·" + currentPoiName);
            }
            selectedPoi = PoiItemSimply.convert(poiItem);
        }
    }

    @Override
    public void onPoiItemSearched(MJPoiItem mjPoiItem, int resultCode) {

    }

    /**
     * On failure the error view is shown, and its retry button reruns initData.
     */
    private void loadWeather() {
        SimplyWeatherManager.getInstance().requestWeather(areaInfo, new SimplyWeatherManager.OnGainWeatherCallback() {
            @Override
            public void onSuccess(SimplyWeatherManager.SimplyWeather simplyWeather) {
                weather = simplyWeather;
                showContent();
            }

            @Override
            public void onFail() {
                showErrorView(R.string.no_network);
            }
        });
    }

    /**
     * Runs on an IO thread, with Integer progress in percent and a result list of server paths for
     * the photos that uploaded.
     */
    private class AsyncUploadPic extends MJAsyncTask<Void, Integer, ArrayList<String>> {

        /**
         * Set when doInBackground starts, so the reported cost covers compression and upload but
         * not the publish request.
         */
        private long startTime;
        /**
         * Holds the items whose upload returned a path, in the same order as the returned list, so
         * publishPictures can pair the two by index.
         */
        private final ArrayList<LiveViewItem> uploadedItems = new ArrayList<>();

        public AsyncUploadPic(ThreadPriority priority) {
            super(priority);
        }

        @Override
        protected void onPreExecute() {
            // Hides the keyboard and shows the progress overlay at zero before the background work
            // starts.
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            processLayout.setVisibility(View.VISIBLE);
            arcProcess.setAngle(0);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            startTime = System.currentTimeMillis();
            ArrayList<String> results = new ArrayList<>();
            final int total = liveViewItems.size();
            // Photos are processed one at a time, and cancellation is checked after each blocking
            // step so a cancel stops further work.
            for (int i = 0; i < total; i++) {
                //task is cancelled
                if (isCancelled()) {
                    return null;
                }
                // Uses the URI's path, or the whole URI string when the URI has no path.
                String originalUri = liveViewItems.get(i).originalUri.getPath();
                //拿不到路径时使用完整的uri
                if (TextUtils.isEmpty(originalUri)) {
                    originalUri = liveViewItems.get(i).originalUri.toString();
                }
                // The current time in the name keeps each photo's temporary output file distinct.
                String outputFile = FileUtils.getTempFile(UploadPhotoActivity.this, "liveview_photo" + System.currentTimeMillis(), "jpg").getPath();
                boolean isCompress = CompressUtils.compressImage(originalUri, outputFile);
                //task is cancelled
                if (isCancelled()) {
                    return null;
                }
                // If compression fails, the original file is uploaded instead.
                if (isCompress) {
                    originalUri = outputFile;
                }
                //图片上传
                final int index = i;
                uploadImage = new UploadImage(originalUri, "https://upload.example/snsupload/upload/json/upload", new ProgressListener() {
                    @Override
                    public void onProgress(long current, long length, boolean done) {
                        // Overall percent is the current photo's percent plus 100 for each
                        // finished photo, divided by total. With 3 photos, the second at 50% gives
                        // (50+100)/3 = 50. Progress is capped at 99 so that 100 appears only after
                        // a successful publish.
                        int progress = (int) ((current * 100 / length + index * 100) / total);
                        if (progress >= 99) {
                            progress = 99;
                        }
                        publishProgress(progress);
                    }
                });
                //超时都设置为60
                final RequestBuilder.Builder builder = new RequestBuilder.Builder();
                builder.connectTimeout(60);
                builder.readTimeout(60);
                builder.writeTimeout(60);
                RequestBuilder requestBuilder = builder.build();
                uploadImage.setBuilder(requestBuilder);
                // Blocks this background thread until the upload answers or fails.
                String responseString = uploadImage.executeSync();
                // 进行中断判断
                if (isCancelled()) {
                    return null;
                }
                // A photo counts as uploaded only when the response is JSON with a non-empty path,
                // so results can be shorter than total.
                if (!TextUtils.isEmpty(responseString) && Utils.isJson(responseString)) {
                    UploadResult result = new GsonBuilder().create().fromJson(responseString, UploadResult.class);
                    if (result != null && !TextUtils.isEmpty(result.path)) {
                        // A nonzero code with a message shows that message, yet the path is still
                        // kept as a success.
                        if (result.code != 0 && !TextUtils.isEmpty(result.msg)) {
                            ToastTool.showMessage(result.msg);
                        }
                        results.add(result.path);
                        uploadedItems.add(liveViewItems.get(i));
                    }
                }
            }
            return results;
        }

        /**
         * Runs on the main thread with the collected paths and moves on to publishing.
         */
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            publishPictures(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The arc receives the percent value directly as its angle.
            arcProcess.setAngle(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            arcProcess.setAngle(0);
            processLayout.setVisibility(View.GONE);
            ToastTool.showStringRes(R.string.cancel_upload);
        }

        /**
         * Reports a failure event when fewer photos uploaded than were chosen, and stops with a
         * message when none did. Otherwise it sends every uploaded path in one publish request.
         */
        private void publishPictures(ArrayList<String> picUrls) {
            final int total = liveViewItems.size();
            int successCount = picUrls.size();
            if (successCount < total) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Tags the failure event with the current network type; a JSONException leaves
                    // the object without that property.
                    jsonObject.put("property1", DeviceTool.getNetworkType());
                } catch (JSONException e) {
                }
                EventManager.getInstance().onEventWithParams(EVENT_TAG.NEWLIVEVIEW_PUBLISH_FAIL, total + "", jsonObject);
            }
            if (picUrls == null || picUrls.size() == 0) {
                arcProcess.setAngle(0);
                processLayout.setVisibility(View.GONE);
                // The failure message receives 0 successes out of total.
                ToastTool.showMessage(DeviceTool.getStringFormatted(R.string.new_live_view_publish_failed, 0, total));
                return;
            }
            ArrayList<NewPictureResult> newPictureResults = new ArrayList<>();
            for (int i = 0; i < picUrls.size(); i++) {
                String picUrl = picUrls.get(i);
                // Paths are paired with the items that produced them, by position in the list.
                LiveViewItem item = uploadedItems.get(i);
                NewPictureResult result = new NewPictureResult();
                result.device = item.model;
                result.path = picUrl;
                result.location = item.lbs;
                result.latitude = item.latitude;
                result.longitude = item.longitude;
                result.location_type = item.location_type;
                result.orientation = item.orientation;
                result.take_time = item.time;
                // A width or height of 0 is sent as 500.
                result.width = item.width == 0 ? 500 : item.width;
                result.height = item.height == 0 ? 500 : item.height;
                result.province = province;
                result.city = city;
                result.district = district;
                result.street = street;
                // The photo's isCamera value is sent as picture_folder.
                result.picture_folder = item.isCamera;
                result.tag_list = item.labels;
                if (weather != null) {
                    result.w_condition = weather.condition;
                    result.w_icon = weather.icon;
                    result.w_temperature = weather.temperature;
                    result.w_wind_level = weather.windLevel;
                    result.w_aqi = weather.aqi;
                    // Builds the weather text as temperature plus "℃", then the condition, then
                    // wind and air quality, each joined with "，". A missing condition, wind or AQI
                    // text is skipped.
                    StringBuilder sb = new StringBuilder();
                    sb.append(weather.temperatureText).append("℃");
                    if (!TextUtils.isEmpty(weather.conditionText)) {
                        sb.append(weather.conditionText);
                    }
                    if (!TextUtils.isEmpty(weather.windText)) {
                        sb.append("，").append(weather.windText);
                    }
                    if (!TextUtils.isEmpty(weather.aqiText)) {
                        sb.append("，").append("空气质量：").append(weather.aqiText);
                    }
                    result.weather_desc = sb.toString();
                }
                newPictureResults.add(result);
            }
            final long costTime = System.currentTimeMillis() - startTime;
            String network = DeviceTool.getNetworkType();
            String content = contentEdit.getText().toString();
            // Stays empty when no POI is selected, which is the case after "no specific location"
            // or when no POI was found.
            String selectedLocation = "";
            if (selectedPoi != null) {
                if (Utils.isEmptyOrNull(selectedPoi.cityName)) {
                    selectedLocation = selectedPoi.title;
                } else {
                    selectedLocation = selectedPoi.cityName + "·" + selectedPoi.title;
                }
            }
            // areaInfo can still be null when the timeout showed content before either locate
            // callback ran.
            if (areaInfo == null) {
                areaInfo = new AreaInfo();
            }
            // A single request publishes all uploaded pictures together with the caption, location
            // mode, watermark state and upload type.
            newPictureRequest = new NewPictureRequest(newPictureResults,
                    costTime,
                    network,
                    areaInfo.cityId,
                    activityId,
                    latitude,
                    longitude,
                    selectedLocation,
                    content,
                    locationMode,
                    waterMarkState,
                    uploadType);
            newPictureRequest.enqueue(new MJBaseHttpCallback<UpLoadPictureSuccessResult>() {
                @Override
                protected void onSuccess(UpLoadPictureSuccessResult response) {
                    // A response that is not OK shows the server's description, then calls
                    // onFailed(null), which hides the overlay without a second toast.
                    if (!response.OK()) {
                        ToastTool.showMessage(response.getDesc());
                        onFailed(null);
                        return;
                    }
                    // Shows 100% before the overlay is hidden.
                    AsyncUploadPic.this.publishProgress(100);
                    processLayout.setVisibility(View.GONE);
                    // On partial success the message receives the success and failure counts; for
                    // example, 2 of 3 gives (2, 1).
                    if (successCount != total) {
                        ToastTool.showMessage(DeviceTool.getStringFormatted(R.string.new_live_view_publish_failed, successCount,
                                total - successCount));
                    } else {
                        ToastTool.showStringRes(R.string.publish_success);
                    }
                    CreditTaskHelper.completeTask(AppDelegate.getAppContext(), CreditTaskType.UPLOAD_NEW_LIVE_VIEW, null);

                    // The preview screen is opened with the new group id before this screen
                    // finishes.
                    openDynamicHome(response.group_id);
                    finish();
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUBLISH_SUCCESS);
                }

                @Override
                protected void onFailed(MJException e) {
                    processLayout.setVisibility(View.GONE);
                    // Only a real exception shows the retry message; the null passed for a
                    // rejected response does not.
                    if (e != null) {
                        ToastTool.showStringRes(R.string.new_live_view_publish_failed_retry);
                    }
                }
            });
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing DynamicHomeActivity to the front and clears the
     * activities above it.
     */
    private void openDynamicHome(long dynamicId) {
        Intent intent = new Intent(this, DynamicHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PictureDynamic dynamic = buildPictureDynamic(dynamicId);
        intent.putExtra("dynamic", dynamic);
        startActivity(intent);
    }

    /**
     * Builds a local preview of the new dynamic from the chosen photos, using file URIs and the
     * cached user profile, and marks it with is_local = 1.
     */
    private PictureDynamic buildPictureDynamic(long dynamicId) {
        PictureDynamic pictureDynamic = new PictureDynamic();
        pictureDynamic.face = "";
        pictureDynamic.sns_nick = "";
        // The profile is looked up by account key; without a match, face and nickname stay empty.
        UserInfo userInfo = UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).getUserInfo(AccountProvider.getInstance().getAccountKey());
        if (userInfo != null) {
            pictureDynamic.face = userInfo.face;
            pictureDynamic.sns_nick = userInfo.nick;
        }
        pictureDynamic.group_message = contentEdit.getText().toString();
        // sns_id is 0 when the account key is empty and is parsed from the key otherwise; image
        // nicknames fall back to GlobalUtils.getDefaultNick when the nickname is empty.
        pictureDynamic.sns_id = TextUtils.isEmpty(AccountProvider.getInstance().getAccountKey()) ? 0 : Long.valueOf(AccountProvider.getInstance().getAccountKey());
        pictureDynamic.dynamic_id = dynamicId;
        pictureDynamic.activity_id = activityId;
        pictureDynamic.create_time = System.currentTimeMillis();
        pictureDynamic.city_name = "";
        if (selectedPoi != null) {
            pictureDynamic.city_name = Utils.isEmptyOrNull(selectedPoi.cityName) ? selectedPoi.title : (selectedPoi.cityName + "·" + selectedPoi.title);
        }
        pictureDynamic.picture_list = new ArrayList<>();
        pictureDynamic.tag_list = new ArrayList<>();
        for (LiveViewItem liveViewItem : liveViewItems) {
            PictureDynamic.Image image = new PictureDynamic.Image();
            image.picture_url = liveViewItem.originalUri == null ? "" : "file://" + liveViewItem.originalUri;
            image.original_url = liveViewItem.originalUri == null ? "" : "file://" + liveViewItem.originalUri;
            image.width = liveViewItem.width;
            image.height = liveViewItem.height;
            image.nick = TextUtils.isEmpty(pictureDynamic.sns_nick) ? GlobalUtils.getDefaultNick(pictureDynamic.sns_id) : pictureDynamic.sns_nick;
            pictureDynamic.picture_list.add(image);
            // Tags from every photo are combined into one list, and duplicates are kept.
            for (Label label : liveViewItem.labels) {
                PictureDynamic.Tab tab = new PictureDynamic.Tab();
                tab.tag_name = label.tag_name;
                pictureDynamic.tag_list.add(tab);
            }
        }
        pictureDynamic.is_local = 1;
        return pictureDynamic;
    }

    /**
     * The task is cancelled only while it is running and not already cancelled, which calls
     * cancel(true) and clears the field. The current image upload and the publish request are
     * cancelled whenever they exist.
     */
    private void cancelRequests() {
        if (asyncUploadTask != null && !asyncUploadTask.isCancelled() && asyncUploadTask.getStatus() == MJAsyncTask.Status.RUNNING) {
            asyncUploadTask.cancel(true);
            asyncUploadTask = null;
        }
        if (uploadImage != null) {
            uploadImage.cancel();
        }
        if (newPictureRequest != null) {
            newPictureRequest.cancel();
        }
    }

    /**
     * Does nothing if content or an error is already shown. Otherwise it stops location, shows the
     * failure text if no location text is set, and ends loading.
     */
    private void onLocationTimeout() {
        if (isLoadDone) {
            return;
        }
        // 拿不到定位数据的情况下 取消定位
        if (locationManager != null) {
            locationManager.stopLocation();
        }
        if (TextUtils.isEmpty(locationText.getText())) {
            locationText.setText(DeviceTool.getString(R.string.location_fail));
        }
        showContent();
    }

    /**
     * Asks before leaving, and finishing happens only on the positive button. Showing the dialog
     * logs the publish-click event with "2", while publishing logs "1".
     */
    private void showExitDialog() {
        String alertBody = getString(R.string.exit_this_edit);
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(UploadPhotoActivity.this);
        builder.setMessage("\n" + alertBody + "\n");
        builder.setNegativeTextRes(R.string.crop__cancel);
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveTextRes(R.string.exit);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PUBLISH_CLICK, "2");
    }

    /**
     * Both view switches set isLoadDone so that a later timeout does not switch the view again.
     */
    private void showContent() {
        isLoadDone = true;
        statusLayout.showContentView();
    }

    private void showErrorView(@StringRes int resId) {
        isLoadDone = true;
        statusLayout.showErrorView(resId);
    }

    /**
     * Reports the time since the last onResume as a duration event tagged "3".
     */
    @Override
    protected void onPause() {
        super.onPause();
        long stayTime = System.currentTimeMillis() - resumeTime;
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "3", stayTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
}
