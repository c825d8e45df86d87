/*
 * Shows one service entrance as an icon plus label and, on click, records analytics and passes the
 * entrance's link fields to EventJumpTool. The child views are looked up once inflation finishes.
 * bind fills them and keeps the entrance bean and a statistics source for the click handler, so
 * bind must run before a click can do its job.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.mjweather.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tdhelper.TDAgent;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

public class ServiceItemLayout extends LinearLayout implements View.OnClickListener {

  private MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entranceBean;
  private ImageView serviceIcon;
  private TextView serviceText;
  private String statSource;

  /**
   * Child views exist only after inflation; until then both fields stay null, which is why
   * bindContent checks them.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    serviceIcon = findViewById(R.id.service_icon);
    serviceText = findViewById(R.id.service_text);
  }

  public ServiceItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initClickListener();
  }

  public ServiceItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initClickListener();
  }

  private void initClickListener() {
    setOnClickListener(this);
  }

  private void bindContent(String icon, String name) {
    if (null != serviceIcon) {
      Picasso.with(getContext()).load(icon).into(serviceIcon);
    }
    if (null != serviceText) {
      serviceText.setText(name);
    }
  }

  /**
   * entrance must not be null, because its fields are read at once; statSource is only stored for
   * later clicks.
   */
  public void bind(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance, String statSource) {
    this.entranceBean = entrance;
    bindContent(entrance.picture_path, entrance.entrance_name);
    this.statSource = statSource;
  }

  @Override public void onClick(View v) {
    // Utils.canClick gates taps before any event is sent.
    if (!Utils.canClick()) return;

    // Both analytics calls fire before the jump; if bind never ran, the null entranceBean throws
    // at dispatch and the catch only logs it.
    try {
      EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_SERVICE_CLICK, statSource);
      TDAgent.onEvent(getContext(), "shower_service_click", statSource);
      EventJumpTool.dispatchEvent(entranceBean.link_type, entranceBean.link_sub_type, entranceBean.link_param);
    } catch (Exception e) {
      MJLogger.e("ServiceItemLayout", e);
    }
  }
}
