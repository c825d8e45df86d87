/*
 * Static helpers for the app store: click debouncing, working out whether an app is installed,
 * upgradable or already downloaded, launching apps and rendering emotion text. Install state comes
 * from a soft-referenced cache of installed packages. getSoftState fills that cache on demand and
 * refreshPackageCache rebuilds it. resolveSoftState and resolveDetailSoftState combine the install
 * state with the presence of a downloaded apk and write the result into the info object. Shared
 * static maps hold per-app download state and links from package name to app id.
 */
package com.dradenix.mjappstore.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dradenix.http.appmoji001.data.AppDetailInfoResult;
import com.dradenix.http.appmoji001.data.AppInfoResult;
import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.data.Constants;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.SnsMgr;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AppCenter工具
 * 
 */
public class AppUtil {
    public static final HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();
    public static final HashMap<String, String> resourceStrings = new HashMap<String, String>();
    /** app id to its running state (4: downloading), while the store tracks it */
    public static final HashMap<String, Integer> downloadStates = new HashMap<String, Integer>();
    /**
     * An alias of downloadStates: it is the same map object, so entries written through either
     * name are seen through both.
     */
    public static final HashMap<String, Integer> appStateMap = downloadStates;
    /** package name to the app id of a download, until the app is installed */
    public static final HashMap<String, String> packageAppIds = new HashMap<String, String>();
	private static String TAG = "AppUtil";
	
	/**
	 * Debounces with a 500 ms window, sharing its timestamp with every other passInterval caller.
	 */
	public static boolean canClick() {
		return passInterval(500);
	}

	/**
	 * 判断时间间隔
	 */
	private static long lastClickTime = 0;
	/**
	 * Accepts a call only when more than interval ms have passed since the last accepted one. With
	 * 500: if the last accepted call was at 1000, a call at 1600 gives 600, returns true and moves
	 * the mark to 1600; a call at 1900 then gives 300, returns false and leaves the mark. The
	 * absolute value means a clock set backwards yields a large gap, so the call passes.
	 */
	public static boolean passInterval(long interval) {
		long time = Math.abs(System.currentTimeMillis() - lastClickTime);
		if (time > interval) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	/**
	 * The installed-package list is held softly, so the system may reclaim it. A cleared reference
	 * triggers a rebuild on the next lookup.
	 */
	private static SoftReference<List<PackageInfo>> packageCache;

	/**
	 * 获取软件当前安装状态 <br>
	 * 1.已安装 <br>
	 * 2.未安装 <br>
	 * 3.有升级  <br>  
	 */
	public static int getSoftState(Context context, String pkgName, int versionCode) {
	    if (packageCache == null || packageCache.get() == null) {
	        refreshPackageCache(context);
	    }
        List<PackageInfo> list = packageCache.get();
		// Package names match ignoring case. An offered versionCode newer than the installed one
		// gives 3, so offered 12 over installed 10 gives 3; an installed app otherwise gives 1,
		// and no match gives 2.
		for (PackageInfo pa : list) {
			if (pkgName.equalsIgnoreCase(pa.applicationInfo.packageName)) {
			
				// 没有升级时，versionCode <= pa.versionCode
				/// 有升级时，versionCode > pa.versionCode
				try{
				if (versionCode > pa.versionCode) {
					return 3;
				}
				}catch(Exception e){
					MJLogger.logException(TAG, e);
				}
				return 1;
			}
		}
		return 2;
	}
	
	//获取APK文件的状态    5：文件已经下载完成（未安装）  0：没有下载任何文件的状态
	public static int getApkFileState(String pkgName,String appId){
		// Looks for an apk named by the package name plus the app id in the download directory, so
		// "com.a.b" and "42" give "com.a.b42.apk". Unmounted external storage counts as no file.
		File file=new File(Constants.appDir+"/"+pkgName+appId+".apk");
		try {
			if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				return 0;
			}
			if(file.exists()){
				return 5;
			}
		} catch (Exception e){
			MJLogger.logException(TAG, e);
		}
		return 0;
	}
	public static String trimOrEmpty(String str) {
		// Also treats the literal text "null" as empty.
		if (str == null || "null".equals(str)) {
			return "";
		} else {
			return str.trim();
		}
	}
	
