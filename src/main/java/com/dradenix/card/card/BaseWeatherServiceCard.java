/*
 * createView inflates one layout and keeps its child views; bindData fills them from a
 * CardBaseEntity and hides the rows the entity leaves empty; a tap sends the entity's link to
 * EventJumpTool. Subclasses supply a default title and may hook into createView, bindData and
 * onDestroy. bindData stores the entity before checking for the view, so openLink and subclasses
 * see the latest data even when it arrived before createView.
 */
package com.dradenix.card.card;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.card.R;
import com.dradenix.card.presenter.IWeatherServiceCardP;
import com.dradenix.http.card.CardBaseEntity;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

/**
 * One service card in the weather page's card list: its title, today's level and text with
 * tomorrow's beside it, a label and a button that opens the card's link.
 */
public abstract class BaseWeatherServiceCard {

    protected final IWeatherServiceCardP presenter;
    protected View cardView;
    protected TextView titleView;
    protected TextView levelView;
    protected TextView descView;
    protected TextView tomorrowView;
    protected TextView labelView;
    protected TextView buttonView;
    protected ImageView iconView;
    protected CardBaseEntity entity;

    public BaseWeatherServiceCard(IWeatherServiceCardP presenter) {
        this.presenter = presenter;
    }

    /** The name of the card's kind, shown when the server sends no title. */
    protected abstract String getDefaultTitle();

    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated once; later calls return the same view and ignore the new inflater and
        // container.
        if (cardView != null) {
            return cardView;
        }
        cardView = inflater.inflate(R.layout.weather_service_card_item, container, false);
        titleView = cardView.findViewById(R.id.service_card_title);
        levelView = cardView.findViewById(R.id.service_card_level);
        descView = cardView.findViewById(R.id.service_card_desc);
        tomorrowView = cardView.findViewById(R.id.service_card_tomorrow);
        labelView = cardView.findViewById(R.id.service_card_label);
        buttonView = cardView.findViewById(R.id.service_card_button);
        iconView = cardView.findViewById(R.id.service_card_icon);
        cardView.setOnClickListener(v -> openLink());
        return cardView;
    }

    /**
     * Needs createView first, since it reads resources from cardView. The margins are 8dp at the
     * sides and 4dp above and below, for example 24 and 12 px at density 3.
     */
    public LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * cardView.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin / 2, margin, margin / 2);
        return params;
    }

    public void bindData(CardBaseEntity entity) {
        this.entity = entity;
        if (entity == null || cardView == null) {
            return;
        }
        titleView.setText(TextUtils.isEmpty(entity.card_title) ? getDefaultTitle() : entity.card_title);
        // With max_level 5 and tod_level 3 the level reads "3/5"; with max_level 0 or less it
        // reads just "3".
        levelView.setText(entity.max_level > 0 ? entity.tod_level + "/" + entity.max_level : String.valueOf(entity.tod_level));
        descView.setText(entity.tod_desc);
        tomorrowView.setText(entity.tom_desc);
        tomorrowView.setVisibility(TextUtils.isEmpty(entity.tom_desc) ? View.GONE : View.VISIBLE);
        labelView.setText(entity.label_words);
        labelView.setVisibility(TextUtils.isEmpty(entity.label_words) ? View.GONE : View.VISIBLE);
        buttonView.setText(entity.button_words);
        buttonView.setVisibility(TextUtils.isEmpty(entity.button_words) ? View.GONE : View.VISIBLE);
        // Without an icon URL the previous image stays in iconView.
        if (!TextUtils.isEmpty(entity.tod_icon_url)) {
            Picasso.with(cardView.getContext()).load(entity.tod_icon_url).into(iconView);
        }
    }

    /** Opens the card's link, when it has one. */
    protected void openLink() {
        // A link_type of 0 means the card has no link, so the tap does nothing.
        if (entity != null && entity.link_type != 0) {
            EventJumpTool.dispatchEvent(entity.link_type, entity.link_sub_type, entity.link_param);
        }
    }

    public void onDestroy() {
        // Only the root is dropped. bindData then returns early, and the next createView inflates
        // a fresh view.
        cardView = null;
    }
}
