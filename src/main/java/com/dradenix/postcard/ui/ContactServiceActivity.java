/*
 * Shows the service contact options passed in the Intent as KEY_SERVICE_TEL and
 * KEY_SERVICE_QQ_GROUP and acts on the one tapped. The phone row opens the dialer, the QQ group
 * row hands the group value to GlobalUtils.openQqQrScan, and a tap on the root view closes the
 * screen. Each option tap logs the same event with property "1" or "2", even when its value is
 * empty.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.postcard.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;

/**
 * 联系客服，给出所有联系方式
 */
public class ContactServiceActivity extends MJActivity implements View.OnClickListener {
    public static final String KEY_SERVICE_TEL = "key_service_tel";
    public static final String KEY_SERVICE_QQ_GROUP = "key_service_qq_group";

    private View telView, qqGroupView, rootView;

    private String servicePhone, serviceQqGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_contact_service);
        initView();

        // Both values stay null when there is no Intent, and the click handlers then skip their
        // actions.
        Intent intent = getIntent();
        if (intent != null) {
            servicePhone = intent.getStringExtra(KEY_SERVICE_TEL);
            serviceQqGroup = intent.getStringExtra(KEY_SERVICE_QQ_GROUP);
        }
    }

    private void initView() {
        telView = findViewById(R.id.v_service_tel);
        qqGroupView = findViewById(R.id.v_qq_group);
        rootView = findViewById(R.id.v_root);

        telView.setOnClickListener(this);
        qqGroupView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including a tap on the root view, replaces the default exit transition with
        // the same animation resource from another module, used for both directions.
        overridePendingTransition(com.dradenix.newliveview.R.anim.empty_instead_time_0, com.dradenix.newliveview.R.anim.empty_instead_time_0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.v_service_tel) {
            //打开拨号界面
            if (!TextUtils.isEmpty(servicePhone)) {
                // ACTION_DIAL only fills the number into the dialer and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_SERVICE_CHOICE, "1");
        } else if (id == R.id.v_qq_group) {
            if (!TextUtils.isEmpty(serviceQqGroup)) {
                //启动qq聊天
                if (!GlobalUtils.openQqQrScan(this, serviceQqGroup)) {
                    ToastTool.showMessage("您的手机未安装QQ");
                }
            }
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_SERVICE_CHOICE, "2");
        } else if (id == R.id.v_root) {
            //关闭界面
            finish();
        }
    }
}
