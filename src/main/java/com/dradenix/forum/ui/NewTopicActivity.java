/*
 * Drives the screen for composing and sending a new forum post into a coterie or square chosen by
 * intent extras: a title, content with @-mentions and emoticons, up to three images, one optional
 * tag and an optional location. initData reads the extras, starts the tag request and offers to
 * restore a draft that ForumPrefer stores under the target id; both back paths write that draft
 * through saveDraft. Sending first validates the text in onClick. AsyncUploadPic then compresses
 * and uploads each picture on an IO thread, joins their server paths and sizes into one string and
 * posts the topic with NewTopicRequest. NewTopicHandler carries delayed and cross-thread UI
 * updates back to the activity by message code: the progress arc, the stop of the tag spinner, the
 * close button and the start of locating.
 */
package com.dradenix.forum.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.ArcProcess;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.badge.BadgeView;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.emotion.EmotionFragment;
import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.base.ForumPrefer;
import com.dradenix.forum.common.Constants;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.forum.event.NewTopicSuccessEvent;
import com.dradenix.forum.view.AutoHeightLayout;
import com.dradenix.forum.view.ListenScrollView;
import com.dradenix.forum.view.NewTopicLocationView;
import com.dradenix.http.mqn.GetTagRequest;
import com.dradenix.http.mqn.NewTopicRequest;
import com.dradenix.http.mqn.entity.TagList;
import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发帖子
 */
public class NewTopicActivity extends ForumBaseActivity implements View.OnClickListener {
    private static final String TAG = NewTopicActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult, both handled in onActivityResult: AT_FRIEND for
     * the friend picker result and DEL_IMAGE for a result that returns the whole edited image
     * list.
     */
    public static final int AT_FRIEND = 677;
    public static final int DEL_IMAGE = 679;
    public static final int NEW_TOPIC_TYPE = 1;
    /**
     * Indices of the three footer panels. show() switches on the same literal values 0, 1 and 2,
     * and mChildViewPosition keeps the last one passed in, so these must stay in step with those
     * cases.
     */
    public static int FUNC_CHILD_VIEW_EMOTICON = 0;
    public static int FUNC_CHILD_VIEW_IMAGE = 1;
    public static int FUNC_CHILD_TAG = 2;

    private ListenScrollView mScrollView;
    private EditText mTitleEdit;
    private TextView mActiveTitleView;
    private EditText mContentEdit;
    private TextView mTagSelectText;
    private ImageView mTagRefreshIcon;
    private LinearLayout mTagProgressLayout;
    private LinearLayout mImageLayout;
    private FrameLayout mFootFuncLayout;
    private RelativeLayout mEmotionLayout;
    private LinearLayout mTagContainer;//标签富容器
    private RelativeLayout mTagLayout;
    private LinearLayout mEmptyAddImageLayout;

    private LinearLayout mCurrentImageLayout;
    private ImageView mEmptyAddImageView;
    private GridView mImageGrid;
    private BadgeView mPhotoBadge;

    private AutoHeightLayout mAutoHeightLayout;
    private ImageButton mEmoticonButton;
    private ImageButton mTagButton;
    private ImageButton mAtButton;
    private EmotionFragment mEmotionFragment;
    private ImageView mPhotoButton;
    private TextView mImageInfoText;
    private TextView mEmptyInfoText;
    private Button mCloseButton;

    private ImageAdapter mImageAdapter;
    private NewTopicLocationView mLocationView;
    private Dialog mUploadDialog;
    private ArcProcess mArcProcess;

    private ForumPrefer mForumPrefer;
    private boolean mIsDestroyed;

    /**
     * Images shown in the grid. Entries of type 0 are chosen pictures, and a type-1 entry is
     * appended at the end while fewer than three entries exist. The add paths in onActivityResult
     * trim the list back to three entries after each insert.
     */
    private ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
    /**
     * Id of the coterie or square the post goes to. It also keys every draft value in ForumPrefer,
     * and it stays empty when neither id extra is given.
     */
    public String mId = "";
    private boolean mIsCoterie;             //是否是吧内发帖
    private int mCoterieColor;              //吧颜色
    private String mCoterieName;            //吧名称
    private boolean mIsRefreshing;          //刷新标签
    private long mRefreshStartTime;         //刷新开始时间
    private boolean mTagLoadFailed;         //标签获取失败
    private boolean mIsFirstTitleClick = true;  //标题第一次点击
    /**
     * Read by onClick to reject a second send. AsyncUploadPic sets it at the start, and
     * resetUploadState or the post callbacks clear it.
     */
    public boolean mIsSending;                  //是否在发帖

    /**
     * -1 means no tag. submitTopic then omits tag_id, and saveDraft clears the saved tag name and
     * id.
     */
    private long mTagId = -1;               //标签id
    private boolean mTagSelectedByUser;     //标签是否被用户选择
    /**
     * Handshake between the tag response and the draft-restore button. Whichever finishes first
     * only sets this flag; the one that runs second sees it true and maps the saved tag name onto
     * an id from mTags.
     */
    private boolean mTagsLoaded;            //标签是否被加载

    private LocalCityDBHelper mCityDBHelper;
    private int mImageSize;
    /**
     * Created with the activity so listeners and the upload task can post to it; NewTopicHandler
     * lists what each message code does.
     */
    private final Handler mHandler = new NewTopicHandler(this);
    /**
     * Stays -1 until initView calls show(). The keyboard and button logic compare it against the
     * FUNC_CHILD_* values to decide whether a tap toggles or swaps a panel.
     */
    public int mChildViewPosition = -1;
    private ArrayList<AtInfo> mAtInfos = new ArrayList<>();
    private String mActiveTitleText = "";       //可能从其他页面传用来构造名字的吧名前缀
    private boolean mIsSquare;                  //是否为广场发帖
    private String mTopicName = "";

    private boolean mFirstContentFocus = true;     //用来统计正文第一次获得焦点
    /**
     * Makes the word-limit statistics event fire once per screen, even when the limit toast shows
     * many times.
     */
    private boolean mWordLimitShown = false;
    /**
     * Tags from the last successful tag response. An empty response leaves the previous tags here,
     * and the chips are rebuilt from them.
     */
    private List<TagList.Tag> mTags = new ArrayList<>();

    /**
     * Counts only type-0 entries, so the trailing type-1 entry is left out. For example, [A, B,
     * type-1] gives 2.
     */
    private int getPicNums() {
        int picSize = 0;
        for (int i = 0; i < mImageInfos.size(); i++) {
            if (mImageInfos.get(i).type == 0) {
                picSize++;
            }
        }
        return picSize;
    }

