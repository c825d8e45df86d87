/*
 * A photo picker that lists every image in the device's external media store in a grid and lets
 * the user tick up to imageLimit of them. The gallery is read on a background thread; each found
 * image is posted to the main-thread LoadingHandler, which adds it to mediaItems and refreshes the
 * grid. The ticked ids live in three shared places that are kept in step: selectedIds,
 * selectedItems (shown in a strip) and each MediaItem.selected flag. Tapping a strip image opens
 * DelPictureActivity, and its result is reconciled back into those three. Finishing returns
 * selectedIds to the caller under SELECT_IMAGE_ID.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.badge.BadgeView;
import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.http.mqn.entity.MediaItem;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.thread.MJPools;

import java.io.File;
import java.util.ArrayList;

/**
 * 读取相册的类
 */
public class ChoicePhotosActivity extends ForumBaseActivity implements View.OnClickListener {
    /**
     * Column positions within PROJECTION_IMAGES; each index must match the order of that array, so
     * reordering the projection means renumbering these.
     */
    public static final int MEDIA_ID_INDEX = 0;
    public static final int MEDIA_CAPTION_INDEX = 1;
    public static final int MEDIA_MIME_TYPE_INDEX = 2;
    public static final int MEDIA_LATITUDE_INDEX = 3;
    public static final int MEDIA_LONGITUDE_INDEX = 4;
    public static final int MEDIA_DATE_TAKEN_INDEX = 5;
    public static final int MEDIA_DATE_ADDED_INDEX = 6;
    public static final int MEDIA_DATE_MODIFIED_INDEX = 7;
    public static final int MEDIA_DATA_INDEX = 8;
    /**
     * In this image projection index 9 is always ORIENTATION; fillMediaItem only stores it as a
     * duration when getMediaType returns a non-zero type.
     */
    public static final int MEDIA_ORIENTATION_OR_DURATION_INDEX = 9;
    public static final String[] PROJECTION_IMAGES = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.BUCKET_ID};
    /**
     * Prefix for per-image content URIs: fillMediaItem appends the row id, so id 42 becomes the
     * external images URI followed by "/42".
     */
    public static final String BASE_CONTENT_STRING_IMAGES =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/";
    /**
     * Request code for DelPictureActivity; onActivityResult only reconciles results carrying this
     * code.
     */
    public static final int DEL_IMAGE = 679;
    /**
     * 已经选择的图片
     */
    public static final String SELECT_IMAGE_ID = "select_image_id";
    /**
     * 可选择图片的数量上限
     */
    public static final String IMAGE_LIMIT = "image_limit";
    private GridView photoGrid;
    private GridView selectGrid;
    /**
     * Every gallery image found so far, in descending media id order; only ever appended to on the
     * main thread through the handler's posted runnables.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private MediaAdapter mediaAdapter;
    /**
     * Number of grid cells that fit on one screen, computed in initData; LoadingHandler uses it to
     * refresh per item only until the first screen is filled.
     */
    private int screenItemCount;
    private RelativeLayout loadingLayout;
    private LinearLayout noPhotoLayout;
    private LoadingHandler loadingHandler;
    /**
     *展示图片的适配器
     */
    private SelectPhotoAdapter selectAdapter;
    /**
     * Items shown in the selected strip, in the order they were ticked; may hold items rebuilt in
     * initData that were never part of mediaItems.
     */
    private ArrayList<MediaItem> selectedItems = new ArrayList<>();
    private TextView finishButton;
    /**
     * 已经选择图片的数量数字badge
     */
    private BadgeView imageNumBadge;
    /**
     * Ids sent back to the caller. Starts as the SELECT_IMAGE_ID extra and is then kept in step
     * with selectedItems.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * 图片的数量
     */
    private int imageLimit;
    /**
     * Makes onResume start the gallery scan only once, on the first resume.
     */
    private boolean loadPending = true;

    /**
     * Set in onDestroy; the background scan checks it before each row and stops early.
     */
    private boolean destroyed = false;
    /**
     * Running count of ticked images, compared against imageLimit in onClick. It is incremented
     * both by the scan, for preselected ids, and by user taps.
     */
    private int selectedCount;
    /**
     * 返回包含选中图片信息的intent
     */
    private void finishWithResult() {
        // The caller gets the id list with result code RESULT_CANCELED, so it has to read the
        // extra regardless of that code.
        Intent intent=new Intent();
        intent.putExtra(SELECT_IMAGE_ID, selectedIds);
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    /**
     * Scans the media store off the main thread: rows are read newest id first, rows whose file is
     * missing on disk are skipped, and each kept row is turned into a MediaItem with its thumbnail
     * path. Every code path ends by sending message 998 so the handler can show the empty state.
     */
    private void loadImages() {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // No selection clause, so every external image row is returned; sorting by id
                    // descending puts the most recently inserted images first.
                    cursor = getContentResolver().query(uriImages, PROJECTION_IMAGES, null, null, MediaStore
                            .Images.Media._ID + " desc");
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            if (destroyed) {
                                break;
                            }
                            String imagePath = cursor.getString(MEDIA_DATA_INDEX);

                            // Media store rows can outlive their files; skipping them keeps broken
                            // entries out of the grid.
                            if (!new File(imagePath).exists()) {
                                continue;
                            }
                            MediaItem item = new MediaItem();
                            fillMediaItem(item, cursor, BASE_CONTENT_STRING_IMAGES);
                            // A separate thumbnail lookup per image; when there is no thumbnail
                            // row, thumbnailPath stays unset and the adapters fall back to the
                            // full file.
                            Cursor picCursor =
                                    getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                            new String[]{MediaStore
                                                    .Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                                                    MediaStore.Images.Thumbnails.DATA},
                                            MediaStore.Images.Thumbnails.IMAGE_ID + "=?"
                                            , new String[]{item.id + ""}, null);
                            if (picCursor != null && picCursor.moveToFirst()) {
                                final String path = picCursor.getString(picCursor.getColumnIndex(MediaStore.Images
                                        .Thumbnails.DATA));
                                item.thumbnailPath = path;
                            }
                            // Images passed in as already selected are flagged here so their
                            // checkboxes start ticked, and they count toward the limit.
                            if (selectedIds.contains(item.id)) {
                                selectedCount++;
                                item.selected = true;
                            }
                            final MediaItem added = item;
                            // mediaItems is only touched on the handler's thread. The runnable is
                            // queued before message 999, so by the time 999 is handled this item
                            // is already in the list.
                            loadingHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mediaItems.add(added);
                                    mediaAdapter.notifyDataSetChanged();
                                }
                            });
                            if (picCursor != null) {
                                picCursor.close();
                            }
                            loadingHandler.sendEmptyMessage(999);
                        } while (cursor.moveToNext());
                        cursor.close();
                        // Sent after the last row so the handler can make a final refresh and
                        // switch to the empty layout if nothing was added.
                        loadingHandler.sendEmptyMessage(998);
                    } else {
                        if(cursor != null){
                            cursor.close();
                            loadingHandler.sendEmptyMessage(998);
                        }else{
                            loadingHandler.sendEmptyMessage(998);
                        }

                    }
                } catch (Exception e) {
                    // On any failure the scan still reports completion with 998, so the screen is
                    // not left waiting for a final refresh.
                    if (cursor != null) {
                        cursor.close();
                        loadingHandler.sendEmptyMessage(998);
                    } else {
                        loadingHandler.sendEmptyMessage(998);
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Copies one PROJECTION_IMAGES row into item by fixed column index; the cursor must already be
     * on a valid row.
     */
    private void fillMediaItem(MediaItem item, Cursor cursor, final String baseContentUri) {
        item.id = cursor.getLong(MEDIA_ID_INDEX);
        item.title = cursor.getString(MEDIA_CAPTION_INDEX);
        item.mimeType = cursor.getString(MEDIA_MIME_TYPE_INDEX);
        item.latitude = cursor.getDouble(MEDIA_LATITUDE_INDEX);
        item.longitude = cursor.getDouble(MEDIA_LONGITUDE_INDEX);
        item.dateTaken = cursor.getLong(MEDIA_DATE_TAKEN_INDEX);
        item.dateAdded = cursor.getLong(MEDIA_DATE_ADDED_INDEX);
        item.dateModified = cursor.getLong(MEDIA_DATE_MODIFIED_INDEX);
        // When date taken equals date modified, scale it by 1000
        if (item.dateTaken == item.dateModified) {
            item.dateTaken *= 1000;
        }

        item.path = cursor.getString(MEDIA_DATA_INDEX);

        if (baseContentUri != null) {
            // With a null base, contentUri is left as it was.
            item.contentUri = baseContentUri + item.id;
        }

        int type = item.getMediaType();
        int orientationOrDuration = cursor.getInt(MEDIA_ORIENTATION_OR_DURATION_INDEX);
        // type 0 stores the orientation, other types store the duration
        if (type == 0) {
            item.orientation = orientationOrDuration;
        } else {
            item.duration = orientationOrDuration;
        }

    }

    @Override
    protected void initListeners() {
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_choice_photos);
    }

    /**
     * Needs initView to have run first, because it uses selectedIds, imageLimit and the grids
     * created there.
     */
    @Override
    protected void initData() {
        Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //如果之前选中过图片，初始化图片id和地址
        for(long id : selectedIds){

            Cursor picCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                            MediaStore.Images.Thumbnails.DATA},
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?"
                    , new String[]{id + ""}, null);
            MediaItem item = new MediaItem();
            if (picCursor != null) {
                if (picCursor.moveToFirst()) {
                    final String path = picCursor.getString(picCursor.getColumnIndex(MediaStore.Images
                            .Thumbnails.DATA));
                    item.thumbnailPath = path;
                }
                picCursor.close();
            }
            Cursor cursor = getContentResolver().query(uriImages,
                    PROJECTION_IMAGES,
                    MediaStore.Images.Media._ID + "=?",
                    new String[]{id + ""},
                    MediaStore.Images.Media._ID + " desc");
            // The id is set even when no media row matches; in that case path stays unset.
            item.id = id;
            if(cursor != null){
                if (cursor.moveToFirst()){
                    item.path = cursor.getString(MEDIA_DATA_INDEX);
                }
                cursor.close();
            }
            selectedItems.add(item);
        }

        // Cells are taken as square, a third of the screen width. Example: a 1080x1920 screen
        // gives 1920 / 360 = 5.33, truncated to 5 rows, times 3 = 15 cells.
        screenItemCount = (int) (((float) DeviceTool.getScreenHeight()) / (DeviceTool.getScreenWidth() / 3f)) * 3;
        photoGrid.setAdapter(mediaAdapter);
        // One column per allowed image, so the strip shows every selection in a single row.
        selectGrid.setNumColumns(imageLimit);
        selectGrid.setAdapter(selectAdapter);
        // In single-pick mode the loading layout is hidden here.
        if(imageLimit==1){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        findTitleViews();
        titleView.setText(R.string.album);
        if(getIntent()!=null) {
            try {
                // A missing or wrongly typed extra is ignored; selectedIds then stays the empty
                // list and imageLimit stays 0, which blocks every selection in onClick.
                if(getIntent().getSerializableExtra(SELECT_IMAGE_ID)!=null)
                selectedIds = (ArrayList<Long>) getIntent().getSerializableExtra(SELECT_IMAGE_ID);
                imageLimit = getIntent().getIntExtra(IMAGE_LIMIT,0);
            }catch (Exception e){
            }
        }
        loadingHandler = new LoadingHandler();
        mediaAdapter  = new MediaAdapter();
        selectAdapter = new SelectPhotoAdapter();
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        noPhotoLayout = (LinearLayout)findViewById(R.id.no_photo_fl);
        photoGrid = (GridView) findViewById(R.id.choice_photo);
        selectGrid = (GridView) findViewById(R.id.gv_select_photo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)selectGrid.getLayoutParams();
        // The strip is sized to hold exactly imageLimit 35dp cells with 2dp gaps. Example: limit 3
        // at density 2 gives 2*35*3 + 2*2*2 = 218 px wide and 70 px tall.
        layoutParams.width = (int)(ResUtil.getDensity() * 35 * imageLimit + ResUtil.getDensity() * 2 * (imageLimit - 1));
        layoutParams.height = (int)(ResUtil.getDensity() * 35);
        finishButton = (TextView) findViewById(R.id.finish_select);//完成按钮
        imageNumBadge = (BadgeView) findViewById(R.id.image_num);
        if(selectedIds.size()==0){
            imageNumBadge.hide(true);
        }else{
            imageNumBadge.setText(selectedIds.size() +"", TextView.BufferType.NORMAL);
            imageNumBadge.show(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The DelPictureActivity result holds the images the user kept; selected items missing
        // from it are treated as removed.
        if(requestCode == DEL_IMAGE && resultCode==RESULT_CANCELED && data != null){
            try{
                if (data.getSerializableExtra("total_iamge_id") == null)
                    return;
                ArrayList<ImageInfo> pictures = (ArrayList<ImageInfo>) data.getSerializableExtra("total_iamge_id");
                boolean isBelongTest = false;
                // Keeps only the selectedItems whose id appears in the returned list. The i--
                // after a removal re-checks the element that shifted into slot i.
                for (int i=0;i<selectedItems.size();i++){
                    for (ImageInfo picture:pictures){
                        if(picture.id==selectedItems.get(i).id){
                            isBelongTest=true;
                            break;
                        }
                    }
                    if(!isBelongTest){
                        selectedItems.remove(i);
                        i--;
                    }
                    isBelongTest =false;
                }
                //将原先设置为选中状态的处理
                for (int i=0;i<mediaItems.size();i++){
                    mediaItems.get(i).selected=false;
                }
                //设置mediaItem数据源的选中状态
                selectedIds.clear();
                // selectedIds is rebuilt only from ids found in mediaItems, so a kept item that
                // the scan has not loaded yet stays in the strip but drops out of the returned ids
                // and the count.
                for(int i=0;i<selectedItems.size();i++){
                    for(int j=0;j<mediaItems.size();j++){
                        if(mediaItems.get(j).id==selectedItems.get(i).id){
                            mediaItems.get(j).selected=true;
                            selectedIds.add(selectedItems.get(i).id);
                            break;
                        }
                    }
                }
                // selectedCount is reset to the rebuilt id count so the limit check in onClick
                // matches what is ticked.
                if((selectedCount=selectedIds.size())==0){
                    imageNumBadge.hide(true);
                }else{
                    imageNumBadge.setText(selectedCount +"", TextView.BufferType.NORMAL);
                    imageNumBadge.show(true);
                }
            }catch (Exception e){
            }
            // Runs even when parsing the result failed, so both grids show the current state.
            mediaAdapter.notifyDataSetChanged();
            selectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示图片的适配器 都靠这货
     */
    public class SelectPhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflated row is cast straight to ImageView, so item_select_photo_imageview must
            // have an ImageView as its root.
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_select_photo_imageview, parent, false);
            }

            //没有缩略图时加载原图，否则加载缩略图
            String path = selectedItems.get(position).path;
            if(TextUtils.isEmpty(selectedItems.get(position).thumbnailPath)){
                // The view's tag holds the path it last displayed; the image is only reloaded when
                // a recycled view is bound to a different path.
                if(v.getTag() == null || !v.getTag().equals(path)){
                    ForumUtil.loadImage((ImageView) v,"file://"+selectedItems.get(position).path);
                }
            }else{
                if(v.getTag() == null || !v.getTag().equals(path)){
                    ForumUtil.loadImage((ImageView) v,"file://"+selectedItems.get(position).thumbnailPath);
                }
            }

            v.setTag(selectedItems.get(position).path);
            v.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Drops clicks that ForumUtil.isClickAllowed rejects.
                    if (!ForumUtil.isClickAllowed()) {
                        return;
                    }
                    Intent intent = new Intent(ChoicePhotosActivity.this, DelPictureActivity.class);
                    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
                    for (int i=0;i<selectedItems.size();i++){
                        // Sends every current selection, not just the tapped one, with the tapped
                        // position, so the delete screen can page through them all and return the
                        // survivors.
                        images.add(new ImageInfo(selectedItems.get(i).path,0,selectedItems.get(i).id));
                    }
                    intent.putExtra("total_iamge_id", images);
                    intent.putExtra("current_pos", position);
                    startActivityForResult(intent, DEL_IMAGE);
                }
            });
            return v;
        }
    }

    /**
     * Caches the child views of a photo grid cell so getView does not look them up again for
     * recycled cells.
     */
    static class ViewHolder {
        RelativeLayout selectLayout;
        ImageView image;
        CheckBox checkBox;
    }

    public class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_grid_image_select, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) v.findViewById(R.id.image);
                holder.checkBox = (CheckBox) v.findViewById(R.id.image_select);
                holder.selectLayout = (RelativeLayout) v.findViewById(R.id.fl_image_select);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The image's tag records the path it shows, so scrolling a recycled cell back to the
            // same photo does not trigger another load.
            if(holder.image.getTag() == null||!holder.image.getTag().equals(mediaItems.get(position).path)){
                // The full file is used when no thumbnail is known or the thumbnail file is
                // missing on disk.
                if (TextUtils.isEmpty(mediaItems.get(position).thumbnailPath)||!new File(mediaItems.get(position).thumbnailPath).exists())
                    ForumUtil.loadImage(holder.image, "file://" + mediaItems.get(position).path);
                else {
                    ForumUtil.loadImage(holder.image, "file://" + mediaItems.get(position).thumbnailPath);
                }
            }

            // The position is stored on the clickable layout so the activity-wide onClick can tell
            // which item was tapped.
            holder.selectLayout.setTag(position);
            holder.selectLayout.setOnClickListener(ChoicePhotosActivity.this);

            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(mediaItems.get(position).selected);
            // In single-pick mode the checkbox is hidden, since one tap both picks and finishes.
            if(imageLimit==1){
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.image.setTag(mediaItems.get(position).path);
            return v;
        }
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.fl_image_select) {
                // The tag holds the adapter position set in MediaAdapter.getView.
                int position = (int) view.getTag();
                // Deselecting removes the id by value and drops the first strip entry with the
                // same id.
                if (mediaItems.get(position).selected) {
                    selectedCount--;
                    selectedIds.remove(mediaItems.get(position).id);
                    for(int j=0;j<selectedItems.size();j++){
                        if(selectedItems.get(j).id==mediaItems.get(position).id){
                            selectedItems.remove(j);
                            break;
                        }
                    }
                } else {
                    // At the limit the tap is rejected before anything changes: the flag is not
                    // flipped and no refresh happens. For example, with a limit of 3 and 3 already
                    // ticked, a fourth tap only shows the toast.
                    if ((selectedCount) < imageLimit) {
                        selectedIds.add(mediaItems.get(position).id);
                        selectedItems.add(mediaItems.get(position));
                        selectedCount++;
                    } else {
                        ToastUtil.showToastText(this, ResUtil.getString(R.string.max_image_1) + imageLimit + ResUtil
                                .getString(R.string.max_image_2), 0);
                        return;
                    }
                }
                if(selectedCount==0){
                    imageNumBadge.hide(true);
                }else{
                    imageNumBadge.setText(selectedCount +"", TextView.BufferType.NORMAL);
                    imageNumBadge.show(true);
                }
                // The flag flips after the lists are updated, so it ends up matching whether the
                // id is now in selectedIds.
                mediaItems.get(position).selected = !mediaItems.get(position).selected;
                mediaAdapter.notifyDataSetChanged();
                selectAdapter.notifyDataSetChanged();
                // With a limit of 1, any accepted tap returns at once, whether it picked or
                // unpicked.
                if(imageLimit==1){
                    finishWithResult();
                }
        } else if (viewId == R.id.finish_select) {
                finishWithResult();
        }
    }

    /**
     * Created on the main thread in initView, so posted runnables and messages run on the UI
     * thread.
     */
    public class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    // Per-item refreshes stop once the first screen is full, so rows are drawn as
                    // soon as they arrive at first.
                    if (mediaItems.size() <= screenItemCount) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                    break;
                case 998:
                    mediaAdapter.notifyDataSetChanged();
                    // Only checked when the scan completes, so the empty layout appears only after
                    // the whole gallery has been read.
                    if(mediaItems.size()==0){
                        noPhotoLayout.setVisibility(View.VISIBLE);
                        photoGrid.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the background scan to stop at its next row.
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before starting, so later resumes, for example after returning from
        // DelPictureActivity, do not scan again or add duplicate items.
        if (loadPending) {
            loadPending = false;
            loadImages();
        }
    }
}
