/*
 * Shows one subject and its comments in a single RecyclerView. loadDetail fetches the subject for
 * the current city, then loadComments fetches the first comment page, and every answer rebuilds
 * the whole cell list through refreshCells. Comment paging is cursor based: pageCursor and
 * hasMoreComments come from each answer, and a scroll to the bottom asks for the next page. Adding
 * or deleting a comment posts EventSubjectComment on the bus and reloads comments from the start,
 * and replyTo, set from the comment menu, decides whether a new comment is a reply. Bus events
 * about login and praise reload or redraw the page.
 */
package com.dradenix.newliveview.subject.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.common.MJProperty;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.SubjectCommentAddRequest;
import com.dradenix.http.snsforum.SubjectCommentDeleteRequest;
import com.dradenix.http.snsforum.SubjectCommentListRequest;
import com.dradenix.http.snsforum.SubjectDetailRequest;
import com.dradenix.http.snsforum.entity.PictureAddCommentResult;
import com.dradenix.http.snsforum.entity.PictureComment;
import com.dradenix.http.snsforum.entity.PictureCommentListResult;
import com.dradenix.http.snsforum.entity.PictureReplyComment;
import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.newliveview.subject.EventSubjectComment;
import com.dradenix.newliveview.subject.EventSubjectPraise;
import com.dradenix.newliveview.subject.cell.DetailAdCell;
import com.dradenix.newliveview.subject.cell.DetailCommentCell;
import com.dradenix.newliveview.subject.cell.DetailCommentHeaderCell;
import com.dradenix.newliveview.subject.cell.DetailCommentNoticeCell;
import com.dradenix.newliveview.subject.cell.DetailCoverCell;
import com.dradenix.newliveview.subject.cell.DetailPictureCell;
import com.dradenix.newliveview.subject.cell.DetailPraiseCell;
import com.dradenix.newliveview.subject.cell.DetailRecommendCell;
import com.dradenix.newliveview.subject.cell.DetailShareCell;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject (router newlive/subject, extra "extra_data_subject_id"): its cover, pictures, praise,
 * share and recommended subjects, then its comments, paged 20 at a time. A comment typed in the
 * bottom box is added to the subject, or as a reply to the comment chosen in a comment's menu;
 * an empty comment is refused. The comment menu copies, replies or deletes the user's own.
 */
