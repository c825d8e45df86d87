/*
 * Binds a user's profile details (address, constellation, certification status, signature, id,
 * score and register time) to one card and handles its taps. Each bind recomputes isSelf, which is
 * true only when the user is logged in as the shown sns_id. That flag decides both how the
 * certification line looks and where tapping it leads, so onClick relies on an earlier bind. Taps
 * open the account settings screen or one of three certification activities, or pass the id row to
 * InformationCellClick.
 */
package com.dradenix.user.homepage.cell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.Information;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.dradenix.user.homepage.CertificateInstructionActivity;
import com.dradenix.user.homepage.CertificateResultActivity;
import com.dradenix.user.homepage.ChoiceCertificateActivity;

public class InformationCell extends BaseCell<Information> implements View.OnClickListener {

    public interface InformationCellClick{
        void onUserIdClick(View view);
    }

    private InformationCellClick clickListener;
    private Context context;
    /**
     * Set by bindViewHolder and read by updateOfficialView and onClick, and it stays false until
     * the first bind.
     */
    private boolean isSelf;
    public InformationCell(Context context, Information information,InformationCellClick clickListener) {
        super(information);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_information, viewGroup, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        // A null Information leaves every view as it was.
        if(data == null) return;
        // isSelf needs both a logged-in state and an account key equal to sns_id as a string.
        if(AccountProvider.getInstance().isLoggedIn()){
            if(AccountProvider.getInstance().getAccountKey().equals(String.valueOf(data.sns_id))){
                isSelf = true;
            }else{
                isSelf = false;
            }
        }else{
            isSelf = false;
        }

        TextView address = (TextView) customViewHolder.findView(R.id.tv_address);
        setTextOrEmpty(address,data.address);
        TextView constellation = (TextView) customViewHolder.findView(R.id.constellation);
        setTextOrEmpty(constellation,data.constel);
        View llOfficial = customViewHolder.findView(R.id.ll_official);
        TextView tvOfficial = (TextView) customViewHolder.findView(R.id.tv_official);
        ImageView tvIcon = (ImageView) customViewHolder.findView(R.id.tv_icon);
        // This call must come after isSelf is set, because it branches on that flag.
        updateOfficialView(tvOfficial, tvIcon);

        llOfficial.setOnClickListener(this);
        TextView tvSign = (TextView) customViewHolder.findView(R.id.tv_sign);
        if (TextUtils.isEmpty(data.sign)) {
            tvSign.setTextColor(0xff999999);
            tvSign.setText(R.string.no_sign);
        } else {
            tvSign.setText(data.sign);
        }
        View userIdLayout = customViewHolder.findView(R.id.tv_user_id_layout);
        userIdLayout.setOnClickListener(this);
        // The id string is kept as the tag of the id row, so the InformationCellClick listener can
        // read it from the view it receives.
        userIdLayout.setTag(String.valueOf(data.sns_id));
        TextView userId = (TextView) customViewHolder.findView(R.id.tv_user_id);
        setTextOrEmpty(userId,data.sns_id+"");
        TextView userScore = (TextView) customViewHolder.findView(R.id.tv_user_score);
        userScore.setText(data.score + DeviceTool.getStringById(R.string.user_score));
        LinearLayout editInformation = (LinearLayout) customViewHolder.findView(R.id.edit_information);
        // Unlike isSelf, the edit button checks only the account key, without the logged-in test.
        if(AccountProvider.getInstance().getAccountKey().equals(String.valueOf(data.sns_id))){
            editInformation.setVisibility(View.VISIBLE);
        }else{
           editInformation.setVisibility(View.GONE);
        }
        editInformation.setOnClickListener(this);
        TextView registerTime = (TextView) customViewHolder.findView(R.id.register_time);
        // A register_time of 0 shows as empty, and any other value is formatted as year, month and
        // day.
        registerTime.setText(data.register_time == 0 ? "" : DateFormatTool.formatTime(data.register_time, "yyyy年MM月dd日"));
    }

