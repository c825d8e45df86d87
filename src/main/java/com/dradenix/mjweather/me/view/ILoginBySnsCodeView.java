/*
 * Account input view for code-based login, with separate code-success callbacks for the normal and
 * third-party flows, plus a mobile-already-bound notice.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public interface ILoginBySnsCodeView extends IBaseAccountInputView {

	void getValidateCodeSuccess(MJBaseRespRc respEntity);

	void getValidateCodeSuccessThirdPart(MJBaseRespRc respEntity);

	void showMobileHasBeenBindPoint();
}
