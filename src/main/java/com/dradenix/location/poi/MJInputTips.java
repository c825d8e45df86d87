/*
 * Requests AMap input tips for a keyword and city, and converts each returned tip into an MJTip
 * before passing the list to the registered listener. The query is fixed at construction, and each
 * requestInputTipsAsync call builds a fresh source request from it. The listener is read when the
 * answer arrives, so it can be set before or after the request; if it is null at that moment, the
 * answer is dropped.
 */
package com.dradenix.location.poi;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dradenix.location.geo.MJLatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示，由高德搜索完成
 */
public class MJInputTips {
    /** 输入提示回调，resultCode 1000 为成功 */
    public interface MJInputTipsListener {
        void onGetInputTips(List<MJTip> inputTips, int resultCode);
    }

    private final Context context;
    private final MJInputTipsQuery query;
    /**
     * May be replaced or cleared at any time; the callback reads whatever value is current when it
     * runs.
     */
    private MJInputTipsListener listener;

    public MJInputTips(Context context, MJInputTipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputTipsListener(MJInputTipsListener listener) {
        this.listener = listener;
    }

    public void requestInputTipsAsync() {
        // Keyword and city are read from the fixed query at this moment.
        Inputtips inputtips = new Inputtips(context, new InputtipsQuery(query.getKeyword(), query.getCity()));
        inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tips, int resultCode) {
                if (listener == null) {
                    return;
                }
                List<MJTip> list = new ArrayList<>();
                // A null tip list becomes an empty list, and tips without a point keep a null
                // coordinate. The result code is passed on unchanged.
                if (tips != null) {
                    for (Tip tip : tips) {
                        LatLonPoint p = tip.getPoint();
                        list.add(new MJTip(tip.getName(), tip.getDistrict(), tip.getAdcode(), tip.getAddress(),
                                p == null ? null : new MJLatLonPoint(p.getLatitude(), p.getLongitude())));
                    }
                }
                listener.onGetInputTips(list, resultCode);
            }
        });
        inputtips.requestInputtipsAsyn();
    }
}