public class SubjectActivity extends MJActivity implements View.OnClickListener,
        MenuPopWindow.OnMenuItemClickListener<ILiveViewComment> {

    public static final String EXTRA_DATA_SUBJECT_ID = "extra_data_subject_id";
    /**
     * Page size sent with every comment list request.
     */
    private static final int PAGE_LENGTH = 20;

    private long subjectId;
    private MJMultipleStatusLayout statusLayout;
    private MJTitleBar titleBar;
    private RecyclerView recyclerView;
    private EditText commentEdit;
    /**
     * Created at field initialisation so onCreate can attach it before any data arrives.
     */
    private CustomRecyclerAdapter adapter = new CustomRecyclerAdapter();
    private MenuPopWindow<ILiveViewComment> menuPopWindow;

    private SubjectDetailResult detailResult;
    /**
     * Recreated on every refreshCells with the comment count of the latest answer.
     */
    private DetailCommentHeaderCell commentHeaderCell;
    private final ArrayList<PictureComment> comments = new ArrayList<>();
    /**
     * Comes from the server's comment_number rather than comments.size(), so the header shows the
     * total even when only some pages are loaded.
     */
    private int commentCount;
    /**
     * Cursor returned with the last page; a from-start load ignores it and sends an empty one.
     */
    private String pageCursor = "";
    private boolean hasMoreComments;
    /**
     * Keeps comment requests from overlapping, for example a scroll-end event during a reload;
     * both callbacks reset it.
     */
    private boolean loadingComments;
    /** The comment being answered; null when the box adds a comment to the subject. */
    private ILiveViewComment replyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        // 0 when the extra is missing; the value is passed to every request unchanged.
        subjectId = getIntent().getLongExtra(EXTRA_DATA_SUBJECT_ID, 0L);
        titleBar = (MJTitleBar) findViewById(R.id.title_bar);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.tv_send).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down, so the
                // next page is asked for only at the bottom and only when the last answer said
                // has_more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1) && hasMoreComments) {
                    loadComments(false);
                }
            }
        });
        menuPopWindow = new MenuPopWindow<>(this);
        menuPopWindow.setOnMenuItemClickListener(this);
        // Registered here and unregistered in onDestroy, so bus events reach this page for its
        // whole lifetime, also while it is in the background.
        Bus.getInstance().register(this);
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    private void loadDetail() {
        statusLayout.showLoadingView();
        AreaInfo area = MJAreaManager.getCurrentArea();
        // With no current area, city id 0 is sent.
        new SubjectDetailRequest(subjectId, area == null ? 0 : area.cityId).enqueue(new MJHttpCallback<SubjectDetailResult>() {
            @Override
            protected void onSuccess(SubjectDetailResult result) {
                // A missing subject_detail counts as a failure, because every cell refreshCells
                // builds receives it.
                if (result == null || result.subject_detail == null) {
                    statusLayout.showErrorListener(retryListener);
                    return;
                }
                detailResult = result;
                titleBar.setTitleText(result.subject_detail.title);
                statusLayout.showContentView();
                // Comments and cursor are reset before the first page, so a reload after login or
                // retry does not append to the old list.
                comments.clear();
                pageCursor = "";
                loadComments(true);
            }

            @Override
            protected void onFailed(MJException e) {
                if (DeviceTool.isNetworkAvailable()) {
                    statusLayout.showErrorListener(retryListener);
                } else {
                    statusLayout.showNoNetworkListener(retryListener);
                }
            }
        });
    }

    /**
     * One shared listener, so every error view retries the whole page, detail first.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadDetail();
        }
    };

    private void loadComments(final boolean fromStart) {
        // A call made while a request runs is ignored, not queued.
        if (loadingComments) {
            return;
        }
        loadingComments = true;
        // From the start the request sends page flag 0 and an empty cursor, otherwise flag 1 and
        // the saved cursor. For example, after a first page with has_more true and cursor c,
        // scrolling to the end sends (subjectId, 1, 20, c).
        new SubjectCommentListRequest(subjectId, fromStart ? 0 : 1, PAGE_LENGTH, fromStart ? "" : pageCursor).enqueue(new MJHttpCallback<PictureCommentListResult>() {
            @Override
            protected void onSuccess(PictureCommentListResult result) {
                loadingComments = false;
                if (fromStart) {
                    // The old comments are dropped only on success, so a failed reload keeps those
                    // already shown.
                    comments.clear();
                }
                if (result != null) {
                    commentCount = result.comment_number;
                    pageCursor = result.page_cursor;
                    hasMoreComments = result.has_more;
                    if (result.comment_list != null) {
                        comments.addAll(result.comment_list);
                    }
                }
                refreshCells();
            }

            @Override
            protected void onFailed(MJException e) {
                loadingComments = false;
                // A failure stops scroll paging until a later from-start load sets hasMoreComments
                // again; loadComments(true) does not check it.
                hasMoreComments = false;
                refreshCells();
            }
        });
    }

    /**
     * Rebuilds the list: cover, pictures, praise, share, recommended subjects, ad, then the comment
     * header and the comments, or the notice that there are none yet.
     */
    private void refreshCells() {
        // Without the detail there is nothing to build, so comment answers only update the fields.
        if (detailResult == null) {
            return;
        }
        SubjectDetailResult.SubjectDetail detail = detailResult.subject_detail;
        ArrayList<Cell> cells = new ArrayList<>();
        cells.add(new DetailCoverCell(detail));
        // A null picture list is treated as empty; each picture cell also receives the whole list.
        List<SubjectDetailResult.SubjectPicture> pictures = detailResult.picture_list == null
                ? new ArrayList<SubjectDetailResult.SubjectPicture>() : detailResult.picture_list;
        for (SubjectDetailResult.SubjectPicture picture : pictures) {
            cells.add(new DetailPictureCell(picture, detail, pictures));
        }
        cells.add(new DetailPraiseCell(detail, detailResult.praise_list));
        cells.add(new DetailShareCell(detail));
        // The recommend cell is added only when there is at least one recommended subject.
        if (detailResult.recommend_subject_list != null && !detailResult.recommend_subject_list.isEmpty()) {
            cells.add(new DetailRecommendCell(detail, detailResult.recommend_subject_list));
        }
        cells.add(new DetailAdCell(null));
        commentHeaderCell = new DetailCommentHeaderCell(detail, commentCount);
        cells.add(commentHeaderCell);
        // With no comments, a single notice cell takes their place under the header.
        if (comments.isEmpty()) {
            cells.add(new DetailCommentNoticeCell(null));
        } else {
            for (PictureComment comment : comments) {
                cells.add(new DetailCommentCell(comment));
            }
        }
        // The adapter is emptied and refilled in full, so every call rebuilds every row.
        adapter.clearCells();
        adapter.addCells(cells);
    }

    /**
     * Opens the menu of a comment or reply: copy and delete for the user's own, reply and copy
     * for others'.
     */
    public void showMenuPopWindow(View view, ILiveViewComment comment) {
        // A comment counts as the user's own when its sns id, as text, equals the logged-in sns
        // id; with no sns id, every comment gets the reply menu.
        String snsId = MJProperty.getSnsId();
        if (!TextUtils.isEmpty(snsId) && String.valueOf(comment.getSnsId()).equals(snsId)) {
            menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.copy_and_delete), comment);
        } else {
            menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.reply_and_copy), comment);
        }
    }

    @Override
    public void onMenuItemClick(String title, ILiveViewComment comment) {
        // Items are matched by their displayed text, so these titles must be the same strings as
        // those in the copy_and_delete and reply_and_copy arrays.
        if (title.equals(DeviceTool.getString(R.string.delete))) {
            deleteComment(comment);
        } else if (title.equals(DeviceTool.getString(R.string.copy))) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.getComment()));
        } else if (title.equals(DeviceTool.getString(R.string.reply))) {
            // Only marks the target and changes the hint; the reply goes out with the next
            // sendComment.
            replyTo = comment;
            commentEdit.setHint(DeviceTool.getString(R.string.reply) + " " + comment.getNick());
            commentEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send) {
            sendComment();
        }
    }

    private void sendComment() {
        final String text = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastTool.showStringRes(R.string.subject_comment_empty);
            return;
        }
        // A logged-out user is sent to log in, and the typed text stays in the box.
        if (!AccountProvider.getInstance().isLoggedIn()) {
            AccountProvider.getInstance().startLoginActivityForResult(this, 102);
            return;
        }
        AreaInfo area = MJAreaManager.getCurrentArea();
        // -1 means no target. A comment on the subject sends both as -1, a reply to a comment
        // sends only commentId, and a reply to a reply sends both.
        long commentId = -1;
        long replyId = -1;
        if (replyTo instanceof PictureReplyComment) {
            commentId = replyTo.getCommentId();
            replyId = replyTo.getReplyCommentId();
        } else if (replyTo != null) {
            commentId = replyTo.getCommentId();
        }
        new SubjectCommentAddRequest(subjectId, commentId, replyId, text, area == null ? 0 : area.cityId,
                area == null ? "" : area.cityName).enqueue(new MJHttpCallback<PictureAddCommentResult>() {
            @Override
            protected void onSuccess(PictureAddCommentResult result) {
                // The box, hint and reply target are reset only after the server accepts, so a
                // failed send keeps the text for another try.
                commentEdit.setText("");
                commentEdit.setHint(R.string.subject_comment_hint);
                replyTo = null;
                // SubjectCountryListFragment reloads its list on this event; this page then
                // reloads its comments from the first page.
                Bus.getInstance().post(new EventSubjectComment(subjectId, 0));
                loadComments(true);
            }

            @Override
            protected void onResultFailure(IResult result) {
                super.onResultFailure(result);
                ToastTool.showMessage(result.getDesc());
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.no_network);
            }
        });
    }

    private void deleteComment(ILiveViewComment comment) {
        // A reply is deleted by its comment id plus its reply id; a top-level comment passes -1 as
        // reply id.
        long replyId = comment instanceof PictureReplyComment ? comment.getReplyCommentId() : -1;
        new SubjectCommentDeleteRequest(subjectId, comment.getCommentId(), replyId).enqueue(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc result) {
                Bus.getInstance().post(new EventSubjectComment(subjectId, 0));
                loadComments(true);
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.no_network);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(BusEventCommon.LoginSuccessEvent event) {
        // After login the whole page reloads, detail and comments alike.
        loadDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubjectPraiseChanged(EventSubjectPraise event) {
        // No praise data is changed here; the adapter only redraws its cells from the objects it
        // already holds.
        adapter.notifyDataSetChanged();
    }

    /**
     * A picture of this subject liked elsewhere, on its detail page, shows as liked here too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicturePraiseChanged(PraiseEvent event) {
        if (detailResult == null || detailResult.picture_list == null) {
            return;
        }
        for (SubjectDetailResult.SubjectPicture picture : detailResult.picture_list) {
            // Only a picture not yet praised is changed, so the same event arriving twice adds one
            // praise.
            if (picture.picture_id == event.praiseId && !picture.is_praise) {
                picture.is_praise = true;
                picture.praise_num++;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 100 || requestCode == 101) && AccountProvider.getInstance().isLoggedIn()) {
            loadDetail();
        }
    }
}
