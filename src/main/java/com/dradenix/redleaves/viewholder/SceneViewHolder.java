/*
 * Shows one scenic spot in a list: its picture, name, best viewing date, optional distance and
 * picture count, and, for some source types, a subscribe button. bindData fills the views from a
 * Spot and stores the Spot or its id as view tags. onClick reads those tags back to open the
 * detail screen or, for logged-in VIP users, to send a subscribe or unsubscribe request. Results
 * never touch the row directly: success is broadcast as a SubscribeEvent on EventBus, and failures
 * are shown as toasts.
 */
package com.dradenix.redleaves.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.redleaves.RLSubscribeRequest;
import com.dradenix.http.redleaves.RLUnSubscribeRequest;
import com.dradenix.http.redleaves.entity.RLSubscribeResult;
import com.dradenix.http.redleaves.entity.RLUnSubscribeResult;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.member.MojiVipManage;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.RedLeavesDetailActivity;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * Description: 风景item ViewHolder.
 * </p>
 */
public class SceneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    //风景图片
    private ImageView picView;
    //风景文字
    private TextView nameView;
    //风景描述
    private TextView desView;
    //风景最佳时间
    private TextView bestTimeView;
    //风景距离
    private TextView distanceView;
    //风景图片数量布局
    private LinearLayout picCountLayout;
    //风景图片数量
    private TextView picCountView;

    private RelativeLayout itemLayout;
    //订阅按钮
    private TextView subscribeView;
    private int sourceType;
    private boolean fromFeed;

    public SceneViewHolder(View itemView, int sourceType, boolean fromFeed) {
        super(itemView);
        //初始化图片
        picView = (ImageView) itemView.findViewById(R.id.red_leaves_scene_pic);
        //初始化文字
        nameView = (TextView) itemView.findViewById(R.id.red_leaves_scene_name);
        //初始化描述
        desView = (TextView) itemView.findViewById(R.id.red_leaves_scene_des);
        //初始化最佳时间
        bestTimeView = (TextView) itemView.findViewById(R.id.red_leaves_scene_best_time);
        //初始化距离
        distanceView = (TextView) itemView.findViewById(R.id.red_leaves_scene_distance);
        //初始化订阅按钮
        subscribeView = (TextView) itemView.findViewById(R.id.red_leaves_scene_subscribe);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.scene_item_layout);
        itemLayout.setBackgroundDrawable(new MJStateDrawable(R.color.white, 1));

        picCountView = (TextView) itemView.findViewById(R.id.picture_count);
        picCountLayout = (LinearLayout) itemView.findViewById(R.id.picture_count_layout);

        this.sourceType = sourceType;
        this.fromFeed = fromFeed;
    }

    /**
     * Picks the request from the current sub_state: 0 means already subscribed, so it
     * unsubscribes, and any other value subscribes. The Spot and the button are left unchanged
     * here; only the posted SubscribeEvent carries the outcome.
     */
    private void toggleSubscribe(final Spot spot) {
        if (spot.sub_state == 0) {
            //取消订阅
            new RLUnSubscribeRequest(spot.attraction_id).execute(new MJBaseHttpCallback<RLUnSubscribeResult>() {
                @Override
                protected void onSuccess(RLUnSubscribeResult rlUnSubscribeResult) {
                    // A null body and a network failure show the same generic toast, while a
                    // non-OK reply shows the server's own description.
                    if (rlUnSubscribeResult == null) {
                        ToastTool.showToast(R.string.cancel_subscribe_fail);
                    } else {
                        if (rlUnSubscribeResult.OK()) {
                            EventBus.getDefault().post(new SubscribeEvent(false, spot));
                        } else {
                            ToastTool.showToast(rlUnSubscribeResult.getDesc());
                        }
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    ToastTool.showToast(R.string.cancel_subscribe_fail);
                }
            });

        } else {
            //订阅
            new RLSubscribeRequest(spot.attraction_id).execute(new MJBaseHttpCallback<RLSubscribeResult>() {
                @Override
                protected void onSuccess(RLSubscribeResult rlSubscribeResult) {
                    if (rlSubscribeResult == null) {
                        ToastTool.showToast(R.string.subscribe_fail);
                    } else {
                        if (rlSubscribeResult.OK()) {
                            EventBus.getDefault().post(new SubscribeEvent(true, spot));
                        } else {
                            ToastTool.showToast(rlSubscribeResult.getDesc());
                        }
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    ToastTool.showToast(R.string.subscribe_fail);
                }
            });

        }
    }


    /**
     * 绑定风景item数据.
     *
     * @param spotEntity 风景
     */
    public void bindData(Spot spotEntity, int sourceType) {
        // Returns before touching any view, so on a null spot a recycled row keeps its previous
        // content.
        if (spotEntity == null || itemView.getContext() == null) {
            return;
        }
        //处理图片数量
        if (TextUtils.isEmpty(spotEntity.attraction_pic_num) || "0".equals(spotEntity.attraction_pic_num)) {
            picCountLayout.setVisibility(View.GONE);
        } else {
            picCountLayout.setVisibility(View.VISIBLE);
            picCountView.setText(String.format("%s%s", spotEntity.attraction_pic_num, DeviceTool.getString(com
                    .dradenix.redleaves.R.string.scene_picture)));
        }
        //初始化图片
        RequestCreator load = Picasso.with(itemView.getContext()).load(spotEntity.pic_url);
        load.placeholder(R.drawable.zaker_ad_default_image);
        load.into(picView);
        //初始化文字
        nameView.setText(spotEntity.attraction_name);
        //风景距离,仅来源类型1和3显示
        if (!TextUtils.isEmpty(spotEntity.distance) && !"null".equalsIgnoreCase(spotEntity.distance) && !"0".equals
                (spotEntity.distance) && (sourceType == 1 || sourceType == 3)) {
            // Reached only for a non-empty distance that is neither "null" (in any letter case)
            // nor "0".
            distanceView.setVisibility(View.VISIBLE);
            String distance = spotEntity.distance;
            // A bare number gets "km" appended, so "3.5" becomes "3.5km", while "12KM" or "12km"
            // is shown unchanged.
            if (!distance.contains("KM") && !distance.contains("km")) {
                //没有单位时补上km
                distance += "km";
            }
            distanceView.setText(distance);
        } else {
            distanceView.setVisibility(View.GONE);
        }

        //初始化时间设置时间
        if (!TextUtils.isEmpty(spotEntity.best_date)) {
            // The date goes into bestTimeView, but visibility is switched on desView; INVISIBLE
            // keeps the row height stable when there is no date.
            desView.setVisibility(View.VISIBLE);
            bestTimeView.setText(spotEntity.best_date);
            bestTimeView.setTextColor(bestTimeView.getResources().getColor(R.color.moji_theme_blue));
        } else {
            desView.setVisibility(View.INVISIBLE);
        }
        //来源类型1和2不显示订阅按钮
        if (sourceType == 1 || sourceType == 2) {
            subscribeView.setVisibility(View.GONE);
        } else {
            subscribeView.setVisibility(View.VISIBLE);
            // The Spot itself is stored as the tag, so onClick can hand it to toggleSubscribe
            // without looking it up by position.
            subscribeView.setTag(spotEntity);
            subscribeView.setOnClickListener(this);
            // sub_state 0 counts as subscribed: the button offers cancelling and is unselected.
            // Any other value offers subscribing and is selected.
            if (spotEntity.sub_state == 0) {
                subscribeView.setText(R.string.cancel_subscribe);
                subscribeView.setSelected(false);
            } else {
                subscribeView.setText(R.string.subscribe);
                subscribeView.setSelected(true);
            }
        }

        // The id is stored boxed. onClick casts the tag with (int), which needs it to be an
        // Integer at run time.
        itemLayout.setTag(spotEntity.attraction_id);
        itemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemLayout && v.getTag() != null && itemView.getContext() != null) {
            //风景详情
            int spotId = (int) v.getTag();
            // Uses the sourceType and fromFeed given to the constructor, not the sourceType last
            // passed to bindData, which only controls visibility.
            RedLeavesDetailActivity.start(itemView.getContext(), spotId, sourceType, fromFeed);
        } else if (v == subscribeView && v.getTag() != null && v.getTag() instanceof Spot && itemView.getContext() !=
                null) {
            //订阅或者取消订阅
            Spot spot = (Spot) v.getTag();
            ProcessPrefer processPrefer = new ProcessPrefer();
            // Both login and VIP status are required; otherwise openVip is called and no request
            // is sent.
            if (processPrefer.isLogin() && processPrefer.isVip()) {
                toggleSubscribe(spot);
            } else {
                MojiVipManage.openVip(itemView.getContext(), MojiVipManage.OpenVipFrom.READ_LEAF);
            }
        }
    }
}
