/*
 * Collects unrelated static helpers for formatting counts, hundredths and mm:ss durations, plus
 * screen height, an installed-package check and an external QR-scan launch. No method keeps state
 * between calls.
 */
package com.dradenix.mjweather.ipc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GlobalUtils {
    /**
     * Under 10000 prints digits. Larger counts are rounded to one decimal of 万: 12345 becomes
     * 12.345, rounds to 12 and gives "1.2万", and 10000 keeps its ".0" as "1.0万". Above 99990000
     * shows the fixed "9999万".
     */
    public static String formatCount(int count){

        String countText="";
         if(count<10000){
            countText=""+count;
         }else if(count>99990000){
             countText="9999万";
         }else{
             countText = ""+ Math.round(count*1.0f/10000*10)/10f;
             if(countText.endsWith(".0")){
             }else if(countText.endsWith("0")){
                 countText=countText.substring(0,countText.length()-2);
             }
             countText+="万";
         }
        return countText;

    }

    /**
     * The same display as formatCount, for counts held in a long.
     */
    public static String formatNumber(long count) {
        // Values above Integer.MAX_VALUE are clamped first, so they reach the "9999万" cap.
        return formatCount((int) Math.min(count, Integer.MAX_VALUE));
    }

    public static int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }



    /**
     * Copies every installed package name into a list and checks membership; a null list gives
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);

    }

    /**
     * The key is appended to the fixed URI as given; any exception from startActivity becomes
     * false.
     */
    public static boolean openQqQrScan(Context context,String key){
        Intent i = new Intent();
        i.setData(
                Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }

    }


    /**
     * 只保存小数点后两位
     */
    public static String formatDecimal(int data) {
        // Divides by 100, keeping at most two decimals without trailing zeros: 1234 gives "12.34",
        // 1200 gives "12"; the separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        double xx = data / 100d;
        return df.format(xx);
    }

    /**
     * Divides by 100 and pads to 0–3 decimals as requested; any other value, negative included,
     * gives four. Rounding is half-even, so 1250 with 0 decimals gives "12".
     */
    public static String formatWithDecimals(int count, int decimals) {
        String result = "";
        double data = count / 100d;
        if (decimals == 0) {
            DecimalFormat df = new DecimalFormat("0");
            result = df.format(data);
        } else if (decimals == 1) {
            DecimalFormat df = new DecimalFormat("0.0");
            result = df.format(data);
        } else if (decimals == 2) {
            DecimalFormat df = new DecimalFormat("0.00");
            result = df.format(data);
        } else if (decimals == 3) {
            DecimalFormat df = new DecimalFormat("0.000");
            result = df.format(data);
        } else {
            DecimalFormat df = new DecimalFormat("0.0000");
            result = df.format(data);
        }
        return result;
    }

    /**
     * 格式化 分秒
     */
    public static String formatDuration(int seconds) {
        // Pads both parts to two digits, so 65 gives "01:05"; minutes never wrap into hours, so
        // 6005 gives "100:05".
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String durationText = "";
        String shi = "";
        shi = minutes == 0 ? "00" : minutes < 10 ? "0" + minutes : "" + minutes;
        durationText += shi + ":";

        String fen = "";
        fen = seconds == 0 ? "00" : seconds < 10 ? "0" + seconds : "" + seconds;
        durationText += fen ;
        return durationText;
    }

}
