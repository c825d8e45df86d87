/*
 * Holds the share title, description, link and image URLs that page JavaScript supplies through
 * setShareContent.
 */
package com.dradenix.http.fdsapi.entity;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

public class ShareJS implements Serializable {
	public String mTitle;
	public String mDes;
	public String mLink;
	public String mImgUrl;
	public String mBigImgUrl;
	
	/**
	 * Annotated so that scripts in a WebView exposing this object can call it. Each call
	 * overwrites all five fields.
	 */
	@JavascriptInterface  
	public void setShareContent(String titile, String des, String link,String imgUrl, String bigimgurl){
		 mTitle=titile;
		 mDes=des;
		 mLink=link;
		 mImgUrl=imgUrl;
		 mBigImgUrl=bigimgurl;
	}
	
}