    /**
     * 获取标签
     */
    private void loadTags() {
        // Shows the progress row and spins the refresh icon. onSuccess hides both. onFailed only
        // stops the spin and sets mTagLoadFailed, and that flag is what onClick checks before it
        // lets the refresh icon retry.
        mTagProgressLayout.setVisibility(View.VISIBLE);
        startRefreshAnimation();

        // Tags are requested for the current city id and the target id in mId.
        GetTagRequest checkRequest = new GetTagRequest(ForumUtil.getCurrentCityId(), mId);
        checkRequest.execute(new MJHttpCallback<TagList>() {
            @Override
            protected void onFailed(MJException mojiError) {
                // The spin is stopped without the immediate flag, so it keeps turning until the
                // next whole second since it started.
                if (mIsRefreshing) {
                    stopRefreshAnimation(false);
                }
                mTagLoadFailed = true;
            }

            @Override
            public void onSuccess(TagList result) {
                // The progress row is hidden and the spin stopped at once only while the row is
                // still visible.
                if (mTagProgressLayout.getVisibility() == View.VISIBLE) {
                    mTagProgressLayout.setVisibility(View.GONE);
                    stopRefreshAnimation(true);
                }
                if (mTagLoadFailed) {
                    mTagLoadFailed = false;
                }
                // A null or empty list keeps the old mTags, so the chips below are rebuilt from
                // the previous tags.
                if (result != null && result.tag_list != null && result.tag_list.size() > 0) {
                    mTags.clear();
                    mTags.addAll(result.tag_list);
                }
                //从草稿箱里面记录tag选中情况
                if (mTagsLoaded) {
                    // This branch runs only after the restore button has already run. The saved
                    // tag name is matched against the fresh list; when no name matches, the id
                    // drops to -1 and the label goes back to its prompt text, so a tag that is no
                    // longer offered is not sent.
                    if (!TextUtils.isEmpty(mForumPrefer.getNewTopicTag(mId))) {
                        boolean flag = false;
                        for (TagList.Tag tag : mTags) {
                            if (tag.name.equals(mForumPrefer.getNewTopicTag(mId))) {
                                mTagId = tag.id;
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            mTagId = -1;
                            mTagSelectText.setText(R.string.tag_can_select);
                        }
                    }
                } else {
                    mTagsLoaded = true;
                }
                // Unspecified specs let each chip measure its natural single-line width, which the
                // row wrapping below uses.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                // Chip padding is 3dp and margin 5dp, converted to pixels. The width budget for
                // one row is the screen width minus 22dp.
                int padding = (int) (ResUtil.getDensity() * 3);
                int margin = (int) (ResUtil.getDensity() * 5);
                int measureWidth = (int) (DeviceTool.getScreenWidth() - (ResUtil.getDensity() * 22));
                int currentWidth = 0;
                //一行容器
                LinearLayout oneLine = new LinearLayout(NewTopicActivity.this);
                oneLine.setOrientation(LinearLayout.HORIZONTAL);
                // The container is cleared first, so every successful response replaces the chips
                // instead of adding to them.
                mTagContainer.removeAllViews();
                mTagContainer.addView(oneLine);
                for (int i = 0; i < mTags.size(); i++) {
                    TextView textView = new TextView(NewTopicActivity.this);
                    textView.setText("#" + mTags.get(i).name + "#");
                    textView.setTextSize(14);
                    textView.setSingleLine(true);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setBackgroundResource(R.drawable.round_rectangle);
                    textView.measure(w, h);
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(margin, margin, margin, margin);
                    textView.setLayoutParams(lp);
                    // The tag's Long id is stored as the view tag. The click handler and
                    // refreshTagSelection cast it back to long to compare it with mTagId.
                    textView.setTag(mTags.get(i).id);
                    // The chip whose id equals mTagId gets the target color for its text and a 1dp
                    // border; every other chip gets grey text and a grey border. setStroke needs
                    // the round_rectangle background to be a GradientDrawable.
                    if (mTagId == mTags.get(i).id) {
                        textView.setTextColor(mCoterieColor);
                        GradientDrawable gd = (GradientDrawable) textView.getBackground();
                        gd.setStroke((int) ResUtil.getDensity(), mCoterieColor);
                    } else {
                        textView.setTextColor(0xffbcbcbc);
                        GradientDrawable gd = (GradientDrawable) textView.getBackground();
                        gd.setStroke((int) (ResUtil.getDensity() * 1), 0xffbcbcbc);
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap marks the tag as chosen by the user, which lets saveDraft keep
                            // it even on an otherwise empty draft. It copies the chip text into
                            // the label and then restyles every chip.
                            mTagSelectedByUser = true;
                            mTagId = (long) v.getTag();
                            EventManager.getInstance().onEvent(EVENT_TAG.POSTING_TAG_PAD_SELECT, String.valueOf(mTagId));
                            mTagSelectText.setText(((TextView) v).getText());
                            mTagSelectText.setTextColor(mCoterieColor);
                            refreshTagSelection();
                        }
                    });
                    // Chips are packed into rows greedily. Each chip takes its measured width plus
                    // 10dp for its two margins, and once the running sum passes the budget a new
                    // row starts with just that chip. Example at density 3 on a 1080px screen: the
                    // budget is 1014, and 300px chips take 330 each, so three fit (990) and the
                    // fourth (1320) opens a second row whose running width restarts at 330.
                    int currentWidth2 = (int) (textView.getMeasuredWidth() + (ResUtil.getDensity() * 10));
                    currentWidth += currentWidth2;
                    if (currentWidth <= measureWidth) {
                        oneLine.addView(textView);
                    } else {
                        currentWidth = currentWidth2;
                        oneLine = new LinearLayout(NewTopicActivity.this);
                        oneLine.setOrientation(LinearLayout.HORIZONTAL);
                        mTagContainer.addView(oneLine);
                        oneLine.addView(textView);
                    }
                }
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_new_topic);
        // On KitKat and later, release 4.4.4 with the Google keyboard active gets pan mode, and
        // every other device in that range gets the 5497 workaround helper instead.
        if (DeviceTool.isKitKatOrLater()) {
            if ("4.4.4".equals(Build.VERSION.RELEASE) && DeviceTool.isGoogleInputMethodActive(this)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                new AndroidBug5497Workaround(this);
            }
        }
        mForumPrefer = ForumPrefer.getInstance();
        // Side of one image cell: the screen width minus 42dp, split into three. Example: 1080px
        // at density 3 gives (1080 - 126) / 3 = 318px.
        mImageSize = (int) ((DeviceTool.getScreenWidth() - ResUtil.getDensity() * 42F) / 3);
    }

    @Override
    protected void initData() {
        // The city database helper is closed in onDestroy.
        mCityDBHelper = new LocalCityDBHelper(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            // A preset tag needs both tag_id and tag_name. A non-numeric tag_id is logged and
            // leaves mTagId at -1 while the name is still shown. The tag button is hidden in both
            // cases.
            if (!TextUtils.isEmpty(intent.getStringExtra("tag_id")) && !TextUtils
                    .isEmpty(intent.getStringExtra("tag_name"))) {
                try {
                    mTagId = Long.parseLong(intent.getStringExtra("tag_id"));
                } catch (Exception e) {
                    MJLogger.e(TAG, e);
                }
                mTagSelectText.setText(intent.getStringExtra("tag_name"));
                mTagButton.setVisibility(View.GONE);

            }
        }
        //获取社区或广场ID
        if (intent != null) {
            // coterie_id takes priority over square_id. Only the square branch sets mIsSquare and
            // hides the tag button, and with neither extra mId stays empty.
            if (!TextUtils.isEmpty(intent.getStringExtra("coterie_id"))) {
                MJLogger.debug(TAG, "initData: coterie");
                mId = intent.getStringExtra("coterie_id");
            } else if (!TextUtils.isEmpty(intent.getStringExtra("square_id"))) {

                mTagButton.setVisibility(View.GONE);
                MJLogger.debug(TAG, "initData: square");
                mIsSquare = true;
                mId = intent.getStringExtra("square_id");
            }
            //吧名称
            if (!TextUtils.isEmpty(intent.getStringExtra("coterie_name"))) {
                // mIsCoterie becomes true only when a coterie name is passed. It picks the
                // statistics value "1" or "2" and decides whether onUploadSucceeded opens the
                // target screen after sending.
                mCoterieName = intent.getStringExtra("coterie_name");
                titleView.setText(ResUtil.getString(R.string.send_to) + mCoterieName);
                mIsCoterie = true;
            }
            mTopicName = intent.getStringExtra("name");
            MJLogger.debug(TAG, "initData: " + mTopicName);
            // The color extra is hex without alpha, and the alpha byte is then forced to opaque.
            // Example: "3a8fd0" parses to 0x3a8fd0 and becomes 0xff3a8fd0. A parse failure leaves
            // 0, which becomes opaque black.
            if (!TextUtils.isEmpty(intent.getStringExtra("coterie_color"))) {
                try {
                    mCoterieColor = Integer.parseInt(intent.getStringExtra("coterie_color"), 16);
                } catch (Exception e) {
                    MJLogger.e(TAG, e);
                }
                mCoterieColor = 0xff000000 | mCoterieColor;
            }
            mActiveTitleText = intent.getStringExtra("active_title");
        }

        // A null active title is turned into an empty string, because submitTopic puts it in front
        // of the typed title.
        if (!TextUtils.isEmpty(mActiveTitleText)) {
            mActiveTitleView.setVisibility(View.VISIBLE);
            mActiveTitleView.setText(mActiveTitleText);
        } else {
            mActiveTitleText = "";
        }

        // Seeds the list with the trailing type-1 entry before any draft or picker result adds
        // pictures.
        mImageInfos.add(new ImageInfo(1));
        // Tags are requested before the draft dialog, so the response and the restore button can
        // finish in either order; mTagsLoaded reconciles the two.
        loadTags();
        //从本地取得草稿箱内容并且加入内容中
        if (!TextUtils.isEmpty(mForumPrefer.getNewTopicTitle(mId)) || !TextUtils.isEmpty(mForumPrefer.getNewTopicContent(mId))
                || !TextUtils.isEmpty(mForumPrefer.getNewTopicTag(mId)) || mForumPrefer.getNewTopicImageList(mId) != null) {

            // A draft is offered when the saved title, content or tag text is non-empty, or when
            // an image list was saved for this id. The dialog is set not cancelable, so the user
            // answers with one of its two buttons.
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
            builder.setTitleRes(R.string.point_info);
            builder.setMessageRes(R.string.new_topic_continue);
            builder.setPositiveTextRes(R.string.continue_topic);
            builder.setNegativeTextRes(R.string.reload_topic);
            builder.setCancelable(false);
            builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                    // Mentions are restored before the content, because createAtSpannable needs
                    // them to rebuild the @ spans in the saved text.
                    if (mForumPrefer.getAtInfoList(mId) != null) {
                        mAtInfos = mForumPrefer.getAtInfoList(mId);
                    }
                    mTitleEdit.setText(mForumPrefer.getNewTopicTitle(mId));
                    // The cursor is placed at the end of each restored text, using the saved
                    // string's length.
                    mTitleEdit.setSelection(mForumPrefer.getNewTopicTitle(mId).length());
                    mContentEdit.setText(
                            ForumUtil.createAtSpannable(NewTopicActivity.this, mForumPrefer.getNewTopicContent(mId), mAtInfos));
                    mContentEdit.setSelection(mForumPrefer.getNewTopicContent(mId).length());
                    String label = mForumPrefer.getNewTopicTag(mId);
                    if (!TextUtils.isEmpty(label)) {
                        mTagSelectText.setText("#" + label + "#");
                    }
                    String activeTitle = mForumPrefer.getNewTopicActiveTitle(mId);
                    if (!TextUtils.isEmpty(activeTitle)) {
                        mActiveTitleView.setVisibility(View.VISIBLE);
                        mActiveTitleView.setText(activeTitle);
                        mActiveTitleText = activeTitle;
                    }
                    // The label is recolored only when a color came with the intent; otherwise it
                    // keeps its layout color.
                    if (mCoterieColor != 0) {
                        mTagSelectText.setTextColor(mCoterieColor);
                    }
                    //单个标签
                    mTagId = mForumPrefer.getNewTopicTagId(mId);
                    if (mTagId != -1) {
                        mTagSelectedByUser = true;
                    }
                    //图片列表
                    if (mForumPrefer.getNewTopicImageList(mId) != null) {
                        // The saved list replaces the live one and is handed to the adapter. Its
                        // type-1 entries are then stripped, and one is appended again if fewer
                        // than three entries remain, so the trailing entry is back exactly when
                        // there is room for another picture.
                        mImageInfos.clear();
                        mImageInfos = mForumPrefer.getNewTopicImageList(mId);
                        mImageAdapter.setImages(mImageInfos);
                        for (int i = 0; i < mImageInfos.size(); i++) {
                            if (mImageInfos.get(i).type == 1) {
                                mImageInfos.remove(i);
                                i--;
                            }
                        }

                        if (mImageInfos.size() < 3) {
                            mImageInfos.add(new ImageInfo(1));
                        }
                        for (ImageInfo imageInfo : mImageInfos) {
                        }
                    }
                    // The counter, badge and grid visibility follow the restored picture count.
                    refreshImageArea();
                    mImageAdapter.notifyDataSetChanged();
                    //从草稿箱里面记录tag选中情况
                    if (mTagsLoaded) {
                        // Mirror of the check in loadTags. If the tags arrived first, the saved
                        // name is mapped to a current id, or to -1 when it is gone, and the
                        // existing chips are recolored. Otherwise the flag tells loadTags to do
                        // the mapping when its response arrives.
                        if (!TextUtils.isEmpty(mForumPrefer.getNewTopicTag(mId))) {
                            boolean flag = false;
                            for (TagList.Tag tag : mTags) {
                                if (tag.name.equals(mForumPrefer.getNewTopicTag(mId))) {
                                    mTagId = tag.id;
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                mTagId = -1;
                            }
                            refreshTagSelection();
                        }
                    } else {
                        mTagsLoaded = true;
                    }
                }
            });
            builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                    // Discarding clears every draft key for this id: the image list is saved as
                    // null and the tag id as -1, so none of the conditions for offering a draft
                    // hold on the next visit.
                    dialog.dismiss();
                    mForumPrefer.saveNewTopicContent("", mId);
                    mForumPrefer.saveTitle("", mId);
                    mForumPrefer.saveImageList(null, mId);
                    mForumPrefer.saveTag("", mId);
                    mForumPrefer.saveTagId(-1, mId);
                    mForumPrefer.saveActiveTitle("", mId);
                    mTagId = -1;
                }
            });
            builder.show();
        }
    }

    @Override
    protected void initView() {
        findTitleViews();
        // The shared title bar is reused: its title is aligned left instead of centered, and a
        // send button inflated from new_topic_menu is added to it and routed to onClick.
        titleView.setText(R.string.new_topic);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        View v = LayoutInflater.from(this).inflate(R.layout.new_topic_menu, null);
        Button button = (Button) v.findViewById(R.id.sendBtn);
        button.setOnClickListener(this);
        addTitleBarView(v);
        mScrollView = (ListenScrollView) findViewById(R.id.edit_scrollview);
        mTitleEdit = (EditText) findViewById(R.id.new_topic_title);
        mActiveTitleView = (TextView) findViewById(R.id.active_title);
        mContentEdit = (EditText) findViewById(R.id.new_topic_content);
        mTagSelectText = (TextView) findViewById(R.id.tv_tag_select);
        mTagRefreshIcon = (ImageView) findViewById(R.id.iv_tag_refresh);
        mTagRefreshIcon.setOnClickListener(this);
        mTagProgressLayout = (LinearLayout) findViewById(R.id.ll_label_progressbar);
        mImageLayout = (LinearLayout) findViewById(R.id.ll_image_layout);
        mFootFuncLayout = (FrameLayout) findViewById(R.id.fl_foot_func);
        mEmotionLayout = (RelativeLayout) findViewById(R.id.rl_emotion);
        mTagContainer = (LinearLayout) findViewById(R.id.ll_tag);
        mTagLayout = (RelativeLayout) findViewById(R.id.rl_tag);

        mEmptyAddImageLayout = (LinearLayout) findViewById(R.id.ll_empty_add_image);
        mCurrentImageLayout = (LinearLayout) findViewById(R.id.ll_current_image_layout);
        mEmptyAddImageView = (ImageView) findViewById(R.id.iv_empty_add_image);

        // The empty-state add image uses the same square cell size as the grid items.
        setSquareViewSize(mEmptyAddImageView, mImageSize, mImageSize);

        mImageGrid = (GridView) findViewById(R.id.gv_comment_image);
        // The adapter is given the same list object as mImageInfos. Wherever that field is
        // replaced by another list, setImages is called so the two stay in step.
        mImageAdapter = new ImageAdapter(this, mImageInfos, mImageSize, 1);
        mImageGrid.setAdapter(mImageAdapter);
        mAutoHeightLayout = (AutoHeightLayout) findViewById(R.id.rrl_rize_layout);
        // The footer frame is the view that AutoHeightLayout shows and hides as the function
        // panel.
        mAutoHeightLayout.setAutoHeightLayoutView(mFootFuncLayout);
        mEmoticonButton = (ImageButton) findViewById(R.id.emoticonBtn);
        mTagButton = (ImageButton) findViewById(R.id.tagBtn);
        mAtButton = (ImageButton) findViewById(R.id.atBtn);
        mEmotionFragment = (EmotionFragment) getSupportFragmentManager()
                .findFragmentById(R.id.emoticonFragment);
        // Emoticons picked in the fragment are inserted only into the content field.
        mEmotionFragment.setEditText(mContentEdit);

        mPhotoButton = (ImageView) findViewById(R.id.iv_photo);
        mPhotoBadge = new BadgeView(this, mPhotoButton);
        mImageInfoText = (TextView) findViewById(R.id.tv_info);
        mCloseButton = (Button) findViewById(R.id.closeBtn);
        mEmptyInfoText = (TextView) findViewById(R.id.tv_empty_info);
        // The empty-state caption starts with a count of zero.
        mEmptyInfoText.setText(ResUtil.getString(R.string.topic_comment_image_select) + "0" + ResUtil.getString(
                R.string.topic_comment_image_pager));
        mLocationView = (NewTopicLocationView) findViewById(R.id.view_location);
        mLocationView.setOnClickListener(this);
        //小于24用原来的方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Android N the root view's height is read once, on the first layout pass, and
            // passed to AutoHeightLayout. The listener removes itself so later layout passes do
            // not overwrite it.
            View contentChild = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
            contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = contentChild.getRootView().getHeight();
                    mAutoHeightLayout.setContentHeight(height);
                    contentChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        refreshImageArea();
        // The image panel is the footer panel shown by default.
        show(FUNC_CHILD_VIEW_IMAGE);
    }

    @Override
    protected void initListeners() {
        mEmoticonButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        mEmptyAddImageView.setOnClickListener(this);
        mTagButton.setOnClickListener(this);
        mAtButton.setOnClickListener(this);
        // The @ button is visible only while the content field has focus, since mentions are
        // inserted there; focusing the title hides it again.
        mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mFirstContentFocus) {
                        // Logged only on the first focus of the content field in this screen.
                        EventManager.getInstance().onEvent(EVENT_TAG.POSTING_CONTENT_INPUT, mIsCoterie ? "1" : "2");
                        mFirstContentFocus = false;
                    }
                    mAtButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventManager.getInstance().onEvent(EVENT_TAG.POSTING_TITLE_TXT, mIsCoterie ? "1" : "2");
                    mAtButton.setVisibility(View.GONE);
                }
            }
        });
        mTitleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps rejected by the shared click throttle are ignored. The first accepted tap
                // on the title logs the same content-input event used for the content field.
                if (!ForumUtil.isClickAllowed()) {
                    return;
                }
                if (mIsFirstTitleClick) {
                    EventManager.getInstance().onEvent(EVENT_TAG.POSTING_CONTENT_INPUT, mIsCoterie ? "1" : "2");
                    mIsFirstTitleClick = false;
                }
            }
        });
        mTitleEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int indexStart;
            private int indexEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                indexStart = mTitleEdit.getSelectionStart();
                indexEnd = mTitleEdit.getSelectionEnd();

                // After each edit, if the title with spaces removed is longer than 20, the
                // character before the cursor and any selection are deleted and the cursor is put
                // back. lastText comes from onTextChanged, so it already includes the edit.
                // Example: typing a 21st character at the end removes that character again.
                if (indexStart > 0 && lastText != null && TextUtil.isLongerThan(
                        lastText.toString().trim().replace(" ", ""), 20)) {
                    ToastUtil.showToastText(getApplicationContext(), ResUtil.getString(R.string.title_is_more_than_twenty),
                            Toast.LENGTH_SHORT);
                    editable.delete(indexStart - 1, indexEnd);
                    mTitleEdit.setSelection(indexStart);
                }
            }
        });
        mContentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int indexStart;
            private int indexEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A deletion of more than three characters with nothing inserted, such as a whole
                // mention text " @" + id + " ", triggers the stale-mention check against the
                // remaining text.
                if (before > 3 && count == 0) {
                    ForumUtil.removeStaleAtInfos(s.toString(), mAtInfos);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                lastText = editable.toString();
                indexStart = mContentEdit.getSelectionStart();
                indexEnd = mContentEdit.getSelectionEnd();

                // Same trimming and deleting rule as the title, with a limit of 1000. The
                // statistics event is sent only the first time the limit is hit.
                if (indexStart > 0 && lastText != null) {
                    if (TextUtil.isLongerThan(lastText.toString().trim().replace(" ", ""),
                            1000)) {
                        ToastUtil.showToastText(getApplicationContext(), ResUtil.getString(R.string.content_is_too_more),
                                Toast.LENGTH_SHORT);
                        editable.delete(indexStart - 1, indexEnd);
                        if (!mWordLimitShown) {
                            mWordLimitShown = true;
                            EventManager.getInstance().onEvent(EVENT_TAG.TIPS_WORD_LIMIT_SHOW,
                                    mIsCoterie ? "1" : "2");
                        }
                        mContentEdit.setSelection(indexStart);
                    }
                }
            }
        });
        mScrollView.setOnScrollListener(new ListenScrollView.ScrollListener() {
            @Override
            public void onTouchMove() {
                // Dragging the scroll view closes an open function panel and resets the emoticon
                // button icon.
                if (mAutoHeightLayout.isAutoViewShown()) {
                    mAutoHeightLayout.hideAutoView();
                    mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                }
            }
        });
        mAutoHeightLayout.setOnAutoResizeListener(new AutoHeightLayout.OnAutoResizeListener() {
            @Override
            public void onSoftKeyboardShown() {
                // The close button is hidden while the keyboard is up. It comes back 100 ms after
                // the panel closes, through handler message 12.
                mCloseButton.setVisibility(View.GONE);
            }

            @Override
            public void onSoftKeyboardHidden() {
                // When the keyboard hides while the emoticon panel stays open, the button shows
                // the keyboard icon, because the next tap will switch back to typing.
                if (mChildViewPosition == FUNC_CHILD_VIEW_EMOTICON
                        && mAutoHeightLayout.isAutoViewShown()) {
                    mEmoticonButton.setBackgroundResource(R.drawable.add_words_forum);
                }
            }

            @Override
            public void onAutoViewClosed() {
                Message message = mHandler.obtainMessage(12);
                mHandler.sendMessageDelayed(message, 100);
                mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
            }
        });
        mImageAdapter.setListener(new ImageAdapter.ImageAdapterListener() {
            @Override
            public void onAddClick() {
                // Taps inside grid cells either open the picker or, after a deletion, refresh the
                // counter and badge.
                openPhotoPicker();
            }

            @Override
            public void onDeleteClick() {
                refreshImageArea();
            }
        });
    }

    /**
     * 切换足部按钮
     */
    public void show(int childPosition) {
        // The position is recorded even for values other than 0, 1 and 2; such values leave every
        // panel's visibility unchanged. Each valid value makes exactly one of the emoticon, image
        // and tag panels visible.
        mChildViewPosition = childPosition;
        switch (childPosition) {
            case 0:
                mEmotionLayout.setVisibility(View.VISIBLE);
                mEmotionFragment.setEmotionVisibility(View.VISIBLE);
                mImageLayout.setVisibility(View.GONE);
                mTagLayout.setVisibility(View.GONE);
                break;
            case 1:
                mEmotionLayout.setVisibility(View.GONE);
                mEmotionFragment.setEmotionVisibility(View.GONE);
                mImageLayout.setVisibility(View.VISIBLE);
                mTagLayout.setVisibility(View.GONE);
                break;
            case 2:
                mEmotionLayout.setVisibility(View.GONE);
                mEmotionFragment.setEmotionVisibility(View.GONE);
                mImageLayout.setVisibility(View.GONE);
                mTagLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back pressed while the panel is open is consumed here, so it only closes the panel.
        // Because it never reaches onKeyDown, no draft is saved and the screen stays. Otherwise
        // back passes on to onKeyDown, which saves the draft.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mAutoHeightLayout.isAutoViewShown()) {
                mAutoHeightLayout.hideAutoView();
                mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Every click first passes a shared throttle, and a rejected click is dropped.
        if (!ForumUtil.isClickAllowed()) {
            return;
        }
        int id = v.getId();
        // The title-bar back button saves the draft before closing, like the hardware back key.
        if (v.getId() == R.id.iv_title_back) {
            EventManager.getInstance().onEvent(EVENT_TAG.POSTING_BTN_CANCEL_CLICK);
            saveDraft();
            finish();

        } else if (id == R.id.sendBtn) {
            // mIsSending is set as soon as the upload task starts, so another tap during an upload
            // or a post request is ignored.
            if (mIsSending) {
                return;
            }
            // The checks run in order and stop at the first failure: emoji in the title, a title
            // over 20, both content and title under 5 after removing spaces (and emoji tags from
            // the content), then content over 1000. Because only both being short is rejected,
            // enough text in either the title or the content passes the minimum.
            if (TextUtil.containsEmoji(mTitleEdit.getText().toString())) {
                ToastUtil.showToastWithDuration(getApplicationContext(), R.string.title_is_has_emoji, Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtil.isLongerThan(mTitleEdit.getText().toString(), 20)) {
                ToastUtil.showToastText(getApplicationContext(), ResUtil.getString(R.string.title_is_more_than_twenty),
                        Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtil.isShorterThan(
                    TextUtil.removeEmojiTags(mContentEdit.getText().toString().trim().replace(" ", "")),
                    5) && TextUtil.isShorterThan(
                    mTitleEdit.getText().toString().trim().replace(" ", ""),
                    5)) {
                EventManager.getInstance().onEvent(EVENT_TAG.TIPS_WORD_REQUIREMENT_SHOW, mIsCoterie ? "1" : "2");
                ToastUtil.showToastWithDuration(getApplicationContext(), R.string.content_is_less_than_five,
                        Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtil.isLongerThan(mContentEdit.getText().toString(), 1000)) {
                EventManager.getInstance().onEvent(EVENT_TAG.TIPS_WORD_LIMIT_SHOW, mIsCoterie ? "1" : "2");
                ToastUtil.showToastText(getApplicationContext(), ResUtil.getString(R.string.content_is_too_more),
                        Toast.LENGTH_SHORT);
                return;
            }
            for (ImageInfo img : mImageInfos) {
                if (img.type == 0) {
                }
            }
            EventManager.getInstance().onEvent(EVENT_TAG.POSTING_BTN_SEND_CLICK, mIsCoterie ? "1" : "2");
            // Uploading and posting run in AsyncUploadPic on an IO thread, and its callbacks clear
            // mIsSending again.
            new AsyncUploadPic(ThreadPriority.NORMAL).execute(ThreadType.IO_THREAD);
        } else if (id == R.id.iv_tag_refresh) {
            // The refresh icon retries only after a failed load and only while no spin is running.
            if (!mIsRefreshing && mTagLoadFailed) {
                loadTags();
            }
        } else if (id == R.id.emoticonBtn) {
            // Emoticons go only into the content, so with the title focused the emoji warning is
            // shown instead.
            if (mTitleEdit.hasFocus()) {
                ToastUtil.showToastWithDuration(getApplicationContext(), R.string.title_is_has_emoji, Toast.LENGTH_SHORT);
                return;
            }
            // 102：底部功能区已展开；100、103：展开功能区并收起软键盘
            switch (mAutoHeightLayout.getKeyBoardState()) {
                // With the panel already open, a tap while the emoticons are showing switches back
                // to the keyboard in the content field; otherwise the panel swaps to emoticons.
                // With the keyboard open or nothing open, the emoticon panel opens and the
                // keyboard is hidden. Any other state does nothing.
                case AutoHeightLayout.KEYBOARD_STATE_FUNC:
                    if (mChildViewPosition == FUNC_CHILD_VIEW_EMOTICON) {
                        mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                        EventManager.getInstance().onEvent(EVENT_TAG.TXT_PAD_SHOW, "1");
                        ForumUtil.showSoftInput(mContentEdit);
                    } else {
                        show(FUNC_CHILD_VIEW_EMOTICON);
                        EventManager.getInstance().onEvent(EVENT_TAG.EMOJI_PAD_SHOW, "1");
                        mEmoticonButton.setBackgroundResource(R.drawable.add_words_forum);
                    }
                    break;
                case AutoHeightLayout.KEYBOARD_STATE_NONE:
                case AutoHeightLayout.KEYBOARD_STATE_BOTH:
                    show(FUNC_CHILD_VIEW_EMOTICON);
                    mEmoticonButton.setBackgroundResource(R.drawable.add_words_forum);
                    EventManager.getInstance().onEvent(EVENT_TAG.EMOJI_PAD_SHOW, "1");
                    mAutoHeightLayout.showAutoView();
                    ForumUtil.hideSoftInput(this);
                    break;
            }
        } else if (id == R.id.iv_photo) {
            EventManager.getInstance().onEvent(EVENT_TAG.CAMERA_CLICK, "1");
            // The photo button toggles its panel. A tap while the image panel is open closes it, a
            // tap while another panel is open swaps to images, and from the keyboard or closed
            // state it opens the panel and hides the keyboard.
            switch (mAutoHeightLayout.getKeyBoardState()) {
                case AutoHeightLayout.KEYBOARD_STATE_FUNC:
                    mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                    if (mChildViewPosition == FUNC_CHILD_VIEW_IMAGE) {
                        mAutoHeightLayout.hideAutoView();
                        return;
                    }
                    show(FUNC_CHILD_VIEW_IMAGE);
                    return;
                case AutoHeightLayout.KEYBOARD_STATE_NONE:
                case AutoHeightLayout.KEYBOARD_STATE_BOTH:
                    show(FUNC_CHILD_VIEW_IMAGE);
                    mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                    mAutoHeightLayout.showAutoView();
                    ForumUtil.hideSoftInput(this);
                    break;
            }

        } else if (id == R.id.tagBtn) {
            //标签
            switch (mAutoHeightLayout.getKeyBoardState()) {
                // Same toggle rules as the photo button, applied to the tag panel.
                case AutoHeightLayout.KEYBOARD_STATE_FUNC:
                    mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                    if (mChildViewPosition == FUNC_CHILD_TAG) {
                        mAutoHeightLayout.hideAutoView();
                        return;
                    }
                    show(FUNC_CHILD_TAG);
                    return;
                case AutoHeightLayout.KEYBOARD_STATE_NONE:
                case AutoHeightLayout.KEYBOARD_STATE_BOTH:
                    show(FUNC_CHILD_TAG);
                    mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                    mAutoHeightLayout.showAutoView();
                    ForumUtil.hideSoftInput(this);
            }
        } else if (id == R.id.atBtn) {
            EventManager.getInstance().onEvent(EVENT_TAG.C_AT_CLICK, "1");
            EventManager.getInstance().onEvent(EVENT_TAG.C_AT_FRIENDS_SHOW, "1");
            // The friend list is opened with from = 1, and its result comes back as AT_FRIEND in
            // onActivityResult.
            Intent intent = new Intent(NewTopicActivity.this, MyFriendActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, AT_FRIEND);
        } else if (id == R.id.iv_empty_add_image) {
            EventManager.getInstance().onEvent(EVENT_TAG.INCERT_PIC_CLICK, "1");
            // The picker opens only when external storage is mounted; otherwise a long toast is
            // shown instead.
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                openPhotoPicker();
            } else {
                Toast.makeText(NewTopicActivity.this, getString(R.string.rc_nosdcardOrProtocted),
                        Toast.LENGTH_LONG).show();

            }

        } else if (id == R.id.closeBtn) {
            // The close button only acts when the panel is open, and it resets the emoticon icon
            // too.
            if (mAutoHeightLayout.isAutoViewShown()) {
                mAutoHeightLayout.hideAutoView();
                mEmoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
            }
        } else if (id == R.id.view_location) {
            onLocationClicked();
        }
    }

    private void onLocationClicked() {
        EventManager.getInstance().onEvent(EVENT_TAG.POSTING_POSITION_CLICK);
        // The locating mode follows the location view's status: 1 locates automatically, 4 opens
        // manual selection, and 3 repeats whichever mode set the current location. Any other
        // status does nothing.
        switch (mLocationView.getStatus()) {
            case 1:
                locationAuto();
                break;
            case 3:
                if (mLocationView.getIsFromManual()) {
                    locationManual();
                } else {
                    locationAuto();
                }
                break;
            case 4:
                locationManual();
                break;
        }
    }

    /**
     * 手动选择地点
     */
    public void locationManual() {
        // Request code 680 comes back to onActivityResult, where the chosen city is shown or the
        // location is cleared.
        Intent intent = new Intent(this, TopicLocationSelectActivity.class);
        startActivityForResult(intent, 680);
    }

    /**
     * 自动定位
     */
    public void locationAuto() {
        // The view shows its locating state at once, while the actual locate runs from handler
        // message 13 after 500 ms. Pending 13 messages are removed first, so repeated taps within
        // that time start only one locate.
        mLocationView.showAutoLocating();
        mHandler.removeMessages(13);
        mHandler.sendEmptyMessageDelayed(13, 500);
    }

    private void locateCurrentCity() {
        MJLocationManager manager = new MJLocationManager();
        manager.startLocation(NewTopicActivity.this, MJLocationSource.MOJI_LOCATION, new MJLocationListener() {
            @Override
            public void onLocateSuccess(MJLocation ln) {
                // The name shown is city plus district when the province is non-empty and equal to
                // the city, and province plus city otherwise. Example: province P, city P and
                // district D give "PD". A city id of 0, including a null location, falls back to
                // manual selection, and so does a locate error.
                int cityId = 0;
                String cityName = "";
                if (ln != null) {
                    cityId = ln.getMJCityID();
                    String province = ln.getProvince();
                    String city = ln.getCity();
                    String district = ln.getDistrict();
                    if (!TextUtils.isEmpty(province) && province.equals(city)) {
                        cityName = city + district;
                    } else {
                        cityName = province + city;
                    }
                }
                if (cityId == 0) {
                    mLocationView.showManualLocation();
                } else {
                    mLocationView.showLocation(cityName, "" + cityId);
                }
            }

            @Override
            public void onLocateError(MJLocation ln) {
                mLocationView.showManualLocation();
            }

            @Override
            public void onOtherDataReady(MJLocation mjLocation) {
            }
        });
    }

    private void startRefreshAnimation() {
        // Records the start time that stopRefreshAnimation rounds up from. mIsRefreshing blocks
        // further retries until the spin stops.
        mRefreshStartTime = System.currentTimeMillis();
        mIsRefreshing = true;
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.new_topic_refresh_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mTagRefreshIcon.startAnimation(rotateAnimation);
    }

    private void stopRefreshAnimation(boolean withMinumiTime) {
        long currentTime = System.currentTimeMillis();
        long timeElapsed = currentTime - mRefreshStartTime;
        // With the flag set, the spin stops at once. Without it, the spin runs on until the next
        // whole second since the start, using handler message 11 delayed by the remainder.
        // Example: 1300 ms elapsed gives (1 + 1) * 1000 - 1300 = 700 ms more, while exactly 2000
        // ms stops at once.
        if (withMinumiTime || timeElapsed % 1000 == 0) {
            mIsRefreshing = false;
            mTagRefreshIcon.clearAnimation();
        } else {
            Message message = mHandler.obtainMessage(11);
            mHandler.sendMessageDelayed(message, (timeElapsed / 1000 + 1) * 1000 - timeElapsed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Each picked image becomes a type-0 entry built from its original URI and is
                    // inserted just before the last entry; if that makes more than three entries,
                    // the last is removed. Example: [type-1] plus two picks gives [A, B, type-1],
                    // and a third pick gives [A, B, C, type-1], trimmed to [A, B, C].
                    ArrayList<Image> images = data.getParcelableArrayListExtra("result_extra_data");
                    if (images != null && !images.isEmpty()) {
                        for (Image image : images) {
                            ImageInfo imageInfo
                                    = new ImageInfo(image.originalUri.toString(), 0, 11);
                            // 调整位置
                            mImageInfos.add(mImageInfos.size() - 1 >= 0 ? mImageInfos.size() - 1 : 0, imageInfo);
                            if (mImageInfos.size() > 3) {
                                mImageInfos.remove(mImageInfos.size() - 1);
                            }
                        }
                        refreshImageArea();
                        mImageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case DEL_IMAGE:
                // This path accepts RESULT_CANCELED as the image viewer's answer.
                if (resultCode == Activity.RESULT_CANCELED) {
                    try {
                        if (data == null || data.getSerializableExtra("total_iamge_id") == null) {
                            return;
                        }
                        // The returned list replaces the current one as a whole, and fewer than
                        // three entries get a type-1 entry appended. Missing data or a missing
                        // extra leaves the list as it was.
                        mImageInfos.clear();
                        mImageInfos = (ArrayList<ImageInfo>) data.getSerializableExtra("total_iamge_id");
                        if (mImageInfos.size() < 3) {
                            mImageInfos.add(new ImageInfo(1));
                        }
                        mImageAdapter.setImages(mImageInfos);
                        refreshImageArea();
                    } catch (Exception e) {
                    }
                    mImageAdapter.notifyDataSetChanged();
                }
                break;
            case AT_FRIEND: {
                if (resultCode == RESULT_OK) {
                    // At most 20 mentions are accepted; a pick beyond that only shows a toast.
                    if (mAtInfos.size() >= 20) {
                        ToastUtil.showToastWithDuration(this, R.string.at_more_than_limit_people, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (data == null) {
                        return;
                    }
                    String nickName = data.getStringExtra("nickName");
                    String userId = data.getStringExtra("snsId");
                    if (nickName == null || userId == null) {
                        return;
                    }
                    // The mention is inserted at the cursor as " @" + id + " ", covered entirely
                    // by an image span drawn from a bitmap built with the nickname and id. The
                    // span length, id.length() + 3, equals that text's length. Example: id "12345"
                    // gives an 8-character span.
                    Bitmap atBitmap = ForumUtil.createAtTextBitmap(this, nickName, userId, mAtInfos);
                    SpannableString spannableString = new SpannableString(" @" + userId + " ");
                    MyImageSpan myImageSpan = new MyImageSpan(this, atBitmap);
                    spannableString.setSpan(myImageSpan, 0, userId.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mContentEdit.getEditableText().insert(mContentEdit.getSelectionStart(), spannableString);
                    mContentEdit.requestFocus();
                }
            }
            break;
            case 680: {
                if (resultCode == RESULT_OK && data != null) {
                    String addr = data.getStringExtra("key_city");
                    String cityId = data.getStringExtra("key_city_id");
                    // The view is marked manual before it is updated, so a later tap in status 3
                    // reopens manual selection. The value not_show_location clears the location
                    // instead of showing it.
                    mLocationView.markFromManual();
                    if ("not_show_location".equals(addr)) {
                        mLocationView.reset();
                    } else {
                        mLocationView.showLocation(addr, cityId);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 设置是Square
     *
     * @param view   待调整的视图
     * @param width  调整后的宽
     * @param height 调整后的高
     */
    private void setSquareViewSize(ImageView view, int width, int height) {
        // Reuses the view's existing params when present, so the view must sit in a LinearLayout
        // for the cast; otherwise new params are created. Only the width and height are changed.
        LinearLayout.LayoutParams frameParams =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        if (frameParams == null) {
            frameParams = new LinearLayout.LayoutParams(width, height);
        }
        frameParams.width = width;
        frameParams.height = height;
        view.setLayoutParams(frameParams);
    }


    /**
     * 启动图片浏览Activity
     */
    private void openPhotoPicker() {
        GalleryOptions.Builder galleryBuilder = new GalleryOptions.Builder();
        // Multiple selection of up to three pictures through PhotoActivity, with all crop values
        // zero. The result arrives under PhotoActivity.REQUEST_CODE, where the list is kept at
        // three entries.
        galleryBuilder.single(false);
        galleryBuilder.limit(3);
        galleryBuilder.useGallery(false);
        GalleryOptions galleryOptions = galleryBuilder.build();
        CropOptions.Builder cropBuilder = new CropOptions.Builder();
        cropBuilder.aspectX(0);
        cropBuilder.aspectY(0);
        cropBuilder.outputX(0);
        cropBuilder.outputY(0);
        CropOptions cropOptions = cropBuilder.build();
        PhotoActivity.takePhoto(NewTopicActivity.this, DeviceTool.getStringById(R.string.select_photo), galleryOptions,
                cropOptions);
    }

    /**
     * 刷新标签
     */
    private void refreshTagSelection() {
        //先找到子View(TextView)父ViewGroup
        for (int i = 0; i < mTagContainer.getChildCount(); i++) {
            // Walks every row and every chip in it, comparing each chip's Long tag with mTagId.
            // The matched chip takes the target color and makes the label visible, and the rest
            // turn grey. It relies on loadTags having put only chip TextViews inside the row
            // layouts.
            for (int j = 0; j < ((ViewGroup) mTagContainer.getChildAt(i)).getChildCount(); j++) {
                TextView censorName = (TextView) (
                        (ViewGroup) mTagContainer.getChildAt(i)).getChildAt(j);
                if (mTagId == ((long) censorName.getTag())) {
                    mTagSelectText.setVisibility(View.VISIBLE);
                    censorName.setTextColor(mCoterieColor);
                    GradientDrawable gd = (GradientDrawable) censorName.getBackground();
                    gd.setStroke((int) ResUtil.getDensity(), mCoterieColor);
                } else {
                    censorName.setTextColor(0xffbcbcbc);
                    GradientDrawable gd = (GradientDrawable) censorName.getBackground();
                    gd.setStroke((int) ResUtil.getDensity(), 0xffbcbcbc);
                }
            }
        }
    }

    /**
     * 刷新图片区域
     */
    private void refreshImageArea() {
        // With no pictures, the grid, counter and badge are hidden and the empty add area is
        // shown. Otherwise the badge shows the picture count and the photo button switches to its
        // has-photo image.
        int size = getPicNums();
        mImageInfoText.setText(ResUtil.getString(R.string.topic_comment_image_select) + size + ResUtil.getString(
                R.string.topic_comment_image_pager));
        if (size == 0) {
            mPhotoBadge.hide(true);
            mCurrentImageLayout.setVisibility(View.GONE);
            mImageGrid.setVisibility(View.GONE);
            mImageInfoText.setVisibility(View.GONE);
            mEmptyAddImageLayout.setVisibility(View.VISIBLE);
            mPhotoButton.setImageResource(R.drawable.new_topic_no_photo_selector);

        } else {
            mCurrentImageLayout.setVisibility(View.VISIBLE);
            mImageGrid.setVisibility(View.VISIBLE);
            mImageInfoText.setVisibility(View.VISIBLE);
            mEmptyAddImageLayout.setVisibility(View.GONE);
            mPhotoBadge.setText("" + size, TextView.BufferType.NORMAL);
            mPhotoBadge.show(true);
            mPhotoButton.setImageResource(R.drawable.new_topic_has_photo_selector);
        }
    }

    /**
     * 上传图片
     */
    private class AsyncUploadPic extends MJAsyncTask<Void, Integer, Integer> {
        /**
         * The type-0 entries collected in onPreExecute; the uploads walk this list rather than
         * mImageInfos.
         */
        private List<ImageInfo> mPendingImages = new ArrayList<>();
        /**
         * Grows into "path,width,height" records joined by ';', in upload order.
         */
        private String mPicInfo = "";
        /**
         * 100 per pending picture; the published progress is measured against this total.
         */
        private int mMaxProgress;
        private int mCurrentProgress;

        public AsyncUploadPic(ThreadPriority priority) {
            super(priority);
        }

        @Override
        protected void onPreExecute() {
            // Sending is marked before any work so onClick rejects repeats. The count of pending
            // pictures is logged even when it is zero.
            mIsSending = true;
            for (ImageInfo image : mImageInfos) {
                if (image.type == 0) {
                    mPendingImages.add(image);
                }
            }
            EventManager.getInstance().onEvent(EVENT_TAG.POSTING_PIC_SHOW, String.valueOf(mPendingImages.size()));
            // The progress dialog appears only when there are pictures. It is built once, reused
            // afterwards, and its arc is reset to 0 for every run.
            if (mPendingImages.size() > 0) {
                if (mUploadDialog == null) {
                    showUploadDialog();
                } else {
                    if (!mUploadDialog.isShowing()) {
                        mUploadDialog.show();
                    }
                }
                if (mArcProcess != null) {
                    mArcProcess.setAngle(0);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (mPendingImages.size() > 0) {
                for (int i = 0; i < mPendingImages.size(); i++) {
                    boolean isLast = i == mPendingImages.size() - 1;
                    // Checked before each picture, so a closed screen stops the loop. Code 1000
                    // then reaches onPostExecute, which returns early because the screen is gone.
                    if (mIsDestroyed) {
                        return 1000;
                    }
                    mMaxProgress = mPendingImages.size() * 100;
                    String path = mPendingImages.get(i).filePath;
                    // Every picture is compressed into the same path, which is overwritten each
                    // round. The upload and the size read for one picture both finish before the
                    // next compression starts.
                    String compressPath = Constants.UPLOAD_IMAGE_PATH;
                    ForumUtil.compressImage(path, compressPath);
                    final int imgPosition = i;
                    MJToStringRequest uploadImgRequest = new UploadImage(new File(compressPath),
                            "https://upload.example/share/mqup",
                            new ProgressListener() {
                                @Override
                                public void onProgress(long currentBytes, long contentLength, boolean done) {
                                    // The overall percentage is this picture's percentage plus 100
                                    // for each finished picture, scaled to the total. Example with
                                    // three pictures (total 300): halfway through the second gives
                                    // 50 + 100 = 150, published as 150 * 100 / 300 = 50.
                                    mCurrentProgress = (int) (currentBytes * 100 / contentLength + imgPosition * 100);
                                    publishProgress(mCurrentProgress * 100 / mMaxProgress);
                                }
                            });
                    try {
                        // The synchronous upload returns the server path. An empty path or one not
                        // ending in .jpg ends the run with 1000, and an exception ends it with
                        // 1001.
                        String imgPath = uploadImgRequest.executeSync();
                        if (!TextUtils.isEmpty(imgPath)) {
                            MJLogger.info(TAG, "path " + imgPath);
                            if (!imgPath.endsWith(".jpg")) {
                                return 1000;
                            }
                            // Only the bounds of the compressed file are decoded, which yields its
                            // width and height without loading the pixels.
                            BitmapFactory.Options op = new BitmapFactory.Options();
                            op.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(compressPath, op);
                            int imgWidth = op.outWidth;
                            int imgHeight = op.outHeight;
                            // The last picture gets no trailing separator. Example for two
                            // pictures: "p1,w1,h1;p2,w2,h2".
                            if (!isLast) {
                                mPicInfo += imgPath + "," + imgWidth + "," + imgHeight + ";";
                            } else {
                                mPicInfo += imgPath + "," + imgWidth + "," + imgHeight;
                            }
                        } else {
                            return 1000;
                        }
                    } catch (Exception e) {
                        return 1001;
                    }
                }
            }
            // 1099 comes back when every picture uploaded and also when there were none, and it is
            // the only code that onPostExecute turns into a post.
            return 1099;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress is handed to the main thread through handler message 10, whose arg1 becomes
            // the arc angle.
            Message msg = mHandler.obtainMessage(10);
            msg.arg1 = values[0];
            mHandler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if (mIsDestroyed) {
                return;
            }
            // Any other code resets the sending state and shows the upload error toast. The
            // progress counters are cleared in both cases.
            if (code == 1099) {
                submitTopic(mPicInfo);
            } else {
                resetUploadState(true);
            }
            mMaxProgress = 0;
            mCurrentProgress = 0;
        }

        private void submitTopic(String picInfo) {
            // The plain load dialog is shown only when no upload dialog was used.
            if (mPendingImages.size() == 0) {
                showLoadDialog();
            }

            String content = mContentEdit.getText().toString();
            // The text sent as content has mention ids replaced by nicknames, while the raw text
            // is still used below to collect the mentioned ids for sids.
            String finalContent = ForumUtil.replaceAtSnsIdWithNick(content, mAtInfos);
            //title拼接
            HashMap<String, String> map = new HashMap<>();
            // forum_id starts as the current city id and is replaced by the location's city id
            // when a location was chosen.
            map.put("forum_id", String.valueOf(ForumUtil.getCurrentCityId()));//同时把城市id也给传回去
            // Only one of square_id or coterie_id carries mId, chosen by mIsSquare.
            if (mIsSquare) {
                map.put("square_id", mId);
            } else {
                map.put("coterie_id", mId);
            }
            // The active title prefix goes in front of the typed title.
            map.put("name", mActiveTitleText + mTitleEdit.getText().toString());
            map.put("content", finalContent);
            if (mTagId != -1) {
                map.put("tag_id", mTagId + "");
            }

            map.put("type", "1");
            // image_info is sent only when pictures were uploaded.
            if (!TextUtils.isEmpty(picInfo)) {
                map.put("image_info", picInfo);
            }
            if (mAtInfos != null && mAtInfos.size() > 0) {
                map.put("sids", ForumUtil.getAtSnsIds(content, mAtInfos));
            }
            String location = mLocationView.getLocation();
            if (!TextUtils.isEmpty(location)) {
                String addrCityId = mLocationView.getCityId();
                map.put("address", location);
                map.put("forum_id", addrCityId);
            }

            NewTopicRequest request = new NewTopicRequest(map);
            request.execute(new MJHttpCallback<MJBaseRespRc>() {
                @Override
                public void onSuccess(MJBaseRespRc result) {
                    // The success path and both failure paths dismiss the load dialog and clear
                    // mIsSending. Only onResultFailure also shows the server's description, and
                    // only when it has one.
                    EventManager.getInstance().onEvent(EVENT_TAG.POSTING_SEND_SUCCEED, mIsCoterie ? "1" : "2");
                    dismissLoadDialog();
                    onUploadSucceeded();
                    mIsSending = false;
                }

                @Override
                protected void onFailed(MJException mojiError) {
                    EventManager.getInstance().onEvent(EVENT_TAG.POSTING_SEND_FAILED, mIsCoterie ? "1" : "2");
                    dismissLoadDialog();
                    resetUploadState(false);
                    mIsSending = false;
                }

                @Override
                protected void onResultFailure(IResult result) {
                    EventManager.getInstance().onEvent(EVENT_TAG.POSTING_SEND_FAILED, mIsCoterie ? "1" : "2");
                    dismissLoadDialog();
                    resetUploadState(false);
                    mIsSending = false;
                    if (result != null) {
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            ToastUtil.showToastText(getApplicationContext(), result.getDesc(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }

        /**
         * 上传图片和提交帖子成功
         */
        private void onUploadSucceeded() {
            // Every draft key for this id is cleared, so the next visit does not offer the post
            // just sent as a draft.
            if (mArcProcess != null) {
                mArcProcess.setAngle(0);
            }
            if (mUploadDialog != null && mUploadDialog.isShowing()) {
                mUploadDialog.dismiss();
            }
            mForumPrefer.saveNewTopicContent("", mId);
            mForumPrefer.saveTitle("", mId);
            mForumPrefer.saveImageList(null, mId);
            mForumPrefer.saveTag("", mId);
            mForumPrefer.saveTagId(-1, mId);
            mForumPrefer.saveActiveTitle("", mId);
            //发帖成功后跳转到吧内
            if (mIsCoterie) {
                // Only a post made with a coterie name opens the target screen: the square screen
                // when it is a square, otherwise the topic list with the coterie name. The square
                // branch needs mId to parse as a long.
                if (mIsSquare) {
                    Intent intent = new Intent(NewTopicActivity.this, TopicSquareActivity.class);
                    intent.putExtra("square_id", Long.parseLong(mId));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NewTopicActivity.this, TopicListActivity.class);
                    intent.putExtra("coterie_id", mId);
                    intent.putExtra("coterie_name", mCoterieName);
                    MJLogger.debug(TAG, "finishUploadPic: " + mTopicName);
                    startActivity(intent);
                }
            }
            // Mention bitmaps are recycled before the screen finishes.
            if (mAtInfos != null && mAtInfos.size() > 0) {
                ForumUtil.recycleAtBitmaps(mAtInfos);
            }
            CreditTaskHelper.completeTaskWithFlag(NewTopicActivity.this,
                    CreditTaskType.UPLOAD_NEW_MOQUAN_TOPIC, null, true);

            // With an active title, the target screen is opened again with
            // FLAG_ACTIVITY_CLEAR_TOP, which brings an instance already in the back stack to the
            // front and closes the activities above it. This runs in addition to the navigation
            // above.
            if (!TextUtils.isEmpty(mActiveTitleText)) {
                if (!mIsSquare) {
                    Intent intent = new Intent(NewTopicActivity.this, TopicListActivity.class);
                    intent.putExtra("coterie_id", mId);
                    intent.putExtra("coterie_name", mTopicName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NewTopicActivity.this, TopicSquareActivity.class);
                    intent.putExtra("square_id", Long.parseLong(mId));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            // Subscribers hear about the new post through EventBus before this screen finishes.
            EventBus.getDefault().post(new NewTopicSuccessEvent(true));
            finish();
        }
    }

    /**
     * Copies a fixed photo file from a DCIM subfolder into PHOTO_DIR under mFileName and registers
     * the copy with MediaStore. It then looks the copy up by path and adds it to the image list
     * the same way a picker result is added.
     */
    private class CopyPicTask extends MJAsyncTask<Void, Void, Void> {
        NewTopicActivity mActivity;
        private String mFileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity.showLoadDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                boolean isFolderExists = false;
                // DCIM is scanned for the subfolder name, ignoring case, and PHOTO_DIR is created
                // when no match is found.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/");
                // File.list() returns null when DCIM cannot be listed; the folder is then made below.
                String[] names = file.list();
                for (String temp : names == null ? new String[0] : names) {
                    if (temp.equalsIgnoreCase("Acme")) {
                        isFolderExists = true;
                    }
                }
                if (!isFolderExists) {
                    boolean isSuccess = new File(Environment.getExternalStorageDirectory().toString()
                            + Constants.PHOTO_DIR).mkdirs();
                    if (isSuccess) {
                        MJLogger.verbose("dir", "mkdirs_success");
                    }
                }
                String photoPath = Environment.getExternalStorageDirectory().toString()
                        + Constants.PHOTO_DIR + "/"
                        + mFileName;
                if (ForumUtil.copyFileByPath(
                        Environment.getExternalStorageDirectory() + "/DCIM/Acme/shijing_photo.jpg", photoPath)) {
                    File photoFile = new File(photoPath);
                    // The copy is registered in MediaStore so that onPostExecute can find it by
                    // its DATA path.
                    ContentValues values = new ContentValues(6);
                    values.put(MediaStore.Images.Media.TITLE, photoFile.getName());
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                            photoFile.lastModified());
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                    values.put(MediaStore.Images.Media.SIZE, photoFile.length());
                    mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selectPath = Environment.getExternalStorageDirectory().toString() + Constants.PHOTO_DIR + "/"
                    + mFileName;
            ContentResolver mContentResolver = mActivity.getContentResolver();
            String selection = MediaStore.Images.Media.DATA + "=?";
            String orderBy = MediaStore.Images.Media._ID + " desc";
            // The newest row for the copied path supplies the image id. The entry is inserted
            // before the last one, and the list is trimmed to three as in onActivityResult.
            Cursor cursor = mContentResolver.query(mImageUri, ChoicePhotosActivity.PROJECTION_IMAGES,
                    selection, new String[]{selectPath}, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Long imageId = cursor.getLong(0);
                    ImageInfo imageInfo = new ImageInfo(selectPath, 0, imageId);
                    // 调整位置
                    mActivity.mImageInfos.add(mActivity.mImageInfos.size() - 1 >= 0 ? mActivity.mImageInfos.size() - 1 : 0, imageInfo);
                    if (mActivity.mImageInfos.size() > 3) {
                        mActivity.mImageInfos.remove(mActivity.mImageInfos.size() - 1);
                    }
                    mActivity.refreshImageArea();
                    mActivity.mImageAdapter.notifyDataSetChanged();
                }
                cursor.close();
            }
            mActivity.dismissLoadDialog();
        }

        protected CopyPicTask() {
            super(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the system-bar background flag is cleared, and on KitKat and later
        // the status bar is made translucent.
        if (DeviceTool.isKitKatOrLater()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AutoHeightLayout's listener is enabled only while the screen is in the foreground, and
        // onPause turns it off again.
        mAutoHeightLayout.setListener(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mIsDestroyed tells a running upload to stop and its onPostExecute to do nothing.
        mCityDBHelper.close();
        mIsDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAutoHeightLayout.setListener(false);
    }

    private void saveDraft() {
        // Writes the draft under mId. Mention bitmaps are recycled before the mention list is
        // saved.
        mForumPrefer.saveNewTopicContent(mContentEdit.getText().toString(), mId);
        ForumUtil.recycleAtBitmaps(mAtInfos);
        mForumPrefer.saveAtInfoList(mAtInfos, mId);
        mForumPrefer.saveTitle(mTitleEdit.getText().toString(), mId);
        mForumPrefer.saveActiveTitle(mActiveTitleText, mId);
        // Type-1 entries are removed from the live list itself before it is saved. An empty result
        // is stored as null, which the draft check in initData treats as no images.
        for (int i = 0; i < mImageInfos.size(); i++) {
            if (mImageInfos.get(i).type == 1) {
                mImageInfos.remove(i);
                i--;
            }
        }
        if (mImageInfos.size() == 0) {
            mForumPrefer.saveImageList(null, mId);
        } else {
            mForumPrefer.saveImageList(mImageInfos, mId);
        }
        // The tag is dropped when none is set, or when the user did not choose it and the title,
        // content and images just saved are all empty, so a tag preset by the intent alone does
        // not create a draft. Otherwise the id is saved together with the name found in mTags; an
        // id missing from mTags saves the id but leaves the earlier name in place.
        if (mTagId == -1 || (!mTagSelectedByUser && TextUtils.isEmpty(mForumPrefer.getNewTopicTitle(mId)) && TextUtils.isEmpty(
                mForumPrefer.getNewTopicContent(mId)) && mForumPrefer.getNewTopicImageList(
                mId) == null)) {
            mForumPrefer.saveTag("", mId);
            mForumPrefer.saveTagId(-1, mId);
        } else {
            mForumPrefer.saveTagId(mTagId, mId);
            for (TagList.Tag tag : mTags) {
                if (mTagId == tag.id) {
                    mForumPrefer.saveTag(tag.name, mId);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only reaches here when the panel is closed, as dispatchKeyEvent consumes it
        // otherwise. The draft is saved before the default handling closes the screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 当点击后退键时
                saveDraft();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重置上传的状态
     */
    private void resetUploadState(boolean isNetworkError) {
        // Used after upload or post failures: it clears sending, resets the arc and closes the
        // upload dialog. The toast appears only when true is passed, which only the failed-upload
        // path in onPostExecute does.
        mIsSending = false;
        if (mArcProcess != null) {
            mArcProcess.setAngle(0);
        }
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
        if (isNetworkError) {
            ToastUtil.showToastWithDuration(getApplicationContext(), R.string.sns_upload_image_exception, Toast.LENGTH_SHORT);
        }
    }

    private void showUploadDialog() {
        // The dialog is built once and its arc kept in mArcProcess for progress messages. It is
        // neither cancelable nor closed by outside touches, so only resetUploadState and
        // onUploadSucceeded dismiss it.
        if (mUploadDialog == null) {
            mUploadDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.upload_dialog, null);
            mArcProcess = (ArcProcess) layout.findViewById(R.id.arcprocess);
            mUploadDialog.setContentView(layout);
            mUploadDialog.setCancelable(false);
            mUploadDialog.setCanceledOnTouchOutside(false);
        }
        mUploadDialog.show();
    }

    private static class NewTopicHandler extends Handler {
        /**
         * Holds the activity only through a weak reference, so queued or delayed messages do not
         * keep it alive; messages that arrive after it is collected are dropped.
         */
        private final WeakReference<NewTopicActivity> mActivityRef;

        public NewTopicHandler(NewTopicActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewTopicActivity activity = mActivityRef.get();
            if (activity != null) {
                // Message codes: 10 sets the arc to arg1, 11 ends the tag spin once its minimum
                // time is reached, 12 shows the close button, and 13 starts locating the current
                // city.
                switch (msg.what) {
                    case 10:
                        if (activity.mArcProcess != null) {
                            activity.mArcProcess.setAngle(msg.arg1);
                        }
                        break;
                    case 11: {
                        activity.mIsRefreshing = false;
                        activity.mTagRefreshIcon.clearAnimation();
                    }
                    break;
                    case 12:
                        activity.mCloseButton.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        activity.locateCurrentCity();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