	public static List<PackageInfo> getInstalledPackages(Context context) {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> info = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : info) {
			packages.add(packageInfo);
		}
		return packages;
	}
	
	/** 根据包名获取PackageInfo，不存在时返回null */
	public static PackageInfo getPackageInfoOrNull(Context context, String pkgName) {
	    PackageManager pm = context.getPackageManager();
	    try {
            return pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and turned into a null return.
            MJLogger.logException(TAG, e);
        }
	    return null;
	}
	
	/**
	 * 原理：Text中包含[奥特曼死]这样的文字, 将这样的文字替换成表情
	 */
	public static SpannableString buildEmojiText(String text) {
		if (text == null) {
			return new SpannableString("");
		}
		SpannableString spannableString = new SpannableString(text);
		// Each match of the bracket pattern, brackets included, is looked up as a whole. Only
		// matches that have a bitmap get an ImageSpan over exactly that range; the rest stay plain
		// text.
		Pattern p = Pattern.compile("\\[[^]]{2,4}\\]");
		Matcher matcher = p.matcher(text);
		while (matcher.find()) {
			Bitmap emotion = SnsMgr.getInstance().getEmotionBitmap(matcher.group());
			if (emotion != null) {
				spannableString.setSpan(new ImageSpan(AppDelegate.getAppContext(), emotion), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
	
	public static String getStringRes(int res) {
		return AppDelegate.getAppContext().getResources().getString(res);
	}
	
	/**
	 * 检测当前输入法子类型是否属于已启用的Google输入法
	 * 
	 * @return true 属于， 否则返回false
	 */
	public static boolean isGoogleInputMethodActive(Activity context) {
		try {
			InputMethodManager imeManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// A missing manager, no current subtype or any exception gives false. It is true only
			// when the current subtype equals a subtype of an enabled method whose package name
			// contains the Google input method prefix.
			if (imeManager == null
					|| imeManager.getCurrentInputMethodSubtype() == null) {
				return false;
			}
			List<InputMethodInfo> mInputInfo = imeManager.getEnabledInputMethodList();
			if (mInputInfo != null && mInputInfo.size() > 0) {
				for (InputMethodInfo im : mInputInfo) {

					if (im.getPackageName() != null
							&& im.getPackageName().contains(
                                    "com.google.android.inputmethod")
							&& im.getSubtypeCount() > 0) {
						int count = im.getSubtypeCount();
						for (int i = 0; i < count; i++) {
							if (im.getSubtypeAt(i).equals(
									imeManager.getCurrentInputMethodSubtype())) {
								return true;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			MJLogger.logException(TAG, e);
		}

		return false;
	}
	
	public static boolean isPrefEnabled() {
		ProcessPrefer pp = new ProcessPrefer();
		return pp.isLogin();
	}
	

	/**
	 * Compares each plain file name in the download directory with downloadUrl, ignoring case, so
	 * the argument must be a file name. The directory is created if missing, and any failure is
	 * logged and gives false.
	 */
	public static boolean hasApkInCache(Context context, String downloadUrl) {
		try{
			String directory=Constants.appDir;
			File dir = new File(directory);
			if (!dir.exists()) {
				if(!dir.mkdir()){
					MJLogger.logWarn(TAG, "File mkdir failed"); 
				}
			}
			for (File file : dir.listFiles()) {
				if (!file.isDirectory()) {
					String name = file.getName();
					if (name.equalsIgnoreCase(downloadUrl)) {
						return true;
					}
				}
			}
		} catch (Exception e){
			MJLogger.logException(TAG,e);
		}
		return false;
	}
	
    /** 启动App，并判断是否成功启动 */
    public static boolean launchApp(Context context, String packagename) {
        boolean isLaunched = false;
        PackageManager pm = context.getPackageManager();
        // Launches only when the package is installed and has a launch intent. A missing package
        // shows the install-failure toast and returns false; a missing intent returns false with
        // no message.
        PackageInfo pi = AppUtil.getPackageInfoOrNull(context, packagename);// 判断是否被安装

        if (pi != null) {
            if (packagename.equalsIgnoreCase(pi.packageName)) {
                Intent intent = pm.getLaunchIntentForPackage(packagename);
                if (intent != null) {
                    context.startActivity(intent);
                    isLaunched = true;
                }
            }
        } else {
            Toast.makeText(context, R.string.appstore_app_install_fail, Toast.LENGTH_SHORT).show();
        }

       return isLaunched;
    }

    /** 窗口是否全屏 */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Reads the installed packages now and replaces the cache, so getSoftState sees installs or
     * removals made since the last read.
     */
    public static void refreshPackageCache(Context context) {
        List<PackageInfo> list = AppUtil.getInstalledPackages(context);
        packageCache = new SoftReference<List<PackageInfo>>(list);
    }
    
    public static int resolveDetailSoftState(Context context, AppDetailInfoResult.AppDetailInfo info) {
        // Writes the state into info as a side effect. A downloaded apk (5) overrides only
        // not-installed (2), while installed (1) and upgradable (3) win over the file; a found apk
        // for an installed app still gives 1.
        info.softstate = AppUtil.getSoftState(context, info.pkgname, info.versioncode);
        // 已经下载完成apk，但是未安装
        int fileState = AppUtil.getApkFileState(info.pkgname,info.appid);
        if (fileState == 5 && info.softstate == 2) {
            info.softstate = fileState;
        }
        return info.softstate;
    }
    
    public static int resolveSoftState(Context context, AppInfoResult.AppInfo info) {
        // Same resolution as resolveDetailSoftState, applied to list items.
        info.softstate = AppUtil.getSoftState(context, info.pkgname, info.versioncode);
        
        // 已经下载完成apk，但是未安装
        int fileState = AppUtil.getApkFileState(info.pkgname,info.appid);
        if (fileState == 5 && info.softstate == 2) {
            info.softstate = fileState;
        }
        return info.softstate;

    }
}
