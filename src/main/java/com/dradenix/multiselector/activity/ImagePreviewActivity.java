/*
 * Shows a swipeable full-screen preview of image items passed in by Intent, lets the user tick or
 * untick each one against a selection limit, and returns the whole list as the result. onCreate
 * reads the extras, sets up the complete button and installs MyAdapter on the ViewPager. Each page
 * the adapter builds loads its image with Picasso and wires its checkbox to flip
 * ImageItem.selected and refresh the shared complete button. The shown count always adds
 * extraCount, a number of selections held outside this list. onResume and onPause pair up to log
 * how long the screen stayed visible.
 */
package com.dradenix.multiselector.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.camera.R;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ImagePreviewActivity extends FragmentActivity {


  /**
   * Intent extra keys; EXTRA_EXTRA_COUNT_OF_LIMIT carries selections made outside the passed list
   * that still count toward EXTRA_LIMIT.
   */
  public static final String EXTRA_IMAGE_POSITION = "extra_image_position";
  public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
  public static final String EXTRA_LIMIT = "extra_limit";
  public static final String EXTRA_EXTRA_COUNT_OF_LIMIT = "extra_extra_count_of_limit";
  public static final String EXTRA_SHOW_TITLE = "extra_show_title";
  public static final String EXTRA_SHOW_COMPLETE = "extra_show_complete";

  /**
   * Result code for the complete button, distinct from the RESULT_OK that back navigation returns,
   * so the caller can tell the two exits apart.
   */
  public static final int RESULT_COMPLETE = 8;

  private int position;
  private ArrayList<ImageItem> imageItems;
  private ViewPager viewPager;
  private TextView completeButton;
  private int limit = 3;
  private int extraCount;
  private boolean showTitle = true;
  private boolean showComplete = false;
  private MJMultipleStatusLayout statusLayout;
  /**
   * Wall-clock time of the last onResume; it stays 0 until the first resume, which lets onPause
   * skip logging.
   */
  private long resumeTime;

  /**
   * @return 选择图片
   */
  private ArrayList<ImageItem> getSelectedItems() {
    // Rebuilt on every call by scanning the whole list, so the count reflects the current selected
    // flags right after a checkbox change.
    ArrayList<ImageItem> result = new ArrayList<ImageItem>();
    for (ImageItem item : imageItems) {
      if (item.selected) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Back returns RESULT_OK with the full list, not only the selected items, so the caller reads
   * each item's selected flag to learn what changed here.
   */
  @Override public void onBackPressed() {
    Intent it = new Intent();
    it.putParcelableArrayListExtra("request_result_extra_data_images", imageItems);
    setResult(RESULT_OK, it);
    overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DeviceTool.setTranslucentStatusBar(getWindow());
    setContentView(R.layout.activity_image_preview);

    Intent intent = getIntent();
    // A missing image list finishes right away, and the early return keeps the view setup below
    // from touching a null list.
    if (intent != null) {
      position = intent.getIntExtra(EXTRA_IMAGE_POSITION, 0);
      imageItems = intent.getParcelableArrayListExtra(EXTRA_IMAGE_ITEMS);
      limit = intent.getIntExtra(EXTRA_LIMIT, 3);
      extraCount = intent.getIntExtra(EXTRA_EXTRA_COUNT_OF_LIMIT, 0);
      showTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE, true);
      showComplete = intent.getBooleanExtra(EXTRA_SHOW_COMPLETE, false);
      if (imageItems == null) {
        finish();
        return;
      }
    }

    statusLayout = findViewById(R.id.status_layout);
    completeButton = (TextView) findViewById(R.id.tv_complete);
    viewPager = (ViewPager) findViewById(R.id.vp_viewpager);

    // The loading view stays until Picasso reports a successful load through MyAdapter's callback;
    // a failed load leaves it showing.
    statusLayout.showLoadingView();
    completeButton.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        Intent it = new Intent();
        it.putParcelableArrayListExtra("request_result_extra_data_images", imageItems);
        setResult(RESULT_COMPLETE, it);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ALBUM_NEXT, "2");
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        finish();
      }
    });
    completeButton.setVisibility(showComplete ? View.VISIBLE : View.GONE);

    // The label counts the items ticked here plus extraCount, e.g. 1 ticked item with extraCount 2
    // shows 完成(3), while a total of 0 disables the button.
    int count = getSelectedItems().size() + extraCount;
    if (count > 0) {
      completeButton.setText("完成" + "(" + count + ")");
      completeButton.setEnabled(true);
    } else {
      completeButton.setText("完成");
      completeButton.setEnabled(false);
    }

    viewPager.setAdapter(new MyAdapter(this));
    // The adapter is set first because setCurrentItem needs the page count it provides.
    viewPager.setCurrentItem(position);
  }


  @Override protected void onPause() {
    // Duration is measured from the last onResume; a zero resumeTime (never resumed) or a zero
    // duration skips both log calls.
    super.onPause();  long currTime = System.currentTimeMillis();  long duration = currTime - resumeTime;
    if (resumeTime == 0L || duration == 0L) {
      return;
    }  EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_ALL_DURATION, "", duration);
    EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "1", duration);
  }

  @Override protected void onResume() {
    super.onResume();
    resumeTime = System.currentTimeMillis();
  } private class MyAdapter extends PagerAdapter {

    /**
     * Pages are built on demand by instantiateItem over imageItems; one inflater and one shared
     * load callback serve every page.
     */
    private LayoutInflater inflater;
    private Callback loadCallback;

    public MyAdapter(Context context) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Shared by every page, so whichever image loads first switches the status layout to its
      // content view.
      loadCallback = new Callback() {
        @Override public void onSuccess() {
          statusLayout.showContentView();
        }

        @Override public void onError() {

        }
      };
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the page view that instantiateItem added and returned as the key object.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return imageItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = inflater.inflate(R.layout.activity_image_preview_viewpager, null);
      final ImageItem item = imageItems.get(position);

      ImageView imageView = (ImageView) view.findViewById(R.id.iv_imageview);

      // With the title bar hidden, the back button and checkbox are never wired, so the selection
      // cannot change on this screen.
      if (!showTitle) {
        View titleV = view.findViewById(R.id.image_preview_title_layout);
        titleV.setVisibility(View.GONE);
      } else {
        ImageView backButton = (ImageView) view.findViewById(R.id.iv_back);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
        backButton.setImageDrawable(new MJStateDrawable(R.drawable.title_back_small));
        backButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            onBackPressed();
          }
        });

        checkBox.setChecked(item.selected);
        // The listener reads the item back from the tag, so it acts on the item this box was bound
        // to.
        checkBox.setTag(item);

        // 监听此图片的选择状态
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkBox = (CheckBox) buttonView;
            ImageItem item = (ImageItem) checkBox.getTag();
            item.selected = isChecked;
            int count = getSelectedItems().size() + extraCount;
            // Only a new tick can exceed the limit. Example: limit 3, extraCount 1 and two items
            // already ticked here, so ticking a third gives count 4 > 3, the tick is reverted and
            // count drops to 3. setChecked(false) then re-enters this listener with isChecked
            // false, which recomputes the same count.
            if (count > limit && isChecked) {
              item.selected = false;
              count--;
              Toast.makeText(ImagePreviewActivity.this, DeviceTool.getStringFormatted(R.string.select_limit, String.valueOf(limit)), Toast.LENGTH_SHORT).show();
              checkBox.setChecked(false);
            }
            // 图片选中状态有变化,更新完成按钮文字
            if (count > 0) {
              completeButton.setText("完成" + "(" + count + ")");
              completeButton.setEnabled(true);
            } else {
              completeButton.setText("完成");
              completeButton.setEnabled(false);
            }
          }
        });
      }

      // 加载图片
      RequestCreator requestCreator = Picasso.with(ImagePreviewActivity.this).load("file://" + item.path);
      // RGB_565 halves per-pixel memory compared with ARGB_8888, and centerInside with fit scales
      // the image to the view size without cropping.
      requestCreator.config(Bitmap.Config.RGB_565)
          .centerInside().fit().noPlaceholder();
      // Items with isCamera 1 bypass Picasso's memory cache for both reading and storing, so the
      // file at that path is decoded afresh each time.
      if (item.isCamera == 1) {
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, loadCallback);
      } else {
        requestCreator.into(imageView, loadCallback);
      }

      imageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // When Utils.isFastClick returns false the tap is ignored; otherwise tapping the image
          // leaves the screen the same way as back.
          if (Utils.isFastClick() == false)
            return;
          ImagePreviewActivity.this.onBackPressed();
        }
      });

      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Each page is keyed by its own root view, which matches the object that instantiateItem
      // returns.
      return view == object;
    }
  }
}
