/*
 * Shows a bottom sheet of city names, loaded from a string array resource, in a six-column grid.
 * The city equal to the builder's selectedCity is marked as selected. setupContent first reshapes
 * the dialog window (full width, fixed height, bottom gravity, transparent background) and then
 * fills the list. Tapping a city is forwarded to the builder's OnPositiveCallback, which is
 * separate from the inherited button callbacks.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.adapter.MJDialogAddressListAdapter;
import com.dradenix.dialog.bean.AddressTagBean;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

import java.util.ArrayList;
import java.util.List;

public class MJDialogAddressSelectionControl extends AbsDialogControl<MJDialogAddressSelectionControl.Builder> {
    private  TextView titleView4;
    private RecyclerView recyclerView;
    private MJDialogAddressListAdapter adapter;

    public MJDialogAddressSelectionControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_address_select;
    }

    @Override
    protected void setupContent(MJDialog dialog, View dialogView) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing the decor padding, together with MATCH_PARENT width, lets the sheet reach
            // both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height is fixed at 466 dp, converted to pixels, whatever the number of cities.
            params.height = DeviceTool.dpToPx(466.0F);
            params.windowAnimations = R.style.BottomInAndOutStyle;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        initAddressList(dialogView);
    }

    /**
     * 初始化地址列表数据
     */
    private void initAddressList(View dialogView) {
        String[] cityArray = builder.context.getResources().getStringArray(R.array.city_name);

        List<AddressTagBean> addressList = new ArrayList<>();
        // Each id is the city's index in the array. A null or empty selectedCity selects nothing,
        // and every array entry equal to selectedCity is marked.
        for (int i = 0; i < cityArray.length; i++) {
            AddressTagBean bean = new AddressTagBean();
            bean.id = i;
            bean.cityName = cityArray[i];
            if (!TextUtils.isEmpty(builder.selectedCity) && cityArray[i].equals(builder.selectedCity)) {
                bean.isSelect = true;
            }
            addressList.add(bean);
        }

        titleView4 = dialogView.findViewById(R.id.tv_title);
        recyclerView = dialogView.findViewById(R.id.rv_city);
        GridLayoutManager layoutManager = new GridLayoutManager(builder.context, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has 6 spans. Positions 0 to 26 take 2 spans each, so three fit per row.
                // From position 27 on, items take 3 spans, so two fit per row.
                return position > 26 ? 3 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MJDialogAddressListAdapter(builder.context, addressList, new MJDialogAddressListAdapter.OnItemCallback() {
            @Override
            public void onItemSelected(AddressTagBean bean) {
                // Forwarded only when a city callback was registered; otherwise a tap has no
                // effect here.
                if (builder.positiveCallback2 != null) {
                    builder.positiveCallback2.onCitySelected(bean);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The title comes from the inherited builder title but is set on this layout's own title
        // view.
        titleView4.setText(builder.title);
    }

    public static class Builder extends MJDialogDefaultControl.Builder {

        /**
         * Kept apart from the inherited positiveCallback, which belongs to the dialog buttons.
         */
        public OnPositiveCallback positiveCallback2;

        public String selectedCity;

        public Builder(@NonNull Context context, ETypeDialog type) {
            super(context, type);
        }

        public Builder setOnPositiveCallback(@NonNull OnPositiveCallback callback) {
            this.positiveCallback2 = callback;
            return this;
        }
    }

    public interface OnPositiveCallback {
        void onCitySelected(AddressTagBean addressTagBean);
    }
}
