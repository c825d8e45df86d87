/*
 * Base layout for multi-ad containers, which centers its children and hands a params builder to
 * the subclass. The constructors that take attributes create a new builder, read the position
 * attribute into it, and then call applyParams. The context-only constructor does neither, so
 * paramsBuilder stays null there.
 */
package com.dradenix.mjad.common.view.multi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.R;
import com.dradenix.mjad.common.config.AdCommonParamsBuilder;

public abstract class BaseMultiAdViewGroup extends RelativeLayout{
  protected Context context;
  protected abstract void applyParams(final AdCommonParamsBuilder params);
  protected AdCommonParamsBuilder paramsBuilder;

  public BaseMultiAdViewGroup(Context context) {
    super(context);
    this.context = context;
    setGravity(CENTER_IN_PARENT);
  }

  public BaseMultiAdViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initAttributes(context, attrs);
  }

  public BaseMultiAdViewGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initAttributes(context, attrs);
  }

  /**
   * This runs inside this class's constructor, so the subclass's applyParams executes before the
   * subclass's field initializers and constructor body.
   */
  private void initAttributes(Context context, AttributeSet attributeSet) {
    paramsBuilder = new AdCommonParamsBuilder();
    setGravity(Gravity.CENTER);
    if(attributeSet != null && context != null) {
      TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.Mj_Ad);
      if (a != null) {
        // When the position attribute is absent this yields -1, which is passed unchanged to
        // AdPosition.valueOf.
        int value = a.getInt(R.styleable.Mj_Ad_position, -1);
        paramsBuilder.setPosition(AdCommonInterface.AdPosition.valueOf(value));
        a.recycle();
      }
    }
    applyParams(paramsBuilder);
  }

}
