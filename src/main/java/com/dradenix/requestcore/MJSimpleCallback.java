/*
 * Callback for entity responses that turns every outcome into onSuccess or one onError(code,
 * text). It overrides check itself, so MJHttpCallback's isSuccess and onResultFailure are not
 * used.
 */
package com.dradenix.requestcore;

import androidx.annotation.NonNull;

import com.dradenix.requestcore.entity.AbsBaseEntity;
import com.dradenix.tool.DeviceTool;

/**
 * 简单的对异常码的回调，这个以后页面可以不用返回数据仅仅显示一些成功失败的文案
 *
 * @param <M> 产品定义的返回实体
 */
public abstract class MJSimpleCallback<M extends AbsBaseEntity> extends MJHttpCallback<M> {

    @Override
    protected void check(M resp) {
        // A null entity is reported as 601 with the server-exception text; a non-OK entity passes
        // on its own code and description.
        if (resp == null) {
            onError(601, DeviceTool.getString(R.string.server_exception));
        } else if (resp.OK()) {
            onSuccess(resp);
        } else {
            int code = resp.getCode();
            String desc = resp.getDesc();
            onError(code, desc == null ? "" : desc);
        }
    }

    /**
     * 主要网络层面上的异常
     */
    @Override
    protected void onFailed(MJException e) {
        String content = DeviceTool.getString(R.string.network_exception);
        // Only the shown text depends on the code, and the original code is passed on. Example:
        // the 1002 pre-check failure falls to default and shows the network-exception text.
        switch (e.getCode()) {
            case 197:
            case 198:
                content = DeviceTool.getString(R.string.weather_update_time_out);
                break;
            case 199:
                content = DeviceTool.getString(R.string.server_exception);
                break;
            case 602:
                content = DeviceTool.getString(R.string.server_exception);
                break;
            case 1001:
                content = DeviceTool.getString(R.string.network_exception);
                break;
            default:
                break;

        }
        onError(e.getCode(), content);
    }

    /**
     * 错误处理，如果需要定位处理的地方，可以自己重新定义各种错误的事件回调
     */
    protected abstract void onError(int code, @NonNull String desc);
}
