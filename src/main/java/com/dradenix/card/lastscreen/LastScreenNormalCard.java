/*
 * Binds one card of the list to a layout and opens the card's link when it is tapped. bindViews
 * must run first, since bindCard, applyFadedStyle and onClick use the views it looks up and the
 * click listener it sets on the content layout. bindCard picks a resource set from the card's
 * classify and fills icons, backgrounds and texts from it. Seasonal cards take level and type from
 * the first cardData entry, and other cards use 0, 0. onClick reads the card stored by bindCard.
 */
package com.dradenix.card.lastscreen;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.card.R;
import com.dradenix.card.mainpage.view.AbsMainPageResources;
import com.dradenix.card.mainpage.view.MainPageAllergyResources;
import com.dradenix.card.mainpage.view.MainPageRainbowResources;
import com.dradenix.card.mainpage.view.MainPageRedLeavesResources;
import com.dradenix.card.mainpage.view.MainPageRunningResources;
import com.dradenix.card.mainpage.view.MainPageSakuraResources;
import com.dradenix.card.mainpage.view.MainPageSunStrokeResources;
import com.dradenix.card.presenter.IWeatherServiceCardP;
import com.dradenix.http.card.NewCardData;
import com.dradenix.http.card.NewCardRespCards;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.EventJumpTool;

/*
 * @desc 通用卡片
 */
public class LastScreenNormalCard extends BaseLastScreenWeatherCard<NewCardRespCards> implements View.OnClickListener {

    private RelativeLayout contentLayout;//最外层布局
    private TextView titleView;
    private RelativeLayout titleLayout;//卡片上面的标题栏部分（不包含内部部分）
    private ImageView leftIcon;//左侧icon
    private ImageView bgIcon;//icon下面的背景icon
    private TextView enterView;//卡片标题栏的进入按钮
    private TextView mainText;//主要文字部分
    private TextView subText;//副部分，只在有等级描述时显示
    private View divider;//分割线，与副部分一起显示或隐藏
    private TextView descText;//文字描述部分
    /**
     * Model from the latest bindCard call. onClick reads its link fields.
     */
    private NewCardRespCards card;
    private static final String TAG = "LastScreenNormalCard";

