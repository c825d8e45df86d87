/*
 * Launches CommentInputActivity either for a reply, identified by a long id, or for a comment on a
 * LiveViewCommentImpl, and interprets what comes back. The start methods, for an activity or a
 * fragment, build the Intent and attach any saved draft. The host must forward its
 * onActivityResult to onInputResult. For an OK result, onInputResult validates the text and
 * reports it to CommentPresenterCallback. For any other result it keeps the returned text as a
 * draft: one string for replies, and a map keyed by comment for comments. clearCache and
 * removeCachedInput let the host drop those drafts.
 */
package com.dradenix.newliveview.comment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.newliveview.R;
import com.dradenix.tool.ToastTool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommentPresenter extends MJPresenter {

    /**
     * These two request codes tell onInputResult which kind of input has come back.
     */
    private static final int REQUEST_CODE_REPLY_INPUT = 1088;
    private static final int REQUEST_CODE_COMMENT_INPUT = 1089;

    private Activity activity;
    private CommentPresenterCallback callback;
    /**
     * A single draft is shared by every reply id, so text left for one reply is offered to
     * whichever reply is opened next.
     */
    private String cachedInput;
    /**
     * Created on the first cancelled comment. Keys match only as far as LiveViewCommentImpl's
     * equals and hashCode allow.
     */
    private Map<LiveViewCommentImpl, String> commentInputCache;

    /**
     * Passes cachedInput even when it is empty or null; the input screen skips an empty value.
     */
    private Intent buildReplyIntent(long id){
        Intent replyIntent = new Intent(activity, CommentInputActivity.class);
        replyIntent.putExtra(CommentInputActivity.KEY_ID, id);
        replyIntent.putExtra(CommentInputActivity.KEY_INPUT_CACHE, cachedInput);
        return replyIntent;
    }

    private Intent buildCommentIntent(LiveViewCommentImpl liveViewComment){
        Intent replyIntent = new Intent(activity, CommentInputActivity.class);
        replyIntent.putExtra(CommentInputActivity.KEY_INPUT_COMMENT, liveViewComment);
        if (commentInputCache != null) {
            String cachedString = commentInputCache.get(liveViewComment);
            if (!TextUtils.isEmpty(cachedString)) {
                replyIntent.putExtra(CommentInputActivity.KEY_INPUT_CACHE, cachedString);
            }
        }
        return  replyIntent;
    }

    /**
     * Null or blank text shows the empty-input toast. Text longer than 512 characters shows the
     * limit toast. Only text that passes both checks returns true.
     */
    public boolean validateContent(String inputText){
        if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim())){
            ToastTool.showStringRes(R.string.input_empty);
            return false;
        }
        if (inputText == null || inputText.length() > 512){
            ToastTool.showStringRes(R.string.max_char_limit);
            return false;
        }
        return true;
    }

    public void clearCache(){
        cachedInput = "";
        if (commentInputCache != null) {
            commentInputCache.clear();
        }
    }

    /**
     * A null comment clears the reply draft; a non-null comment clears only that comment's draft.
     */
    public void removeCachedInput(LiveViewCommentImpl liveViewComment){
        if (liveViewComment==null){
            cachedInput = "";
        }else if (commentInputCache != null) {
            commentInputCache.remove(liveViewComment);
        }
    }

    public void startReplyForResult(Activity activity,long replyId){
        activity.startActivityForResult(buildReplyIntent(replyId), REQUEST_CODE_REPLY_INPUT);
    }

    public void startReplyWithFastInput(Activity activity,long replyId,String[] fastItems){
        Intent replyIntent = buildReplyIntent(replyId);
        replyIntent.putExtra(CommentInputActivity.KEY_FAST_INPUT, fastItems);
        activity.startActivityForResult(replyIntent, REQUEST_CODE_REPLY_INPUT);
    }

    public void startReplyForFragment(Fragment fragment,long replyId) {
        fragment.startActivityForResult(buildReplyIntent(replyId), REQUEST_CODE_REPLY_INPUT);
    }

    public void startCommentForResult(Activity activity,LiveViewCommentImpl liveViewComment){
        activity.startActivityForResult(buildCommentIntent(liveViewComment), REQUEST_CODE_COMMENT_INPUT);
    }

    public void startCommentWithFastInput(Activity activity,LiveViewCommentImpl liveViewComment,String[] fastItems){
        Intent commentIntent = buildCommentIntent(liveViewComment);
        commentIntent.putExtra(CommentInputActivity.KEY_FAST_INPUT, fastItems);
        activity.startActivityForResult(commentIntent, REQUEST_CODE_COMMENT_INPUT);
    }

    public void startCommentForFragment(Fragment fragment,LiveViewCommentImpl liveViewComment) {
        fragment.startActivityForResult(buildCommentIntent(liveViewComment), REQUEST_CODE_COMMENT_INPUT);
    }

    public CommentPresenter(Activity activity, CommentPresenterCallback callback) {
        super(callback);
        this.activity = activity;
        this.callback = callback;
    }

    public interface CommentPresenterCallback extends ICallback {
        void onReplySubmitted(long id,String content);

        void onCommentSubmitted(LiveViewCommentImpl liveViewComment,String content);
    }

    public void onInputResult(int requestCode,int resultCode,Intent data){
        // Nothing is done when no result Intent came back, so no draft is saved in that case.
        if (data == null){
            return;
        }
        if (requestCode == REQUEST_CODE_REPLY_INPUT) {
            long replyId = data.getLongExtra(CommentInputActivity.KEY_ID, 0L);
            String content = data.getStringExtra(CommentInputActivity.KEY_INPUT_CONTENT);
            if (resultCode ==Activity.RESULT_OK){
                if (callback != null){
                    // OK results are validated again before the callback. Invalid text shows a
                    // toast and is dropped without being saved as a draft.
                    if (validateContent(content)){
                        callback.onReplySubmitted(replyId,content);
                    }
                }
            }else {
                // Any non-OK result stores the returned text as the single reply draft, replacing
                // the earlier one.
                cachedInput = content;
            }
        }else if (requestCode == REQUEST_CODE_COMMENT_INPUT) {
            Serializable inputComment = data.getSerializableExtra(CommentInputActivity.KEY_INPUT_COMMENT);
            // Results without a LiveViewCommentImpl are ignored, because there is no key to report
            // or to cache the text under.
            if (inputComment ==null || !(inputComment instanceof LiveViewCommentImpl)){
                return;
            }
            String content = data.getStringExtra(CommentInputActivity.KEY_INPUT_CONTENT);
            LiveViewCommentImpl liveViewComment = (LiveViewCommentImpl) inputComment;
            if (resultCode == Activity.RESULT_OK){
                if (callback != null){
                    if (validateContent(content)){
                        callback.onCommentSubmitted(liveViewComment,content);
                    }
                }
            }else {
                if (commentInputCache == null) {
                    commentInputCache = new HashMap<>();
                }
                commentInputCache.put(liveViewComment, content);
            }
        }
    }
}
