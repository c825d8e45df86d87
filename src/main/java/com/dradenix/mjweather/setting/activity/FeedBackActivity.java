/*
 * Runs the feedback chat screen. It loads the user's feedback conversation from the server in
 * pages of 15 and shows it in a list, prepending older pages when the user scrolls to the top, and
 * it polls every 10 seconds for new replies. Outgoing text and image messages are appended to
 * allMsgs and tracked in pendingMsgs until their send request succeeds or fails, while serverMsgs
 * holds what came from the server, so allMsgs is rebuilt as serverMsgs followed by pendingMsgs
 * whenever a page or reply arrives. Image messages are resized and uploaded first, and the
 * resulting URL is then sent like a text message. Pending messages are saved on exit and resent on
 * the next start, the newest 15 messages are cached for offline display, and a log token in the
 * launching intent triggers a log upload.
 */
package com.dradenix.mjweather.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.forum.ui.ChoicePhotosActivity;
import com.dradenix.http.ugc.FeedBackAllMsgRequest;
import com.dradenix.http.ugc.FeedBackSendMsgRequest;
import com.dradenix.http.ugc.FeedBackUnReadMsgRequest;
import com.dradenix.http.ugc.bean.FeedBackData;
import com.dradenix.http.ugc.bean.FeedBackList;
import com.dradenix.http.ugc.bean.FeedBackSendMsg;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.http.upload.UploadQNLogFile;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.common.SingleStatusLoadingDelegate;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.mjweather.setting.SettingDataPrefer;
import com.dradenix.mjweather.setting.adapter.FeedMsgViewAdapter;
import com.dradenix.mjweather.setting.qiniuyun.QiNiuUrlRequest;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.datause.DataUsageHelper;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.CameraTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, list-scroll, title-bar back and adapter link listener, so
 * every callback below reads and writes the same fields of this instance.
 */
@Router
public class FeedBackActivity extends MJActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, MJTitleBar.OnClickBack, FeedMsgViewAdapter.FeedBackMsgClickListener {

    /**
     * Request code passed to startActivityForResult for the photo picker; onActivityResult routes
     * a result with this code to onPhotoSelected.
     */
    public static final int SELECT_IMAGE = 678;

    private static final String logTag = FeedBackActivity.class.getSimpleName();
    // 点击城反馈布局
    private RelativeLayout reportErrorLayout;

    // 点击关闭
    private ImageView bannerCloseView;

    // 状态布局
    private MJMultipleStatusLayout statusLayout;

    // 选择图片
    private ImageView selectPhotoView;

    // 评论输入框
    private EditText inputEdit;

    // 投诉建议发送按钮
    private Button sendButton;

    // 消息评论
    private ListView msgListView;

    // 列表头部
    private LinearLayout loadingView;
    /**
     * Header spinner and text; onScroll shows the spinner and loading text when online and hides
     * or clears them when offline.
     */
    private ProgressBar progressBar;
    private TextView loadingText;

    // 设置数据缓存
    private SettingDataPrefer settingPrefer;

    // 软键盘的管理类
    private InputMethodManager inputMethodManager;

    // 是否已划倒列表底部
    private boolean atListEnd;
    /**
     * Last successful location fix, written by startLocation and read by sendNewFeedBackHttp;
     * because these fields are static, the values outlive this screen and are shared by every
     * instance, so a later visit sends the previous fix until a new one arrives.
     */
    public static String mLocationAdr;
    public static double mLongitude;
    public static double mLatitude;
    public static String mProvince;
    public static String mCity;
    public static String mCityId;
    public static String mDistrict;
    public static String mStreet;
    public static String mStreetNum;
    /**
     * Sent as the error log path with every message; the only assignment is this initializer, so
     * the four-character text "null" is what goes out, not a null reference.
     */
    private String errorLogPath = "null";

    // 消息列表
    private FeedMsgViewAdapter msgAdapter;
    /**
     * Ten-second polling timer; onPause cancels it but keeps the instance so onResume can restart
     * it, while stopTimer and onDestroy also clear the reference.
     */
    private TimeCount timeCount;
    /**
     * Set while a load, poll or send request is in flight; the polling timer skips a poll while it
     * is true.
     */
    private boolean requesting;

    // 所有消息
    private List<FeedBackData> allMsgs = new ArrayList<>();

    // 只包含从服务器请求下的消息;
    private final List<FeedBackData> serverMsgs = new ArrayList<>();
    /**
     * Locally created messages not yet confirmed by the server, in creation order; they are kept
     * as the tail of allMsgs, and each update removes them from allMsgs and re-appends them after
     * the server messages.
     */
    private final List<FeedBackData> pendingMsgs = new ArrayList<>();

