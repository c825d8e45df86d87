/*
 * Shows one topic square: a header with the square's details, a paged list of its topics, and a
 * bottom reply bar where the user writes a new topic with emoji, @mentions, up to picNumLimit
 * local images and, for squares of type 1, a weather tag. loadSquareInfo fetches the header and on
 * success calls loadTopics(true); later pages come from the scroll listener through
 * loadTopics(false), and handleTopicList merges each page into hotTopics, topTopics and topicList,
 * which TopicSquareAdapter maps to rows of five view types. Sending runs AsyncUploadPic, which
 * uploads the selected images in the background and then posts the topic; success clears the
 * draft, resets the input and refreshes the list. Unsent text, mentions and images are kept per
 * square through SquareDrafController: saveSquareDraft writes them on back and restoreDraft reads
 * them in initData.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.ArcProcess;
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
import com.dradenix.forum.common.Constants;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.forum.controller.SquareDrafController;
import com.dradenix.forum.view.AutoHeightLayout;
import com.dradenix.http.mqn.NewTopicRequest;
import com.dradenix.http.mqn.SquareListRequest;
import com.dradenix.http.mqn.TopicPraiseRequest;
import com.dradenix.http.mqn.TopicSquareInfoRequest;
import com.dradenix.http.mqn.entity.TopicPraise;
import com.dradenix.http.mqn.entity.TopicSquareInfo;
import com.dradenix.http.mqn.entity.TopicSquareList;
import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.FullBannerPullToFreshContainer;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Router
public class TopicSquareActivity extends ForumShareBaseActivity implements View.OnLongClickListener {
    /**
     * Request code for the friend picker opened by the at button; onActivityResult turns the
     * returned nickname and sns id into an @ span inside commentEdit.
     */
    public static final int AT_FRIEND = 677;
    /**
     * Request code whose RESULT_CANCELED result carries a replacement image list under the
     * total_iamge_id extra; onActivityResult swaps it into selectedImages and re-adds the add
     * placeholder if there is room.
     */
    public static final int DEL_IMAGE = 679;
    /**
     * Left at its default of 0, which is the position show() maps to the emoji panel;
     * FUNC_CHILD_VIEW_IMAGE is 1, the image panel. onClick compares mChildViewPosition with these
     * two values to tell which panel is open.
     */
    public static int FUNC_CHILD_VIEW_EMOTICON;
    public static int FUNC_CHILD_VIEW_IMAGE = 1;
    /**
     * Intent extra key that tells TopicActivity whether this square is a recommended one; onClick
     * fills it from squareInfo.is_recommend, or false while squareInfo is still null.
     */
    public static final String ISRECOMMENDCOTERIE = "is_recommend_coterie";
    public static final int SELECT_IMAGE = 678;
    public static final int TOPIC_SQUARE_TYPE = 3;

    /**
     * Makes onResume start the initial refresh only on the first resume, not every time the user
     * comes back to this screen.
     */
    private boolean isFirstResume = true;
    private MJMultipleStatusLayout statusLayout;
    private FullBannerPullToFreshContainer pullToRefresh;
    /**
     * 发布动态图片数量的限制
     */

    public int picNumLimit = 3;
    /**
     * Top margin of the full banner, including the status bar height on KitKat and later;
     * setContentLayout computes it and both scroll thresholds and the pull header height are
     * derived from it.
     */
    protected int bannerTopMargin;
    /**
     * Receives upload progress messages and moves the arc view on the main thread; the handler
     * keeps only a weak reference to this activity.
     */
    private Handler uploadHandler = new NewTopicHandler(this);

    private ListView topicListView;
    private LinearLayout headerLayout;
    private TextView topicCountText;
    private RelativeLayout essenceLayout;
    private RelativeLayout hotLayout;
    private RelativeLayout memberLayout;

    private ImageView headerBlurImage;
    private ImageView headerImage;
    private TextView headerContent;
    private TextView headerReadCount;
    private TextView headerDiscussCount;
    private View nextArrow;

    /**
     * True from the start of loadSquareInfo until its success or failure callback. While set,
     * updateHeaderAlpha uses headScrollThreshold and fades the pull header, and the retry button
     * ignores taps so a second header request is not started.
     */
    private boolean isHeadLoading;
    /**
     * Id of the shown square, read from the square_id extra and 0 when the extra is missing; it is
     * sent with every request, used as the draft key and passed to each child activity.
     */
    private long squareId;
    /**
     * Set in onResume; onPause reports the time elapsed since then as the stay duration for this
     * square.
     */
    private long resumeTimeMillis;
    private TopicSquareInfo squareInfo;
    /**
     * Topics collected from hot_list over all pages, each flagged is_hot and kept unique by id. In
     * recommend mode they form the first rows of the list, drawn with the compact header layout.
     */
    private ArrayList<TopicSquareList.SquareTopic> hotTopics = new ArrayList<>();
    /**
     * Regular topics collected over all pages, kept unique by id and cleared on every refresh; in
     * both modes they fill the rows after the hot section.
     */
    private ArrayList<TopicSquareList.SquareTopic> topicList = new ArrayList<>();
    /**
     * The latest refresh's hot_list, copied without de-duplication. Only the non-recommend layout
     * reads it, showing up to five of these under a hot indicator row.
     */
    private ArrayList<TopicSquareList.SquareTopic> topTopics = new ArrayList<>();
    /**
     * Cursor returned with the last page; load-more requests send it together with page_past 1,
     * while refreshes send an empty cursor and page_past 0.
     */
    private String pageCursor;
    /**
     * Guards against overlapping page requests; set at the start of loadTopics and cleared in both
     * of its callbacks.
     */
    private boolean isLoadingTopics;
    /**
     * Set once a page returns fewer than 20 topics, which stops the onScroll path from requesting
     * more; a refresh clears it again.
     */
    private boolean hasReachedEnd;
    /**
     * Counts load-more requests since the last refresh; only its value capped at 3 is sent to
     * statistics.
     */
    private int refreshSlideCount;
    private TopicSquareAdapter topicAdapter;

    /**
     * Scroll distance over which the title bar fades from transparent to opaque; see
     * setContentLayout for how both thresholds are derived.
     */
    protected int normalScrollThreshold;
    protected int headScrollThreshold;

    /**
     * Icon shown beside the no-comment footer text; loaded on first use by loadTopics and then
     * reused.
     */
    private Drawable noCommentDrawable;
    /**
     * Reply, comment, praise and praised icons are each loaded once with their bounds set and then
     * shared by every topic row the adapter binds.
     */
    private Drawable replyIcon;
    private Drawable commentIcon;
    private Drawable praiseIcon;
    private Drawable praisedIcon;
    private ColorDrawable defaultDrawable;
    /**
     * True while a send is in progress: set in the upload task's onPreExecute and cleared by
     * hideUploadDialog and by each callback of the topic request.
     */
    public boolean mIsSending;
    /**
     * Images chosen for the new topic. Local images have type 0; while fewer than picNumLimit
     * entries exist, one add placeholder of type 1 sits last. Insert code in onActivityResult and
     * CopyPicTask relies on that placeholder being the last element.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    private ImageView emptyAddImage;
    private TextView imageCountText;
    private GridView imageGrid;
    private ImageAdapter imageAdapter;

    private AutoHeightLayout autoHeightLayout;
    /**
     * Stays -1 until show() first picks a panel, so neither panel constant matches before that.
     */
    public int mChildViewPosition = -1;//当前显示的功能子布局位置
    /**
     * Collapsed hint bar and expanded editing bar; the auto view state listener in initListeners
     * keeps exactly one of the pair visible.
     */
    public LinearLayout replyBarBeforeClick;
    public LinearLayout replyBarAfterClick;
    private EditText commentEdit;
    private TextView replyHintText;
    private ImageButton emoticonButton;
    private ImageButton atButton;
    private EmotionFragment emotionFragment;
    private Button sendButton;
    private ImageView photoImage;
    private ImageView photoAfterClickImage;
    private BadgeView photoBadge;
    private BadgeView photoAfterClickBadge;
    private TextView emptyInfoText;
    private LinearLayout imageLayout;
    private FrameLayout footerFuncLayout;
    private RelativeLayout emotionLayout;
    private LinearLayout emptyImageLayout;
    private LinearLayout currentImageLayout;
    /**
     * Side length in pixels of each cell in the image picker grid, computed once in initView from
     * the screen width.
     */
    private int imageItemSize;

    /**
     * Starts true and is replaced by squareInfo.is_recommend once the header loads. It chooses
     * between the two row layouts in TopicSquareAdapter and also picks the property value of
     * several statistics events.
     */
    private boolean isRecommend = true;
    private Dialog uploadDialog;
    private ArcProcess uploadProgress;

    /**
     * Mentions inserted into commentEdit. onActivityResult stops adding at 20; when sending they
     * turn sns ids back into nicknames and supply the sids parameter. restoreDraft replaces this
     * list with the draft's list.
     */
    private ArrayList<AtInfo> atInfoList = new ArrayList<>();
    private SquareDrafController draftController;
    /**
     * Makes clearMismatchedDraft do its check only once per activity, on the first tap of the
     * reply hint.
     */
    private boolean isDraftChecked;
    /**
     * Copied from squareInfo.type; only type 1 makes insertWeatherTag add a tag and makes
     * saveSquareDraft store tag state.
     */
    private int squareType;
    /**
     * Exact text of the weather tag now in commentEdit, set by insertWeatherTag and restoreDraft.
     * The text watcher compares edits against it and empties it once the tag has been deleted.
     */
    private String weatherTag;

    @Override
    protected String getShareUrl() {
        // Builds the share address from the loaded square's id, so this is only usable after
        // loadSquareInfo has stored squareInfo.
        return "http://share.example/square/" + squareInfo.id;
    }

    @Override
    protected void initListeners() {
        photoAfterClickImage.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        emptyAddImage.setOnClickListener(this);
        replyHintText.setOnClickListener(this);
        headerBlurImage.setOnClickListener(this);
        // Hides the expanded reply bar after the first layout pass and then removes itself, so the
        // screen opens with only the hint bar visible.
        replyHintText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                replyBarAfterClick.setVisibility(View.GONE);
                replyHintText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        pullToRefresh.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
            @Override
            public void onRefresh() {
                loadSquareInfo();
            }

            @Override
            public void onRefreshComplete() {

            }
        });
        // Drives three things while the list scrolls: the title bar and pull header fading,
        // load-more requests, and closing the emoji or image panel as soon as the user starts
        // dragging.
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True only when the last adapter item, footer included, is fully inside the list's
            // bounds; worked out on each onScroll call.
            private boolean atBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 隐藏键盘框
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && autoHeightLayout.isAutoViewShown()) {
                    autoHeightLayout.hideAutoView();
                    emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                }
                // A second load-more trigger: when the list stops or flings while already at the
                // bottom and no page is loading, another page is requested; this path runs even
                // when onScroll fires no new event.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                    if (atBottom && !isLoadingTopics) {
                        loadTopics(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeaderAlpha(view, firstVisibleItem);
                // Asks for the next page once the last item comes into view, but only after at
                // least one regular topic exists and while no load is running and the end has not
                // been reached. Example: first visible 10, 8 visible, 18 total gives 18 >= 18, so
                // a page is requested.
                if (topicList.size() > 0 && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (!isLoadingTopics && !hasReachedEnd) {
                        loadTopics(false);
                    }
                }
                // The last row may be only partly on screen; atBottom becomes true only if that
                // row's bottom edge is at or above the list height.
                if (view.getLastVisiblePosition() == totalItemCount - 1 && view.getChildAt(visibleItemCount - 1) != null) {
                    if (view.getChildAt(visibleItemCount - 1).getBottom() <= view.getHeight()) {
                        atBottom = true;
                        return;
                    }
                }
                atBottom = false;
            }

        });
        // The picker grid's add cell opens the gallery, and a delete in the grid re-counts images
        // so the badges and count text stay correct.
        imageAdapter.setListener(new ImageAdapter.ImageAdapterListener() {
            @Override
            public void onAddClick() {
                openGallery();
            }

            @Override
            public void onDeleteClick() {
                updateImageCount();
            }
        });

        // 键盘框监听
        autoHeightLayout.setOnAutoResizeListener(new AutoHeightLayout.OnAutoResizeListener() {
            @Override
            public void onAutoViewClosed() {
                String input = commentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    topicCountText.setVisibility(View.GONE);
                    replyHintText.setText(commentEdit.getEditableText().toString());
                } else {
                    topicCountText.setVisibility(View.VISIBLE);
                    replyHintText.setText(R.string.topic_thinking);
                }
            }

            @Override
            public void onSoftKeyboardHidden() {
                //隐藏键盘时需要恢复表情回复按键图标的显示
                if (mChildViewPosition == FUNC_CHILD_VIEW_EMOTICON && autoHeightLayout.isAutoViewShown()) {
                    emoticonButton.setBackgroundResource(R.drawable.add_words_forum);

                }
            }

            @Override
            public void onSoftKeyboardShown() {
                emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
            }
        });

        autoHeightLayout.setOnAutoViewStateChangedListener(new AutoHeightLayout.OnAutoViewStateChangedListener() {
            // Swaps the two reply bars: the expanded bar while the panel is visible, the collapsed
            // hint bar otherwise.
            @Override
            public void onAutoViewStateChanged(boolean isVisiable) {
                if (isVisiable) {
                    replyBarBeforeClick.setVisibility(View.GONE);
                    replyBarAfterClick.setVisibility(View.VISIBLE);
                } else {
                    replyBarBeforeClick.setVisibility(View.VISIBLE);
                    replyBarAfterClick.setVisibility(View.GONE);
                }
            }
        });

        // Essence and hot rows open the same list activity and differ only in the square_name
        // title passed along.
        essenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.NICE_BUTTON_CLICK);
                Intent intent = new Intent(TopicSquareActivity.this, SquareTopicEssenceOrHotActivity.class);
                intent.putExtra("square_name", TopicSquareActivity.this.getResources().getString(R.string.essence_topic_list));
                intent.putExtra("square_id", squareId);
                TopicSquareActivity.this.startActivity(intent);
            }
        });

        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.HOT_BUTTON_CLICK);

                Intent intent = new Intent(TopicSquareActivity.this, SquareTopicEssenceOrHotActivity.class);
                intent.putExtra("square_name", TopicSquareActivity.this.getResources().getString(R.string.hot_topic_list));
                intent.putExtra("square_id", squareId);
                TopicSquareActivity.this.startActivity(intent);
            }
        });

        // Opens the member list for this square; only the square id is passed.
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.C_THEME_RANKING_MEMBER_CLICK);

                Intent intent = new Intent(TopicSquareActivity.this, SquareTopicMemberActivity.class);
                intent.putExtra("square_id", squareId);
                TopicSquareActivity.this.startActivity(intent);
            }
        });
        // Tracks deletion of mentions and of the weather tag in the typed text. beforeTextChanged
        // records whether the tag was present so that afterTextChanged can tell that an edit
        // removed it.
        commentEdit.addTextChangedListener(new TextWatcher() {
            // Whether the weather tag was present just before the current edit; kept in the
            // watcher because afterTextChanged no longer sees the old text.
            boolean containedTag;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s != null && weatherTag != null) {
                    containedTag = s.toString().contains(weatherTag);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //一次删除超过3个字符时清理失效的@信息
                if (before > 3 && count == 0) {
                    // A mention span is " @" plus the sns id plus a space, so removing one deletes
                    // at least four characters at once; only such deletions trigger the
                    // stale-mention scan.
                    ForumUtil.removeStaleAtInfos(s.toString(), atInfoList);
                }
                // The measured text height is only logged; nothing else uses it.
                int height = (int) ForumUtil.getTextHeight(commentEdit.getPaint());
                MJLogger.verbose("height", "act--onTextChanged--  " + height);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when an edit removed the tag: the tag state is cleared, and the saved
                // draft's tag is cleared too, but only when the draft belongs to this square.
                if (containedTag && s != null && weatherTag != null&&!s.toString().contains(weatherTag)) {
                    hasWeatherTag = false;
                    weatherTag = "";
                    if (String.valueOf(squareId).equals(draftController.getSquareId())) {
                        draftController.clearWeatherTag();
                    }
                }
            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores retries while a header request is in flight so two loads of the same
                // square do not race.
                if (!isHeadLoading) {
                    loadSquareInfo();
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (autoHeightLayout.isAutoViewShown()) {
                autoHeightLayout.hideAutoView();
                emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 处理title透明度
     *
     * @param topOffset 列表第一个可见项的位置
     */
    protected void updateHeaderAlpha(AbsListView view, int topOffset) {
        // Works only while the header row is the first visible row; otherwise the title bar is
        // opaque and the pull header hidden. Both alpha values grow with the absolute top offset
        // of that row.
        if (topOffset == 0) {
            View firstItemView = view.getChildAt(topOffset);
            if (firstItemView != null) {
                int height;
                if (!isHeadLoading) {
                    height = normalScrollThreshold;
                } else {
                    height = headScrollThreshold;
                    if (Math.abs(firstItemView.getTop()) < pullToRefresh.getHeadViewHeight()) {
                        // The pull header fades out over its own height. Example: head height 80
                        // and top -40 gives 1 - 0.5 = 0.5.
                        float alphaPercent = 1.0f - Math.abs((float) firstItemView.getTop() / pullToRefresh.getHeadViewHeight());
                        pullToRefresh.setHeaderAlpha(alphaPercent, false);
                    } else {
                        pullToRefresh.setHeaderAlpha(0.0f, false);
                    }
                }
                if (Math.abs(firstItemView.getTop()) < height) {
                    // Example: threshold 300 and top -150 gives alpha 127, 0x7F, so the title bar
                    // color becomes 0x7F212121; past the threshold it is fully opaque.
                    int alpha = (int) (255 * Math.abs((float) firstItemView.getTop() / height));
                    titleBar.setBackgroundColor((alpha << 24 & 0xff000000) | 0x212121);
                } else {
                    // 滚动到底某个位置后titleBar的背景色完全显示
                    titleBar.setBackgroundColor(0xff212121);
                }
            }

        } else {
            //第一项不可见时titleBar的背景色完全显示
            titleBar.setBackgroundColor(0xff212121);
            // 第一项不可见时下拉刷新的头完全隐藏
            pullToRefresh.setHeaderAlpha(0.0f, false);
        }
    }

    @Override
    protected void setContentLayout() {
        // Sets up the layout and keyboard behaviour and precomputes the values that initView and
        // the scroll code read, so it has to run before both.
        setContentView(R.layout.activity_topic_square);
        if (DeviceTool.isKitKatOrLater()) {
            // On Android 4.4.4 devices with a navigation bar the window pans for the keyboard;
            // every other KitKat or later device gets the AndroidBug5497Workaround resizing
            // instead.
            if (Build.VERSION.RELEASE.equals("4.4.4") && DeviceTool.hasNavigationBar()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                new AndroidBug5497Workaround(this);
            }
        }
        if (DeviceTool.isKitKatOrLater()) {
            // On KitKat and later the banner extends under the status bar, so the status bar
            // height is added to the margin.
            bannerTopMargin = (int) ResUtil.getDimension(R.dimen.full_banner_margintop) + DeviceTool.getStatusBarHeight();
        } else {
            bannerTopMargin = (int) ResUtil.getDimension(R.dimen.full_banner_margintop);
        }
        // Scroll space between the bottom of the header picture and the title bar. Example:
        // picture 300, title bar 48, margin 100 gives 300 - 48 - 100 = 152.
        normalScrollThreshold = (int) (ResUtil.getDimension(R.dimen.city_liveview_pic_height) - ResUtil.getDimension(R.dimen.title_bar_height) - Math.abs(bannerTopMargin));
        // Same as the normal threshold but subtracts only 20 percent of the margin, matching a
        // pull header of 80 percent of it. With the example values: 300 - 48 - 20 = 232.
        headScrollThreshold = (int) (ResUtil.getDimension(R.dimen.city_liveview_pic_height) - ResUtil.getDimension(R.dimen.title_bar_height) - Math.abs(bannerTopMargin) * (1 - 0.8f));
        // Created here so that initData's restoreDraft and the text watcher already have a
        // controller to read.
        draftController = new SquareDrafController();
    }

    /**
     * Lazily built light color drawable, shared by every caller after the first call.
     */
    public Drawable getDefaultDrawable() {
        if (defaultDrawable == null) {
            defaultDrawable = new ColorDrawable(0xFFF2F4F8);
        }
        return defaultDrawable;
    }

    @Override
    protected void initData() {
        squareShare = true;

        if (getIntent() != null) {
            // Missing extra leaves squareId at 0; the header request is still sent with that
            // value.
            squareId = getIntent().getLongExtra("square_id", 0L);
        }
        // Runs before restoreDraft to set the empty state: with only the placeholder present the
        // count is 0, so the badges hide and the empty add box shows.
        updateImageCount();

        // Needs the adapter, badges and text views from initView, and the controller from
        // setContentLayout.
        restoreDraft();
    }

    protected void loadSquareInfo() {
        // Set before the request starts so the scroll code and the retry button see the load as
        // running.
        isHeadLoading = true;
        TopicSquareInfoRequest request = new TopicSquareInfoRequest(squareId);
        request.execute(new MJHttpCallback<TopicSquareInfo>() {

            @Override
            protected void onResultFailure(IResult result) {
                // A result-level failure shows a dialog whose OK button closes the activity;
                // isHeadLoading stays true on this path.
                super.onResultFailure(result);
                String msg = result.getDesc();
                showErrorDialog(msg);
            }

            @Override
            protected void onSuccess(TopicSquareInfo value) {
                // Replaces the loading or error view with content before anything else, even when
                // the activity is already gone.
                statusLayout.showContent();
                if (!isDestroyed) {
                    isHeadLoading = false;
                    squareInfo = value;
                    if (squareInfo != null) {
                        squareType = squareInfo.type;
                        headerLayout.setVisibility(View.VISIBLE);
                        titleView.setText(squareInfo.name);
                        isRecommend = squareInfo.is_recommend;
                        // Recommended squares show the essence row; other squares hide the
                        // rl_expand view instead, and the header arrow is shown only for
                        // non-recommended squares, whose big image opens TopicDetailActivity.
                        if (isRecommend) {
                            essenceLayout.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.rl_expand).setVisibility(View.GONE);
                        }
                        if (isRecommend) {
                            nextArrow.setVisibility(View.GONE);
                        } else {
                            nextArrow.setVisibility(View.VISIBLE);
                        }

                        headerContent.setText(squareInfo.content);
                        // Topic count, read count and discuss count are server strings put
                        // directly into the text views.
                        topicCountText.setText(getString(R.string.topic_num, squareInfo.comment_count));
                        headerReadCount.setText(squareInfo.browse_count);
                        headerDiscussCount.setText(squareInfo.comment_count);
                        loadImage(headerBlurImage, squareInfo.path_blur);
                        loadImage(headerImage, squareInfo.path);
                        // The first topic page is requested only after the header succeeds, so a
                        // failed header leaves the list empty.
                        loadTopics(true);

                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Network failure ends the pull animation and lets showErrorView choose between
                // the no-network view, a deleted dialog and a toast.
                if (!isDestroyed) {
                    isHeadLoading = false;
                    pullToRefresh.finishRefreshNow();
                    showErrorView();
                }
            }
        });
    }

    protected void handleTopicList(TopicSquareList topicList, boolean isRefresh) {
        // Merges one page into the three topic lists; a null page changes nothing, not even the
        // cursor.
        if (topicList == null) {
            return;
        }
        // The new cursor is stored before merging so the next load-more continues after this page.
        pageCursor = topicList.page_cursor;
        if (isRefresh) {
            hotTopics.clear();
            this.topicList.clear();
            topTopics.clear();
            // topTopics takes the raw hot_list of a refresh page; load-more pages never change it.
            topTopics.addAll(topicList.hot_list);
            if (hasReachedEnd) {
                hasReachedEnd = false;
                // A refresh after the end was reached puts the footer back into its loading state
                // so more pages can be requested.
                showLoadingMoreState();
            }
        }
        // Each hot topic is marked is_hot, which adds the hot icon in bindTitle, and is added only
        // if no topic with the same id exists; this costs one pass over hotTopics per new topic.
        for (TopicSquareList.SquareTopic topic : topicList.hot_list) {
            topic.is_hot = true;
            boolean hasSame = false;
            for (TopicSquareList.SquareTopic existTopic : hotTopics) {
                if (topic.id == existTopic.id) {
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                hotTopics.add(topic);
            }
        }
        // Regular topics are de-duplicated by id the same way, so overlapping pages do not produce
        // repeated rows.
        for (TopicSquareList.SquareTopic topic : topicList.topic_list) {
            boolean hasSame = false;
            for (TopicSquareList.SquareTopic existTopic : this.topicList) {
                if (topic.id == existTopic.id) {
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                this.topicList.add(topic);
            }
        }
        // A page shorter than the requested 20 means no more pages: 19 topics sets hasReachedEnd
        // and hides the footer, while 20 keeps load-more active.
        if (!hasReachedEnd && topicList.topic_list.size() < 20) {
            hasReachedEnd = true;
            hideFooterLoading();
        }
        // Counts and view types are recomputed from the lists on this call, so all three lists
        // must be updated before it.
        topicAdapter.notifyDataSetChanged();
    }

    protected void loadTopics(boolean isRefresh) {
        // Marks the load as running at once so scroll callbacks do not start a second request
        // before this one answers.
        isLoadingTopics = true;
        showLoadingMoreState();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("square_id", String.valueOf(squareId));

        if (isRefresh) {
            // A refresh resets the load-more counter and asks for the first page with an empty
            // cursor.
            refreshSlideCount = 0;
            paramMap.put("page_past", "0");
            paramMap.put("page_cursor", "");
            // The pull count is reported capped at 3; example: the fifth pull sends "3".
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_PULL_SHOW, String.valueOf(Math.min(pullCount, 3)));
            pullCount++;
        } else {
            ++refreshSlideCount;
            // Incremented before reporting; example: the first load-more after a refresh reports
            // "1" and every load-more from the third on reports "3".
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_REFRESH_SLIDE, String.valueOf(Math.min(refreshSlideCount, 3)));

            paramMap.put("page_past", "1");
            paramMap.put("page_cursor", pageCursor);
        }

        // Must match the 20 used in handleTopicList to detect the last page.
        paramMap.put("page_length", "20");
        SquareListRequest topicListRequest = new SquareListRequest(paramMap);
        topicListRequest.execute(new MJHttpCallback<TopicSquareList>() {
            @Override
            protected void onSuccess(TopicSquareList value) {
                if (!isDestroyed) {
                    isLoadingTopics = false;
                    handleTopicList(value, isRefresh);
                    if (isRefresh) {
                        // Only a refresh started the pull animation, so only a refresh result ends
                        // it; load-more results leave it alone.
                        pullToRefresh.finishRefreshNow();
                    }
                    // With any topic loaded the footer is hidden; with none it shows the
                    // no-comment text and the face icon on its right.
                    if (hotTopics.size() != 0 || topicList.size() != 0) {
                        hideFooterLoading();
                    } else {
                        showFooterMessage(R.string.no_comment);
                        if (noCommentDrawable == null) {
                            noCommentDrawable = getResources().getDrawable(R.drawable.no_comment_face);
                        }
                        if (noCommentDrawable != null) {
                            noCommentDrawable.setBounds(0, 0, noCommentDrawable.getMinimumWidth(), noCommentDrawable.getMinimumHeight());
                            loadMoreText.setCompoundDrawables(null, null, noCommentDrawable, null);
                        }
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (!isDestroyed) {
                    // Failure ends the pull animation for refresh and load-more alike and clears
                    // the loading flag so a later scroll can retry.
                    pullToRefresh.finishRefreshNow();
                    isLoadingTopics = false;
                    if (hotTopics.size() != 0 || topicList.size() != 0) {
                        hideFooterLoading();
                    } else {
                        showFooterMessage(R.string.no_comment);
                        if (noCommentDrawable == null) {
                            noCommentDrawable = getResources().getDrawable(R.drawable.no_comment_face);
                        }
                        if (noCommentDrawable != null) {
                            noCommentDrawable.setBounds(0, 0, noCommentDrawable.getMinimumWidth(), noCommentDrawable.getMinimumHeight());
                            loadMoreText.setCompoundDrawables(null, null, noCommentDrawable, null);
                        }
                    }
                    showErrorView();
                }
            }
        });
    }


    @Override
    protected void initView() {
        // Three picker cells across the screen after 42dp of padding. Example: 1080px wide at
        // density 3 gives (1080 - 126) / 3 = 318px.
        imageItemSize = (int) ((DeviceTool.getScreenWidth() - 42 * ResUtil.getDensity()) / 3);
        initLoadMoreViews();

        // Three thumbnails per topic row after 32dp of padding and 10dp of gaps; with the same
        // example screen it also gives 318px.
        gridImageSize = (int) ((DeviceTool.getScreenWidth() - 32 * ResUtil.getDensity() - 10 * ResUtil.getDensity()) / 3);

        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        // The loading view stays up until loadSquareInfo's success calls showContent or
        // showErrorView changes it.
        statusLayout.showLoadingView();

        topicListView = (ListView) findViewById(R.id.topic_listview);
        topicListView.setDivider(null);
        topicListView.setDividerHeight(0);
        topicListView.setSelector(R.color.transparent);
        pullToRefresh = (FullBannerPullToFreshContainer) findViewById(R.id.pulltofresh);

        // The pull header height is 80 percent of the banner margin. Example: margin 100 gives 80,
        // which updateHeaderAlpha then uses to fade the header.
        pullToRefresh.setHeadViewHeight(Math.abs((int) (bannerTopMargin * 0.8f)));

        headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_topic_square, null);
        FrameLayout headerMask = (FrameLayout) headerLayout.findViewById(R.id.fl_header_layout);
        // Before KitKat the banner does not extend under the status bar, so the header area is
        // given a fixed height of 263dp.
        if (!DeviceTool.isKitKatOrLater()) {
            // 不是全屏如现在固定高度
            int height = DeviceTool.dp2px(263);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerMask.getLayoutParams();
            if (params == null) {
                int maskHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                params = new LinearLayout.LayoutParams(maskHeight, height);
                headerMask.setLayoutParams(params);
            } else {
                params.height = height;
            }
            headerMask.requestLayout();
        }

        topicCountText = (TextView) findViewById(R.id.comment_num);
        headerBlurImage = (ImageView) headerLayout.findViewById(R.id.iv_topic_square_image);
        headerImage = (ImageView) headerLayout.findViewById(R.id.iv_topic_square_title_image);
        headerContent = (TextView) headerLayout.findViewById(R.id.tv_topic_square_content);
        headerReadCount = (TextView) headerLayout.findViewById(R.id.tv_topic_square_read_count);
        headerDiscussCount = (TextView) headerLayout.findViewById(R.id.tv_topic_square_discuss_count);
        essenceLayout = (RelativeLayout) headerLayout.findViewById(R.id.ll_essence_topic);
        hotLayout = (RelativeLayout) headerLayout.findViewById(R.id.ll_hot_topic);
        memberLayout = (RelativeLayout) headerLayout.findViewById(R.id.ll_square_topic_member);
        nextArrow = headerLayout.findViewById(R.id.next);

        // The header stays invisible, still taking space, until loadSquareInfo's success fills and
        // shows it.
        headerLayout.setVisibility(View.INVISIBLE);

        findTitleViews();

        imageLayout = (LinearLayout) findViewById(R.id.ll_image_layout);
        footerFuncLayout = (FrameLayout) findViewById(R.id.fl_foot_func);
        emotionLayout = (RelativeLayout) findViewById(R.id.rl_emotion);
        emptyImageLayout = (LinearLayout) findViewById(R.id.ll_empty_add_image);
        currentImageLayout = (LinearLayout) findViewById(R.id.ll_current_image_layout);
        emptyAddImage = (ImageView) findViewById(R.id.iv_empty_add_image);
        // The empty-state add box uses the same cell size as the grid so both look alike.
        setImageViewSize(emptyAddImage, imageItemSize, imageItemSize);
        imageGrid = (GridView) findViewById(R.id.gv_comment_image);

        // 初始添加一个加号按钮
        selectedImages.add(new ImageInfo(1));
        imageAdapter = new ImageAdapter(this, selectedImages, imageItemSize, 3);
        imageGrid.setAdapter(imageAdapter);

        // The resize layout hosts the emoji and image panels in footerFuncLayout and reports
        // keyboard and panel changes to the listeners set in initListeners.
        autoHeightLayout = (AutoHeightLayout) findViewById(R.id.rrl_rize_layout);
        autoHeightLayout.setAutoHeightLayoutView(footerFuncLayout);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        commentEdit = ((EditText) findViewById(R.id.edit_comment));
        replyHintText = ((TextView) findViewById(R.id.edit_comment0));
        emoticonButton = (ImageButton) findViewById(R.id.emoticonBtn);
        atButton = (ImageButton) findViewById(R.id.atBtn);

        emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(R.id.emoticonFragment);
        // Emoji picked in the fragment are written into commentEdit.
        emotionFragment.setEditText(commentEdit);

        sendButton = (Button) findViewById(R.id.sendBtn);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        photoBadge = new BadgeView(this, photoImage);
        photoAfterClickImage = (ImageView) findViewById(R.id.iv_photo_after_click);
        photoAfterClickBadge = new BadgeView(this, photoAfterClickImage);
        imageCountText = (TextView) findViewById(R.id.tv_info);
        emptyInfoText = (TextView) findViewById(R.id.tv_empty_info);
        // Initial empty-state text for zero images; updateImageCount keeps imageCountText in step
        // after that.
        emptyInfoText.setText(ResUtil.getString(R.string.topic_comment_image_select) + "0" + ResUtil.getString(R.string.topic_comment_image_pager));

        replyBarBeforeClick = (LinearLayout) findViewById(R.id.replyBarBeforeClick);
        replyBarAfterClick = (LinearLayout) findViewById(R.id.replyBarAfterClick);

        // The header view is added before the adapter and the footer after it, so list positions
        // handed to the adapter start after the header.
        topicListView.addHeaderView(headerLayout);
        topicAdapter = new TopicSquareAdapter();
        topicListView.setAdapter(topicAdapter);
        topicListView.addFooterView(loadMoreLayout);
        findViewById(R.id.iv_share).setOnClickListener(this);
    }
    private int gridImageSize;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The picker returns Image objects; each becomes a local ImageInfo (type 0)
                    // built from its content URI.
                    ArrayList<Image> images = data.getParcelableArrayListExtra("result_extra_data");
                    if (images != null && !images.isEmpty()) {
                        for (Image image : images) {
                            //把image转成ImageInfo显示
                            ImageInfo imageIfo = new ImageInfo(image.originalUri.toString(), 0, 11L);
                            // New images go just before the trailing add placeholder. Example with
                            // limit 3: [A, +] plus B gives [A, B, +]; adding C gives [A, B, C, +],
                            // size 4 over 3, so the placeholder is removed.
                            selectedImages.add(selectedImages.size() - 1 >= 0 ? selectedImages.size() - 1 : 0, imageIfo);
                            if(selectedImages.size()>picNumLimit){
                                selectedImages.remove(selectedImages.size() - 1);
                            }
                        }
                        updateImageCount();
                        imageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case DEL_IMAGE:
                // The replacement list arrives on RESULT_CANCELED; if reading it throws, the
                // current list is kept and only the adapter is refreshed.
                if (resultCode == Activity.RESULT_CANCELED) {
                    try {
                        if (data != null) {
                            if (data.getSerializableExtra("total_iamge_id") != null) {
                                selectedImages.clear();
                                selectedImages = (ArrayList<ImageInfo>) data.getSerializableExtra("total_iamge_id");
                                if (selectedImages.size() < picNumLimit) {
                                    selectedImages.add(new ImageInfo(1));
                                }
                                imageAdapter.setImages(selectedImages);
                                updateImageCount();
                            }
                        }
                    } catch (Exception e) {
                    }
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case AT_FRIEND:
                if (resultCode == RESULT_OK) {
                    // At most 20 mentions: from the 20th on, a toast is shown and nothing is
                    // inserted.
                    if (atInfoList.size() >= 20) {
                        ToastUtil.showToastWithDuration(this, R.string.at_more_than_limit_people, 0);
                        return;
                    }
                    if (data == null) {
                        return;
                    }
                    String nickName = data.getStringExtra("nickName");
                    String atSnsId = data.getStringExtra("snsId");
                    if(nickName==null||atSnsId==null){
                        return;
                    }
                    // The mention is drawn as a bitmap; createAtTextBitmap is also handed
                    // atInfoList.
                    Bitmap remarkBitmap = ForumUtil.createAtTextBitmap(this, nickName, atSnsId, atInfoList);
                    SpannableString remarkSpannableString = new SpannableString(" @" + atSnsId + " ");
                    MyImageSpan remarkSpan = new MyImageSpan(this, remarkBitmap);
                    // The span covers the whole inserted text: " @" plus the id plus a space is
                    // the id length plus 3. Example: id "123" gives " @123 ", six characters, span
                    // from 0 to 6.
                    remarkSpannableString.setSpan(remarkSpan, 0, atSnsId.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentEdit.getEditableText().insert(commentEdit.getSelectionStart(), remarkSpannableString);
                    commentEdit.requestFocus();
                }
                break;
            case 184:
                // Returning from a topic page brings back its unsent reply text, mentions and
                // images; they are stored on the matching topic in topicList and hotTopics so that
                // reopening the topic passes them back.
                if (data == null) {
                    return;
                }
                String topicId = data.getStringExtra("input_topic_id");
                for (int i = 0; i < topicList.size(); i++) {
                    // Ids are compared as strings because the extra holds the id as text; the
                    // first match in each list is updated.
                    if (("" + topicList.get(i).id).equals(topicId)) {
                        topicList.get(i).mInput = data.getStringExtra("input_content");
                        topicList.get(i).mAtInfoList = (ArrayList<AtInfo>) data.getSerializableExtra("input_at_info_list");
                        topicList.get(i).mImageList = (ArrayList<ImageInfo>) data.getSerializableExtra("input_image_list");
                        break;
                    }
                }
                for (int i = 0; i < hotTopics.size(); i++) {
                    if (("" + hotTopics.get(i).id).equals(topicId)) {
                        hotTopics.get(i).mInput = data.getStringExtra("input_content");
                        hotTopics.get(i).mAtInfoList = (ArrayList<AtInfo>) data.getSerializableExtra("input_at_info_list");
                        hotTopics.get(i).mImageList = (ArrayList<ImageInfo>) data.getSerializableExtra("input_image_list");
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back) {
            // Back from the title bar saves the draft before closing; the event property is "1"
            // for non-recommended squares and "2" for recommended ones.
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_BACK_CLICK, !isRecommend ? "1" : "2");
            saveSquareDraft();
            finish();
        } else if (v.getId() == R.id.iv_topic_square_image) {
            // 点击大图标
            EventManager.getInstance().onEvent(EVENT_TAG.THEME_DETAIL_CLICK);
            // Only non-recommended squares open a detail page from the big image; the tap is still
            // logged in both cases.
            if (squareInfo != null && !squareInfo.is_recommend) {
                Intent intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("square_id", squareId);
                this.startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_topic_square_item) {
            if (v.getTag() != null && v.getTag() instanceof TopicSquareList.SquareTopic) {
                // Rows keep their topic in the view tag, set in bindTopicItem; the earlier unsent
                // reply is sent with the intent, and 184 brings it back.
                TopicSquareList.SquareTopic squareTopic = (TopicSquareList.SquareTopic) v.getTag();
                Intent intent = new Intent(this, TopicActivity.class);
                // Only recommended squares add from=3 to the intent.
                if (isRecommend) {
                    intent.putExtra("from", 3);
                }
                intent.putExtra("topic_id", "" + squareTopic.id);
                intent.putExtra("square_id", "" + squareId);
                intent.putExtra(ISRECOMMENDCOTERIE, squareInfo != null ? squareInfo.is_recommend : false);
                intent.putExtra("input_content", squareTopic.mInput);
                intent.putExtra("input_at_info_list", squareTopic.mAtInfoList);
                intent.putExtra("input_image_list", squareTopic.mImageList);
                startActivityForResult(intent, 184);
            }
        } else if (v.getId() == R.id.topic_list_header_item) {
            // 热门话题
            if (v.getTag() != null && v.getTag() instanceof TopicSquareList.SquareTopic) {

                TopicSquareList.SquareTopic squareTopic = (TopicSquareList.SquareTopic) v.getTag();
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.CIRCLE_TOP_POST_CLICK, String.valueOf(squareTopic.id));
                Intent intent = new Intent(this, TopicActivity.class);
                intent.putExtra("topic_id", "" + squareTopic.id);
                intent.putExtra("square_id", "" + squareId);
                intent.putExtra(ISRECOMMENDCOTERIE, squareInfo != null ? squareInfo.is_recommend : false);
                intent.putExtra("input_content", squareTopic.mInput);
                intent.putExtra("input_at_info_list", squareTopic.mAtInfoList);
                intent.putExtra("input_image_list", squareTopic.mImageList);
                startActivityForResult(intent, 184);
            }
        } else if (v.getId() == R.id.riv_item_face) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_AVATAR_CLICK, !isRecommend ? "1" : "2");
            if (v.getTag() != null && v.getTag() instanceof TopicSquareList.SquareTopic) {
                TopicSquareList.SquareTopic squareTopic = (TopicSquareList.SquareTopic) v.getTag();
                // Avatar taps go through ForumUtil.login with the poster's sns id.
                ForumUtil.login(this, squareTopic.sns_id);
            }
            //@好友
        } else if (v.getId() == R.id.atBtn) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.C_AT_FRIENDS_SHOW, "3");
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.C_AT_CLICK, "3");
            // The picker answers with AT_FRIEND, handled in onActivityResult.
            Intent intent = new Intent(TopicSquareActivity.this, MyFriendActivity.class);
            intent.putExtra("from", 3);
            startActivityForResult(intent, AT_FRIEND);
//按了表情按钮是否显示表情布局
        } else if (v.getId() == R.id.emoticonBtn) {
            // Only the three named keyboard states are handled; in any other state a tap does
            // nothing. With NONE or BOTH the panel opens in emoji mode and the soft keyboard is
            // hidden. With FUNC, a second tap while emoji is showing switches back to the keyboard.
            int state = autoHeightLayout.getKeyBoardState();
            switch (state) {
                case AutoHeightLayout.KEYBOARD_STATE_NONE:
                case AutoHeightLayout.KEYBOARD_STATE_BOTH:
                    show(FUNC_CHILD_VIEW_EMOTICON);
                    emoticonButton.setBackgroundResource(R.drawable.add_words_forum);
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.EMOJI_PAD_SHOW, "3");
                    autoHeightLayout.showAutoView();
                    ForumUtil.hideSoftInput(TopicSquareActivity.this);
                    break;
                case AutoHeightLayout.KEYBOARD_STATE_FUNC:
                    if (mChildViewPosition == FUNC_CHILD_VIEW_EMOTICON) {
                        emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.TXT_PAD_SHOW, "3");
                        ForumUtil.showSoftInput(commentEdit);
                    } else {
                        show(FUNC_CHILD_VIEW_EMOTICON);
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.EMOJI_PAD_SHOW, "3");
                        emoticonButton.setBackgroundResource(R.drawable.add_words_forum);
                    }
                    break;
            }
            //按了图片按钮是否显示图片布局
        } else if (v.getId() == R.id.iv_photo || v.getId() == R.id.iv_photo_after_click) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.CAMERA_CLICK, "3");
            // A photo tap opens the image panel from the closed or keyboard state; when the image
            // panel is already open it is closed, and from the emoji panel it switches over.
            int state = autoHeightLayout.getKeyBoardState();
            switch (state) {
                case AutoHeightLayout.KEYBOARD_STATE_NONE:
                case AutoHeightLayout.KEYBOARD_STATE_BOTH:
                    show(FUNC_CHILD_VIEW_IMAGE);
                    emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                    autoHeightLayout.showAutoView();
                    ForumUtil.hideSoftInput(TopicSquareActivity.this);
                    break;
                case AutoHeightLayout.KEYBOARD_STATE_FUNC:
                    emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
                    if (mChildViewPosition == FUNC_CHILD_VIEW_IMAGE) {
                        autoHeightLayout.hideAutoView();
                    } else {
                        show(FUNC_CHILD_VIEW_IMAGE);
                    }
                    break;
            }
            // Only the collapsed bar's photo button inserts the weather tag, mirroring a tap on
            // the reply hint; the expanded bar's button does not.
            if (v.getId() == R.id.iv_photo) {
                insertWeatherTag();
            }
            //点击空的相册添加加号打开相册选择
        } else if (v.getId() == R.id.iv_empty_add_image) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.INCERT_PIC_CLICK, "4");
            // The gallery opens only when external storage is mounted; otherwise a toast explains
            // why.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                openGallery();
            } else {
                Toast.makeText(this, getString(R.string.rc_nosdcardOrProtocted), Toast.LENGTH_LONG).show();
            }
            //发布按钮
        } else if (v.getId() == R.id.sendBtn) {
            // Sending needs a network and non-empty text; text made only of spaces still passes
            // this check.
            if (!DeviceTool.isNetworkConnected()) {
                ToastUtil.showToastWithDuration(this, R.string.network_exception, Toast.LENGTH_LONG);
                return;
            }
            if (!isRecommend) {
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_FOLLOW_BTN_SEND, "1");
            }
            if (commentEdit.getText() == null || TextUtils.isEmpty(commentEdit.getText().toString())) {
                ToastUtil.showToastWithDuration(this.getApplicationContext(), R.string.content_is_empty, 0);
                return;
            }
            // Logged-in users start the upload task and the panel closes; otherwise
            // ForumUtil.logout is called instead of sending.
            if (ForumUtil.isSnsLogin()) {
                new AsyncUploadPic(ThreadPriority.NORMAL).execute(ThreadType.NORMAL_THREAD);
                autoHeightLayout.hideAutoView();
                emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
            } else {
                ForumUtil.logout(TopicSquareActivity.this);
            }
        } else if (v.getId() == R.id.edit_comment0) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.CMT_INPUT_POST, "2");
            // Tapping the hint makes the edit field focusable, opens the keyboard and panel,
            // inserts the weather tag on type 1 squares when the field is empty, and once per
            // activity drops a draft saved for another square.
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            ForumUtil.showSoftInput(commentEdit);
            emoticonButton.setBackgroundResource(R.drawable.add_emotion_forum);
            autoHeightLayout.showAutoView();
            insertWeatherTag();
            clearMismatchedDraft();
        } else if (v.getId() == R.id.iv_share) {
            if (!DeviceTool.isNetworkConnected()) {
                ToastUtil.showToastWithDuration(this, R.string.network_exception, Toast.LENGTH_LONG);
                return;
            }
            shareTopic();
        }
    }


    /**
     * Static so it holds no implicit reference to the activity; the weak reference lets a finished
     * activity be collected while messages are still queued.
     */
    private static class NewTopicHandler extends Handler {

        private final WeakReference<TopicSquareActivity> mtopicSquareActivity;

        public NewTopicHandler(final TopicSquareActivity topicSquareActivity) {
            mtopicSquareActivity = new WeakReference<>(topicSquareActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopicSquareActivity act = mtopicSquareActivity.get();
            // Message 10 carries the new arc angle in arg1; the update is skipped if the activity
            // or the arc view is gone.
            if (act != null) {
                switch (msg.what) {
                    case 10:
                        if (act.uploadProgress != null)
                            act.uploadProgress.setAngle(msg.arg1);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; network callbacks and the upload task check it before
        // touching the screen.
        isDestroyed = true;
    }

    /**
     * Whether commentEdit currently holds a weather tag; saved into the draft only for type 1
     * squares.
     */
    private boolean hasWeatherTag;

    /**
     * Current date text and weather summary joined by a full-width comma; it is rebuilt on every
     * call, so a restored draft gets today's values.
     */
    public String getWeatherPunchCard() {
        return new StringBuilder(ForumUtil.getCurrentDateText())
                .append("，").append(ForumUtil.getWeatherSummary(this)).toString();
    }

    private void insertWeatherTag() {
        // Only type 1 squares get a tag, and only into an empty field, so typed text is never
        // overwritten.
        if (squareType == 1) {
            if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                String text = getWeatherPunchCard();
                if (!TextUtils.isEmpty(text)) {
                    Bitmap bitmap = ForumUtil.createGrayTextBitmap(text);
                    SpannableString spannableString = new SpannableString(text);
                    MyImageSpan remarkSpan = new MyImageSpan(this, bitmap);
                    // One image span over the whole text makes the tag display as a gray bitmap;
                    // weatherTag keeps the plain text so the watcher can detect its removal.
                    spannableString.setSpan(remarkSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentEdit.setText(spannableString);
                    commentEdit.setSelection(text.length());
                    weatherTag = text;
                    hasWeatherTag = true;
                }
            }
        }
    }

    private void shareTopic() {
        if (squareInfo != null) {
            shareForum(squareInfo.name, squareInfo.content,
                    squareInfo.path);
        }
    }

    private void openGallery() {
        // Multi-select, capped at picNumLimit; the result comes back with
        // PhotoActivity.REQUEST_CODE.
        GalleryOptions galleryOptions = new GalleryOptions.Builder().single(false).limit(picNumLimit).useGallery(false).build();
        CropOptions cropOptions = new CropOptions.Builder().aspectX(0).aspectY(0).outputX(0).outputY(0).build();
        PhotoActivity.takePhoto(this, DeviceTool.getStringById(R.string.select_photo), galleryOptions, cropOptions);
    }

    private void showUploadDialog() {
        // The dialog and arc view are built once and reused; it cannot be dismissed by the user,
        // only by hideUploadDialog or resetAfterUpload.
        if (uploadDialog == null) {
            uploadDialog = new Dialog(TopicSquareActivity.this, R.style.dialog);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.upload_dialog, null);
            uploadProgress = (ArcProcess) layout.findViewById(R.id.arcprocess);
            uploadDialog.setContentView(layout);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
        }
        uploadDialog.show();
    }

    private boolean isDestroyed;

    private void showErrorDialog(String msg) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.point_info);
        // An empty server message falls back to the topic_has_delete text; OK closes the activity,
        // and the cancel button has no callback.
        builder.setMessage(TextUtils.isEmpty(msg) ? getString(R.string.topic_has_delete) : msg);
        builder.setPositiveTextRes(R.string.ok);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                finish();
            }
        });
        builder.show();
    }

    private void hideUploadDialog(boolean isError) {
        // Clears the sending flag and resets the arc view so the next upload starts from zero; a
        // toast is added only when isError is true.
        mIsSending = false;
        if (uploadProgress != null) {
            uploadProgress.setAngle(0);
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (isError) {
            ToastUtil.showToastWithDuration(getApplicationContext(), R.string.sns_upload_image_exception, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // A back press that dispatchKeyEvent did not consume saves the draft before the
            // default handling closes the screen.
            case KeyEvent.KEYCODE_BACK:
                saveSquareDraft();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press on a row or hot row opens the shared menu; it returns true even when the tag
        // holds no topic.
        if (v.getTag() != null && v.getTag() instanceof TopicSquareList.SquareTopic) {
            TopicSquareList.SquareTopic squareTopic = (TopicSquareList.SquareTopic) v.getTag();
            CommonLongClickDialog.showMenu(this, squareTopic.sns_id, squareTopic.is_moderator, false,
                    "" + squareTopic.id, "" + squareId, false, new CommonLongClickDialog.OnLongClickResultListener() {
                        @Override
                        public void onReply() {
                        }

                        @Override
                        public void onDeleteSuccessListener(String tid) {
                            // The deleted id comes back as text and must be numeric, since
                            // Long.parseLong throws otherwise. Every copy is removed from both
                            // lists, and i-- re-checks the index after each removal shifts the
                            // list left.
                            long id = Long.parseLong(tid);
                            for (int i = 0; i < hotTopics.size(); i++) {
                                if (hotTopics.get(i).id == id) {
                                    hotTopics.remove(i);
                                    i--;
                                }
                            }
                            for (int i = 0; i < topicList.size(); i++) {
                                if (topicList.get(i).id == id) {
                                    topicList.remove(i);
                                    i--;
                                }
                            }
                            topicAdapter.notifyDataSetChanged();
                        }
                    });
        }
        // Returning true consumes the long click, so the row's click does not also fire.
        return true;
    }


    /**
     * Sends a new topic in three steps: onPreExecute picks the local images and shows the progress
     * dialog, doInBackground compresses and uploads them one by one, and onPostExecute posts the
     * topic with the collected image info or reports the failure.
     */
    private class AsyncUploadPic extends MJAsyncTask<Void, Integer, Integer> {
        public AsyncUploadPic(ThreadPriority pri) {
            super(pri);
        }

        /**
         * Upload results as url,width,height entries joined by semicolons; stays empty when no
         * images were chosen.
         */
        private String allUploadImageInfo = "";
        private List<ImageInfo> loadImages = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Set before any work so other code sees a send in progress; it is cleared later by
            // hideUploadDialog or the request callbacks.
            mIsSending = true;
            for (ImageInfo imageInfo : selectedImages
                    ) {
                // Only type 0 entries are uploaded; the add placeholder is skipped.
                if (imageInfo.type == 0) {
                    loadImages.add(imageInfo);
                }
            }
            if (loadImages.size() > 0) {
                if (uploadDialog == null) {
                    showUploadDialog();
                } else if (!uploadDialog.isShowing()) {
                    uploadDialog.show();
                }
                if (uploadProgress != null) {
                    uploadProgress.setAngle(0);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                long time = System.currentTimeMillis();
                if (loadImages.size() != 0) {
                    for (int i = 0; i < loadImages.size(); i++) {
                        int size = loadImages.size();
                        ImageInfo img = loadImages.get(i);
                        final String filepath = img.filePath;
                        String desPath = Constants.COMPRESS_IMAGE_PATH;
                        // Every image is compressed to the same path, so each one is uploaded and
                        // measured before the next overwrites that file.
                        ForumUtil.compressImage(filepath, desPath);
                        UploadImage uploadImage = new UploadImage(new File(desPath), "https://upload.example/share/mqup");
                        String url = uploadImage.upload();
                        // An empty address or one not ending in .jpg aborts the whole send with
                        // 1000; images already uploaded are not posted.
                        if (TextUtils.isEmpty(url)) {
                            return 1000;
                        } else {
                            if (!url.endsWith(".jpg")) {
                                return 1000;
                            }
                        }
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        // Only the bounds are decoded, so the width and height of the compressed
                        // file are read without loading pixels.
                        BitmapFactory.decodeFile(desPath, op);
                        int width = op.outWidth;
                        int height = op.outHeight;
                        // The separator is left off the last entry. Example: two images give
                        // "u1,640,480;u2,800,600".
                        if (i != loadImages.size() - 1) {
                            allUploadImageInfo += url + "," + width + "," + height + ";";
                        } else {
                            allUploadImageInfo += url + "," + width + "," + height;
                        }

                    }
                }
                // Result codes: 1099 success, also when there were no images; 1000 bad upload
                // address; 1001 any exception.
                return 1099;
            } catch (Exception e) {
                return 1001;
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress is forwarded to uploadHandler rather than set directly on the arc view.
            Message msg = uploadHandler.obtainMessage(10);
            msg.arg1 = values[0];
            uploadHandler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // After the activity is destroyed the result is dropped and the topic is not posted.
            if (isDestroyed) {
                return;
            }
            if (result.intValue() == 1099) {
                sendTopic(allUploadImageInfo);
            } else {
                if (!isRecommend) {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_FOLLOW_CMT_FAILED, "1");
                }
                hideUploadDialog(true);
            }
        }

        private void sendTopic(String uploadImageInfo) {
            try {
                // With no images the upload dialog never appeared, so the generic loading dialog
                // covers the post instead.
                if (loadImages.size() == 0) {
                    showLoadDialog();
                }

                String inputContent = commentEdit.getText().toString();
                // The content sent has mention ids replaced by nicknames, while sids is built from
                // the original text that still holds the ids.
                String replaceContent = ForumUtil.replaceAtSnsIdWithNick(inputContent, atInfoList);

                HashMap<String, String> param = new HashMap<>();
                param.put("forum_id", String.valueOf(ForumUtil.getCurrentCityId()));
                param.put("square_id", String.valueOf(squareId));
                param.put("content", replaceContent);
                // Topics are always posted with type "1", tied to the current city id and this
                // square.
                param.put("type", "1");
                if (!TextUtils.isEmpty(uploadImageInfo)) {
                    param.put("image_info", uploadImageInfo);
                }
                if (atInfoList != null && atInfoList.size() > 0) {
                    String atSnsIds = ForumUtil.getAtSnsIds(inputContent, atInfoList);
                    param.put("sids", atSnsIds);//被@人的SnsId
                }
                NewTopicRequest request = new NewTopicRequest(param);
                request.execute(new MJHttpCallback<MJBaseRespRc>() {
                    @Override
                    protected void onResultFailure(IResult result) {
                        if (!isRecommend) {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_FOLLOW_CMT_FAILED, "1");
                        }
                        dismissLoadDialog();
                        hideUploadDialog(false);
                        mIsSending = false;
                        ToastTool.showMessage(result.getDesc());
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        if (!isRecommend) {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_FOLLOW_CMT_FAILED, "1");
                        }
                        dismissLoadDialog();
                        hideUploadDialog(false);
                        mIsSending = false;
                    }

                    @Override
                    public void onSuccess(MJBaseRespRc result) {
                        // Success clears the saved draft so it is not restored next time, then
                        // resets the input and refreshes.
                        draftController.clear();
                        dismissLoadDialog();
                        resetAfterUpload();
                        mIsSending = false;
                        if (!isRecommend) {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_FOLLOW_CMT_SUCCEED, "1");
                        }
                    }
                });
            } catch (Exception e) {
                ToastUtil.showToastWithDuration(getApplicationContext(), R.string.sns_upload_imageinfo_failed, 0);
                hideUploadDialog(false);
            }
        }

        private void resetAfterUpload() {
            // Puts the input back to its empty state: only the add placeholder, empty text,
            // default hint and recycled mention bitmaps.
            if (uploadProgress != null) {
                uploadProgress.setAngle(0);
            }
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            selectedImages.clear();
            selectedImages.add(new ImageInfo(1));
            updateImageCount();
            commentEdit.setText("");
            replyHintText.setText(R.string.topic_thinking);
            if (atInfoList != null && atInfoList.size() > 0) {
                ForumUtil.recycleAtBitmaps(atInfoList);
            }
            imageAdapter.notifyDataSetChanged();
            // Starting a refresh makes the new topic appear, then a credit task completion is
            // reported.
            pullToRefresh.beginRefresh();

            CreditTaskHelper.completeTaskWithFlag(TopicSquareActivity.this, CreditTaskType.PARTICIPATE_MOQUAN_TOPIC, null, true);
        }
    }


    /**
     * Builds list rows from hotTopics, topTopics and topicList. Recommend mode shows hot topics as
     * compact rows, then regular topics. Other squares show a hot indicator, up to five top
     * topics, a more row when there are five or more, an all-topics indicator, then regular
     * topics.
     */
    public class TopicSquareAdapter extends BaseAdapter implements View.OnClickListener {
        private ImageSpan newTopicSpan;
        private ImageSpan hotTopicSpan;
        private ImageSpan creamTopicSpan;
        private Drawable newTopicIcon;
        private Drawable hotTopicIcon;
        private Drawable creamTopicIcon;

        /**
         * Row types; getViewTypeCount returns 5 to match them, so recycled views always come from
         * rows of the same type.
         */
        private static final int HOT_TOPIC_TYPE = 0;
        private static final int NORMAL_TOPIC_TYPE = 1;
        private static final int MORE_TYPE = 2;
        private static final int HOT_INDICATOR_TYPE = 3;
        private static final int TOPIC_INDICATOR_TYPE = 4;

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Non-recommend positions with five or more top topics: 0 hot indicator, 1-5 top
            // topics, 6 more, 7 all-topics indicator, 8 onward regular topics. With 3 top topics:
            // 0 indicator, 1-3 top, 4 all-topics indicator. With none: 0 is the all-topics
            // indicator.
            if (!isRecommend) {
                //普通圈子
                if (position == 0) {
                    if (topTopics.isEmpty()) {
                        return TOPIC_INDICATOR_TYPE;
                    }
                    return HOT_INDICATOR_TYPE;
                } else if (!topTopics.isEmpty() && topTopics.size() >= 5 && position == 6) {
                    return MORE_TYPE;
                } else if (topTopics.size() >= 5 && position == 7) {
                    return TOPIC_INDICATOR_TYPE;
                } else if (!topTopics.isEmpty() && topTopics.size() < 5 && position == topTopics.size() + 1) {
                    return TOPIC_INDICATOR_TYPE;
                } else {
                    return NORMAL_TOPIC_TYPE;
                }
            } else {//推荐圈子
                if (position < hotTopics.size()) {
                    return HOT_TOPIC_TYPE;
                } else {
                    return NORMAL_TOPIC_TYPE;
                }
            }
        }

        private TopicSquareList.SquareTopic getTopicAt(int viewType, int position) {
            // Maps a list position to its topic using the same layout as getItemViewType. Example
            // with 3 top topics: position 2 is topTopics[1], position 6 is topicList[6 - 3 - 2] =
            // topicList[1]. With five or more, position 8 is topicList[0].
            MJLogger.debug("TopicSquare", "getDataPosition: " + position);
            TopicSquareList.SquareTopic topic = null;
            if (isRecommend) {
                if (viewType == HOT_TOPIC_TYPE) {
                    topic = hotTopics.get(position);
                } else {
                    topic = topicList.get(position - hotTopics.size());
                }
            } else {
                if (topTopics.isEmpty()) {
                    topic = topicList.get(position - 1);
                } else {
                    if (position < topTopics.size() + 1 && viewType == NORMAL_TOPIC_TYPE) {
                        topic = topTopics.get(position - 1);
                    } else {
                        if (topTopics.size() < 5) {
                            topic = topicList.get(position - topTopics.size() - 2);
                        } else {
                            topic = topicList.get(position - 5 - 3);
                        }
                    }
                }
            }
            return topic;
        }

        protected void bindTopicItem(ViewHolder holder, TopicSquareList.SquareTopic topic, int position) {
            // For up to five top topics, position topTopics.size() is the last top-topic row, and
            // its divider is hidden before the following indicator or more row.
            if (!isRecommend && !topTopics.isEmpty() && position == topTopics.size()) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            if (topic.sex == 2) {
                // Female posters (sex 2) get the female placeholder face.
                loadImageWithPlaceholder(holder.faceImage, topic.face, R.drawable.sns_female_face_default);
            } else {
                loadImageWithPlaceholder(holder.faceImage, topic.face, R.drawable.sns_face_default);
            }
            holder.faceImage.setTag(topic);
            holder.ownerText.setText(topic.nick);
            holder.timeText.setText(DateFormatTool.formatPublishTimeLocalized(new Date(topic.create_time)));
            holder.praiseText.setTag(topic);
            holder.praiseText.setOnClickListener(this);
            holder.praiseText.setText(topic.praise_count);
            holder.commentText.setText(topic.comment_count);

            bindTitle(holder, topic);

            // Zero or missing counts show a blue "reply" label and icon instead of a number; the
            // praise text does the same with "do praise".
            if (TextUtils.isEmpty(topic.comment_count) || topic.comment_count.equals("0")) {
                holder.commentText.setText(R.string.reply);
                holder.commentText.setTextColor(0xFF27A4F8);
                if (replyIcon == null) {
                    replyIcon = ResUtil.getDrawable(R.drawable.comment_icon_blue);
                    replyIcon.setBounds(0, 0, replyIcon.getIntrinsicWidth(), replyIcon.getIntrinsicHeight());
                }
                holder.commentText.setCompoundDrawables(replyIcon, null, null, null);
            } else {
                holder.commentText.setText(topic.comment_count);
                holder.commentText.setTextColor(0xFFABABAB);
                if (commentIcon == null) {
                    commentIcon = ResUtil.getDrawable(R.drawable.comment_icon);
                    commentIcon.setBounds(0, 0, commentIcon.getIntrinsicWidth(), commentIcon.getIntrinsicHeight());
                }
                holder.commentText.setCompoundDrawables(commentIcon, null, null, null);
            }

            if (TextUtils.isEmpty(topic.praise_count) || topic.praise_count.equals("0")) {
                holder.praiseText.setText(R.string.do_praise);
                if (praiseIcon == null) {
                    praiseIcon = ResUtil.getDrawable(R.drawable.topic_praise_icon);
                    praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
                }
                holder.praiseText.setCompoundDrawables(praiseIcon, null, null, null);
            } else {
                holder.praiseText.setText(topic.praise_count);

                // The filled praise icon appears only when the count is non-zero and the user has
                // praised the topic.
                if (topic.is_praise) {
                    if (praisedIcon == null) {
                        praisedIcon = ResUtil.getDrawable(R.drawable.topic_has_praise_icon);
                        praisedIcon.setBounds(0, 0, praisedIcon.getIntrinsicWidth(), praisedIcon.getIntrinsicHeight());
                    }
                    holder.praiseText.setCompoundDrawables(praisedIcon, null, null, null);
                } else {
                    if (praiseIcon == null) {
                        praiseIcon = ResUtil.getDrawable(R.drawable.topic_praise_icon);
                        praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
                    }
                    holder.praiseText.setCompoundDrawables(praiseIcon, null, null, null);
                }
            }

            // A row shows thumbnails only when the topic has images; otherwise all three are
            // hidden.
            if (topic.img_list != null && topic.img_list.size() != 0) {
                // At most 3 thumbnails are shown. A list longer than 3 shows all three, and only
                // the first 3 URLs are loaded.
                switch (topic.img_list.size()) {
                    case 1:
                        holder.picture1.setVisibility(View.VISIBLE);
                        holder.picture2.setVisibility(View.GONE);
                        holder.picture3.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.picture1.setVisibility(View.VISIBLE);
                        holder.picture2.setVisibility(View.VISIBLE);
                        holder.picture3.setVisibility(View.GONE);
                        break;
                    case 3:
                    default:
                        holder.picture1.setVisibility(View.VISIBLE);
                        holder.picture2.setVisibility(View.VISIBLE);
                        holder.picture3.setVisibility(View.VISIBLE);
                        break;
                }
                for (int i = 0; i < topic.img_list.size(); i++) {
                    if (i == 0) {
                        // Each thumbnail keeps its loaded path in the view tag, and the image is
                        // reloaded only when a recycled view held a different path.
                        if (holder.picture1.getTag() == null || !(((String) holder.picture1.getTag()).equals(topic.img_list.get(i).path))) {
                            loadImage(holder.picture1, topic.img_list.get(i).path);
                            holder.picture1.setTag(topic.img_list.get(i).path);
                        }
                    } else if (i == 1) {
                        if (holder.picture2.getTag() == null || !((String) holder.picture2.getTag()).equals(topic.img_list.get(i).path)) {
                            loadImage(holder.picture2, topic.img_list.get(i).path);
                            holder.picture2.setTag(topic.img_list.get(i).path);
                        }
                    } else if (i == 2) {
                        if (holder.picture3.getTag() == null || !((String) holder.picture3.getTag()).equals(topic.img_list.get(i).path)) {
                            loadImage(holder.picture3, topic.img_list.get(i).path);
                            holder.picture3.setTag(topic.img_list.get(i).path);
                        }
                    }
                }

            } else {
                holder.picture1.setVisibility(View.GONE);
                holder.picture2.setVisibility(View.GONE);
                holder.picture3.setVisibility(View.GONE);
            }
            // Row clicks and long clicks go to the activity's handlers, which read the topic from
            // the tag set here.
            holder.contentLayout.setTag(topic);
            holder.contentLayout.setOnClickListener(TopicSquareActivity.this);
            holder.contentLayout.setOnLongClickListener(TopicSquareActivity.this);
            holder.faceImage.setTag(topic);
            holder.faceImage.setOnClickListener(TopicSquareActivity.this);
        }

        private void bindTitle(ViewHolder holder, TopicSquareList.SquareTopic topic) {
            // Fills the title and body. With a name, the name is the title and the content goes to
            // the second line at two lines each; with no name, the content becomes the title at
            // three lines. Flagged topics get icon spans before the text.
            holder.topicTitleText.setMaxLines(3);
            holder.contentText.setMaxLines(3);
            SpannableString contentSpanText = TextUtil.buildEmojiSpannable(topic.content);
            // Unflagged topics take the plain path with no icon prefix.
            if (!topic.is_cream && !topic.is_new && !topic.is_hot) {
                if (!TextUtils.isEmpty(topic.name)) {
                    holder.topicTitleText.setText(TextUtil.buildEmojiSpannable(topic.name));
                    if (!TextUtils.isEmpty(topic.content)) {
                        holder.topicTitleText.setMaxLines(2);
                        holder.contentText.setMaxLines(2);
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.contentText.setText(contentSpanText);
                    } else {
                        holder.contentText.setVisibility(View.GONE);
                    }
                } else {
                    holder.topicTitleText.setText(contentSpanText);
                    holder.contentText.setVisibility(View.GONE);
                }

            } else {
                int i = 0;
                int type;
                if (topic.is_new) {
                    ++i;
                }
                if (topic.is_cream) {
                    ++i;
                }
                if (topic.is_hot) {
                    ++i;
                }
                String indicator = "";
                // One space per flag, each later covered by an icon span in the fixed order new,
                // cream, hot. Example: new and hot gives two spaces, new on 0-1 and hot on 1-2.
                for (int j = 0; j < i; j++) {
                    indicator += " ";
                }
                SpannableString spannable = new SpannableString(indicator);
                i = 0;
                // 标签类型：1 新帖，2 热帖，3 精华
                if (topic.is_new) {
                    type = 1;
                    spannable.setSpan((getIndicatorSpan(type)), 0, ++i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (topic.is_cream) {
                    type = 3;
                    spannable.setSpan((getIndicatorSpan(type)), i, ++i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (topic.is_hot) {
                    type = 2;
                    spannable.setSpan((getIndicatorSpan(type)), i, ++i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.topicTitleText.setText(spannable);
                if (!TextUtils.isEmpty(topic.name)) {
                    holder.topicTitleText.append(TextUtil.buildEmojiSpannable(topic.name));
                    if (!TextUtils.isEmpty(topic.content)) {
                        holder.topicTitleText.setMaxLines(2);
                        holder.contentText.setMaxLines(2);
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.contentText.setText(contentSpanText);
                    } else {
                        holder.contentText.setVisibility(View.GONE);
                    }
                } else {
                    holder.topicTitleText.append(contentSpanText);
                    holder.contentText.setVisibility(View.GONE);
                }


            }

        }

        protected ImageSpan getIndicatorSpan(int type) {

            switch (type) {
                case 1:
                    if (newTopicSpan == null) {
                        if (newTopicIcon == null) {
                            newTopicIcon = getResources().getDrawable(R.drawable.new_topic);
                        }
                        newTopicIcon.setBounds(0, 0, newTopicIcon.getIntrinsicWidth(), newTopicIcon.getIntrinsicHeight());
                        newTopicSpan = new ImageSpan(newTopicIcon, ImageSpan.ALIGN_BOTTOM);
                    }
                    return newTopicSpan;

                case 2:
                    if (hotTopicSpan == null) {
                        if (hotTopicIcon == null) {
                            hotTopicIcon = getResources().getDrawable(R.drawable.hot_topic);
                        }
                        hotTopicIcon.setBounds(0, 0, hotTopicIcon.getIntrinsicWidth(), hotTopicIcon.getIntrinsicHeight());
                        hotTopicSpan = new ImageSpan(hotTopicIcon, ImageSpan.ALIGN_BOTTOM);
                    }
                    return hotTopicSpan;

                case 3:
                    if (creamTopicSpan == null) {
                        if (creamTopicIcon == null) {
                            creamTopicIcon = getResources().getDrawable(R.drawable.cream_topic);
                        }
                        creamTopicIcon.setBounds(0, 0, creamTopicIcon.getIntrinsicWidth(), creamTopicIcon.getIntrinsicHeight());
                        creamTopicSpan = new ImageSpan(creamTopicIcon, ImageSpan.ALIGN_BOTTOM);
                    }
                    return creamTopicSpan;
                default:
                    if (newTopicSpan == null) {
                        if (newTopicIcon == null) {
                            newTopicIcon = getResources().getDrawable(R.drawable.new_topic);
                        }
                        newTopicIcon.setBounds(0, 0, newTopicIcon.getIntrinsicWidth(), newTopicIcon.getIntrinsicHeight());
                        newTopicSpan = new ImageSpan(newTopicIcon, ImageSpan.ALIGN_BOTTOM);
                    }
                    return newTopicSpan;

            }
        }

        private void bindTopHeader(TopViewHolder holder, TopicSquareList.SquareTopic topic, int position) {
            // The last hot row gets a 10dp bottom margin and no divider, separating the hot
            // section from regular topics.
            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();

            if (position == hotTopics.size() - 1) {
                itemLayoutParams.setMargins(0, 0, 0, (int) (ResUtil.getDensity() * 10));
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                itemLayoutParams.setMargins(0, 0, 0, 0);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            holder.itemLayout.requestLayout();

            holder.titleText.setText(TextUtil.buildEmojiSpannable(topic.name));
            holder.itemLayout.setTag(topic);
            holder.itemLayout.setOnClickListener(TopicSquareActivity.this);
            holder.itemLayout.setOnLongClickListener(TopicSquareActivity.this);
        }

        /**
         * The row count includes the indicator and "more" rows outside recommend mode. With no top
         * topics it is topicList + 1; with 3 top topics it is 3 + topicList + 2; with 5 or more
         * the top list is capped at 5, plus 3 fixed rows.
         */
        @Override
        public int getCount() {
            // Recommend mode has no extra rows: hot topics plus regular topics.
            if (isRecommend) {

                return hotTopics.size() + topicList.size();
            } else {
                if (topTopics.isEmpty()) {
                    return topicList.size() + 1;
                }
                int size = topTopics.size();
                if (size >= 5) {
                    return topicList.size() + 5 + 3;
                } else {
                    return size + topicList.size() + 2;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            TopViewHolder topHolder = null;
            IndicatorViewHolder mjHolder = null;
            if (convertView == null) {
                if (type == NORMAL_TOPIC_TYPE) {
                    convertView = LayoutInflater.from(TopicSquareActivity.this).inflate(R.layout.item_topic_square, parent, false);
                    holder = new ViewHolder();
                    holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_topic_square_item);
                    holder.faceImage = (RoundCornerImageView) convertView.findViewById(R.id.riv_item_face);
                    holder.ownerText = (TextView) convertView.findViewById(R.id.tv_topic_owner);
                    holder.timeText = (TextView) convertView.findViewById(R.id.tv_topic_time);
                    holder.praiseText = (TextView) convertView.findViewById(R.id.tv_topic_praise_num);
                    holder.commentText = (TextView) convertView.findViewById(R.id.tv_topic_comment_num);
                    holder.topicTitleText = (TextView) convertView.findViewById(R.id.tv_topic_title);
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_topic_content);
                    holder.picture1 = (ImageView) convertView.findViewById(R.id.iv_pic_1);
                    holder.picture2 = (ImageView) convertView.findViewById(R.id.iv_pic_2);
                    holder.picture3 = (ImageView) convertView.findViewById(R.id.iv_pic_3);
                    setImageViewSize(holder.picture1, gridImageSize, gridImageSize);
                    setImageViewSize(holder.picture2, gridImageSize, gridImageSize);
                    setImageViewSize(holder.picture3, gridImageSize, gridImageSize);
                    holder.divider = convertView.findViewById(R.id.v_divider);
                    convertView.setTag(holder);

                } else if (type == HOT_TOPIC_TYPE) {
                    convertView = LayoutInflater.from(TopicSquareActivity.this).inflate(R.layout.topic_list_header_item, parent, false);
                    topHolder = new TopViewHolder();
                    topHolder.titleText = (TextView) convertView.findViewById(R.id.top_topic_title);
                    topHolder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image);
                    topHolder.bottomDivider = (ImageView) convertView.findViewById(R.id.bottom_divider);
                    topHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.topic_list_header_item);
                    topHolder.imageContainer.setVisibility(View.GONE);
                    convertView.setTag(topHolder);
                } else if (type == MORE_TYPE) {
                    // The more row's button is handled by this adapter's onClick, which opens the
                    // hot topic list.
                    convertView = LayoutInflater.from(TopicSquareActivity.this).inflate(R.layout.item_hot_more,
                            topicListView, false);
                    convertView.findViewById(R.id.hot_more).setOnClickListener(this);
                } else if (type == HOT_INDICATOR_TYPE || type == TOPIC_INDICATOR_TYPE) {
                    convertView = LayoutInflater.from(TopicSquareActivity.this).inflate(R.layout.item_list_indicator,
                            topicListView, false);
                    mjHolder = new IndicatorViewHolder();
                    mjHolder.divider = convertView.findViewById(R.id.divider);
                    mjHolder.label = (TextView) convertView.findViewById(R.id.indicator_label);
                    convertView.setTag(mjHolder);
                }
            } else {
                if (type == NORMAL_TOPIC_TYPE) {
                    holder = (ViewHolder) convertView.getTag();
                } else if (type == HOT_TOPIC_TYPE) {
                    topHolder = (TopViewHolder) convertView.getTag();
                } else if (type == TOPIC_INDICATOR_TYPE || type == HOT_INDICATOR_TYPE) {
                    mjHolder = (IndicatorViewHolder) convertView.getTag();
                }
            }
            if (type == HOT_TOPIC_TYPE) {

                bindTopHeader(topHolder, getTopicAt(type, position), position);
            } else if (type == NORMAL_TOPIC_TYPE) {

                bindTopicItem(holder, getTopicAt(type, position), position);
            } else if (type == TOPIC_INDICATOR_TYPE) {
                // All-topics indicator in orange, hot indicator in blue; both share the same
                // layout and holder.
                mjHolder.divider.setBackgroundColor(Color.parseColor("#ff8200"));
                mjHolder.label.setTextColor(Color.parseColor("#ff8200"));


                mjHolder.label.setText(R.string.all_topic_list);
            } else if (type == HOT_INDICATOR_TYPE) {
                mjHolder.divider.setBackgroundColor(Color.parseColor("#1094ed"));
                mjHolder.label.setTextColor(Color.parseColor("#1094ed"));


                mjHolder.label.setText(R.string.hot_topic_list);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // 点赞
            if (v.getId() == R.id.tv_topic_praise_num) {
                // Praise taps are logged in any case but sent only for logged-in users; otherwise
                // ForumUtil.logout is called.
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_HOT_GOOD, isRecommend ? "2" : "1");
                if (v.getTag() != null && v.getTag() instanceof TopicSquareList.SquareTopic) {
                    if (ForumUtil.isSnsLogin()) {
                        praiseTopic((TopicSquareList.SquareTopic) v.getTag());
                    } else {
                        ForumUtil.logout(TopicSquareActivity.this);
                    }
                }
            } else if (v.getId() == R.id.hot_more) {
                EventManager.getInstance().onEvent(EVENT_TAG.THEME_MORE_HOTPOST_CLICK);
                Intent intent = new Intent(TopicSquareActivity.this, SquareTopicEssenceOrHotActivity.class);
                intent.putExtra("square_name", TopicSquareActivity.this.getResources().getString(R.string.hot_topic_list));
                intent.putExtra("square_id", squareId);
                TopicSquareActivity.this.startActivity(intent);
            }
        }

        private void praiseTopic(final TopicSquareList.SquareTopic squareTopic) {
            // On success the topic object is updated in place with the server count and the list
            // is redrawn; a result failure shows the server message and a network failure is
            // silent.
            TopicPraiseRequest praiseRequest = new TopicPraiseRequest(String.valueOf(squareTopic.id));
            praiseRequest.execute(new MJHttpCallback<TopicPraise>() {
                @Override
                protected void onResultFailure(IResult result) {
                    super.onResultFailure(result);
                    result.getCode();
                    String msg = result.getDesc();
                    Toast.makeText(TopicSquareActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(TopicPraise praise) {
                    squareTopic.is_praise = true;
                    squareTopic.praise_count = "" + praise.count;
                    notifyDataSetChanged();
                }

                @Override
                protected void onFailed(MJException e) {

                }
            });
        }

    }

    /**
     * Holder for the compact hot rows used in recommend mode; its image container is always
     * hidden.
     */
    public class TopViewHolder {
        public TextView titleText;
        public LinearLayout imageContainer;
        public ImageView bottomDivider;
        public LinearLayout itemLayout;
    }

    /**
     * Holder for regular topic rows, reused through the convert view's tag.
     */
    public class ViewHolder {
        public LinearLayout contentLayout;
        public RoundCornerImageView faceImage;
        public TextView ownerText;
        public TextView timeText;
        public TextView praiseText;
        public TextView commentText;
        public TextView topicTitleText;
        public TextView contentText;
        public ImageView picture1;
        public ImageView picture2;
        public ImageView picture3;
        public View divider;
    }

    /**
     * Holder shared by both indicator row types.
     */
    public class IndicatorViewHolder {
        public TextView label;
        public View divider;
    }

    /**
     * Copies a fixed photo file from DCIM into the app's photo folder, registers it with
     * MediaStore, then looks it up again to add it to selectedImages like a gallery pick.
     */
    private class CopyPicTask extends MJAsyncTask<Void, Void, Void> {
        TopicSquareActivity activity;
        private String fileName;

        protected CopyPicTask() {
            super(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // 创建相册文件夹
                File fl = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/");
                // Lists DCIM and looks for a folder with a fixed name, case-insensitive; a null
                // listing counts as empty. If the folder is not found, the PHOTO_DIR folder is
                // created.
                boolean isCreated = false;
                String[] l = fl.list();
                for (String file : l == null ? new String[0] : l) {
                    if (file.equalsIgnoreCase("PhotoApp")) {
                        isCreated = true;
                    }
                }
                if (!isCreated) {
                    File photoDir = new File(Environment.getExternalStorageDirectory().toString() + Constants.PHOTO_DIR);
                    if (photoDir.mkdirs()) {
                        MJLogger.info("TopicSquare", "mkdirs_success");
                    }
                }
                // 复制文件
                String fileTo = Environment.getExternalStorageDirectory().toString() + Constants.PHOTO_DIR + "/" + fileName;
                // The source is a fixed file name under DCIM; the copy gets fileName in PHOTO_DIR.
                String fileFrom = Environment.getExternalStorageDirectory() + "/DCIM/PhotoApp/shijing_photo.jpg";
                if (ForumUtil.copyFileByPath(fileFrom, fileTo)) {
                    File photoFile = new File(fileTo);
                    // Registers the copy so a MediaStore query by path can find it; display name
                    // is the current time in milliseconds.
                    ContentValues values = new ContentValues(6);
                    values.put(MediaStore.Images.Media.TITLE, photoFile.getName());
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, photoFile.lastModified());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                    values.put(MediaStore.Images.Media.SIZE, photoFile.length());
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Looks the copy up by exact path, newest id first, and uses that id in the new
            // ImageInfo.
            Uri picUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String file = Environment.getExternalStorageDirectory().toString() + Constants.PHOTO_DIR + "/" + fileName;
            ContentResolver cr = activity.getContentResolver();
            Cursor c = cr.query(picUri, ChoicePhotosActivity.PROJECTION_IMAGES, MediaStore.Images.Media.DATA + "=?", new String[]{file}, MediaStore.Images.Media._ID + " desc");
            if (c != null) {
                if (c.moveToFirst()) {
                    long imageId = c.getLong(0);
                    ImageInfo imageIfo = new ImageInfo(file, 0, imageId);
                    // Inserted before the trailing placeholder and trimmed to picNumLimit, the
                    // same rule as the gallery path in onActivityResult.
                    activity.selectedImages.add(activity.selectedImages.size() - 1 >= 0 ? activity.selectedImages.size() - 1 : 0, imageIfo);
                    if(activity.selectedImages.size()>activity.picNumLimit){
                        activity.selectedImages.remove(activity.selectedImages.size() - 1);
                    }
                    activity.updateImageCount();
                    activity.imageAdapter.notifyDataSetChanged();
                }
                c.close();
            }
            activity.dismissLoadDialog();
        }
    }

    protected void showErrorView() {
        // Without a loaded square: no network shows the error view, otherwise the content view
        // plus a dialog saying the theme was deleted, which closes the screen on OK. With a loaded
        // square a toast is enough.
        if (squareInfo == null && statusLayout != null) {

            if (!DeviceTool.isNetworkConnected()) {
                statusLayout.showErrorView(getString(R.string.no_network));
            } else {
                statusLayout.showContent();
                showErrorDialog(getString(R.string.theme_has_delete));
            }
        } else {
            ToastTool.showStringRes(R.string.network_exception);
        }
    }

    @Override
    protected void onPause() {
        // Reports the time since the last onResume as the stay duration for this square, then
        // stops keyboard tracking.
        long endTimeMillis = System.currentTimeMillis();
        long interval = endTimeMillis - resumeTimeMillis;
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.CIRCLE_THEME_STAY_TIME, String.valueOf(squareId), interval);
        autoHeightLayout.setListener(false);
        super.onPause();
    }

    private int pullCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume begins a refresh, which loads the header and the first page; later
        // resumes keep the loaded list.
        if (isFirstResume) {
            isFirstResume = false;
            pullToRefresh.beginRefresh();
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.THEME_REFRESH_SLIDE, "0");
        }
        autoHeightLayout.setListener(true);
        resumeTimeMillis = System.currentTimeMillis();
    }

    /**
     * 设置imagview的显示大小
     */
    private void setImageViewSize(ImageView imageView, int width, int height) {
        // Assumes the view sits in a LinearLayout; when no params exist yet, new ones are created
        // with the given size.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (param == null) {
            param = new LinearLayout.LayoutParams(width, height);
        } else {
            param.width = width;
            param.height = height;
        }
        imageView.setLayoutParams(param);
    }

    /**
     * 更新图片数量
     */
    private void updateImageCount() {
        // Counts only local images, so the placeholder does not count. Zero hides both badges and
        // the grid and shows the empty add box; otherwise both badges show the count.
        int totalImageCount = countLocalImages();
        imageCountText.setText(ResUtil.getString(R.string.topic_comment_image_select) + totalImageCount + ResUtil.getString(R.string.topic_comment_image_pager));
        //重置图标数字
        if (totalImageCount == 0) {
            photoBadge.hide(true);
            photoAfterClickBadge.hide(true);
            currentImageLayout.setVisibility(View.GONE);
            imageGrid.setVisibility(View.GONE);
            imageCountText.setVisibility(View.GONE);
            emptyImageLayout.setVisibility(View.VISIBLE);
        } else {
            currentImageLayout.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.VISIBLE);
            imageCountText.setVisibility(View.VISIBLE);
            emptyImageLayout.setVisibility(View.GONE);
            photoBadge.setText(totalImageCount + "", TextView.BufferType.NORMAL);
            photoBadge.show(true);
            photoAfterClickBadge.setText(totalImageCount + "", TextView.BufferType.NORMAL);
            photoAfterClickBadge.show(true);
        }

    }

    /**
     * 统计本地添加的图片张数
     */
    private int countLocalImages() {
        // Counts entries of type 0; the add placeholder, type 1, is skipped.
        int totalImageCount = 0;
        for (int i = 0; i < selectedImages.size(); i++) {
            // 统计本地的添加的图片的张数
            if (selectedImages.get(i).type == 0) {
                totalImageCount++;
            }
        }
        return totalImageCount;
    }

    /**
     * 恢复草稿
     */
    private void restoreDraft() {
        // Restores only a draft saved for this same square; drafts for other squares are left for
        // clearMismatchedDraft.
        String topicId = draftController.getSquareId();
        if (String.valueOf(squareId).equals(topicId)) {
            String content = draftController.getContent();
            ArrayList<AtInfo> drafAtInfoList = draftController.getAtInfoList();
            ArrayList<ImageInfo> draftImageInfo = draftController.getImageList();
            // The text is restored only when non-empty; mentions and images below are restored
            // even when the text is empty.
            if (content.length() > 0) {
                if(draftController.hasWeatherTag()){
                    String oldweatherTag = draftController.getWeatherTag();
                    if(!TextUtils.isEmpty(oldweatherTag)){
                        String replacedWeatherTag = getWeatherPunchCard();
                        // An old weather tag in the draft is replaced by today's tag, and the
                        // draft is updated with the new text and tag.
                        String newHint=content.replace(oldweatherTag,replacedWeatherTag);
                        draftController.setWeatherTag(replacedWeatherTag);
                        draftController.setContent(newHint);
                        weatherTag = replacedWeatherTag;
                        hasWeatherTag = true;
                        SpannableString s = ForumUtil.createAtSpannable(this, newHint, drafAtInfoList);
                        Bitmap bitmap = ForumUtil.createGrayTextBitmap(weatherTag);
                        // The new tag is found in the span text and covered with the gray bitmap
                        // span, so it looks the same as a freshly inserted tag.
                        int textStart=s.toString().indexOf(weatherTag);
                        int textEnd=textStart+weatherTag.length();
                        MyImageSpan remarkSpan = new MyImageSpan(this, bitmap);
                        s.setSpan(remarkSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        replyHintText.setText(newHint);
                        commentEdit.setText(s);
                        commentEdit.setSelection(s.length());
                    }
                }else{
                    SpannableString s = ForumUtil.createAtSpannable(this, content, drafAtInfoList);
                    replyHintText.setText(s);
                    commentEdit.setText(s);
                    commentEdit.setSelection(s.length());

                }
            }
            // From here on, the draft's mention list is the live list for the text watcher and for
            // sending.
            atInfoList = drafAtInfoList;

            // 设置草稿箱图片的帖子
            if (draftImageInfo != null) {
                //图片重新获取
                selectedImages.clear();
                // The draft's list becomes selectedImages and is passed to the adapter, so both
                // hold the same list.
                selectedImages = draftImageInfo;
                // 更新显示
                imageAdapter.setImages(selectedImages);
            }

            // 移除加号项
            for (int i = 0; i < selectedImages.size(); i++) {
                // Placeholders are removed wherever they appear, and one is added back at the end
                // only when below the limit. Example with limit 3: [A, +, B] becomes [A, B, +];
                // [A, B, C] stays full with none.
                if (selectedImages.get(i).type == 1) {
                    selectedImages.remove(i);
                    i--;
                }
            }
            // 添加加号ui
            if (selectedImages.size() < picNumLimit) {
                selectedImages.add(new ImageInfo(1));
            }
            updateImageCount();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 本次编辑的帖子和草稿箱保存的不是同一个清除草稿
     */
    private void clearMismatchedDraft() {
        // Runs once per activity: a draft saved for a different square is cleared when the user
        // starts typing here.
        if (!isDraftChecked) {
            String topicId = draftController.getSquareId();
            // 清除不是当前帖子的草稿箱
            if (!String.valueOf(squareId).equals(topicId)) {
                draftController.clear();
            }
            isDraftChecked = true;
        }
    }

    /**
     * 切换显示表情或图片布局
     */
    public void show(int position) {
        // Records the chosen panel for onClick; 0 shows emoji and hides images, 1 the reverse, and
        // any other value changes only the recorded position.
        mChildViewPosition = position;
        if (position == 0) {
            emotionLayout.setVisibility(View.VISIBLE);
            emotionFragment.setEmotionVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
        } else if (position == 1) {

            emotionLayout.setVisibility(View.GONE);
            emotionFragment.setEmotionVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    public void saveSquareDraft() {
        // 没有输入什么内容和图片时不进行草稿保存
        if (TextUtils.isEmpty(commentEdit.getText().toString())
                && (selectedImages == null || selectedImages.size() <= 1)
                && (atInfoList == null || atInfoList.size() <= 0)) {
            return;
        }
        // Overwrites any draft saved earlier, including one for another square, so only the last
        // square's draft is kept.
        draftController.setSquareId(squareId + "");
        draftController.setContent(this.commentEdit.getText().toString());
        draftController.setAtInfoList(atInfoList);
        draftController.setImageList(selectedImages);
        // Tag state is stored only for type 1 squares; without a tag, any saved tag is cleared so
        // restoreDraft does not try to replace one.
        if (squareType == 1) {
            if(hasWeatherTag) {
                draftController.setWeatherTag(weatherTag);
                draftController.setHasWeatherTag(hasWeatherTag);
            }else{
                draftController.clearWeatherTag();
            }
        }
    }

}
