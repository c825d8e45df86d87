/*
 * Lists the user's saved postcard addresses, marks the one whose id arrives in KEY_SELECT_ID, and
 * returns the chosen Address to the caller as a RESULT_OK extra. onCreate binds the views, builds
 * the adapter with its item callbacks, then loads the list with GetAddressListRequest. The status
 * layout switches between loading, content, no-network and error views. Adding or editing opens
 * AddAddressActivity, and whatever address it returns is passed straight back as this screen's
 * result. Deleting asks for confirmation, calls DeleteAddressRequest and removes the row locally
 * on success.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.LoadingViewDelegate;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.postcard.DeleteAddressRequest;
import com.dradenix.http.postcard.GetAddressListRequest;
import com.dradenix.http.postcard.entity.Address;
import com.dradenix.http.postcard.entity.AddressListResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.postcard.R;
import com.dradenix.postcard.adapter.AddressListAdapter;
import com.dradenix.postcard.view.AddressItemDecoration;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;

/**
 * 地址管理界面
 */
public class AddressManagerActivity extends MJActivity implements View.OnClickListener {

    /**
     * 用户点击确定选择地址后，传递所选中的地址信息
     */
    public static final String KEY_ADDRESS = "key_address";
    /**
     * 传入的参数，代表当前选择的地址id
     */
    public static final String KEY_SELECT_ID = "key_select_id";

    private MJTitleBar titleBar;
    private TextView addAddressText;
    private RecyclerView recyclerView;

    private AddressListAdapter adapter;

    /**
     * Separate codes for the add and edit flows; onActivityResult currently handles both results
     * the same way.
     */
    public static final int REQUEST_CODE_ADD_ADDRESS = 100;
    public static final int REQUEST_CODE_EDIT_ADDRESS = 101;

    private MJMultipleStatusLayout statusLayout;
    /**
     * True while a delete request runs. It blocks a second delete and any reload through initData,
     * and the callbacks of both requests clear it.
     */
    private boolean deleting;
    private LoadingViewDelegate loadingDelegate;
    /**
     * Timestamp from the latest onResume, used in onPause to measure time on screen; it stays 0
     * until the first resume.
     */
    private long resumeTime;

