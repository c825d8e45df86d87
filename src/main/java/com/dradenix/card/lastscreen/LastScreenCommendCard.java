/*
 * Recommend card on the last screen. bindViews looks up the child views and registers the click
 * listener, and it has to run before bindCard, which writes to those views. bindCard loads the
 * background picture and picks a resources object by classify. It then styles the button, icon,
 * title and source text from the first cardData entry, or from level 0 and type 0 if there is
 * none. A click on the open button parses the card's link fields, jumps, and logs a statistics
 * event.
 */
package com.dradenix.card.lastscreen;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.card.R;
import com.dradenix.card.mainpage.view.AbsMainPageResources;
import com.dradenix.card.mainpage.view.MainPageAllergyResources;
import com.dradenix.card.mainpage.view.MainPageRainbowResources;
import com.dradenix.card.mainpage.view.MainPageRedLeavesResources;
import com.dradenix.card.mainpage.view.MainPageRunningResources;
import com.dradenix.card.mainpage.view.MainPageSakuraResources;
import com.dradenix.card.mainpage.view.MainPageSunStrokeResources;
import com.dradenix.card.presenter.IWeatherServiceCardP;
import com.dradenix.card.util.LastScreenHelper;
import com.dradenix.http.card.NewCardData;
import com.dradenix.http.card.NewCardRespCards;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LastScreenCommendCard extends BaseLastScreenWeatherCard<NewCardRespCards> implements View.OnClickListener {
    /**
     * Last bound card, kept so onClick can read its link fields and classify.
     */
    private NewCardRespCards card;
    private FrameLayout recommendLayout;
    private RelativeLayout recommendContentLayout;
    private ImageView backgroundView;
    private ImageView iconView;
    private TextView titleView;
    private View divider;
    private TextView subView;
    private TextView descView;
    private TextView openButton;

    LastScreenCommendCard(IWeatherServiceCardP presenter) {
        super(presenter);
    }

    /**
     * Used when there is no picture, or it fails to load: the content loses its bottom margin and
     * the card gets a fixed 170dp height. The second cast needs recommendLayout to be the item
     * root inside a RecyclerView, or it throws ClassCastException.
     */
    private void resetCardLayout() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recommendContentLayout.getLayoutParams();
        params.bottomMargin = 0;
        recommendContentLayout.setLayoutParams(params);
        params = (RecyclerView.LayoutParams) recommendLayout.getLayoutParams();
        params.height = DeviceTool.dpToPx(170.0F);
        recommendLayout.setLayoutParams(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_commend_card;
    }

    @Override
    public void bindViews(View cardView) {
        if (cardView == null) {
            return;
        }
        MJLogger.info("SunStrokeCard", "LastScreenCommendCard onViewCreated ");
        recommendLayout = cardView.findViewById(R.id.recommend_layout);
        recommendContentLayout = cardView.findViewById(R.id.recommend_content_layout);
        backgroundView = cardView.findViewById(R.id.iv_commend_background);
        iconView = cardView.findViewById(R.id.icon_commend_card);
        titleView = cardView.findViewById(R.id.tv_commend_card_title);
        divider = cardView.findViewById(R.id.commend_card_divider);
        subView = cardView.findViewById(R.id.tv_commend_card_sub);
        descView = cardView.findViewById(R.id.tv_commend_card_des);
        openButton = cardView.findViewById(R.id.tv_open_commend_card);
        openButton.setOnClickListener(this);

    }

    public void bindCard(NewCardRespCards respCards) {
        if (respCards == null) {
            return;
        }
        card = respCards;
        // The load is asynchronous, so the layout is reset later, only in onError. A successful
        // load leaves the inflated layout as it is.
        if (!TextUtils.isEmpty(respCards.picUrl)) {
            Picasso.with(AppDelegate.getAppContext())
                    .load(card.picUrl)
                    .into(backgroundView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            resetCardLayout();
                        }
                    });
        } else {
            resetCardLayout();
        }
        // An empty value keeps whatever text the button already has, from the layout or an earlier
        // bind.
        if (!TextUtils.isEmpty(respCards.buttonWords)) {
            openButton.setText(respCards.buttonWords);
        }

        // Any other classify leaves resources null; only the sub text then changes. A null
        // classify is treated like any other unknown classify.
        AbsMainPageResources resources = null;
        switch (respCards.classify == null ? "" : respCards.classify) {
            case "SIRIASIS":
                resources = new MainPageSunStrokeResources();
                break;
            case "ALLERGY":
                resources = new MainPageAllergyResources();
                break;
            case "SPORT":
                resources = new MainPageRunningResources();
                break;
            case "SAKURA":
                resources = new MainPageSakuraResources();
                break;
            case "REDLEAF":
                resources = new MainPageRedLeavesResources();
                break;
            case "RAINBOW":
                resources = new MainPageRainbowResources();
                break;
            default:
                break;
        }
        List<NewCardData> datas = respCards.cardData;
        // Only the first entry is used. Its level and type choose the button background, icon,
        // tint and recommend icon from the resources object.
        if (datas != null && !datas.isEmpty() && respCards.cardData.get(0) != null) {
            NewCardData data = respCards.cardData.get(0);
            if (resources != null) {
                openButton.setBackgroundResource(resources.getRecommendButtonBackground(data.level, data.type));
                Drawable drawable = ContextCompat.getDrawable(AppDelegate.getAppContext(), resources.getIcon(data.level, data.type));
                // getColor gives a resolved color value. tintDrawable applies it to the icon
                // before it is set.
                int colorId = ContextCompat.getColor(AppDelegate.getAppContext(), resources.getLevelColor(data.level, data.type));
                if (drawable != null) {
                    Drawable newDrawable = LastScreenHelper.tintDrawable(drawable, colorId);
                    iconView.setImageDrawable(newDrawable);
                }
                iconView.setBackgroundResource(resources.getRecommendIcon(data.level, data.type));
                titleView.setText(resources.getCardTitle(data));
                descView.setVisibility(View.VISIBLE);
                descView.setText(resources.getSourceText(data));
            }
            // The divider and sub text show or hide together, depending on levelDesc.
            if (!TextUtils.isEmpty(data.levelDesc)) {
                divider.setVisibility(View.VISIBLE);
                subView.setVisibility(View.VISIBLE);
                subView.setText(data.levelDesc);
            } else {
                divider.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
        } else {
            // With no usable data, a blank NewCardData at level 0 and type 0 gives default title
            // and source text. The divider and sub text keep the visibility set by the previous
            // bind.
            NewCardData data = new NewCardData();
            data.level = 0;
            data.type = 0;
            if (resources != null) {
                openButton.setBackgroundResource(resources.getRecommendButtonBackground(0, 0));
                Drawable drawable = ContextCompat.getDrawable(AppDelegate.getAppContext(), resources.getIcon(0, 0));
                int colorId = ContextCompat.getColor(AppDelegate.getAppContext(), resources.getLevelColor(0, 0));
                if (drawable != null) {
                    Drawable newDrawable = LastScreenHelper.tintDrawable(drawable, colorId);
                    iconView.setImageDrawable(newDrawable);
                }
                iconView.setBackgroundResource(resources.getRecommendIcon(0, 0));
                titleView.setText(resources.getCardTitle(data));
                descView.setVisibility(View.VISIBLE);
                descView.setText(resources.getSourceText(data));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_open_commend_card) {
            // All three link fields have to be non-empty, or the click does nothing.
            if (card != null && !TextUtils.isEmpty(card.linkParam) && !TextUtils.isEmpty(card.linkType) && !TextUtils.isEmpty(card.linkSubType)) {
                int linkType = 0;
                int linkSubType = 0;
                // If linkType fails to parse it stays 0 and nothing is dispatched. If only
                // linkSubType fails, the jump still runs with subtype 0; for example "5" and "x"
                // dispatch (5, 0, linkParam).
                try {
                    linkType = Integer.parseInt(card.linkType);
                    linkSubType = Integer.parseInt(card.linkSubType);
                } catch (NumberFormatException e) {
                    MJLogger.e("SunStrokeCard", e);
                }
                if (linkType != 0) {
                    EventJumpTool.dispatchEvent(linkType, linkSubType, card.linkParam);
                    // Logged only when a jump was dispatched, tagged with the card's classify.
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_CARDPAGE_CARD_CLICK, card.classify);
                }
            }
        }
    }

}
