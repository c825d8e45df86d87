/*
 * Callback for AbsBaseEntity responses that treats a delivered entity as success only when
 * isSuccess, by default the entity's OK(), returns true.
 */
package com.dradenix.requestcore;

import com.dradenix.requestcore.entity.AbsBaseEntity;
import com.dradenix.requestcore.entity.IResult;

/**
 * 所有基于正常的基础码表回调，因为有的不仅仅靠基础码表判断就是成功
 *
 * @param <M>
 */
public abstract class MJHttpCallback<M extends AbsBaseEntity> extends MJBaseHttpCallback<M> {

    @Override
    protected void check(M resp) {
        if (isSuccess(resp)) {
            onSuccess(resp);
        } else { // 认为是失败
            onResultFailure(resp.getResult());
        }
    }

    /**
     * 检查code是否是OK
     *
     * @return true is OK
     */
    protected boolean isSuccess(M resp) {
        return resp.OK();
    }

    /**
     * 这个方法主要是给没有码表信息的code回调
     */
    protected void onResultFailure(IResult result) {
        // A non-OK entity becomes failure 600 with the entity's description, or empty text when it
        // has no result.
        onFailed(new MJException(600, result != null ? result.getDesc() : ""));
    }

}
