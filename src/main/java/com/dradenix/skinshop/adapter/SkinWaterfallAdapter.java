/*
 * Fills a list of skin cards sized for two columns across the screen: getView binds each
 * SkinSDInfo through a recycled ViewHolder that shows the supported widget sizes, sizes and loads
 * the preview image, and labels the action button from SkinUtil.getSkinState. Each bind attaches a
 * new ButtonOnClickListener, which recomputes the state on click and then downloads, cancels,
 * applies or starts a purchase, handing outcomes to the SkinButtonClickBack. The button's tag
 * holds the skin the cell currently shows, and download callbacks compare it with their own skin
 * so a cell reused for another skin is not overwritten. The skin's downloading flag is set when a
 * download starts and cleared on success or cancellation.
 */
package com.dradenix.skinshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.bus.Bus;
import com.dradenix.http.skinstore.AuthorSkinRelationRequest;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.skinshop.AsyncTask.SkinDownloadTask;
import com.dradenix.skinshop.R;
import com.dradenix.skinshop.SkinBaseFragment;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class SkinWaterfallAdapter extends BaseAdapter {
    private List<SkinSDInfo> skins;
    private DisplayMetrics displayMetrics;
    private WeakReference<Activity> activityRef;
    private SkinButtonClickBack clickCallback;
    /**
     * Which screen the list belongs to; SkinUtil.getSkinState and the local-file image address
     * both depend on it.
     */
    private String source;
    private LayoutInflater inflater;
    /**
     * cellWidth and cellHeight are computed on the first bound skin and then kept, so every card
     * uses that first skin's size for the adapter's lifetime.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * 一列显示的宽度
     */
    private int columnWidth;

    /**
     * Hooks the hosting screen implements for purchase, login, applying, a ready skin and adding a
     * widget; every call is skipped when clickCallback is null.
     */
    public interface SkinButtonClickBack {
        void onPurchaseClick(SkinSDInfo skin);

        void onLoginRequired();

        void onApplyClick(SkinSDInfo skin, Button button);

        void onSkinReady(SkinSDInfo skin);

        void onAddWidgetClick();
    }

    public SkinWaterfallAdapter(List<SkinSDInfo> skins, WeakReference<Activity> activityRef, SkinButtonClickBack clickCallback, String source) {
        this.skins = skins;
        this.activityRef = activityRef;
        this.clickCallback = clickCallback;
        this.source = source;
        displayMetrics = AppDelegate.getAppContext().getResources().getDisplayMetrics();
        // Half the screen width after a 15 dp gap, floored: at 1080 px and density 3 that is
        // floor((1080 - 45) / 2) = 517 px.
        columnWidth = (int) Math.floor((displayMetrics.widthPixels - Math.ceil(DeviceTool.getScreenDensity() * 15.0F)) / 2);
        inflater = LayoutInflater.from(AppDelegate.getAppContext());
    }

    @Override
    public int getCount() {
        // A null list reads as empty; getItem and getView still index it directly.
        return skins != null ? skins.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Cells are inflated once and recycled; the holder kept in the tag spares repeated
        // findViewById lookups.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_skin_discovery, null);
            holder = new ViewHolder();
            holder.type4x1Image = convertView.findViewById(R.id.dis_widget_type1);
            holder.type4x2Image = convertView.findViewById(R.id.dis_widget_type2);
            holder.type5x1Image = convertView.findViewById(R.id.dis_widget_type3);
            holder.type5x2Image = convertView.findViewById(R.id.dis_widget_type4);
            holder.typeLayout = convertView.findViewById(R.id.dis_widget_type_layout);
            holder.applyButton = convertView.findViewById(R.id.skin_discovery_skin_button);
            holder.nameText = convertView.findViewById(R.id.skin_discovery_skinname);
            holder.skinImage = convertView.findViewById(R.id.skin_remote_image);
            final FrameLayout onlineNewLayout = convertView.findViewById(R.id.skin_online_new);
            holder.downloadLayout = convertView.findViewById(R.id.skin_download_layout);

            holder.progressText = convertView.findViewById(R.id.skin_download_precent);
            holder.progressBar = convertView.findViewById(R.id.skin_download_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled cell showing whatever it last bound.
        SkinSDInfo skinInfo = skins.get(position);
        if (skinInfo != null) {
            //展示皮肤展示哪几种样式
            holder.bindShowTypes(skinInfo);

            //绑定按钮文本和状态
            holder.bindButtonState(holder.applyButton, skinInfo, source);
            // A download shows on the cell only while the cell shows its skin.
            holder.downloadLayout.setVisibility(View.INVISIBLE);

            // Card width is the column minus another 15 dp, e.g. 517 - 45 = 472 px.
            if (cellWidth == 0) {
                cellWidth = columnWidth - (int) Math.ceil(DeviceTool.getScreenDensity() * 15.0F);
            }
            if (cellHeight == 0) {
                // Scales the card width by the icon's aspect ratio and adds 40 dp: a 400 x 300
                // icon gives 472 / 400 * 300 + 120 = 474 px. Float.parseFloat throws if either
                // icon size is empty or not a number.
                cellHeight = (int) (cellWidth / Float.parseFloat(skinInfo.getSkinIconWidth()) * Float.parseFloat(skinInfo.getSkinIconHeight()) + DeviceTool.getScreenDensity() * 40.0F);
            }
            //绑定皮肤预览图,设置图片请求地址
            holder.bindSkinImage(cellWidth, cellHeight, skinInfo, source);
            //绑定skin info 到按钮
            holder.applyButton.setTag(skinInfo);
            // The constructor reads the skin from the button's tag, so the tag must be set before
            // the listener is built; a new listener per bind ties clicks to the skin now shown.
            holder.applyButton.setOnClickListener(new ButtonOnClickListener(holder.applyButton, holder.progressBar, holder.downloadLayout, holder.progressText, source, activityRef));
        }
        return convertView;
    }

    static
    class ViewHolder {
        ImageView type4x1Image;
        ImageView type4x2Image;
        ImageView type5x1Image;
        ImageView type5x2Image;
        FrameLayout downloadLayout;
        LinearLayout typeLayout;
        Button applyButton;
        TextView progressText;
        TextView nameText;
        RemoteImageView skinImage;
        ProgressBar progressBar;

        /**
         * 绑定显示的布局样式
         */
        private void bindShowTypes(SkinSDInfo skinInfo){
            // Badges are cleared first because a recycled cell still shows those of the skin it
            // held before.
            typeLayout.setVisibility(View.VISIBLE);
            type4x1Image.setImageResource(0);
            type4x2Image.setImageResource(0);
            type5x1Image.setImageResource(0);
            type5x2Image.setImageResource(0);
            String showType = skinInfo.getShowType();
            if (showType != null && !showType.equals("")) {
                // Tokens are matched exactly, with no trimming or case folding: "4X1,5X2" shows
                // two badges, while "4X1, 5X2" shows only the 4X1 badge.
                List<String> types = Arrays.asList(showType.split(","));
                if (types.contains("4X1")) {
                    type4x1Image.setImageResource(R.drawable.type_4x1);
                }
                if (types.contains("4X2")) {
                    type4x2Image.setImageResource(R.drawable.type_4x2);
                }
                if (types.contains("5X1")) {
                    type5x1Image.setImageResource(R.drawable.type_5x1);
                }
                if (types.contains("5X2")) {
                    type5x2Image.setImageResource(R.drawable.type_5x2);
                }
            } else {
                // A null or empty show type hides the whole badge row.
                typeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 绑定皮肤预览图
         */
        private void bindSkinImage(int width, int height, SkinSDInfo model, String source) {
            // The download overlay is raised above the preview and given the card height passed
            // in, so it sits over the preview while progress shows.
            downloadLayout.bringToFront();
            RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) downloadLayout.getLayoutParams();
            flp.height = height;
            downloadLayout.setLayoutParams(flp);
            //设置标题
            nameText.setText(model.getName());

            String url = model.getSkinIconAddress();
            skinImage.setTag(url);
            skinImage.setImageWidth(width);
            // Without both icon sizes the preview is square; otherwise its height follows the icon
            // ratio, e.g. width 472 with a 400 x 300 icon gives 354.
            int imageHeight = width;
            if (!TextUtils.isEmpty(model.getSkinIconWidth()) && !TextUtils.isEmpty(model.getSkinIconHeight())) {
                imageHeight = (int) (width * Float.parseFloat(model.getSkinIconHeight()) / Float.parseFloat(model.getSkinIconWidth()));
            }
            skinImage.setImageHeight(imageHeight);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) skinImage.getLayoutParams();
            rl.width = width;
            rl.height = imageHeight;
            skinImage.setLayoutParams(rl);
            //设置素材
            if ("ORG".equals(model.getDirPathName())) {
                skinImage.setUrl("SKIN_DEFAULT");
            } else if ("ORG_BLACK".equals(model.getDirPathName())) {
                skinImage.setUrl("SKIN_DEFAULT_BLCAK");
            } else if ("ORG_WHITE".equals(model.getDirPathName())) {
                skinImage.setUrl("SKIN_DEFAULT_WHITE");
            } else {
                // 本地皮肤的地址格式为files&&加文件路径
                if ("SkinLocalFragment".equals(source)) {
                    url = "files&&" + model.getImageUrl();
                    skinImage.setUrl(url);
                } else {
                    skinImage.setUrl(url);
                }
            }
            skinImage.setBorder(true);
            skinImage.setBkgFrameResID(R.drawable.skin_icon_bg);
            skinImage.loadImage();
            skinImage.setIsloadAnnimation(true);
            skinImage.setNeedCache(true);
        }

        /**
         * 绑定按钮文本和状态
         */
        private void bindButtonState(Button button, SkinSDInfo skinInfo, String source){
            // The state is computed against the installed skin ids and this adapter's source;
            // unlike the other states, downloading sets only text and background, and an unmatched
            // state leaves the button as it was.
            button.setTag(skinInfo);
            List<String> currentSkins = SkinUtil.getInstalledSkinIds();
            switch (SkinUtil.getSkinState(skinInfo, currentSkins, source)) {
                // 皮肤正在使用中
                case useing:
                    button.setText(R.string.skin_is_using);
                    // Not clickable, so tapping the skin already in use does nothing.
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.common_btn_gray);
                    break;
                // 皮肤已经下载并且可以使用
                case apply:
                    button.setText(R.string.apply_btn);
                    button.setClickable(true);
                    button.setBackgroundResource(R.drawable.common_btn_blue_selector);
                    break;
                case downloading:
                    button.setText(R.string.cancel);
                    button.setBackgroundResource(R.drawable.common_btn_red_selector);
                    break;
                case price:
                    button.setText(skinInfo.getPrice() + AppDelegate.getAppContext().getString(R.string.pay_mo_bi));
                    button.setClickable(true);
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.common_btn_green_selector);
                    break;
                case free:
                    button.setText(R.string.pay_free);
                    button.setClickable(true);
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.common_btn_green_selector);
                    break;
                case download:
                    button.setText(R.string.download);
                    button.setClickable(true);
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.common_btn_green_selector);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * One listener per bound cell, holding that cell's views and the skin bound when it was made;
     * it also keeps the download task it started so a later click can cancel it.
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        private final SkinSDInfo skin;
        private final Button button;
        private final TextView progressText;
        private final FrameLayout progressLayout;
        private final ProgressBar progressBar;
        private String source;
        private Context context;
        private SkinDownloadTask downloadTask;
        private WeakReference<Activity> activityRef;

        public ButtonOnClickListener(Button btn, ProgressBar progressBar, FrameLayout downloadLayout, TextView progressText, String source, WeakReference<Activity> activityRef) {
            this.skin = (SkinSDInfo) btn.getTag();
            this.button = btn;
            this.progressBar = progressBar;
            this.progressLayout = downloadLayout;
            this.progressText = progressText;
            this.source = source;
            context = AppDelegate.getAppContext();
            this.activityRef = activityRef;
        }

        /**
         * 下载取消后，重置进度和按钮状态
         */
        private void refreshButtonState(String source) {
            // Restores the cell after a cancelled download: the state is recomputed, price and
            // free keep their own labels, and every other state reads as download, always on the
            // green background.
            skin.setIsDownLoading(0);
            // A cell turned to another skin meanwhile keeps that skin's state.
            if (button.getTag() != skin) {
                return;
            }
            progressLayout.setVisibility(View.INVISIBLE);
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            button.setClickable(true);
            // 根据商品和状态，刷新按钮
            List<String> plist = SkinUtil.getInstalledSkinIds();
            SkinBaseFragment.SkinState state = SkinUtil.getSkinState(skin, plist, source);
            switch (state) {
                case price:
                    button.setText(skin.getPrice() + context.getResources().getString(R.string.pay_mo_bi));
                    break;
                case free:
                    button.setText(R.string.pay_free);
                    break;
                case download:
                case downloading:
                default:
                    button.setText(R.string.download);
                    break;
            }
            button.setBackgroundResource(R.drawable.common_btn_green_selector);
        }

        private void reportSkinRelation(String skinId) {
            // Links the skin to the signed-in account id after a completed download; the request
            // is fired and its result is not read here.
            String userId = SkinShopPref.getInstance().getAccountId();
            new AuthorSkinRelationRequest(skinId, userId).execute(null);
        }

        @Override
        public void onClick(View v) {
            // 防止用户频繁点击
            if (!Util.isClickIntervalPassed()) {
                return;
            }

            // The state is recomputed at click time rather than taken from the bind, so installs
            // made since the last bind are counted.
            List<String> currentSkins = SkinUtil.getInstalledSkinIds();
            SkinBaseFragment.SkinState state = SkinUtil.getSkinState(skin, currentSkins, source);
            switch (state) {
                case download:
                case free:
                    // Download and free both start a download task on the IO thread, whose
                    // listener drives this cell's button and progress overlay.
                    downloadTask = new SkinDownloadTask(skin, activityRef, new SkinDownloadTask.SkinDownLoadListener() {
                        @Override
                        public void onDownloadStart() {
                            button.setText(R.string.cancel);
                            button.setBackgroundResource(R.drawable.common_btn_red_selector);
                            progressLayout.setVisibility(View.VISIBLE);
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            progressText.setText(0 + "%");
                            // Marks the model as downloading; result 5 and cancellation reset it
                            // to 0.
                            skin.setIsDownLoading(1);
                        }

                        @Override
                        public void onResult(Integer result) {
                            switch (result) {
                                case 5: //下载完成，隐藏进度条
                                    //取消进度条，可以点击
                                    if (button.getTag() == skin) {
                                        progressLayout.setVisibility(View.INVISIBLE);
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                        button.setEnabled(true);
                                        button.setClickable(true);
                                        button.setText(R.string.apply_btn);
                                        button.setBackgroundResource(R.drawable.common_btn_blue_selector);
                                    }
                                    // These steps run even when the cell now shows another skin,
                                    // so the model, the relation request and bus listeners still
                                    // learn of the finished download.
                                    skin.setIsDownLoading(0);
                                    reportSkinRelation(skin.getId());
                                    Bus.getInstance().postNamed(BusEvent.SKIN_DOWNLOAD_SUCCESS.name(), BusEvent.SKIN_DOWNLOAD_SUCCESS.name());
                                    break;
                                case 4: //点击应用按钮
                                    if (clickCallback != null) {
                                        clickCallback.onSkinReady(skin);
                                    }
                                    break;
                                case 3: //点击应用按钮-该皮肤未购买
                                    Toast.makeText(context, R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                                    break;
                                case 2: //点击应用按钮-未登陆
                                    Toast.makeText(context, R.string.skin_validate_un_login, Toast.LENGTH_SHORT).show();
                                    if (clickCallback != null) {
                                        clickCallback.onLoginRequired();
                                    }
                                    break;
                                case -1: //其他原因导致应用失败
                                    Toast.makeText(context, R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                                    break;
                                case -2: //网络问题导致应用失败
                                    Toast.makeText(context, R.string.network_exception_prompt, Toast.LENGTH_SHORT).show();
                                    break;
                                case -99: //网络问题导致应用失败
                                    Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onDownloadCancelled() {
                            // Resets through refreshButtonState with the source this listener
                            // captured.
                            refreshButtonState(source);
                        }

                        @Override
                        public void onProgress(float progress) {
                            // Progress runs on a 0 to 1000 scale: 537 fills the bar to 537 of 1000
                            // and shows 537 / 10 = 53%, the integer division dropping the
                            // fraction. Updates stop once the cell shows another skin.
                            if (button.getTag() != skin) {
                                return;
                            }
                            progressLayout.setVisibility(View.VISIBLE);
                            if (progressBar != null) {
                                progressBar.setMax(1000);
                                progressBar.setProgress((int) progress);
                            }
                            progressText.setText(((int) progress) / 10 + "%");
                        }
                    });
                    downloadTask.execute(ThreadType.IO_THREAD);
                    break;

                case downloading:
                    // Only a task started by this listener is cancelled; with no task held, or one
                    // already cancelled, the click does nothing.
                    if (downloadTask != null && !downloadTask.isCancelled()) {
                        downloadTask.cancel(true);
                        downloadTask.cancelled = true;
                    }
                    break;

                case apply:
                    // When getWidgetIds reports no widget, the callback is asked to add one
                    // instead of applying; an exception it throws is logged and the click ends
                    // without applying.
                    if (MJAppWidgetProvider.getWidgetIds().length <= 0) {
                        try {
                            if (clickCallback != null) {
                                clickCallback.onAddWidgetClick();
                            }
                        } catch (Exception ex) {
                            MJLogger.e("showAddWidget", ex);
                        }
                        break;
                    }
                    if (clickCallback != null) {
                        clickCallback.onApplyClick(skin, button);
                    }
                    break;

                case price:
                    // Paid skins need network and a login before the purchase callback runs; each
                    // failure shows a toast and returns, and a missing login also calls
                    // onLoginRequired.
                    if (!DeviceTool.isNetworkAvailable()) {
                        Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!SkinShopPref.getInstance().isLogin()) {
                        Toast.makeText(context, "请登录后进行下载哦~", Toast.LENGTH_SHORT).show();
                        if (clickCallback != null) {
                            clickCallback.onLoginRequired();
                        }
                        return;
                    }

                    if (clickCallback != null) {
                        clickCallback.onPurchaseClick(skin);
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
