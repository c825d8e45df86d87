/*
 * Provides a comment input bar that keeps an unsent draft for each target. The draft key is built
 * from a music id, a live-view id and a reply-comment id, and drafts live in a map until the view
 * leaves the window. Keyboard events from AutoHeightLayout save the draft, and a keyboard close
 * also hides the bar. Making the bar visible focuses the field, shows the keyboard and restores
 * that key's draft. Send hides the bar and passes non-empty text together with the reply target to
 * OnCommentSendListener.
 */
package com.dradenix.mjweather.ipc.view.liveviewcomment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.mjweather.ipc.view.comment.AutoHeightLayout;
import com.dradenix.mjweather.ipc.view.comment.Utils;

import java.util.HashMap;

public class LiveViewCommentInputView<T> extends FrameLayout implements View.OnClickListener {

	/**
	 * Created lazily on the first save and cleared on detach, so drafts survive only while the
	 * view is attached.
	 */
	private HashMap<String, String> draftMap;

	private View spaceView;
	private EditText editText;
	private TextView sendButton;
	private AutoHeightLayout autoHeightLayout;

	private String draftKey;
	private OnCommentSendListener<T> sendListener;

	/**
	 * Comment being replied to; null means a top-level comment.
	 */
	private T commentImpl;

	public LiveViewCommentInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists when initView
	 * registers it.
	 */
	private AutoHeightLayout.OnAutoResizeListener autoResizeListener = new AutoHeightLayout.OnAutoResizeListener() {
		
		@Override
		public void onSoftChanged() {
		}
		
		// Closing the keyboard also dismisses the bar, keeping the draft under the current key.
		@Override
		public void onSoftClose() {
			saveDraft();
			autoHeightLayout.hideKeyboard();
			setVisibility(View.GONE);
		}
		
		@Override
		public void onSoftPop() {
			saveDraft();
		}
	};

	/**
	 * A null draftKey is stored as the map's null key, since HashMap accepts one.
	 */
	private void saveDraft() {
		if (draftMap == null) {
			draftMap = new HashMap<String, String>();
		}
	    draftMap.put(draftKey, editText.getText().toString());
	}
	
	private void initView(Context context) {
		View.inflate(context, R.layout.liveview_comment_input, this);
		autoHeightLayout = findViewById(R.id.rrl_rize_layout);
		editText = findViewById(R.id.edit_comment);
		sendButton =  findViewById(R.id.tv_send);
		spaceView = findViewById(R.id.v_input_manager_space);
		autoHeightLayout.setAutoHeightLayoutView(spaceView);
		autoHeightLayout.setOnAutoResizeListener(autoResizeListener);
		
		sendButton.setOnClickListener(this);
		autoHeightLayout.setOnClickListener(this);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send is enabled only while the field has text, including text set by
				// restoreDraft.
				sendButton.setEnabled(!TextUtils.isEmpty(editText.getText().toString()));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void clearDrafts() {
		if (draftMap != null) {
			draftMap.clear();
		}
	}

	private void removeDraft(String draftKey) {
		if (draftMap != null) {
			draftMap.remove(draftKey);
		}
	}

	/**
	 * Without a map, key or stored draft, the field is cleared, so a previous target's text never
	 * carries over.
	 */
	private void restoreDraft() {
		if (draftMap != null && draftKey != null) {
			if (draftMap.containsKey(draftKey)) {
				String text = draftMap.get(draftKey);
				editText.setText(text);
			} else {
				editText.setText("");
			}
		} else {
			editText.setText("");
		}
	}

	/**
	 * After a successful send, removes only the current key's draft and returns the field to its
	 * top-level state.
	 */
	public void reset() {
		removeDraft(draftKey);
		if (editText != null) {
			editText.setHint(R.string.hint_input);
			editText.setText("");
			commentImpl = null;
		}
	}

	public void hideInput() {
		autoHeightLayout.hideKeyboard();
	}

	public T getCommentImpl() {
		return commentImpl;
	}

	public String getContentString() {
		return editText.getText().toString();
	}

	/**
	 * Example: ids 12, 34 and 0 give the key "12-34-0", so each reply target keeps its own draft.
	 */
	public void setDraftKey(long musicId, long liveViewId, long replyCommentId) {
		this.draftKey = musicId + "-" + liveViewId + "-" + replyCommentId;
	}

	/**
	 * Both a target and a name are needed for the reply hint; otherwise the default hint is shown,
	 * while the given target is still stored.
	 */
	public void setReplyTarget(String targetName, T commentImpl) {
		this.commentImpl = commentImpl;
		if (commentImpl == null || targetName == null) {
			editText.setHint(R.string.hint_input);
		} else {
			editText.setHint("回复" + targetName + ":");
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// The bar is hidden before sending, and empty text is dropped without calling the
		// listener.
		if (viewId == R.id.tv_send) {
			autoHeightLayout.hideKeyboard();
			setVisibility(View.GONE);
			String comment = editText.getText().toString();
			if (sendListener != null && !TextUtils.isEmpty(comment)) {
				sendListener.onSend(comment, commentImpl);
			}

		} else if (viewId == R.id.rrl_rize_layout) {
			autoHeightLayout.hideKeyboard();
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearDrafts();
	}

	public void setListener(boolean enable) {
		autoHeightLayout.setListener(enable);
	}

	public void setOnCommentSendListener(OnCommentSendListener listener) {
		this.sendListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// restoreDraft runs last and replaces the text; its setText fires the watcher, which
		// updates the send button again.
		if (visibility == VISIBLE) {
			editText.requestFocus();
			sendButton.setEnabled(!TextUtils.isEmpty(editText.getText().toString()));
			Utils.showKeyboard(editText);
			restoreDraft();
		}
	}

	/**
	 * The only constructor that calls initView; the two-argument constructor delegates here.
	 */
	public LiveViewCommentInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public interface OnCommentSendListener<T> {
		void onSend(String content, T commentImpl);
	}
}
