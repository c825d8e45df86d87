/*
 * Answers subscription questions for a sakura spot and builds its date texts.
 * getSpotSubscribeState turns the stored VIP flag and the detail info into one of four states.
 * subscribe and cancelSubscribe send add and cancel requests and pass the results to the caller's
 * callback. The two text methods format month and day through app string resources. The class
 * keeps no state of its own, and each call reads preferences afresh.
 */
package com.dradenix.sakura.detail.subscrbe;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dradenix.http.sakura.SakuraSubscribeAddRequest;
import com.dradenix.http.sakura.SakuraSubscribeCancleRequest;
import com.dradenix.http.sakura.entity.SakuraDetailInfo;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.sakura.R;
import com.dradenix.tool.AppDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SubcribeDataModel {
    public enum SPOT_SUBCRIBE_STATE{
        NOT_VIP,//先开通
        VIP_NOT_SUBCRIBE,//已經是vip
        VIP_SUBCRIBE,//订阅過了
        VIP_FULL//订阅满了
    }
    /**
     * VIP status is checked first, so for a non-VIP user the info fields are never read. For a
     * VIP, is_sub equal to 1 wins over the remaining count, and only a count of exactly 0 means
     * full.
     */
    public SPOT_SUBCRIBE_STATE getSpotSubscribeState(SakuraDetailInfo info){
        if(new ProcessPrefer().isVip()){//是vip
            boolean isSubscribed=info.is_sub==1;
            if(isSubscribed) return SPOT_SUBCRIBE_STATE.VIP_SUBCRIBE;//根据info.is_sub字段判断是否已经订阅
            else{
                if(info.sub_number==0) return SPOT_SUBCRIBE_STATE.VIP_FULL;//记录满了
                else return SPOT_SUBCRIBE_STATE.VIP_NOT_SUBCRIBE;//记录非满,可以订阅
            }
        }else{
            return SPOT_SUBCRIBE_STATE.NOT_VIP;
        }
    }

    public void subscribe(Long spot_id, int sub_level, MJBaseHttpCallback<MJBaseRespRc> CallBack) {
        String token= new ProcessPrefer().getAccessToken();
        // The request type is 0 for VIP users and 2 for everyone else, and the token is read anew
        // on each call.
        int diy_type=new ProcessPrefer().isVip()?0:2;
        new SakuraSubscribeAddRequest(spot_id,sub_level,token,diy_type).execute(CallBack);
    }

    public void cancelSubscribe(Long spot_id, int sub_level, MJBaseHttpCallback<MJBaseRespRc> CallBack) {
        new SakuraSubscribeCancleRequest(String.valueOf(spot_id),String.valueOf(sub_level)).execute(CallBack);
    }

    public SpannableString getCurrentDateStateText(String stateCode){
        String stateStr=SakuraListContentInfo.getSpotState(stateCode);
        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding one gives the month as 1 to 12.
        int month=calendar.get(Calendar.MONTH)+1;
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        String dateText= AppDelegate.getAppContext().getString(R.string.sakura_detail_current_date_state,month,day,stateStr);
        SpannableString spannableString=new SpannableString(dateText);
        ForegroundColorSpan pinkSpan=new ForegroundColorSpan(Color.parseColor("#F376BF"));
        // Only the last three characters of the formatted text get the pink span, whatever they
        // contain.
        spannableString.setSpan(pinkSpan,dateText.length()-3,dateText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Expects eight digits: four for the year, then two each for month and day. On a
     * ParseException it logs the trace and returns an empty string instead of throwing.
     */
    public String formatDate(String dateString){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date;
        try {
            date=simpleDateFormat.parse(dateString);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            int month=calendar.get(Calendar.MONTH)+1;
            int day=calendar.get(Calendar.DAY_OF_MONTH);
            return AppDelegate.getAppContext().getString(R.string.sakura_detail_date,month,day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
