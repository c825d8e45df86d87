/*
 * Callback that receives the list of ImageDetail entries after images are uploaded.
 */
package com.dradenix.webview.event;

import com.dradenix.webview.asytask.ImageDetail;

import java.util.ArrayList;

public interface UpLoadListener {
	/**
	 * 图片上传完成
	 * 
	 * @param fullimages 图片列表
	 */
	void onImagesUploaded(ArrayList<ImageDetail> fullimages);
}
