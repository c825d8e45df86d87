/*
 * Lets the user pick one photo for each of four certificate slots and stores the chosen file path
 * under a key for each slot. The data type from the arguments picks the layout. Type 1 shows
 * identity card front and back, a personal photo and an aptitude image; any other value shows
 * company licence, company aptitude and identity card front and back. A tap on a slot stores its
 * preview view, add icon and key in shared fields, then opens the photo picker. onActivityResult
 * reads those same fields to draw the photo and store its path, and callers read the collected
 * paths through getImagePaths.
 */
package com.dradenix.user.homepage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.camera.PhotoFragmentActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.http.snsforum.UserCertificateDetailRequest;
import com.dradenix.http.snsforum.entity.UserCertificateDetailResp;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CertificateCardsFragment extends MJFragment implements View.OnClickListener {
    /**
     * 1 selects the personal layout and keys; every other value, including the 0 default read in
     * onCreateView, selects the company layout.
     */
    private int dataType;
    private ImageView coverImage1;
    private ImageView coverImage2;
    private ImageView coverImage3;
    private ImageView coverImage4;
    private ImageView addIcon1;
    private ImageView addIcon2;
    private ImageView addIcon3;
    private ImageView addIcon4;
    private TextView explainView;
    private TextView tipView;
    /**
     * Set by onClick or initData just before showWatermark runs; showWatermark draws into whatever
     * these two fields point at, so they must name the intended slot first.
     */
    private ImageView previewTarget;
    private ImageView addIconTarget;
    /**
     * Key of the slot tapped last; onActivityResult stores the picked path under it.
     */
    private String pendingKey;
    /**
     * Maps slot key to local file path; getImagePaths hands out this same map, so a caller holding
     * it also sees later picks.
     */
    private HashMap<String, String> imagePaths = new HashMap<>();

    /**
     * Stores the type under extra_data_type, which onCreateView reads back with 0 as its default.
     */
    public static CertificateCardsFragment newInstance(int type) {
        CertificateCardsFragment newFragment = new CertificateCardsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_data_type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Fetches the personal certificate description link and passes it to setExplainLink; a null
     * response or missing detail falls back to the plain tip. On failure nothing is set, so the
     * explain view keeps its layout text, since the personal branch of initView never sets it.
     */
    private void loadCertificateDetail() {
        new UserCertificateDetailRequest().execute(new MJBaseHttpCallback<UserCertificateDetailResp>() {
            @Override
            protected void onSuccess(UserCertificateDetailResp resp) {
                if (resp != null && resp.offical_qua_detail != null) {
                    CertificateCardsFragment.this.setExplainLink(resp.offical_qua_detail.personal_certicate_description_url);
                } else {
                    CertificateCardsFragment.this.setExplainLink("");
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    /**
     * With an empty link the tip is shown as plain text. Otherwise characters 16 to 21 of the tip
     * (the end index 22 is exclusive) become a link that opens the web page route with this URL
     * and a fixed title, so a change to the string resource means checking those offsets.
     */
    private void setExplainLink(final String link) {
        if (TextUtils.isEmpty(link)) {
            this.explainView.setText(R.string.upload_certificate_personal_tip);
            return;
        }
        // Without this movement method the clickable span would receive no taps.
        this.explainView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(DeviceTool.getString(R.string.upload_certificate_personal_tip));
        // Makes the link part of the tip open the description page
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Postcard postcard = MJRouter.getInstance().build("web/activity");
                postcard.withString("target_url", link);
                postcard.withString("title", "资讯");
                postcard.start();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(-12413718);
                textPaint.setUnderlineText(false);
            }
        }, 16, 22, 33);
        this.explainView.setText(spannableString);
    }

    /**
     * Restores previews from imagePaths only when it holds at least four entries. Each key picks
     * its slot, and for the identity card keys the slot depends on the data type:
     * key_identitycard_front goes to slot 1 for type 1 and to slot 3 otherwise. showWatermark then
     * draws that entry's path into the chosen slot.
     */
    private void initData() {
        if (this.imagePaths != null && this.imagePaths.size() >= 4) {
            for (Map.Entry next : this.imagePaths.entrySet()) {
                String value = (String) next.getValue();
                String key = (String) next.getKey();
                switch (key) {
                    case "key_company_aptitude":
                        this.previewTarget = this.coverImage2;
                        this.addIconTarget = this.addIcon2;
                        break;
                    case "key_identitycard_back":
                        this.previewTarget = this.dataType == 1 ? this.coverImage2 : this.coverImage4;
                        this.addIconTarget = this.dataType == 1 ? this.addIcon2 : this.addIcon4;
                        break;
                    case "key_company_licence":
                        this.previewTarget = this.coverImage1;
                        this.addIconTarget = this.addIcon1;
                        break;
                    case "key_identitycard_front":
                        this.previewTarget = this.dataType == 1 ? this.coverImage1 : this.coverImage3;
                        this.addIconTarget = this.dataType == 1 ? this.addIcon1 : this.addIcon3;
                        break;
                    case "key_personal":
                        this.previewTarget = this.coverImage3;
                        this.addIconTarget = this.addIcon3;
                        break;
                    case "key_aptitude":
                        this.previewTarget = this.coverImage4;
                        this.addIconTarget = this.addIcon4;
                        break;
                    default:
                        break;
                }
                showWatermark(value);
            }
        }
    }

    /**
     * Does nothing when either target is null or the path is empty. Otherwise it resizes the add
     * icon, swaps in the watermark and has Picasso load the file into the preview, scaled to fill
     * the view and cropped to its center.
     */
    private void showWatermark(String path) {
        if (!(this.previewTarget == null || TextUtils.isEmpty(path) || this.addIconTarget == null)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.addIconTarget.getLayoutParams();
            // The icon side is half of the screen width less 46dp, halved again, in integer
            // division. On a 1080px screen at density 3, 46dp is 138px, so (540 - 138) / 2 =
            // 201px, and the height is set equal.
            params.width = ((DeviceTool.getScreenWidth() / 2) - DeviceTool.dpToPx(46.0f)) / 2;
            params.height = params.width;
            params.topMargin = DeviceTool.dpToPx(22.0f);
            this.addIconTarget.setImageResource(R.drawable.activity_apply_certificate_watermark);
            // Picasso needs the file scheme to read a plain file system path.
            RequestCreator requestCreator = Picasso.with(getContext()).load("file://" + path);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(this.previewTarget);
        }
    }

    /**
     * Binds the four slots, each with a cover image, add icon, title and description, and fills
     * them for the data type. Slot order must match the keys chosen in onClick and initData, since
     * those map keys to the same numbered views.
     */
    private void initView(View view) {
        this.coverImage1 = (ImageView) view.findViewById(R.id.iv_default_cover_1);
        this.coverImage2 = (ImageView) view.findViewById(R.id.iv_default_cover_2);
        this.coverImage3 = (ImageView) view.findViewById(R.id.iv_default_cover_3);
        this.coverImage4 = (ImageView) view.findViewById(R.id.iv_default_cover_4);
        this.addIcon1 = (ImageView) view.findViewById(R.id.iv_add_1);
        this.addIcon2 = (ImageView) view.findViewById(R.id.iv_add_2);
        this.addIcon3 = (ImageView) view.findViewById(R.id.iv_add_3);
        this.addIcon4 = (ImageView) view.findViewById(R.id.iv_add_4);
        TextView tipText1 = (TextView) view.findViewById(R.id.tv_default_tip_1);
        TextView tipText2 = (TextView) view.findViewById(R.id.tv_default_tip_2);
        TextView tipText3 = (TextView) view.findViewById(R.id.tv_default_tip_3);
        TextView tipText4 = (TextView) view.findViewById(R.id.tv_default_tip_4);
        TextView descText1 = (TextView) view.findViewById(R.id.tv_default_des_1);
        TextView descText2 = (TextView) view.findViewById(R.id.tv_default_des_2);
        TextView descText3 = (TextView) view.findViewById(R.id.tv_default_des_3);
        TextView descText4 = (TextView) view.findViewById(R.id.tv_default_des_4);
        this.explainView = (TextView) view.findViewById(R.id.tv_explain);
        this.tipView = (TextView) view.findViewById(R.id.tv_tip);
        // Colors characters 16 to 21 of the certification tip red; the offsets depend on that
        // string's content.
        SpannableString spannableString = new SpannableString(DeviceTool.getString(R.string.official_certification_tip));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5f5f")), 16, 22, 0);
        this.tipView.setText(spannableString);
        if (this.dataType == 1) {
            this.coverImage1.setImageResource(R.drawable.activity_apply_certificate_identitycard_front);
            this.coverImage2.setImageResource(R.drawable.activity_apply_certificate_identitycard_back);
            this.coverImage3.setImageResource(R.drawable.activity_apply_certificate_personal);
            this.coverImage4.setImageResource(R.drawable.activity_apply_certificate_aptitude);
            this.addIcon1.setImageResource(R.drawable.icon_add_orange);
            this.addIcon2.setImageResource(R.drawable.icon_add_orange);
            this.addIcon3.setImageResource(R.drawable.icon_add_orange);
            this.addIcon4.setImageResource(R.drawable.icon_add_orange);
            tipText1.setText(R.string.upload_identity_card_front);
            tipText2.setText(R.string.upload_identity_card_back);
            tipText3.setText(R.string.upload_identity_personal);
            tipText4.setText(R.string.upload_identity_aptitude);
            // The description lines show only in the company layout.
            descText1.setVisibility(View.GONE);
            descText2.setVisibility(View.GONE);
            descText3.setVisibility(View.GONE);
            descText4.setVisibility(View.GONE);
            // Only the personal layout fetches the explain link; the company branch sets its
            // explain text directly.
            loadCertificateDetail();
        } else {
            this.coverImage1.setImageResource(R.drawable.activity_apply_certificate_company_licence);
            this.coverImage2.setImageResource(R.drawable.activity_apply_certificate_company_aptitude);
            this.coverImage3.setImageResource(R.drawable.activity_apply_certificate_identitycard_front);
            this.coverImage4.setImageResource(R.drawable.activity_apply_certificate_identitycard_back);
            this.addIcon1.setImageResource(R.drawable.icon_add_blue);
            this.addIcon2.setImageResource(R.drawable.icon_add_blue);
            this.addIcon3.setImageResource(R.drawable.icon_add_blue);
            this.addIcon4.setImageResource(R.drawable.icon_add_blue);
            tipText1.setText(R.string.upload_identity_company_licence);
            tipText2.setText(R.string.upload_identity_company_aptitude);
            tipText3.setText(R.string.upload_identity_card_front);
            tipText4.setText(R.string.upload_identity_card_back);
            descText1.setVisibility(View.VISIBLE);
            descText2.setVisibility(View.VISIBLE);
            descText3.setVisibility(View.VISIBLE);
            descText4.setVisibility(View.VISIBLE);
            descText1.setText(R.string.upload_identity_company_licence_tip);
            descText2.setText(R.string.upload_identity_company_aptitude_tip);
            descText3.setText(R.string.upload_identity_card_front_tip);
            descText4.setText(R.string.upload_identity_card_back_tip);
            this.explainView.setText(R.string.upload_certificate_company_tip);
        }
        // Each slot row gets a pressed-state background and sends taps to onClick, which tells the
        // rows apart by id.
        View itemView1 = view.findViewById(R.id.rl_item_1);
        View itemView2 = view.findViewById(R.id.rl_item_2);
        View itemView3 = view.findViewById(R.id.rl_item_3);
        View itemView4 = view.findViewById(R.id.rl_item_4);
        itemView1.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_rectangle_gray));
        itemView2.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_rectangle_gray));
        itemView3.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_rectangle_gray));
        itemView4.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_rectangle_gray));
        itemView1.setOnClickListener(this);
        itemView2.setOnClickListener(this);
        itemView3.setOnClickListener(this);
        itemView4.setOnClickListener(this);
    }

    /**
     * Returns the live map, not a copy, keyed by slot keys such as key_company_licence.
     */
    public HashMap<String, String> getImagePaths() {
        return this.imagePaths;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2 is the request code passed to takePhoto. Only the first image returned is used.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("result_extra_data");
            if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() > 0) {
                // The path comes from the image's original URI. showWatermark uses the targets
                // onClick set, so the preview lands in the tapped slot, and the path is then
                // stored under pendingKey.
                Image image = (Image) parcelableArrayListExtra.get(0);
                showWatermark(image.originalUri.getPath());
                this.imagePaths.put(this.pendingKey, image.originalUri.getPath());
            }
        }
    }

    /**
     * Continues only when Utils.isFastClick returns true. Each row sets the preview, icon and key
     * that onActivityResult later uses, and the key depends on the data type: row 3 is
     * key_personal for type 1 and key_identitycard_front otherwise.
     */
    @Override
    public void onClick(View view) {
        if (Utils.isFastClick()) {
            if (view.getId() == R.id.rl_item_1) {
                this.previewTarget = this.coverImage1;
                this.addIconTarget = this.addIcon1;
                this.pendingKey = this.dataType == 1 ? "key_identitycard_front" : "key_company_licence";
            } else if (view.getId() == R.id.rl_item_2) {
                this.previewTarget = this.coverImage2;
                this.addIconTarget = this.addIcon2;
                this.pendingKey = this.dataType == 1 ? "key_identitycard_back" : "key_company_aptitude";
            } else if (view.getId() == R.id.rl_item_3) {
                this.previewTarget = this.coverImage3;
                this.addIconTarget = this.addIcon3;
                this.pendingKey = this.dataType == 1 ? "key_personal" : "key_identitycard_front";
            } else if (view.getId() == R.id.rl_item_4) {
                this.previewTarget = this.coverImage4;
                this.addIconTarget = this.addIcon4;
                this.pendingKey = this.dataType == 1 ? "key_aptitude" : "key_identitycard_back";
            }
            // The picker is asked for at most one image with the gallery off, and all crop values
            // are zero. Request code 2 here must match the check in onActivityResult.
            GalleryOptions.Builder builder = new GalleryOptions.Builder();
            builder.single(false);
            builder.limit(1);
            builder.useGallery(false);
            CropOptions.Builder cropBuilder = new CropOptions.Builder();
            cropBuilder.aspectX(0);
            cropBuilder.aspectY(0);
            cropBuilder.outputX(0);
            cropBuilder.outputY(0);
            PhotoFragmentActivity.takePhoto(this, DeviceTool.getString(R.string.please_select), builder.build(), cropBuilder.build(), 2);
        }
    }

    /**
     * Reads the data type before initView, because initView picks the layout from it, then
     * restores saved previews and logs an upload event with the type as its value.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_certificate_cards, viewGroup, false);
        this.dataType = getArguments().getInt("extra_data_type", 0);
        initView(inflate);
        initData();
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATION_UPLOAD, "" + this.dataType);
        return inflate;
    }
}
