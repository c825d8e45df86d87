/*
 * Renders one winning entry. bindAuthor fills the nick, counts, optional official remark, avatar
 * and poster, and stores ids as view tags that onClick later reads. Tapping the user-info area
 * opens that user's center, and tapping the item itself opens the picture detail screen. Each path
 * reports a click event carrying the promotion id from setId.
 */
package com.dradenix.newliveview.promotion.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.WinAwardAuthor;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionWinItemView extends LinearLayout implements View.OnClickListener
{
	private ImageView posterView;
	private CertificateRoundImageView userAvatar;

	private View userInfoView;
	private TextView nickView;
	private TextView levelView;

	private TextView praiseNumView;
	private TextView commentNumView;

	private TextView officeCommentView;
	private View officeLayout;

	private Context context;
	/**
	 * Only used in reported events; zero until setId is called.
	 */
	private long promotionId;

    public PromotionWinItemView(Context context) {
        this(context, null);
    }

    public PromotionWinItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionWinItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        int padding = DeviceTool.dpToPx(15);
        setPadding(padding, 0, padding, 0);

		inflate(context, R.layout.view_promotion_win_item, this);

		posterView = findViewById(R.id.iv_win_poster);

		userAvatar = findViewById(R.id.iv_user);

		praiseNumView = findViewById(R.id.tv_praise_num);
		commentNumView = findViewById(R.id.tv_comment_num);

		officeCommentView = findViewById(R.id.tv_office_comment);

		officeLayout = findViewById(R.id.ll_office);

		nickView = findViewById(R.id.tv_nick);

		userInfoView = findViewById(R.id.v_user_info);

		// Both the user-info area and the whole item route clicks to onClick, which tells them
		// apart by view identity.
		userInfoView.setOnClickListener(this);

		levelView = findViewById(R.id.tv_level);

		setOnClickListener(this);
    }

    public void bindAuthor(WinAwardAuthor authorRow) {

		String nick = authorRow.nick;
		if(TextUtils.isEmpty(nick)) {

			// An empty nick falls back to a default derived from the user id.
			nick = GlobalUtils.getDefaultNick(authorRow.sns_id);
		}
		nickView.setText(nick);

		praiseNumView.setText(com.dradenix.mjweather.ipc.utils.GlobalUtils.formatNumber(authorRow.praise_num) + DeviceTool.getString(R.string.praise_number));
		commentNumView.setText(com.dradenix.mjweather.ipc.utils.GlobalUtils.formatNumber(authorRow.comment_num) + DeviceTool.getString(R.string.comment_number));

		// The official remark block is shown only for a non-empty remark and hidden otherwise, so
		// rebinding clears older text.
		if(!TextUtils.isEmpty(authorRow.remark)) {

			officeLayout.setVisibility(VISIBLE);

			officeCommentView.setText(authorRow.remark);
		} else {

			officeLayout.setVisibility(GONE);
		}

		final int offset = DeviceTool.dpToPx(21);

		ImageUtils.loadImage(context, authorRow.face, userAvatar, offset, offset, R.drawable.default_user_face_male);

		userAvatar.setCertificateType(authorRow.offical_type);

		ImageUtils.loadImage(context, authorRow.path, posterView, DeviceTool.dpToPx(113), DeviceTool.dpToPx(75), ImageUtils.getDefaultImageRes());

		// These tags are what onClick reads: the user id on the user-info area and the picture id
		// on the item itself, so clicks need a prior bindAuthor.
		nickView.setTag(authorRow.sns_id);
		userAvatar.setTag(authorRow.sns_id);
		this.setTag(authorRow.picture_id);

		userInfoView.setTag(authorRow.sns_id);

		levelView.setText(String.valueOf(authorRow.level));
    }

	/**
	 * Wraps the given value as property1 and logs it under the list-click tag with the promotion
	 * id as a string; onClick passes "1" for a user tap and "2" for a picture tap.
	 */
	public void reportEvent(String properties) {

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("property1", properties);
		}catch (JSONException e) {

			MJLogger.e("PromotionWinItemView", e);
		}

		EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_LIST_CLICK, promotionId + "", jsonObject);
	}

	@Override
	public void onClick(View view) {

		if(view.equals(userInfoView)) {

			if(Utils.canClick()) {

				final Object tagValue = view.getTag();
				// Opens the user center only when the tag is a Long, so a view with no user tag
				// ignores the tap.
				if(tagValue instanceof Long) {

					long pkey = (long)tagValue;

					AccountProvider.getInstance().startUserCenter(context, pkey);

					reportEvent("1");
				}
			}

		} else if(view.equals(this)) {

			if(Utils.canClick()) {

				// Builds a one-item picture list holding just the picture id taken from this
				// view's tag, and passes it to the detail screen in the intent extras.
				ThumbPictureItem item = new ThumbPictureItem();
				item.id = (Long)view.getTag();
				ArrayList<ThumbPictureItem> itemList = new ArrayList<>();
				itemList.add(item);

				Intent intent = new Intent(context, PictureDetailActivity.class);
				Bundle bundle = new Bundle(3);
				bundle.putParcelableArrayList("extra_data_thumb_picture_list", itemList);
				intent.putExtras(bundle);

				context.startActivity(intent);

				reportEvent("2");
			}
		}
	}

	/**
	 * Taking a long, this overloads rather than replaces the int-based View id setter, so the
	 * view's own id is untouched.
	 */
	public void setId(long id) {
		this.promotionId = id;
	}
}
