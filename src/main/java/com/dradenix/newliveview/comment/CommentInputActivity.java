/*
 * Hosts the screen where a comment or reply is typed, and it is started for a result. onCreate
 * reads the target comment, the id, the hint, a saved draft and the quick-phrase list from the
 * launching Intent. It gives the editor to CommentInputPresenter and the phrase list to
 * FastSelectItemPresenter, and links the two so a tapped phrase is appended to the text. Sending,
 * pressing back or tapping the background all return the Intent built by buildResultIntent. That
 * Intent repeats the target and carries the current text. The result is RESULT_OK only when the
 * text is non-blank, at most 500 characters long and the user is logged in. When the user is not
 * logged in, login is launched first, and the OK result is sent from onActivityResult once an
 * account is logged in.
 */
package com.dradenix.newliveview.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.newliveview.R;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.io.Serializable;

@Router
public class CommentInputActivity extends MJActivity implements View.OnClickListener {

    private TextView sendView;
    private CommentInputPresenter inputPresenter;
    private FastSelectItemPresenter fastSelectPresenter;

    public static final int REQUEST_CODE_LOGIN = 100;
    public static final String KEY_INPUT_COMMENT_PARCELABLE = "key_input_comment_parcelable";
    public static final String KEY_INPUT_COMMENT = "key_input_comment";
    public static final String KEY_ID = "key_id";
    public static final String KEY_INPUT_HINT = "key_input_hint";
    public static final String KEY_INPUT_CACHE = "key_input_cache";
    public static final String KEY_INPUT_CONTENT = "KEY_INPUT_CONTENT";
    public static final String KEY_FAST_INPUT = "key_fast_input";
    public static final String KEY_REQUEST_CODE = "key_request_code";
    private Parcelable inputParcelableComment;
    private Serializable inputComment;
    private long commentId;

    /**
     * Passes taps in the quick-phrase list on to the editor. inputPresenter is assigned in
     * onCreate before the list is built, so it is set before any item can be tapped.
     */
    private FastSelectItemPresenter.FastSelectItemPresenterCallback fastSelectCallback = new FastSelectItemPresenter.FastSelectItemPresenterCallback() {
        @Override
        public void onFastItemSelected(String text) {
            inputPresenter.appendText(text);
        }
    };

    /**
     * Starts closing the keyboard and finishes 200 ms later. The finish is posted on sendView, so
     * sendView must already be bound, which holds only after onCreate.
     */
    private void hideKeyboardAndFinish(){
        if (getCurrentFocus()!=null){
            DeviceTool.hideSoftInput(getCurrentFocus());
        }
        sendView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },200);
    }

    /**
     * Sends the caller's own inputs back next to the typed text so the caller can match the text
     * to its comment or reply. The same Intent is used for RESULT_OK and RESULT_CANCELED, so a
     * cancelled draft still reaches the caller.
     */
    private Intent buildResultIntent(){
        String inputText = inputPresenter.getInputText();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_INPUT_COMMENT,inputComment);
        resultIntent.putExtra(KEY_INPUT_COMMENT_PARCELABLE,inputParcelableComment);
        resultIntent.putExtra(KEY_ID,commentId);
        resultIntent.putExtra(KEY_INPUT_CONTENT, inputText);
        return resultIntent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empty_instead_time_0, R.anim.empty_instead_time_0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled. If the user comes back still logged out, the screen
        // stays open with the text kept so they can tap send again.
        if(REQUEST_CODE_LOGIN == requestCode){
            if (AccountProvider.getInstance().isLoggedIn()){
                setResult(Activity.RESULT_OK,buildResultIntent());
                hideKeyboardAndFinish();
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "3");
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED,buildResultIntent());
        hideKeyboardAndFinish();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_send) {
            String inputText = inputPresenter.getInputText();
            // Blank or whitespace-only text is refused with a toast. The 500-character check
            // measures the untrimmed text, so 495 letters plus 10 trailing spaces (505 characters)
            // is rejected.
            if (!TextUtils.isEmpty(inputText.trim())) {
                if(inputText.length() > 500){
                    ToastTool.showStringRes(R.string.max_char_limit);
                    return;
                }
                if (AccountProvider.getInstance().isLoggedIn()){
                    setResult(Activity.RESULT_OK,buildResultIntent());
                    hideKeyboardAndFinish();
                }else{
                    // No result is set here. It is set in onActivityResult once the login screen
                    // returns with an account logged in.
                    AccountProvider.getInstance().startLoginActivityForResult(this,REQUEST_CODE_LOGIN);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "3");
                }
            } else {
                ToastTool.showStringRes(R.string.input_empty);
            }
        } else if (id == R.id.v_bg) {
            setResult(Activity.RESULT_CANCELED,buildResultIntent());
            hideKeyboardAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_input);
        // The presenter is created with a null callback. bindViews also focuses the editor and
        // opens the keyboard after 200 ms.
        inputPresenter = new CommentInputPresenter(null, this);
        inputPresenter.bindViews(findViewById(R.id.v_root));
        Intent intent = getIntent();
        String[] fastInputArray = null;
        if (intent != null) {
            inputComment = intent.getSerializableExtra(KEY_INPUT_COMMENT);
            inputParcelableComment = intent.getParcelableExtra(KEY_INPUT_COMMENT_PARCELABLE);
            commentId = intent.getLongExtra(KEY_ID,0);
            String hint = intent.getStringExtra(KEY_INPUT_HINT);
            String cache = intent.getStringExtra(KEY_INPUT_CACHE);
            // An explicit hint takes priority. Otherwise the nick of a LiveViewCommentImpl target
            // is used, and with neither the layout's own hint remains. For example, the hint "Ann"
            // becomes the reply string followed by "Ann：".
            if (!TextUtils.isEmpty(hint)) {
                inputPresenter.setHint(DeviceTool.getString(R.string.reply) + hint + "：");
            } else if (inputComment instanceof LiveViewCommentImpl){
                LiveViewCommentImpl liveViewComment = (LiveViewCommentImpl) this.inputComment;
                if (!TextUtils.isEmpty(liveViewComment.getNick())){
                    inputPresenter.setHint(DeviceTool.getString(R.string.reply) + liveViewComment.getNick() + "：");
                }
            }
            // Restores a draft kept from an earlier cancelled attempt. appendText also moves the
            // cursor to its end.
            if (!TextUtils.isEmpty(cache)) {
                inputPresenter.appendText(cache);
            }
            fastInputArray = intent.getStringArrayExtra(KEY_FAST_INPUT);
        }
        View vbg = findViewById(R.id.v_bg);
        sendView = (TextView) findViewById(R.id.tv_send);
        vbg.setOnClickListener(this);
        sendView.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Phrases are only stored here. They are displayed later by CommentInputPresenter's layout
        // listener, which falls back to a default array when none were passed.
        fastSelectPresenter = new FastSelectItemPresenter(fastSelectCallback, this, recyclerView);
        fastSelectPresenter.setupRecyclerView();
        if (fastInputArray!=null){
            fastSelectPresenter.setFastItems(fastInputArray);
        }
        inputPresenter.setFastSelectPresenter(fastSelectPresenter);
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_COMMENT_QUIK_SHOW);
    }

    @Override
    protected void onDestroy() {
        if(inputPresenter != null) {
            inputPresenter.unregisterLayoutListener();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces the stored phrases, but setFastItems ignores null or empty arrays. The visible list
     * changes only on the next showFastItems call.
     */
    public void setFastInputData(String[] fastItems){
        fastSelectPresenter.setFastItems(fastItems);
    }
}