    /**
     * Null or empty text clears the view, so a recycled row shows no stale value.
     */
    private void setTextOrEmpty(TextView view,String string) {
        if(!TextUtils.isEmpty(string)) {
            view.setText(string);
        } else {
            view.setText("");
        }
    }

    /**
     * For the own profile the default is the no-certificate icon with an apply prompt. Status 1
     * shows offical_title, with the personal icon and orange text for type 1 or the official icon
     * and blue text for other types. Status 0 shows in review, status 2 shows failed, and any
     * other status keeps the prompt. For other users only status 1 replaces the grey coming-on
     * default, in the same way.
     */
    private void updateOfficialView(TextView tvOfficial, ImageView tvIcon) {
        if(isSelf){
            tvIcon.setImageResource(R.drawable.icon_no_certificate);
            tvOfficial.setText(R.string.apply_certificate);
            tvOfficial.setTextColor(0xff4294ea);
            if(data.offical_status == 1){
                if(data.offical_type == 1){
                    tvIcon.setImageResource(R.drawable.icon_persion_certificate);
                    tvOfficial.setTextColor(0xffff8e03);
                }else{
                    tvIcon.setImageResource(R.drawable.iocn_offical_certificate);
                    tvOfficial.setTextColor(0xff4294ea);
                }
                tvOfficial.setText(data.offical_title);
            }else if(data.offical_status == 0){
                tvOfficial.setText(R.string.certificate_in_review);
            }else if(data.offical_status == 2){
                tvOfficial.setText(R.string.certificate_fail);
            }
        }else{
            tvIcon.setImageResource(R.drawable.icon_no_certificate);
            tvOfficial.setText(R.string.official_coming_on);
            tvOfficial.setTextColor(0xff999999);
            if(data.offical_status == 1){
                if(data.offical_type == 1){
                    tvIcon.setImageResource(R.drawable.icon_persion_certificate);
                    tvOfficial.setTextColor(0xffff8e03);
                }else{
                    tvIcon.setImageResource(R.drawable.iocn_offical_certificate);
                    tvOfficial.setTextColor(0xff4294ea);
                }
                tvOfficial.setText(data.offical_title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps go on only when Utils.isFastClick() returns true.
        if (!Utils.isFastClick()) return;
        int i = v.getId();
        if (i == R.id.edit_information) {
            // The settings screen is addressed by a class name string, with a data URI that
            // selects the personal info page, so nothing checks at compile time that this class
            // exists.
            ComponentName componentName = new ComponentName(context, "com.dradenix.mjweather.setting.activity.SettingActivity");
            Intent intent = new Intent();
            intent.setData(Uri.parse("setting_person_info_detail"));
            intent.setComponent(componentName);
            context.startActivity(intent);
        } else if (i == R.id.ll_official) {
            // The own profile goes to the result screen for status 0, 1 and 2 and to the choice
            // screen for any other status, while other users always see the instruction screen.
            // The authentication event is logged after whichever screen opens.
            if(isSelf) {
                if(data.offical_status == 1){
                    Intent intent = new Intent(context, CertificateResultActivity.class);
                    context.startActivity(intent);
                }else{
                    if(data.offical_status == 0){
                    Intent intent = new Intent(context, CertificateResultActivity.class);
                    context.startActivity(intent);
                    }else if(data.offical_status == 2){
                        Intent intent = new Intent(context, CertificateResultActivity.class);
                        context.startActivity(intent);
                    }else {
                    Intent intent = new Intent(context, ChoiceCertificateActivity.class);
                    context.startActivity(intent);
                    }
                }
            }else{
                Intent intent = new Intent(context, CertificateInstructionActivity.class);
                context.startActivity(intent);
            }
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_AUTHENTICATION);
        } else if (i == R.id.tv_user_id_layout) {
            // The id tap is dropped when no listener was given.
            if(clickListener != null){
                clickListener.onUserIdClick(v);
            }
        }
    }
}