    /**
     * Cursor returned with each page and sent with the next request; it is overwritten whenever a
     * response model arrives, including on refresh.
     */
    private String pageCursor;// 页码
    private boolean loadingMore;// 是否正在加载
    /**
     * Set when a page comes back empty or with fewer than 15 items; it stops onScroll from asking
     * for older pages and is cleared only by a refresh.
     */
    private boolean noMoreData;
    /**
     * When set, reaching the top of the list triggers a full refresh instead of loading an older
     * page; any successful load clears it.
     */
    private boolean refreshPending;
    private boolean rotating;
    // 当前最后一条消息的id
    private String lastMsgId = "";
    // 旋转动画开始时间
    private long rotateStartTime;
    // 旋转动画计时器
    private RotateTimeCount rotateTimer;
    private View rotateView;
    /**
     * The title bar back arrow goes through the same draft check as the hardware back key.
     */
    MJTitleBar.OnClickBack backClickListener = new MJTitleBar.OnClickBack() {
        @Override
        public void onClick(View view) {
            onBackRequested();
        }
    };
    /**
     * Created in initView; receives message 12, which ends the refresh spinner after its minimum
     * time.
     */
    private Handler handler = null;

    /**
     * Accepts 0, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Surrogate
     * halves (0xD800 to 0xDFFF) fall outside these ranges, so any character beyond the Basic
     * Multilingual Plane, which Java stores as a surrogate pair, is rejected. For example, U+1F600
     * becomes 0xD83D 0xDE00, and 0xD83D fails the test. Other control characters such as 0x01 to
     * 0x08, 0x0B and 0x1F fail as well.
     */
    private static boolean isValidChar(char c) {
        if ((c == 0x0)
                || (c == 0x9) || (c == 0xA) || (c == 0xD)
                || ((c >= 0x20) && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD)))
            return true;
        return false;
    }

    // 转动动画
    class RotateTimeCount extends CountDownTimer {
        FeedBackActivity activity;

        /**
         * Built with zero duration and zero interval, so onFinish runs right after start; onFinish
         * works through the activity field, which must point at this screen before the timer is
         * started.
         */
        protected RotateTimeCount() {
            super(0, 0);
        }

        /**
         * Stops the refresh spinner if it is still turning and then cancels the timer itself; when
         * nothing is rotating it only cancels.
         */
        @Override
        public void onFinish() {
            if (activity.rotateTimer != null) {
                if (activity.rotating) {
                    if (activity.rotateView != null) {
                        activity.rotateView.clearAnimation();
                    }
                    activity.rotating = false;
                    activity.rotateTimer.cancel();
                } else {
                    activity.rotateTimer.cancel();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * A non-empty draft asks for confirmation first, and whitespace counts because the text is not
     * trimmed here; otherwise stopTimer saves the pending list and the screen closes.
     */
    private void onBackRequested() {
        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
            showExitDialog();
        } else {
            stopTimer();
            finish();
        }
    }

    // 添加输入监听
    private void addInputWatcher() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, a draft made only of spaces or newlines keeps the send
                // button disabled; the gray background marks the disabled state.
                if (s.toString().trim().length() > 0) {
                    sendButton.setClickable(true);
                    sendButton.setEnabled(true);
                    sendButton.setBackgroundResource(R.drawable.common_btn_corner_blue_selector);
                } else {
                    sendButton.setClickable(false);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
                }
            }
        });
    }

    // 倒记时
    class TimeCount extends CountDownTimer {

        /**
         * Created with 10000 ms and 1000 ms ticks; onTick does nothing, so the timer acts as a
         * 10-second periodic trigger.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restarting first makes the timer repeat every 10 seconds for as long as the
            // reference is set; stopTimer or onDestroy clear it to end the cycle.
            if (timeCount != null) {
                timeCount.start();
            }
            // A poll needs the newest message id and is skipped while another request is running,
            // so polls do not start until a load has returned at least one message.
            if (!requesting && !TextUtils.isEmpty(lastMsgId)) {
                getFeedBackUnReadHttp();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Marks the message as failed (status 1) and moves it to the end of the pending tail. Example:
     * allMsgs [s1, p1, p2] with p1 failing gives pending [p2, p1] and allMsgs [s1, p2, p1].
     */
    private void onSendFailed(MJException requestException, FeedBackData item) {
        allMsgs.removeAll(pendingMsgs);
        pendingMsgs.remove(item);
        item.send_status = 1;
        pendingMsgs.add(pendingMsgs.size(), item);
        allMsgs.addAll(allMsgs.size(), pendingMsgs);
        msgAdapter.notifyDataSetChanged();
        requesting = false;
        // Codes 1001 and 1002 show the network-unavailable text, 600 to 602 the server error text,
        // and anything else the generic network error; the callers wrap server result failures
        // with code 600, so those land in the second group.
        switch (requestException.getCode()) {
            case 1001:
            case 1002:
                ToastTool.showStringRes(R.string.network_unaviable);
                break;
            case 600:
            case 601:
            case 602:
                ToastTool.showStringRes(R.string.error_server_exception);
                break;
            default:
                ToastTool.showStringRes(R.string.network_exception);
                break;
        }
    }

    /**
     * Shared failure path for page loads. It clears the loading flags, lets the spinner finish its
     * minimum turn, and keeps showing the list if it already has messages; the full-screen status
     * view is chosen by error code only when the list is empty.
     */
    private void onLoadFailed(MJException requestException) {
        MJLogger.e(logTag, requestException);
        requesting = false;
        loadingMore = false;
        if (rotating) {
            long timeNow = System.currentTimeMillis();
            // The spinner turns for at least one second: if it started 300 ms ago, message 12 is
            // posted with a 700 ms delay; after a full second it stops at once.
            if (timeNow - rotateStartTime < 1000) {
                Message msg = handler.obtainMessage(12);
                handler.sendMessageDelayed(msg, (1000 - (timeNow - rotateStartTime)));
            } else {
                rotating = false;
                if (rotateView != null) {
                    rotateView.clearAnimation();
                }
            }
        }
        if (allMsgs != null && allMsgs.size() > 0) {
            statusLayout.showContentView();
            msgListView.setVisibility(View.VISIBLE);
        } else {
            msgListView.setVisibility(View.GONE);
            switch (requestException.getCode()) {
                case 1001:
                case 1002:
                    statusLayout.showNetworkUnavailable();
                    break;
                case 600:
                case 601:
                case 602:
                    statusLayout.showErrorView();
                    break;
                default:
                    statusLayout.showNoNetwork();
                    break;
            }
        }
    }

    /**
     * Runs on the IO pool: it exports the usage database, packs the log file, asks QiNiuUrlRequest
     * for upload hosts and uploads the file with the given token. The outcome is reported by
     * sending a feedback message, which is posted back to the main thread because sendContent
     * touches views and lists.
     */
    private void uploadLog(final String logToken) {
        ToastTool.showMessage("正在上传请稍后。。。");
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                DataUsageHelper.exportDatabase(FeedBackActivity.this);
                final File logFile = UIHelper.packLog(FeedBackActivity.this);
                String result = new QiNiuUrlRequest().executeSync();
                String url = "";
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject root = new JSONObject(result);

                        // The host is the first entry of up.acc.main; any missing key, an empty
                        // array or a JSON error leaves url empty, which is reported as a failed
                        // upload.
                        if (root.has("up")) {
                            JSONObject up = root.getJSONObject("up");
                            if (up != null && up.has("acc")) {
                                JSONObject acc = up.getJSONObject("acc");
                                if (acc != null && acc.has("main")) {
                                    JSONArray jarray = acc.getJSONArray("main");
                                    if (jarray != null && jarray.length() > 0) {
                                        url = (String) jarray.get(0);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        MJLogger.e(logTag, e);
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    final String uploadResult =
                            new UploadQNLogFile("https://" + url, logFile, logToken, logFile.getName()).uploadFile();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is judged by the response text containing "key"; an empty or
                            // any other response counts as a failure.
                            if (!TextUtils.isEmpty(uploadResult) && uploadResult.contains("key")) {
                                sendContent("日志上传成功");
                            } else {
                                sendContent("日志上传失败");
                            }
                        }
                    });
                } else {
                    // 界面操作需回到主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendContent("日志上传失败");
                        }
                    });
                }
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }

    /**
     * Reads the first id from the picker's select_image_id list, looks that image up in the media
     * store and, if it is found, sends it as an image message; a missing intent, a missing extra
     * or an empty list does nothing.
     */
    private void onPhotoSelected(Intent data) {
        if (data == null) {
            return;
        }
        Serializable selected = data.getSerializableExtra("select_image_id");
        if (selected == null) {
            return;
        }
        // The extra is taken as an ArrayList of Long image ids; the cast is unchecked.
        @SuppressWarnings ("unchecked")
        ArrayList<Long> list = (ArrayList<Long>) selected;
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        long id = list.get(0);
        String[] proj = ChoicePhotosActivity.PROJECTION_IMAGES;
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = null;
        try {
            // The query matches the exact _id. The cursor is closed in finally even when the query
            // or the read throws, and exceptions are only logged.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id=?",
                    selectionArgs, "_id desc");
            if ((cursor != null) && (cursor.moveToFirst())) {
                // Column 8 of ChoicePhotosActivity.PROJECTION_IMAGES is read as the file path
                // handed to addImageMsg, so that projection's column order must stay in step with
                // this index.
                addImageMsg(cursor.getString(8));
            }
        } catch (Exception exception) {
            MJLogger.e(logTag, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Skipped when offline. On a fix with error code 0 the static location fields are overwritten
     * and the street number is reset to empty; failures are only logged, which keeps the previous
     * values.
     */
    private void startLocation() {
        if (DeviceTool.isNetworkAvailable()) {
            final MJLocationManager locationManager = new MJLocationManager();
            locationManager.locate(this, new MJLocationListener() {
                @Override
                public void onLocateError(MJLocation location) {
                    MJLogger.w(logTag, "----------location error! reason " + location);
                }

                @Override
                public void onLocateSuccess(MJLocation location) {
                    if (location != null && location.getErrorCode() == 0) {
                        mLocationAdr = location.getAddress();
                        mLongitude = location.getLongitude();
                        mLatitude = location.getLatitude();
                        mProvince = location.getProvince();
                        mCity = location.getCity();
                        mDistrict = location.getDistrict();
                        mStreet = location.getStreet();
                        mStreetNum = "";
                        mCityId = location.getCityCode();
                    } else {
                        MJLogger.w(logTag, "----------location error! reason " + location);
                    }
                }

                @Override
                public void onOtherDataReady(MJLocation location) {

                }
            });
        }
    }

    /**
     * Loads one page of 15 messages. A refresh clears the lists, replaces them with the newest
     * page, re-appends pending messages and scrolls to the bottom. Without isRefresh, an older
     * page is prepended to both allMsgs and serverMsgs and the scroll position is kept.
     * loadingMore and requesting stay set until a callback clears them.
     */
    public void getFeedBackHttp(final boolean isRefresh) {
        loadingMore = true;
        requesting = true;
        statusLayout.showLoadingView();
        FeedBackAllMsgRequest request = new FeedBackAllMsgRequest(Integer.toString(15), isRefresh, pageCursor);
        request.execute(new MJHttpCallback<FeedBackList>() {
            @Override
            public void onSuccess(final FeedBackList model) {
                // A null list is replaced by an empty one so the size checks below treat it as no
                // data.
                if (model != null && model.list == null) {
                    model.list = new ArrayList<FeedBackData>();
                }
                statusLayout.showContentView();
                refreshPending = false;
                if (isRefresh) {
                    lastMsgId = "";
                    noMoreData = false;
                    if (allMsgs != null) {
                        allMsgs.clear();
                        serverMsgs.clear();
                    }

                    // A refresh puts the loading header back if an earlier short page removed it.
                    if (msgListView.getHeaderViewsCount() == 0) {
                        msgListView.addHeaderView(loadingView);
                    }
                }

                if (model != null && model.list != null && !model.list.isEmpty()) {
                    List<FeedBackData> list = model.list;
                    if (isRefresh) {
                        int size = list.size();
                        // The last item of the refresh page is kept as lastMsgId, the starting id
                        // for unread polls.
                        lastMsgId = list.get(size - 1).id;
                    }

                    // Fewer than 15 items means there is no older page, so the header that
                    // triggers further loading is removed.
                    if (list.size() < 15) {
                        noMoreData = true;
                        msgListView.removeHeaderView(loadingView);
                    }

                    if (isRefresh) {
                        if (allMsgs != null) {
                            allMsgs.addAll(0, list);
                        }
                        serverMsgs.addAll(0, list);
                    } else {
                        allMsgs.addAll(0, list);
                        serverMsgs.addAll(0, list);
                    }
                    // Pending messages are re-appended after a refresh so unsent items stay
                    // visible below the server history.
                    if (isRefresh && pendingMsgs.size() != 0) {
                        if (allMsgs != null) {
                            allMsgs.addAll(allMsgs.size(), pendingMsgs);
                        }
                    }
                } else {
                    noMoreData = true;
                    msgListView.removeHeaderView(loadingView);
                }
                if (model != null) {
                    // The cursor is taken even when the page is empty, so the next request
                    // continues from the server's value.
                    pageCursor = model.page_cursor;
                }
                if (allMsgs != null && allMsgs.size() > 0) {
                    msgListView.setVisibility(View.VISIBLE);
                } else {
                    msgListView.setVisibility(View.GONE);
                    ToastTool.showStringRes(R.string.feed_back_no_msg);
                }
                if (isRefresh) {
                    msgListView.setSelection(msgListView.getCount() - 1);
                    msgAdapter.notifyDataSetChanged();
                } else {
                    // Before the list redraws with the prepended page, the first visible position
                    // and the top offset of the child at index 1 are saved so the view can be put
                    // back in place.
                    int index = msgListView.getFirstVisiblePosition();
                    View v = msgListView.getChildAt(1);
                    int top = (v == null) ? 0 : v.getTop();
                    if (allMsgs != null && model != null) {
                        try {
                            // The row that was at the top before the prepend moves down by the
                            // page size and is flagged isFirst in both lists; an out-of-range
                            // index is caught and logged. Example: index 0 with 15 new items flags
                            // element 15.
                            allMsgs.get(model.list.size() + index).isFirst = true;
                        } catch (Exception ex) {
                            MJLogger.e(logTag, ex);
                        }
                    }

                    if (model != null) {
                        try {
                            serverMsgs.get(model.list.size() + index).isFirst = true;
                        } catch (Exception ex) {
                            MJLogger.e(logTag, ex);
                        }
                    }

                    msgAdapter.notifyDataSetChanged();
                    if (model != null) {
                        // The new selection skips the prepended rows: index plus page size when
                        // the header was removed for a short page, and one more while the header
                        // is still in the list. Example: index 0 with 15 items gives 16; index 0
                        // with 9 items gives 9.
                        if (model.list.size() < 15) {
                            msgListView.setSelectionFromTop(index + model.list.size(), top);
                        } else {
                            msgListView.setSelectionFromTop(index + 1 + model.list.size(), top);
                        }
                    }
                }

                loadingMore = false;
                requesting = false;
                // Applies the same minimum one-second spinner rule as onLoadFailed.
                if (rotating) {
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - rotateStartTime < 1000) {
                        Message msg = handler.obtainMessage(12);
                        handler.sendMessageDelayed(msg, (1000 - (timeNow - rotateStartTime)));
                    } else {
                        rotating = false;
                        if (rotateView != null) {
                            rotateView.clearAnimation();
                        }
                    }
                }

            }

            @Override
            public void onFailed(MJException requestException) {
                MJLogger.e(logTag, requestException);
                onLoadFailed(requestException);
            }

            @Override
            protected void onResultFailure(IResult result) {
                onLoadFailed(new MJException(600, result.getDesc()));
            }
        });
    }

    /**
     * An image message starts with empty content, status 0 and type "1". It is added to the
     * pending tail and shown at the bottom, then uploaded before being sent.
     */
    private void addImageMsg(String imagePath) {
        FeedBackData item = new FeedBackData();
        item.create_time = System.currentTimeMillis();
        item.content = "";
        item.imagePath = imagePath;
        item.send_status = 0;
        item.reply_type = "0";
        item.type = "1";
        pendingMsgs.add(pendingMsgs.size(), item);
        allMsgs.add(allMsgs.size(), item);
        msgAdapter.notifyDataSetChanged();
        msgListView.setSelection(msgListView.getCount() - 1);
        uploadImage(item);
    }

    /**
     * Returns true at the first code unit that isValidChar rejects and false for an empty string;
     * a null source would throw.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) //如果不能匹配,则该字符是Emoji表情
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Three commands, compared after trimming and lowercasing and accepted with either an ASCII or
     * a full-width colon, open the developer console, share packed logs or show version info
     * instead of sending. Any other text containing an emoji is rejected and the draft cleared;
     * otherwise the untrimmed text becomes a pending message and is sent. uploadLog also calls
     * this with its status text.
     */
    private void sendContent(String content) {
        if (content.trim().length() > 0) {
            String text = content.trim().toLowerCase();
            String develop = ":develop";
            String log = ":log";
            String version = ":version";
            if (develop.equalsIgnoreCase(text) || "：develop".equalsIgnoreCase(text)) {
                Intent intent = new Intent(FeedBackActivity.this, SettingActivity.class);
                Uri uri = Uri.parse("setting_develop_console");
                intent.setData(uri);
                startActivity(intent);
                inputEdit.setText("");
                return;
            }
            if (log.equalsIgnoreCase(text) || "：log".equalsIgnoreCase(text)) {
                UIHelper.packAndShareLog(this);
                inputEdit.setText("");
                return;
            }
            if (version.equalsIgnoreCase(text) || "：version".equalsIgnoreCase(text)) {
                UIHelper.showVersionInfo(this);
                inputEdit.setText("");
                return;
            }
            // The check runs on the untrimmed text, and a rejected draft is cleared rather than
            // kept for editing.
            boolean contains = containsEmoji(content);
            if (contains) {
                ToastTool.showStringRes(R.string.feed_up_no_contains_emoji);
                inputEdit.setText("");
                return;
            }

            FeedBackData item = new FeedBackData();
            item.create_time = System.currentTimeMillis();
            item.content = content;
            item.send_status = 0;
            item.reply_type = "0";
            // The message is shown as pending at the bottom before the request starts, so a
            // failure only changes its status and position.
            pendingMsgs.add(pendingMsgs.size(), item);
            allMsgs.add(allMsgs.size(), item);
            msgAdapter.notifyDataSetChanged();
            inputEdit.setText("");
            msgListView.setSelection(msgListView.getCount() - 1);
            sendNewFeedBackHttp(item);
        } else {
            ToastTool.showStringResWithDuration(R.string.comment_content_null, 0);
        }
    }

    /**
     * Confirms leaving with an unsent draft; the positive button saves pending messages and
     * finishes.
     */
    private void showExitDialog() {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.feed_send_log_title);
        builder.setMessageRes(R.string.suggestion_cancle_send);
        builder.setPositiveTextRes(R.string.ok);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                stopTimer();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Offers the log upload for a token from the launching intent. Touches outside the dialog do
     * not dismiss it, and no action is bound to cancel.
     */
    private void showUploadLogDialog(final String logToken) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveTextRes(R.string.up_log);
        builder.setCanceledOnTouchOutside(false);

        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                uploadLog(logToken);
            }
        });
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog mjDialog) {
            }
        });
        builder.setTitleRes(R.string.up_log_title);
        builder.setMessageRes(R.string.up_log_content);

        builder.show();
    }

    /**
     * Applies on KitKat and later. On release 4.4.4 with the Google input method active the window
     * pans; every other case installs AndroidBug5497Workaround. This runs after onCreate has
     * already set ADJUST_RESIZE, so the pan setting replaces it.
     */
    private void adjustSoftInput() {
        if (DeviceTool.isKitKatOrLater()) {
            if ("4.4.4".equals(Build.VERSION.RELEASE)) {
                boolean active = DeviceTool.isGoogleInputMethodActive(getApplicationContext());
                if (active) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    new AndroidBug5497Workaround(this);
                }
            } else {
                new AndroidBug5497Workaround(this);
            }
        }
    }

    /**
     * Ends polling and saves pendingMsgs as the failed list, which initData reads on the next
     * start.
     */
    private void stopTimer() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        settingPrefer.saveFailedFeedBackList(pendingMsgs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_IMAGE) {
            onPhotoSelected(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feed_back_report_error_weather:// 报错图片
                WeatherNewCorrectActivity.open(this, WeatherNewCorrectActivity.CALLER.FEED_BACK);
                EventManager.getInstance().recordEventWithValue(EVENT_TAG.WEATHER_CORRECTION_CLICK, "3");
                break;
            case R.id.iv_suggest_banner_close:
                reportErrorLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_feed_back_send:
                sendContent(inputEdit.getText().toString());
                break;
            case R.id.iv_feed_back_select_photo:
                Intent intent = new Intent(this, ChoicePhotosActivity.class);
                // The limit of 1 has the picker return a single image; onPhotoSelected uses the
                // first id in any case.
                intent.putExtra("image_limit", 1);
                startActivityForResult(intent, SELECT_IMAGE);
                EventManager.getInstance().recordEventWithValue(EVENT_TAG.FEEDBACK_UPLOAD_PIC_CLICK, "feedback_uploadpic_click");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resize mode is set before the layout is inflated; adjustSoftInput in initView may
        // switch it to pan.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setContentView(R.layout.activity_feed_back);
        // initView must run before initData, because initData calls
        // msgAdapter.notifyDataSetChanged and getFeedBackHttp, which need the adapter and views
        // created here.
        initView();
        initData();
        UIHelper.checkNetworkAvailable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Caches the newest messages for offline display; the timer is also stopped here in case
        // the screen closed without going through stopTimer.
        saveMessages();
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getApplicationWindowToken(), 0);
    }

    /**
     * Polling pauses while the screen is hidden; the instance is kept so onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Each resume polls at once when a newest id is known, then restarts the 10-second cycle,
     * creating the timer again if stopTimer or onDestroy cleared it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inputEdit.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(lastMsgId)) {
            getFeedBackUnReadHttp();
        }
        if (timeCount != null) {
            timeCount.start();
        } else {
            timeCount = new TimeCount(10000, 1000);
            timeCount.start();
        }
    }

    /**
     * Loads older messages when the header row (position 0) is visible, the list has messages,
     * more pages exist and no load is running. It also records whether the last row is visible,
     * which the unread poll uses.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == msgListView.getId()) {
            boolean netWorkAvailable = DeviceTool.isNetworkAvailable();
            if (netWorkAvailable) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(DeviceTool.getString(R.string.skin_loading));
                if (totalItemCount != 0 && firstVisibleItem == 0 && allMsgs != null && !allMsgs.isEmpty() && !noMoreData && !loadingMore) {
                    if (refreshPending) {
                        // Places row 1 one header height below the top, leaving the header in view
                        // while loadingMore blocks repeated loads.
                        msgListView.setSelectionFromTop(1, loadingView.getHeight());
                        getFeedBackHttp(true);
                    } else {
                        msgListView.setSelectionFromTop(1, loadingView.getHeight());
                        getFeedBackHttp(false);
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("");
            }

            // Example: 20 rows with rows 12 to 19 visible gives 12 + 8 = 20, so the end is
            // reached.
            if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                atListEnd = true;
            } else {
                atListEnd = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard as soon as the user starts dragging the list.
        if (view.getId() == msgListView.getId() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Polls for messages newer than lastMsgId. lastMsgId advances to the last item received even
     * when none of the items is a reply. If any item has reply_type "1", allMsgs is rebuilt as
     * server history plus the whole new batch plus pending messages, and serverMsgs becomes the
     * history plus the batch.
     */
    public void getFeedBackUnReadHttp() {
        requesting = true;
        FeedBackUnReadMsgRequest request = new FeedBackUnReadMsgRequest(lastMsgId);
        request.execute(new MJHttpCallback<FeedBackList>() {
            @Override
            public void onSuccess(final FeedBackList model) {
                requesting = false;
                if (model != null) {
                    if (model.list == null || model.list.isEmpty()) {
                        return;
                    }
                    List<FeedBackData> list = model.list;
                    int size = list.size();
                    lastMsgId = list.get(size - 1).id;
                    for (int i = 0; i < size; i++) {
                        FeedBackData data = list.get(i);
                        String replyType = data.reply_type;
                        // The first reply found triggers the rebuild, and the return after it
                        // keeps the batch from being appended twice.
                        if ("1".equals(replyType)) {
                            allMsgs.clear();
                            allMsgs.addAll(serverMsgs);
                            // The whole batch is appended, including non-reply items before and
                            // after the reply.
                            allMsgs.addAll(allMsgs.size(), list);
                            serverMsgs.clear();
                            serverMsgs.addAll(allMsgs);
                            if (pendingMsgs.size() > 0) {
                                allMsgs.addAll(allMsgs.size(), pendingMsgs);
                            }
                            msgAdapter.notifyDataSetChanged();
                            // A toast announces the new reply only when the user is not already at
                            // the bottom of the list.
                            if (!atListEnd) {
                                ToastTool.showStringResWithDuration(R.string.feed_new_reply, 0);
                            }
                            return;
                        }
                    }

                    return;
                }
            }

            @Override
            protected void onResultFailure(IResult result) {
                requesting = false;
            }

            @Override
            protected void onFailed(MJException requestException) {
                requesting = false;
            }
        });
    }

    /**
     * Handles link taps from the adapter: friend and group values are opened as intents through
     * joinQQGroup, mjlog values are used as a log upload token, and other types are ignored.
     */
    @Override
    public void onClickListener(String type, String value) {
        switch (type) {
            case "friend":
            case "group":
                if (!joinQQGroup(value)) {
                    ToastTool.showStringRes(R.string.feed_back_qq_failed);
                }
                break;
            case "mjlog":
                uploadLog(value);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views, adds the loading header as row 0 of the list (the row onScroll watches),
     * wires the listeners and binds the adapter directly to allMsgs. Because the adapter holds
     * that list, it must only be changed in place and followed by notifyDataSetChanged.
     */
    private void initView() {
        adjustSoftInput();
        // The handler holds the activity through a weak reference so delayed messages do not keep
        // a finished screen alive.
        handler = new FeedBackHandler(new WeakReference<>(this));
        MJTitleBar titleBar = (MJTitleBar) this.findViewById(R.id.feed_back_title_bar);
        reportErrorLayout = (RelativeLayout) this.findViewById(R.id.rl_feed_back_report_error_weather);

        bannerCloseView = (ImageView) this.findViewById(R.id.iv_suggest_banner_close);
        statusLayout = (MJMultipleStatusLayout) this.findViewById(R.id.status_layout);
        selectPhotoView = (ImageView) this.findViewById(R.id.iv_feed_back_select_photo);
        inputEdit = (EditText) this.findViewById(R.id.et_feed_back_input);
        sendButton = (Button) this.findViewById(R.id.btn_feed_back_send);
        msgListView = (ListView) this.findViewById(R.id.lv_feed_back_msg);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        loadingView = (LinearLayout) inflater.inflate(R.layout.feed_back_loading_view, null);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progressbar);
        loadingText = (TextView) loadingView.findViewById(R.id.loadingtv);

        msgListView.addHeaderView(loadingView);
        new SingleStatusLoadingDelegate(this);
        // The weather report banner stays hidden when there is no location area; otherwise its
        // display is recorded.
        if (!MJAreaManager.hasLocationArea()) {
            reportErrorLayout.setVisibility(View.GONE);
        } else {
            EventManager.getInstance().recordEventWithValue(EVENT_TAG.FEEDBACK_ENTRANCE_SHOW, "5");
        }
        titleBar.setOnClickBackListener(backClickListener);
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.skin_feed_qq) {
            @Override
            public void onClick(View v) {
                if (joinQQGroup("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY")) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.FEEDBACK_ADD_QQ_GROUP_CLICK, "1");
                } else {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.FEEDBACK_ADD_QQ_GROUP_CLICK, "0");
                    ToastTool.showStringRes(R.string.no_install_qq);
                }
            }
        });

        reportErrorLayout.setOnClickListener(this);
        bannerCloseView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectPhotoView.setOnClickListener(this);

        msgAdapter = new FeedMsgViewAdapter(this, allMsgs);
        msgListView.setAdapter(msgAdapter);
        msgListView.setOnItemClickListener(this);
        msgListView.setOnScrollListener(this);
        msgAdapter.setClickListener(this);

        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                getFeedBackHttp(true);
            }
        });
        addInputWatcher();
    }

    /**
     * Opens the given string as a URI intent and reports whether an activity accepted it; any
     * exception, such as no app being able to handle it, yields false.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets up location, the keyboard manager and preferences, shows cached messages when offline,
     * and resends saved pending text messages. It then refreshes from the server and starts
     * polling. A log_token extra starts a log upload directly when log_type is 1 and asks first
     * otherwise.
     */
    private void initData() {
        startLocation();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        settingPrefer = new SettingDataPrefer(getApplicationContext());
        List<FeedBackData> items = settingPrefer.getFeedBackDataList();
        if (!DeviceTool.isNetworkAvailable() && items != null && !items.isEmpty()) {
            allMsgs.addAll(items);
            msgAdapter.notifyDataSetChanged();
        }

        List<FeedBackData> penddingList = settingPrefer.getFailedFeedBackList();
        if (penddingList != null && !penddingList.isEmpty()) {
            for (FeedBackData item : penddingList) {
                // Restored items with status 0 are resent, while image items (type "1") and items
                // marked failed are skipped. They are sent without being added to pendingMsgs, so
                // on success they are appended to allMsgs like a newly sent message.
                if (item.send_status == 0 && !"1".equals(item.type)) {
                    sendNewFeedBackHttp(item);
                }
            }
        }

        getFeedBackHttp(true);
        timeCount = new TimeCount(10000, 1000);
        timeCount.start();
        Intent intent = getIntent();
        if (null != intent) {
            String logToken = intent.getStringExtra("log_token");
            if (!TextUtils.isEmpty(logToken)) {
                int uploadType = intent.getIntExtra("log_type", 0);
                if (1 == uploadType) {
                    uploadLog(logToken);
                } else {
                    showUploadLogDialog(logToken);
                }

            }
        }
    }

    /**
     * Keeps at most the 15 newest messages, pending ones at the tail included. Example: 40
     * messages saves elements 25 to 39; an empty list saves nothing and leaves the previous cache
     * in place.
     */
    private void saveMessages() {
        if (allMsgs == null || allMsgs.isEmpty()) {
            return;
        }
        if (allMsgs.size() > 15) {
            List<FeedBackData> items =
                    allMsgs.subList(allMsgs.size() - 15, allMsgs.size());
            settingPrefer.saveFeedBackDataList(items);
        } else {
            settingPrefer.saveFeedBackDataList(allMsgs);
        }
    }

    /**
     * Static so it does not hold the activity implicitly; messages are dropped once the screen is
     * gone or finishing.
     */
    private static class FeedBackHandler extends Handler {// 定义一个弱引用的 Handler 类
        private WeakReference<FeedBackActivity> activityRef;

        public FeedBackHandler(WeakReference<FeedBackActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {// 重写handleMessage方法
            super.handleMessage(msg);
            if (activityRef == null) {
                return;
            }
            final FeedBackActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // Message 12 marks the end of the minimum spinner time.
                    case 12:
                        activity.rotating = false;
                        if (activity.rotateView != null) {
                            activity.rotateView.clearAnimation();
                        }
                        break;
                    // Message 11 carries an older page in obj, the first visible position in arg1
                    // and the top offset in arg2. The page is prepended to both lists and the
                    // position restored, one row less for a short page.
                    case 11:
                        List<FeedBackData> list = (ArrayList<FeedBackData>) msg.obj;
                        activity.allMsgs.addAll(0, list);
                        activity.serverMsgs.addAll(0, list);
                        activity.msgAdapter.notifyDataSetChanged();
                        if (list.size() < 15) {
                            activity.msgListView.setSelectionFromTop(msg.arg1 + list.size() - 1, msg.arg2);
                        } else {
                            activity.msgListView.setSelectionFromTop(msg.arg1 + list.size(), msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends the text, image URL, static location fields and city id. On success the message leaves
     * pendingMsgs with status 2 and sits just before the remaining pending tail; failures go to
     * onSendFailed.
     */
    public void sendNewFeedBackHttp(final FeedBackData data) {
        requesting = true;
        FeedBackSendMsg msg = new FeedBackSendMsg();
        msg.setMsgContent(data.content);
        msg.setLongitude(mLongitude);
        msg.setLatitude(mLatitude);
        msg.setErrorLogPath(errorLogPath);
        msg.setCityID(mCityId);
        msg.setImageUrl(data.img_url);
        FeedBackSendMsgRequest request = new FeedBackSendMsgRequest(msg);
        request.execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            public void onSuccess(MJBaseRespRc model) {
                EventManager.getInstance().recordEvent(EVENT_TAG.SET_FEEDBACK_SEND_SUCCEED);
                // Example: allMsgs [s1, p1, p2] with p1 succeeding stays [s1, p1, p2], with p1 now
                // confirmed and pending reduced to [p2].
                allMsgs.removeAll(pendingMsgs);
                pendingMsgs.remove(data);
                data.send_status = 2;
                allMsgs.add(allMsgs.size(), data);
                allMsgs.addAll(allMsgs.size(), pendingMsgs);
                msgAdapter.notifyDataSetChanged();
                requesting = false;
                // A send made without a fix (both coordinates 0 and no city) starts location again
                // for later messages.
                if (mLongitude == 0 && mLatitude == 0 && TextUtils.isEmpty(mCity)) {
                    startLocation();
                }
                statusLayout.showContentView();
                msgListView.setVisibility(View.VISIBLE);
                // An empty server history means no earlier load filled it, so a full refresh is
                // requested.
                if (serverMsgs.size() == 0) {
                    getFeedBackHttp(true);
                }
            }

            @Override
            protected void onResultFailure(IResult result) {
                super.onResultFailure(result);
                onSendFailed(new MJException(600, result.getDesc()), data);
            }

            @Override
            protected void onFailed(MJException e) {
                onSendFailed(e, data);
            }
        });
    }

    /**
     * The background step copies the picked image to a fixed cache file, resizes it there and
     * uploads it. An empty result marks the message failed (status 1); a URL is stored in img_url
     * and the message goes through sendNewFeedBackHttp.
     */
    private void uploadImage(final FeedBackData data) {
        MJAsyncTask<Void, Void, String> asyncTask = new MJAsyncTask<Void, Void, String>(ThreadPriority.NORMAL) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String resizeCacheFile = "";
                try {
                    // The old cache file is deleted before the copy so the exists check below
                    // reflects this run.
                    resizeCacheFile = FilePathUtil.getCacheFilePath("afd.jpg");
                    FileTool.deleteFile(resizeCacheFile);
                    File cacheFile = new File(resizeCacheFile);
                    FileTool.copyFile(data.imagePath, resizeCacheFile);
                    CameraTool.resizePicture(data.imagePath, cacheFile.getAbsolutePath());
                    if (cacheFile.exists()) {
                        String imageUrl;
                        UploadImage uploadImage = new UploadImage(cacheFile, "https://upload.example/share/Upload");
                        imageUrl = uploadImage.upload();
                        MJLogger.d(logTag, "----------outer imagePath= " + imageUrl);
                        return imageUrl;
                    } else {
                        MJLogger.w(logTag, "--------feed back upload photo failed, file " + data.imagePath + " is not exists!");
                    }
                } catch (Exception ex) {
                    MJLogger.w(logTag, ex + "");
                }
                return "";
            }

            @Override
            protected void onPostExecute(final String imageUrl) {
                super.onPostExecute(imageUrl);
                // In both cases the adapter is refreshed and the list is scrolled to the bottom.
                if (TextUtils.isEmpty(imageUrl)) {
                    data.send_status = 1;
                    msgAdapter.notifyDataSetChanged();
                } else {
                    data.img_url = imageUrl;
                    sendNewFeedBackHttp(data);
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.FEEDBACK_UPLOAD_PIC, "feedback_uploadpic");
                }
                msgAdapter.notifyDataSetChanged();
                msgListView.setSelection(msgListView.getCount() - 1);
            }

        };
        asyncTask.execute(ThreadType.IO_THREAD);
    }

}
