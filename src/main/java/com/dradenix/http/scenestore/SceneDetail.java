/*
 * Holds the parsed response for one scene theme's detail. It extends the base response class with
 * display fields, resource package locations, a preview model and a begin, end and current time.
 * The nested BackGroundUrls entries each carry a content URL, a name and a numeric type.
 */
package com.dradenix.http.scenestore;

import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.dorsaren.predistributed.PreviewModel;

import java.util.List;

public class SceneDetail extends MJBaseRespRc {
	public String themeId;
	public int backGroundId;
	public String backGroundName;
	public String backGroundContent;
	public String className;
	public String lable;
	public String lableColor;
	public String packageUrl;
	public PreviewModel topic_resource;
	public String packageZip;
	public String cover;
	public long beginTime;
	public long endTime;
	public long nowTime;
	public static class BackGroundUrls {
		public String contentUrl;
		public String contentName;
		public int contentType;
	}
	public List<BackGroundUrls> backGroundUrls;
	
	@Override
	public String toString() {
		// topic_resource is left out. backGroundUrls prints through List.toString, and since
		// BackGroundUrls defines no toString, each element shows as Object's default
		// class-and-hash text.
		return "SceneDetail{" +
				"themeId='" + themeId + '\'' +
				", backGroundId=" + backGroundId +
				", backGroundName='" + backGroundName + '\'' +
				", backGroundContent='" + backGroundContent + '\'' +
				", className='" + className + '\'' +
				", lable='" + lable + '\'' +
				", lableColor='" + lableColor + '\'' +
				", packageUrl='" + packageUrl + '\'' +
				", packageZip='" + packageZip + '\'' +
				", cover='" + cover + '\'' +
				", beginTime=" + beginTime +
				", endTime=" + endTime +
				", nowTime=" + nowTime +
				", backGroundUrls=" + backGroundUrls +
				'}';
	}
}
