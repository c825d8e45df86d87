/*
 * Downloads a picture, whose URL comes in the launch intent, into a new temp file while an arc
 * view shows progress, then opens PostCardCropActivity with that image. A postcard config request
 * goes out alongside the download, and on success its values are stored in PostCardPrefer off the
 * UI thread. The downloadComplete flag links the stages. Once it is set, the page finishes when it
 * is resumed or receives a new intent, and onDestroy cancels the download only while it is still
 * unset.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradenix.ArcProcess;
import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.download.MJDownloadStatusListener;
import com.dradenix.http.postcard.GetConfigInformationRequest;
import com.dradenix.http.postcard.entity.ConfigInformationResult;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.ToastTool;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片下载页面
 */
public class DownloadPictureActitivy extends MJActivity {

  /**
   * This extra key carries the picture URL. Without it, neither the config fetch nor the download
   * starts and the page only shows its layout.
   */
  public static final String EXTRA_DATA_PICTURE_URL = "extra_data_picture_url";
  private ArcProcess progressView;
  private MJDownloadStatusListener downloadListener;
  private MJDownloadRequest request;
  /**
   * Only onDownloadComplete sets this flag.
   */
  private boolean downloadComplete = false;
  /**
   * Holds the download's target files. It is created in initData before the request starts, so the
   * listener can pass it on to the crop page.
   */
  private Image image;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (downloadComplete) {// 下载完成后关闭页面
      finish();
    }
    setContentView(R.layout.mjpostcard_activity_download_picture);
    initView();
    createDownloadListener();
    initData();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (downloadComplete) {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (downloadComplete) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving the page stops an unfinished download and drops this page's listener.
    MJDownLoadManager manager = MJDownLoadManager.getInstance();
    manager.removeListenerFromAll(downloadListener);
    if (request != null && !downloadComplete) {
      manager.cancel(request.getId());
    }
  }

  /**
   * Builds an Image under a fresh time-stamped title. It holds the original temp file as a file
   * URI and as a FileProvider URI for sharing, plus crop and compress file URIs under the same
   * title. The download writes to the original file's path.
   */
  private Image createImage() {
    String title = "liveview_photo" + System.currentTimeMillis();
    File mediaFile = FileUtils.getTempFile(this, title, "jpg");
    Uri uri = Uri.fromFile(mediaFile);
    Uri shareUri =
        FileProvider.getUriForFile(this, FileUtils.getFileProviderAuthority(this),
            mediaFile);

    File handleFile = FileUtils.getCropFile(title, "jpg");
    Uri handleUri = Uri.fromFile(handleFile);

    File thumbFile = FileUtils.getCompressFile(title, "jpg");
    Uri thumbUri = Uri.fromFile(thumbFile);

    return new Image(title, uri, shareUri, handleUri, thumbUri);
  }

  /**
   * Relies on createDownloadListener having run first in onCreate, so a listener exists to attach.
   * image must also be set before the download starts, because onDownloadComplete reads it.
   */
  private void initData() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    String thumbUrl = intent.getStringExtra(EXTRA_DATA_PICTURE_URL);
    if (TextUtils.isEmpty(thumbUrl)) {
      return;
    }
    fetchConfig();
    image = createImage();
    request = new MJDownloadRequest(thumbUrl, image.originalUri.getPath());
    request.addListener(this.downloadListener);
    MJDownLoadManager manager = MJDownLoadManager.getInstance();
    manager.setGlobalListener(null);
    manager.startDownload(request);
  }

  private void initView() {
    progressView = this.findViewById(R.id.arcprocess);
  }

  private void createDownloadListener() {
    this.downloadListener = new MJDownloadStatusListener() {
      @Override
      public void onDownloadComplete(MJDownloadRequest downloadRequest) {
        // The flag is set before the crop page starts. Returning here then finishes this page, and
        // onDestroy does not cancel the finished request. The class of this page is passed to the
        // crop page as an extra.
        downloadComplete = true;
        ArrayList<Image> imageList = new ArrayList<>();
        imageList.add(image);
        Intent intent = new Intent(DownloadPictureActitivy.this, PostCardCropActivity.class);
        intent.putParcelableArrayListExtra("extra_data", imageList);
        intent.putExtra("extra_data_indexactivity_class",DownloadPictureActitivy.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_empty_instead, R.anim.anim_empty_instead);
      }

      @Override
      public void onDownloadCancel(MJDownloadRequest downloadRequest) {
        // Cancel and failure both show the same toast and close the page with the empty
        // transition.
        ToastTool.showMessage("下载失败！");
        finish();
        overridePendingTransition(R.anim.anim_empty_instead, R.anim.anim_empty_instead);
      }

      @Override
      public void onDownloadEvent(String status) {

      }

      @Override
      public void onDownloadFailed(MJDownloadRequest request, int resultCode, String message) {
        ToastTool.showMessage("下载失败！");
        finish();
        overridePendingTransition(R.anim.anim_empty_instead, R.anim.anim_empty_instead);
      }

      @Override
      public void onProgress(MJDownloadRequest downloadRequest, long doneSize, long totalSize, int progress) {
        // The progress value is used directly as the arc angle.
        progressView.setAngle(progress);
      }
    };
  }
    //获取配置信息
    private void fetchConfig(){
        // Sends the config request without waiting on it, so it does not hold up the download. A
        // failure or a result that is not OK only shows a toast when there is a message to show.
        GetConfigInformationRequest request = new GetConfigInformationRequest();
        request.execute(new MJHttpCallback<ConfigInformationResult>() {
            @Override protected void onSuccess(ConfigInformationResult result){
                if (result== null || !result.OK()){

                    showResultMessage(result == null ? null : result.getDesc());
                }
            }
            // Runs off the UI thread before onSuccess. Config values are stored in PostCardPrefer
            // only when result is present and result.OK() returns true.
            @Override protected void onConvertNotUI(ConfigInformationResult result) {
                super.onConvertNotUI(result);
                if (result == null || !result.OK()) {
                    return;
                }
                PostCardPrefer prefer = PostCardPrefer.getInstance();
                prefer.setPictureSize(result.picture_size_threshold);
                prefer.setTotalFee(result.total_fee);
                prefer.setPostageContent(result.postage_copywriting);
                prefer.setExpressContent(result.express_delivery_copywriting);
                prefer.setPostageFree(result.postage_fee);
            }

            private void showResultMessage(String message) {
                if (!TextUtils.isEmpty(message)){
                    ToastTool.showMessage(message);
                }
            }

            @Override protected void onFailed(MJException e) {
                showResultMessage(e.getMessage());
            }
        });
    }
}
