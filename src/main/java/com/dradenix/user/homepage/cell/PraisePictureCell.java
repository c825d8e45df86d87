/*
 * Binds one praised picture to a square tile that shows the image and a praise count, and forwards
 * taps on the image, passing the image view itself, to PraisePictureViewClick.
 */
package com.dradenix.user.homepage.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PraisePictureCell extends BaseCell<UserPicture> implements View.OnClickListener {

    private PraisePictureViewClick callback;

    public interface PraisePictureViewClick{
        void onPictureClick(View view);
    }

    public PraisePictureCell(UserPicture userPicture, PraisePictureViewClick callback) {
        super(userPicture);
        this.callback = callback;
    }

    @Override public int getViewType() {
        return 1;
    }

    @Override public CustomViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_praise_picture, viewGroup, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {

        ImageView pictureView = (ImageView) customViewHolder.findView(R.id.iv_picture);
        TextView praiseNumView = (TextView) customViewHolder.findView(R.id.tv_praise_num);
        RelativeLayout rlRoot = (RelativeLayout) customViewHolder.findView(R.id.rl_root);
        // The tile side is half of the portrait width less 40dp. With a 1080px portrait width and
        // dpToPx(40) at 120px it is 480px, applied to both the root and the picture.
        int pictureWidthHeight =
                (DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(40)) / 2;
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(pictureWidthHeight,
                pictureWidthHeight));
        RelativeLayout.LayoutParams pictureParams =
                (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
        // The picture's existing RelativeLayout params are changed in place rather than replaced,
        // so its other layout rules stay.
        pictureParams.width = pictureWidthHeight;
        pictureParams.height = pictureWidthHeight;
        RequestCreator creator = Picasso.with(customViewHolder.getContext()).load(data.path);
        creator.placeholder(ImageUtils.getDefaultImage());
        creator.fit();
        creator.centerCrop();
        creator.into(pictureView);
        // The praise count is appended directly after the win_praise string.
        praiseNumView.setText(DeviceTool.getStringById(R.string.win_praise)+data.praise_num);
        pictureView.setOnClickListener(this);
        // The bound UserPicture is stored as the view's tag, so the callback, which receives only
        // the view, can read which picture was tapped.
        pictureView.setTag(this.data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_picture) {
            // Without a callback the tap is ignored.
            if(callback != null){
                callback.onPictureClick(v);
            }
        }
    }
}
