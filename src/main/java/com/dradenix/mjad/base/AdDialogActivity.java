/*
 * Shows a confirmation dialog before downloading an ad's app. onCreate reads the download URL,
 * name and optional monitor data from the launching intent's extras. The positive button queues
 * the download with MojiAdAppDownload, and the negative button drops that URL's conversion data;
 * both then close the dialog.
 */
package com.dradenix.mjad.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dradenix.base.MJActivity;
import com.dradenix.mjad.R;
import com.dradenix.mjad.base.network.MojiAdAppDownload;
import com.dradenix.mjad.gdt.data.AdAppConversionEventData;
import com.dradenix.tool.log.MJLogger;

/**
 * 下载弹窗
 */

public class AdDialogActivity extends MJActivity {
    private String downloadUrl;
    private AdAppConversionEventData downloadMonitor;
    private String downloadName;

    @Override
    public void finish(){
        super.finish();
        // Passing 0,0 closes the dialog without an exit animation.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moji_ad_dialog);
        Intent intent = getIntent();
        if(intent != null){
            downloadUrl = intent.getStringExtra("moji_ad_app_download_url");
            downloadName = intent.getStringExtra("moji_ad_app_download_name");
            MJLogger.i("zdxgdtdownload", "  ---AdDialogActivity --  " + intent.hasExtra("moji_ad_app_download_monitor"));
            // The monitor data is optional and stays null when the extra is absent;
            // enqueueDownload then receives null.
            if(intent.hasExtra("moji_ad_app_download_monitor")){
                downloadMonitor = (AdAppConversionEventData) intent.getSerializableExtra("moji_ad_app_download_monitor");
            }

        }
        Button buttonPos = (Button) findViewById(R.id.buttonDefaultPositive);
        Button buttonNeg = (Button) findViewById(R.id.buttonDefaultNegative);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both URL and name must be non-empty; if either is missing, the dialog just
                // closes with no download.
                if(!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(downloadName)){
                    MJLogger.i("zdxgdtdownload", "  ---AdDialogActivity --  "+(downloadMonitor == null));
                    MojiAdAppDownload.getInstance().enqueueDownload(Uri.parse(downloadUrl), downloadName,downloadMonitor);
                }
                AdDialogActivity.this.finish();
            }
        });
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining removes the conversion data kept for this URL, so no download record
                // remains.
                MojiAdAppDownload.getInstance().removeConversionData(downloadUrl);
                AdDialogActivity.this.finish();
            }
        });

    }
}
