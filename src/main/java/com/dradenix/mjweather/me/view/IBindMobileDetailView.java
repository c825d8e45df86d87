/*
 * Account input view that is handed the response once a validation code request succeeds.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public interface IBindMobileDetailView extends IBaseAccountInputView {
	void getValidateCodeSuccess(MJBaseRespRc respEntity);
}
