/*
 * Collects a product review (title, body, a one-to-five star score and photos) and posts it.
 * Photos come from the album or camera through onActivityResult, pass through the platform crop
 * activity into a timestamped temp file, and their paths are appended to photoPaths, the list the
 * grid adapter was built with. On send, photos are uploaded one at a time in index order by
 * uploadPhoto, each returned URL is appended to uploadedUrls, and only after the last upload does
 * submitComment post the review. A global-layout listener and setEmotionVisibility together switch
 * between the soft keyboard and the emoji panel under the body field.
 */
package com.dradenix.mjweather.me.comment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.emotion.EmotionFragment;
import com.dradenix.http.mall.ToAppMallRequest;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.mjweather.R;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.AfterPermissionGranted;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends MJActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private MJTitleBar				titleBar;
	private ShopPhotoGridView		photoGridView;
	private EditText				contentEdit;
	private ImageView				scoreImage1;
	private ImageView				scoreImage2;
	private ImageView				scoreImage3;
	private ImageView				scoreImage4;
	private ImageView				scoreImage5;
	/**
	 * Current star rating, 1 to 5; initView sets it to 5 and submitComment sends it unchanged.
	 */
	private int						score;
	private int						goodId;
	private String					logTag					= "CommentActivity";
	private ImageView				emotionFaceButton;
	private RelativeLayout			emotionLayout;
	private EmotionFragment				emotionFragment;
	private LinearLayout			emotionContainer;
	private InputMethodManager		inputMethodManager;
	private boolean					keyboardOpen			= false;
	/**
	 * True while the emoji container is hidden; only setEmotionVisibility changes it, and the
	 * layout listener and body-field clicks read it.
	 */
	private boolean					emotionHidden			= true;
	private EditText				titleEdit;
	/**
	 * Number of selected photos, kept equal to photoPaths.size() by onActivityResult; uploadPhoto
	 * uses it to detect the last index.
	 */
	private int						photoCount;
	private int						maxPhotoCount;
	private List<String>			photoPaths;
	/**
	 * Server URLs for photoPaths in the same order, since uploads run one after another; it is not
	 * cleared after a failed send, so a retry resumes at the first photo without a URL.
	 */
	private List<String>			uploadedUrls;
	private UpPhotosAdapter			photosAdapter;
	private MJDialog loadingDialog;
	/**
	 * Request codes that onActivityResult uses to tell album, camera, crop and preview results
	 * apart.
	 */
	public static final int			IMAGE_REQUEST_BACK_CODE	= 100;
	public static final int			CAMERA_REQUEST_BACK_CODE	= 200;
	public static final int			RESULT_REQUEST_BACK_CODE	= 300;
	public static final int			REQUEST_VIEW_PHOTOS_BACK_CODE	= 400;
	private long					lastClickTime;
	/**
	 * Debounce: accepts a click only if more than 500 ms passed since the last accepted one, e.g.
	 * clicks at t=1000 and t=1300 reject the second and keep lastClickTime at 1000; Math.abs also
	 * lets a click through if the clock moved back by more than 500 ms.
	 */
	private boolean isClickAllowed() {
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500L) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// initView must run first because setListeners, initTitleBar and initData all use the
		// views it assigns.
		initView();
		setListeners();
		initTitleBar();
		initData();
	}

	private void setListeners() {
		scoreImage1.setOnClickListener(this);
		scoreImage2.setOnClickListener(this);
		scoreImage3.setOnClickListener(this);
		scoreImage4.setOnClickListener(this);
		scoreImage5.setOnClickListener(this);
		titleEdit.addTextChangedListener(new TitleTextWatcher(titleEdit, 40));
		contentEdit.addTextChangedListener(new TitleTextWatcher(contentEdit, 2000));
		emotionFaceButton.setOnClickListener(this);
		titleEdit.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		contentEdit.setOnFocusChangeListener(this);
	}

	/**
	 * Joins uploadedUrls with commas, e.g. ["a","b","c"] gives "a,b,c" and an empty list gives "",
	 * then posts goodId, title, body, score and that string. Every outcome dismisses the loading
	 * dialog; only success sets RESULT_OK and finishes.
	 */
	private void submitComment() {
		CharSequence titles = titleEdit.getText();
		CharSequence contents = contentEdit.getText();
		StringBuffer Urls = new StringBuffer("");
		if (uploadedUrls.size() > 0) {
			Urls = new StringBuffer(uploadedUrls.get(0));
			for (int i = 1; i < uploadedUrls.size(); i++) {
				Urls.append("," + uploadedUrls.get(i));
			}
		}
		new ToAppMallRequest(goodId, titles.toString(), contents.toString(), score, Urls.toString()).execute(new MJHttpCallback<MJBaseRespRc>() {
			@Override
			protected void onResultFailure(IResult errorResult) {
				dismissLoadDialog();
			}

			@Override
			protected void onFailed(MJException e) {
				dismissLoadDialog();
			}

			@Override
			protected void onSuccess(MJBaseRespRc entity) {
				dismissLoadDialog();
				ToastTool.showMessageWithDuration("发表成功", Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Uploads photoPaths[index] and on success chains to the next index, so with photoCount 3 a
	 * call with 0 uploads 0, 1, 2 and then calls submitComment. A failure stops the chain but
	 * keeps the URLs already added.
	 */
	private void uploadPhoto(final int index) {
		File tempFile = new File(photoPaths.get(index));
		new UploadImage(tempFile, "https://upload.example/share/upload").execute(new MJBaseHttpCallback<String>(){

			@Override
			protected void onSuccess(String entity) {
				// Re-decodes the response text as UTF-8 before storing it as the photo URL.
				String urlStr = new String(entity.getBytes(), Charset.forName("UTF-8"));
				uploadedUrls.add(urlStr);
				if (index + 1 >= photoCount) {
					submitComment();
				} else {
					uploadPhoto(index + 1);
				}
			}

			@Override
			protected void onFailed(MJException e) {
				dismissLoadDialog();
				ToastTool.showMessageWithDuration("上传图片失败", Toast.LENGTH_SHORT);
			}
		});
	}

	private void initTitleBar() {
		titleBar.setTitleText(R.string.sp_comment_titlebar);
		titleBar.addAction(new MJTitleBar.ActionText(R.string.send_topic) {

			@Override
			public void onClick(View v) {
				// An empty title or body only shows a toast; nothing is uploaded or posted.
				if (titleEdit.getText().toString().length() == 0) {
					ToastTool.showMessageWithDuration("评价标题不能为空", Toast.LENGTH_SHORT);
				} else if (contentEdit.getText().toString().length() == 0) {
					ToastTool.showMessageWithDuration("评价内容不能为空", Toast.LENGTH_SHORT);
				} else {
					loadingDialog.show();
					// Resumes uploading at the first photo without a URL, e.g. 3 photos and 1 URL
					// from an earlier failed attempt calls uploadPhoto(1); with no pending photos
					// it posts directly.
					if (photoPaths.size() > uploadedUrls.size()) {
						uploadPhoto(uploadedUrls.size());
					} else {
						submitComment();
					}
				}
			}

			@Override
			public String getText() {
				return getResources().getString(R.string.send_topic);
			}

		});
	}

	private void initData() {
		// The loading dialog content is fixed at 100 by 100 dp.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(DeviceTool.dpToPx(100.0F), DeviceTool.dpToPx(100.0F));
		MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(this);
		builder.setLoadingMessage("请稍后...");
		builder.setContentLayoutParams(lParams);
		loadingDialog = builder.build();
		
		maxPhotoCount = 5;
		photoCount = 0;
		try {
			Bundle mBundle = getIntent().getExtras();
			// A missing or non-numeric "mGoodId" extra makes parseInt throw NumberFormatException,
			// which is logged and leaves goodId at 0.
			goodId = Integer.parseInt(mBundle.getString("mGoodId"));
		} catch (NumberFormatException e) {
			MJLogger.e(logTag, e);
		}
		photoPaths = new ArrayList<String>();
		uploadedUrls = new ArrayList<String>();
		// The adapter receives the same photoPaths list instance that onActivityResult later
		// appends to and clears.
		photosAdapter = new UpPhotosAdapter(this, maxPhotoCount, photoCount, photoPaths);
		photoGridView.setAdapter(photosAdapter);

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		titleBar = (MJTitleBar) findViewById(R.id.comment_title);
		titleEdit = (EditText) findViewById(R.id.et_mall_comment_title);
		photoGridView = (ShopPhotoGridView) findViewById(R.id.gb_shop_comment_photos);
		contentEdit = (EditText) findViewById(R.id.et_mall_comment_content);
		scoreImage1 = (ImageView) findViewById(R.id.iv_mall_comment_score1);
		scoreImage2 = (ImageView) findViewById(R.id.iv_mall_comment_score2);
		scoreImage3 = (ImageView) findViewById(R.id.iv_mall_comment_score3);
		scoreImage4 = (ImageView) findViewById(R.id.iv_mall_comment_score4);
		scoreImage5 = (ImageView) findViewById(R.id.iv_mall_comment_score5);
		// Starts at the top rating with all five stars drawn filled to match.
		score = 5;
		scoreImage1.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
		scoreImage2.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
		scoreImage3.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
		scoreImage4.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
		scoreImage5.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));

		emotionFaceButton = (ImageView) findViewById(R.id.emotion_face);
		emotionLayout = (RelativeLayout) findViewById(R.id.rl_add_emotion);
		emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(R.id.emoticonFragment_comment);
		// Emoji picks from the fragment are written into the body field.
		emotionFragment.setEditText(contentEdit);
		emotionContainer = (LinearLayout) findViewById(R.id.emotion_comment);
		emotionContainer.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		emotionLayout.setVisibility(View.GONE);
		final View rootView = findViewById(R.id.activityRoot);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// heightDiff is the gap between the window root view and the activity root; while
				// keyboardOpen is true, emotionLayout is hidden only if the gap is below 40% of
				// screen height and the emoji panel is hidden, e.g. on a 2000 px screen the
				// threshold is 800 px.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (keyboardOpen) {
					if (heightDiff < DeviceTool.getScreenHeight() * 0.4 && emotionHidden) {
						emotionLayout.setVisibility(View.GONE);
					} else {
						emotionLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if(!isClickAllowed()){
			return;
		}
		switch (v.getId()) {
		case R.id.emotion_face:
			toggleEmotionPanel();
			break;
		// Star n sets score n and redraws stars 2 to 5, filled up to n and blank above; star 1
		// keeps the drawable set in initView.
		case R.id.iv_mall_comment_score1:
			score = 1;
			scoreImage2.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			scoreImage3.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			scoreImage4.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			scoreImage5.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			break;
		case R.id.iv_mall_comment_score2:
			score = 2;
			scoreImage2.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage3.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));

			scoreImage4.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			scoreImage5.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			break;
		case R.id.iv_mall_comment_score3:
			score = 3;
			scoreImage2.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage3.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));

			scoreImage4.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			scoreImage5.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			break;
		case R.id.iv_mall_comment_score4:
			score = 4;
			scoreImage2.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage3.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage4.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));

			scoreImage5.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_blank));
			break;
		case R.id.iv_mall_comment_score5:
			score = 5;
			scoreImage2.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage3.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage4.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			scoreImage5.setImageDrawable(getResources().getDrawable(R.drawable.mall_comment_score_has));
			break;
		case R.id.et_mall_comment_content:
			// Passes the current flag, so a hidden panel is shown with the keyboard hidden, and a
			// shown panel is hidden with the keyboard brought back.
			setEmotionVisibility(emotionHidden);
			break;
		default:
			break;
		}
	}

	private void toggleEmotionPanel() {

		if (emotionHidden) {
			setEmotionVisibility(true);
		} else {
			setEmotionVisibility(false);
		}
	}

	/**
	 * True为显示表情面板、False为隐藏表情面板
	 * 
	 */
	private void setEmotionVisibility(boolean visbile) {
		// Showing the panel hides the keyboard and swaps the button icon; hiding it focuses the
		// body field before showSoftInput, since the input method shows only for a focused view.
		// emotionLayout ends up visible in both branches.
		if (visbile) {
			emotionContainer.setVisibility(View.VISIBLE);
			emotionLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(), 0);
			emotionFaceButton.setImageResource(R.drawable.add_words);
			emotionHidden = false;
		} else {
			emotionContainer.setVisibility(View.GONE);
			emotionLayout.setVisibility(View.VISIBLE);
			contentEdit.requestFocus();
			inputMethodManager.showSoftInput(contentEdit, 0);
			emotionFaceButton.setImageResource(R.drawable.add_emotion_comment_sel);
			emotionHidden = true;

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}
	
	/**
	 * Tagged with request code 105 for the permission helper; the null check covers a call before
	 * initData has built the adapter.
	 */
	@AfterPermissionGranted(105)
	public void cameraTask(){
		if (this.photosAdapter != null) {
			this.photosAdapter.openCameraWithPermission();
		}

	}
	/**
	 * Same as cameraTask, but for request code 106 and the album.
	 */
	@AfterPermissionGranted(106)
	public void albumTask(){
		if (this.photosAdapter != null) {
			this.photosAdapter.openAlbumWithPermission();
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MJLogger.debug(logTag, "onActivityResult");
		// Cancelled results are ignored; super.onActivityResult is called in every case.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_BACK_CODE:
				if (isSdCardMounted()) {
					// A fresh crop target file is created before each crop, so every photo gets
					// its own file.
					mTempCropFile = createTempImageFile();
					startPhotoZoom(data.getData());
				} else {
					ToastTool.showStringRes(R.string.No_s_card);
				}
				break;
			case CAMERA_REQUEST_BACK_CODE:
				if (isSdCardMounted()) {
					mTempCropFile = createTempImageFile();
					// Crops the file the camera wrote to, so the static mTempPhotoFile must be set
					// before the camera is launched.
					startPhotoZoom(Uri.fromFile(mTempPhotoFile));
				} else {
					ToastTool.showStringResWithDuration(R.string.No_s_card, Toast.LENGTH_LONG);
				}
				break;
			case RESULT_REQUEST_BACK_CODE:
				if (data != null) {
					try {
						// The crop wrote its output into mTempCropFile, so that path is appended
						// and photoCount rises to match the list size.
						photoPaths.add(mTempCropFile.getAbsolutePath());
						photoCount++;
						photosAdapter.updatePhotos(photoPaths, photoCount);
						photosAdapter.notifyDataSetChanged();
						photoGridView.invalidate();
					} catch (Exception e) {
						MJLogger.e(logTag, e);
					}
				}
				break;
			case REQUEST_VIEW_PHOTOS_BACK_CODE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if(bundle != null){
						// The preview returns the count under "tolnum" and paths under "photo0" to
						// "photoN-1", the same keys ShopCommentPhotoActivity reads, and the list
						// is rebuilt from them.
						photoCount = bundle.getInt("tolnum");
						photoPaths.clear();
						for(int i=0;i < photoCount;i++){
							MJLogger.debug(logTag, "预览回来："+bundle.getString("photo" + i));
							photoPaths.add(bundle.getString("photo" + i));
						}
						photosAdapter.updatePhotos(photoPaths, photoCount);
						photosAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 */
	@SuppressWarnings("deprecation")
	public void startPhotoZoom(Uri uri) {
		try {
			// Resolves the URI to a file path and back to a file URI for the crop intent; a null
			// path makes new File throw, which lands in the catch and shows a toast.
			String path = getRealPathFromUri(uri, this);
			uri = Uri.fromFile(new File(path));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 720);
			intent.putExtra("scale", true);

			// With return-data false the result goes to the EXTRA_OUTPUT file rather than the
			// result intent, which is why the crop result reads mTempCropFile.
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropUri());
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// 启动裁剪
			startActivityForResult(intent, RESULT_REQUEST_BACK_CODE);
		} catch (Exception e) {
			ToastTool.showStringResWithDuration(R.string.no_local_pic_back, Toast.LENGTH_SHORT);
		}

	}

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@SuppressLint("NewApi")
	public String getRealPathFromUri(Uri contentUri, Context context) {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 19) { // api >= 19
			if (DocumentsContract.isDocumentUri(context, contentUri)) {
				if (isExternalStorageDocument(contentUri)) {
					String docId = DocumentsContract.getDocumentId(contentUri);
					String[] split = docId.split(":");
					String type = split[0];
					if ("primary".equalsIgnoreCase(type)) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}

				} else if (isDownloadsDocument(contentUri)) {
					String id = DocumentsContract.getDocumentId(contentUri);
					// The download document id is parsed as a long and appended to the public
					// downloads URI before querying its data column.
					Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					return getDataColumn(context, contentUri2, null, null);
				} else if (isMediaDocument(contentUri)) {
					String docId = DocumentsContract.getDocumentId(contentUri);
					String[] split = docId.split(":");
					String type = split[0];
					Uri contentUri2 = null;
					if ("image".equals(type)) {
						contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(type)) {
						contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(type)) {
						contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					String selection = "_id=?";
					String[] selectionArgs = new String[] { split[1] };
					return getDataColumn(context, contentUri2, selection, selectionArgs);
				}
			} else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
				// For that photos provider authority the last path segment is returned instead of
				// querying.
				if (isGooglePhotosUri(contentUri))
					return contentUri.getLastPathSegment();
				return getDataColumn(context, contentUri, null, null);

			} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
				return contentUri.getPath();
			}
		} else { // api <19
			if ("content".equalsIgnoreCase(contentUri.getScheme())) {
				if (isGooglePhotosUri(contentUri))
					return contentUri.getLastPathSegment();
				return getDataColumn(context, contentUri, null, null);

			} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
				return contentUri.getPath();
			}
		}

		return null;
	}

	private boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	private boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * Static camera output file shared across instances; the crop file is per instance and created
	 * per selection.
	 */
	public static File	mTempPhotoFile;
	public File			mTempCropFile;

	private Uri getTempCropUri() {
		return Uri.fromFile(mTempCropFile);
	}

	private File createTempImageFile() {
		// Named from the current time in milliseconds plus ".jpg" inside the app image directory.
		return new File(FilePathUtil.getImageDir(), System.currentTimeMillis() + ".jpg");
	}

	private void dismissLoadDialog(){
		// Skips dismissing once the activity is finishing, so callbacks arriving late do not touch
		// the dialog.
		if(!isFinishing()){
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Returns the "_data" column of the first matching row, or null when the query gives no cursor
	 * or no rows; the finally block closes the cursor even on return or exception.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

}