    LastScreenNormalCard(IWeatherServiceCardP presenter) {
        super(presenter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_normal_card_item;
    }

    @Override
    public void bindViews(View cardView) {
        // With a null view no fields are set and no click listener is attached.
        if (cardView == null) {
            return;
        }
        MJLogger.info(TAG, "LastScreenNormalCard onViewCreated ");
        contentLayout = (RelativeLayout) cardView.findViewById(R.id.weather_card_content);
        titleLayout = cardView.findViewById(R.id.card_title_layout);
        titleView = cardView.findViewById(R.id.tv_card_title);
        enterView = cardView.findViewById(R.id.tv_card_title_enter);
        contentLayout.setOnClickListener(this);
        leftIcon = cardView.findViewById(R.id.weather_card_left_icon);
        bgIcon = cardView.findViewById(R.id.weather_card_bg_icon);
        mainText = cardView.findViewById(R.id.weather_card_text_main);
        divider = cardView.findViewById(R.id.weather_card_text_divider);
        subText = cardView.findViewById(R.id.weather_card_text_sub);
        descText = cardView.findViewById(R.id.weather_card_text_desc);
    }

    public void bindCard(NewCardRespCards model) {
        // A null model returns early, leaving the previously bound card and views unchanged.
        if (model == null) {
            return;
        }
        card = model;

        // Empty buttonWords keeps the enter text as it was.
        if (!TextUtils.isEmpty(model.buttonWords)) {
            enterView.setText(model.buttonWords);
        }
        AbsMainPageResources resources = null;
        // A classify value outside these six leaves resources null, so only the title bar
        // background is set and the other views keep whatever they showed before. A null classify
        // counts as such a value.
        switch (model.classify == null ? "" : model.classify) {
            case "ALLERGY":
                resources = new MainPageAllergyResources();
                break;
            case "REDLEAF":
                resources = new MainPageRedLeavesResources();
                break;
            case "RAINBOW":
                resources = new MainPageRainbowResources();
                break;
            case "SIRIASIS":
                resources = new MainPageSunStrokeResources();
                break;
            case "SAKURA":
                resources = new MainPageSakuraResources();
                break;
            case "SPORT":
                resources = new MainPageRunningResources();
                break;
        }
        if (resources != null) {
            // An empty cardTitle falls back to the resource set's type name for level 0, type 0.
            if (!TextUtils.isEmpty(model.cardTitle)) {
                titleView.setText(model.cardTitle);
            } else {
                titleView.setText(resources.getCardTypeName(0, 0));
            }
            if (model.isSeason == 1) {//时令类卡片
                NewCardData cardData;
                // A missing or empty cardData list, or a null first entry, falls back to a new
                // NewCardData, so the resource lookups still receive a level and type.
                if (model.cardData == null || model.cardData.isEmpty() || model.cardData.get(0) == null) {
                    cardData = new NewCardData();
                } else {
                    cardData = model.cardData.get(0);
                }
                leftIcon.setImageResource(resources.getIcon(cardData.level, cardData.type));
                leftIcon.setBackgroundResource(resources.getIconBackground(cardData.level, cardData.type));
                bgIcon.setImageResource(resources.getTipIcon(cardData.level, cardData.type));
                contentLayout.setBackgroundResource(resources.getLastScreenCardBackground(cardData.level, cardData.type));
                mainText.setText(resources.getCardTitle(cardData));

                // Divider and sub text are shown or hidden together, keyed on levelDesc.
                if (!TextUtils.isEmpty(cardData.levelDesc)) {
                    divider.setVisibility(View.VISIBLE);
                    subText.setVisibility(View.VISIBLE);
                    subText.setText(cardData.levelDesc);
                } else {
                    divider.setVisibility(View.GONE);
                    subText.setVisibility(View.GONE);
                }
                descText.setVisibility(View.VISIBLE);
                descText.setText(resources.getSourceText(cardData));
            } else {
                // Non-seasonal cards use level 0 and type 0 for every image. The visibility of
                // subText, divider and descText is not touched here, and an empty cardDesc leaves
                // mainText unchanged.
                leftIcon.setImageResource(resources.getIcon(0, 0));
                leftIcon.setBackgroundResource(resources.getIconBackground(0, 0));
                bgIcon.setImageResource(resources.getTipIcon(0, 0));
                contentLayout.setBackgroundResource(resources.getLastScreenCardBackground(0, 0));
                if (!TextUtils.isEmpty(model.cardDesc)) {
                    mainText.setText(model.cardDesc);
                }
            }
        }

        // Runs for every non-null model, including classify values that have no resource set.
        titleLayout.setBackgroundResource(R.drawable.card_top_white_bg);
    }

    /**
     * 应用半透明的淡化样式
     */
    public void applyFadedStyle() {
        // Dims the enter text and title to 0.8 alpha and the whole content block to 0.5. bindCard
        // never resets these alphas or the enter text color.
        enterView.setTextColor(DeviceTool.getColor(R.color.setting_titiebar_color));
        enterView.setAlpha(0.8f);
        titleView.setAlpha(0.8f);

        contentLayout.setAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        if (v == contentLayout) {
            // All three link fields must be non-empty. Parsing stops at the first bad number:
            // linkType "3" with linkSubType "x" keeps type 3 and subType 0 and still dispatches. A
            // non-numeric or "0" linkType leaves type at 0, so nothing is dispatched or logged.
            if (card != null && !TextUtils.isEmpty(card.linkParam) && !TextUtils.isEmpty(card.linkType)
                    && !TextUtils.isEmpty(card.linkSubType)) {
                int type = 0;
                int subType = 0;
                try {
                    type = Integer.parseInt(card.linkType);
                    subType = Integer.parseInt(card.linkSubType);
                } catch (NumberFormatException e) {
                    MJLogger.e(TAG, e);
                }
                if (type != 0) {
                    EventJumpTool.dispatchEvent(type, subType, card.linkParam);
                    EventManager.getInstance().logEventWithParams(EVENT_TAG.WEATHER_CARDPAGE_CARD_CLICK, card.classify);
                }
            }
        }
    }
}