    /**
     * Receives the edit, delete and select actions from each adapter row.
     */
    private AddressListAdapter.OnItemClickListener itemClickListener = new AddressListAdapter.OnItemClickListener() {
        @Override
        public void onEdit(final Address address) {
            //编辑操作
            Intent intent = new Intent(AddressManagerActivity.this, AddAddressActivity.class);
            intent.putExtra(AddAddressActivity.KEY_ADDRESS, address);
            // TYPE_EDIT together with the Address makes AddAddressActivity prefill its fields and
            // send this address's id on save.
            intent.putExtra(AddAddressActivity.KEY_TYPE, AddAddressActivity.TYPE_EDIT);
            startActivityForResult(intent, REQUEST_CODE_EDIT_ADDRESS);
        }

        @Override
        public void onDelete(final Address address) {
            //删除操作
            String deleteAddressReason = DeviceTool.getString(R.string.mj_postcard_delete_address);

            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(AddressManagerActivity.this);
            builder.setNegativeTextRes(R.string.mj_postcard_cancel);
            builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveTextRes(R.string.mj_postcard_submit);
            builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                    dialog.dismiss();
                    // Uses the id of the row that opened this dialog, captured through the final
                    // parameter.
                    deleteAddress(address.id);
                }
            });
            builder.setMessage("\n" + deleteAddressReason + "\n");
            builder.build().show();
        }

        @Override
        public void onSelect(final Address address) {
            // 确定所选中的地址
            Intent intent = new Intent();
            intent.putExtra(KEY_ADDRESS, address);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Going offline returns before the flag is set, so no loader appears and a later delete can
     * still start.
     */
    private void deleteAddress(final long addressId) {
        if (deleting) {
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_connect_fail);
            return;
        }
        deleting = true;
        loadingDelegate.show(DeviceTool.getString(R.string.mj_postcard_deleting));
        DeleteAddressRequest request = new DeleteAddressRequest(addressId);
        request.execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc value) {
                deleting = false;
                loadingDelegate.dismiss();
                // On success the row is removed from the adapter by id instead of reloading the
                // whole list. A non-OK response only closes the loader.
                if (value != null && value.OK()) {
                    // 刷新列表
                    adapter.removeAddress(addressId);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                deleting = false;
                loadingDelegate.dismiss();
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_connect_fail);
                } else {
                    ToastTool.showMessage("删除地址信息失败");
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_address_manager);
        initView();
        setupAdapter();
        initData();
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_LOCATION_SHOW);
    }

    private void setupAdapter() {
        titleBar.setTitleText(R.string.mj_postercard_address_manager);
        addAddressText.setOnClickListener(this);

        // With no extras the selected id is -1. With extras that lack KEY_SELECT_ID, getLong
        // returns 0.
        Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
        long userSelectAddressId = bundle == null ? -1 : bundle.getLong(KEY_SELECT_ID);

        adapter = new AddressListAdapter(this);
        adapter.setSelectedId(userSelectAddressId);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        // Created here, before any delete can run, because deleteAddress shows it without a null
        // check.
        loadingDelegate = new LoadingViewDelegate(this);
    }

    /**
     * Passed to the no-network and error views so a tap on them runs initData again.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            initData();
        }
    };

    private void initData() {
        if (deleting) {
            return;
        }
        // The loading view shows first and is then replaced by the no-network view when offline.
        statusLayout.showLoadingView();
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetworkListener(retryClickListener);
            return;
        }
        GetAddressListRequest request = new GetAddressListRequest();
        request.execute(new MJHttpCallback<AddressListResult>() {
            @Override
            protected void onSuccess(AddressListResult value) {
                // The content view is shown even when the result is not OK or the list is null,
                // and in those cases the adapter keeps whatever rows it already had.
                statusLayout.showContentView();
                deleting = false;
                if (value != null && value.OK() && value.address_list != null) {
                    adapter.setAddresses(value.address_list);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                deleting = false;
                if (!DeviceTool.isNetworkAvailable()) {
                    statusLayout.showNoNetworkListener(retryClickListener);
                } else {
                    statusLayout.showErrorMessageListener("获取地址列表失败，点击重试", retryClickListener);
                }
            }
        });
    }

    private void initView() {
        //初始化view
        titleBar = findViewById(R.id.title_layout);
        addAddressText = findViewById(R.id.tv_add_address);


        recyclerView = findViewById(R.id.rv);
        // 5 dp of row spacing, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new AddressItemDecoration(DeviceTool.dpToPx(5.0F)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        statusLayout = findViewById(R.id.view_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理添加完地址的回传数据
        if (resultCode != RESULT_OK) {
            return;
        }
        // For example, after adding a new address in AddAddressActivity, its returned Address
        // becomes this screen's result immediately, without a list reload.
        if (requestCode == REQUEST_CODE_ADD_ADDRESS) {
            if (data != null) {
                // 直接选中新添加的地址
                Address address = (Address) data.getSerializableExtra(KEY_ADDRESS);
                Intent intent = new Intent();
                intent.putExtra(KEY_ADDRESS, address);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_EDIT_ADDRESS) {
            if (data != null) {
                // 直接选中编辑的地址
                Address address = (Address) data.getSerializableExtra(KEY_ADDRESS);
                Intent intent = new Intent();
                intent.putExtra(KEY_ADDRESS, address);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!Utils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.tv_add_address) {
            //添加地址
            if (adapter != null && adapter.getItemCount() >= 9) {
                ToastTool.showStringRes(R.string.mj_postcard_most_9_address);
                return;
            }
            Intent intent = new Intent(this, AddAddressActivity.class);
            intent.putExtra(AddAddressActivity.KEY_TYPE, AddAddressActivity.TYPE_ADD);
            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_LOCATION_ADD_CLICK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The elapsed time since onResume is reported with the fixed property "4". The zero checks
        // skip reporting when onResume has not set a time, or when no time has passed.
        long duration = System.currentTimeMillis() - resumeTime;
        if (resumeTime != 0 && duration != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "4", duration);
        }

    }
}
