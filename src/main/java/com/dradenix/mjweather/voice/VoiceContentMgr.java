/*
 * Builds the spoken weather forecast audio for the current area. prepareVoiceFile parses the
 * current Weather's voice sequence and background strings into two lists of mp3 clip names. It
 * then starts one background task that downloads clips missing from the local voice folders,
 * showing a progress dialog when anything must be fetched. When the downloads finish, the task
 * calls combineForecastVoices and combineBackgroundVoices, which join the listed clips byte by
 * byte into Voice_forecast.mp3 and Voice_bg.mp3 in the app's private files, with optional
 * advertisement clips around the forecast. The caller gets the outcome through
 * OnPrepareFileListener, and the preparing flag plus the two shared lists tie the steps together:
 * the lists are filled on the calling thread and read later by the task.
 */
package com.dradenix.mjweather.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Advertisement;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * A single lazily created instance holds the clip lists, the listener and the preparing flag. The
 * calling thread and the background task both read and write these fields.
 */
public class VoiceContentMgr {
    /**
     * This is true from the moment the task is started until onPostExecute runs, or until the
     * outer catch in prepareVoiceFile resets it. While it is true, prepareVoiceFile returns
     * without rebuilding the lists.
     */
    private boolean preparing;
    private static VoiceContentMgr instance;
    private final Context context;
    /**
     * These are forecast clip names in playback order, so their order is the order of
     * Voice_forecast.mp3. The download task may remove a failed clip whose name starts with city.
     */
    private final ArrayList<String> voiceList;
    /**
     * These are background clip names, joined in this order into Voice_bg.mp3.
     */
    private final ArrayList<String> backgroundList;
    /**
     * This is replaced on every prepareVoiceFile call, including one that returns early because a
     * task is running, so a running task reports to the most recently given listener.
     */
    private OnPrepareFileListener listener;

    private VoiceContentMgr(Context context) {
        this.voiceList = new ArrayList<>();
        this.backgroundList = new ArrayList<>();
        this.context = context;
    }

    /**
     * The instance is created on the first call from MJApplication.sContext, which must already
     * hold a context because every later file operation goes through it.
     */
    public static VoiceContentMgr getInstance() {
        if (instance == null) {
            instance = new VoiceContentMgr(MJApplication.sContext);
        }
        return instance;
    }

    /**
     * Joins the clips in backgroundList, in order, into the private file Voice_bg.mp3. Result
     * codes: 0 success, 1 a file not found, 2 an I/O failure including on close, 3 any other
     * exception, 4 no current area or no weather for it. Any caught failure deletes Voice_bg.mp3,
     * so no partial background file is left behind.
     */
    CombineResult combineBackgroundVoices() {
        CombineResult combineResult = new CombineResult();
        FileOutputStream fos = null;
        ArrayList<InputStream> contentArray = null;
        try {
            // The area and its weather are only checked for presence here; nothing below reads the
            // weather.
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            if (currentArea == null) {
                combineResult.code = 4;
                return combineResult;
            }
            Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
            if (weather == null) {
                combineResult.code = 4;
                return combineResult;
            }
            contentArray = new ArrayList<>();
            VoicePathManger pathManger = new VoicePathManger();
            for (String fileName : this.backgroundList) {
                // Each clip is read from the alt voice folder. If it is missing there, an empty
                // file is created and then filled from the current voice folder, or from the
                // gender folder when the current folder lacks it too.
                File voiceFile = new File(pathManger.getCurrentAltVoiceDir() + fileName);
                if (!voiceFile.exists() && voiceFile.createNewFile()) {
                    MJLogger.w("VoiceContentMgr", "File create failed");
                    File srcFile = new File(pathManger.getCurrentVoiceDir() + fileName);
                    if (!srcFile.exists()) {
                        srcFile = new File(pathManger.getGenderVoiceDir() + fileName);
                    }
                    // If loadMp3 yields no bytes, the new file stays empty. A stream is still
                    // opened on it, and it adds nothing to the output.
                    byte[] data = MediaUtil.loadMp3(srcFile);
                    if (data.length != 0) {
                        FileOutputStream fos2 = new FileOutputStream(voiceFile);
                        fos2.write(data);
                        fos2.flush();
                        fos2.close();
                    }
                }
                // All inputs are opened before any output is written. A clip that cannot be opened
                // raises FileNotFoundException, which gives code 1.
                contentArray.add(new FileInputStream(voiceFile));
            }
            // The old file is removed before a new one is opened, so the result holds only this
            // run's clips.
            deleteBackgroundFile();
            fos = this.context.openFileOutput("Voice_bg.mp3", Context.MODE_PRIVATE);
            for (InputStream inputStream : contentArray) {
                byte[] bytes = new byte[1024];
                int i;
                // Clips are copied in 1 KB chunks, and a short read writes only the bytes read.
                // For example, a 2500-byte clip is written as 1024, 1024 and then 452 bytes.
                while ((i = inputStream.read(bytes)) != -1) {
                    if (i < 1024) {
                        fos.write(bytes, 0, i);
                    } else {
                        fos.write(bytes);
                    }
                }
                fos.flush();
                inputStream.close();
            }
            combineResult.code = 0;
        } catch (FileNotFoundException e) {
            deleteBackgroundFile();
            combineResult.code = 1;
            MJLogger.e("VoiceContentMgr", e);
        } catch (IOException e) {
            combineResult.code = 2;
            MJLogger.e("VoiceContentMgr", e);
            deleteBackgroundFile();
        } catch (Exception e) {
            combineResult.code = 3;
            MJLogger.e("VoiceContentMgr", e);
            deleteBackgroundFile();
        } finally {
            // Clearing only drops the list's references. The copy loop closes each stream once it
            // has been read to the end.
            if (contentArray != null) {
                contentArray.clear();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failing close replaces any earlier code, including 0, with 2.
                    combineResult.code = 2;
                    MJLogger.e("VoiceContentMgr", e);
                }
            }
        }
        return combineResult;
    }

    /**
     * Removes Voice_bg.mp3 from private storage if it exists; a failed delete is only logged.
     */
    private void deleteBackgroundFile() {
        File fileBg = this.context.getFileStreamPath("Voice_bg.mp3");
        if (fileBg.exists() && !fileBg.delete()) {
            MJLogger.w("VoiceContentMgr", "File delete failed");
        }
    }

    /**
     * Uses the same copy-and-join steps and result codes as combineBackgroundVoices, but reads
     * voiceList plus advertisement clips and writes Voice_forecast.mp3. Unlike the background
     * method, its catch blocks do not delete the output file.
     */
    public CombineResult combineForecastVoices() {
        CombineResult combineResult = new CombineResult();
        FileOutputStream fos = null;
        ArrayList<InputStream> contentArray = null;
        try {
            contentArray = new ArrayList<>();
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            if (currentArea == null) {
                combineResult.code = 4;
                return combineResult;
            }
            Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
            if (weather == null) {
                combineResult.code = 4;
                return combineResult;
            }
            VoicePathManger pathManger = new VoicePathManger();
            // The alt folder path is read once and reused for every clip.
            String path = pathManger.getCurrentAltVoiceDir();
            for (String fileName : this.voiceList) {
                MJLogger.d("VoiceContentMgr", "addVoiceFile: " + fileName);
                File voiceFile = new File(path + fileName);
                if (!voiceFile.exists() && voiceFile.createNewFile()) {
                    File srcFile = new File(pathManger.getCurrentVoiceDir() + fileName);
                    if (!srcFile.exists()) {
                        srcFile = new File(pathManger.getGenderVoiceDir() + fileName);
                    }
                    byte[] data = MediaUtil.loadMp3(srcFile);
                    if (data.length != 0) {
                        FileOutputStream fos2 = new FileOutputStream(voiceFile);
                        fos2.write(data);
                        fos2.flush();
                        fos2.close();
                    }
                }
                contentArray.add(new FileInputStream(voiceFile));
            }
            MJLogger.d("VoiceContentMgr", "mVoiceContent.size() = " + this.voiceList.size());
            MJLogger.d("VoiceContentMgr", "contentArray.size() = " + contentArray.size());
            // Ads are inserted only after all regular clips are open, so the head ad's position is
            // counted against the full forecast list.
            addAdVoices(contentArray, weather);
            // The old forecast file is deleted only once every input stream, ads included, is
            // open.
            deleteForecastFile();
            fos = this.context.openFileOutput("Voice_forecast.mp3", Context.MODE_PRIVATE);
            for (InputStream inputStream : contentArray) {
                byte[] bytes = new byte[1024];
                int i;
                while ((i = inputStream.read(bytes)) != -1) {
                    if (i < 1024) {
                        fos.write(bytes, 0, i);
                    } else {
                        fos.write(bytes);
                    }
                }
                fos.flush();
                inputStream.close();
            }
            combineResult.code = 0;
        } catch (FileNotFoundException e) {
            combineResult.code = 1;
            MJLogger.e("VoiceContentMgr", e);
        } catch (IOException e) {
            combineResult.code = 2;
            MJLogger.e("VoiceContentMgr", e);
        } catch (Exception e) {
            combineResult.code = 3;
            MJLogger.e("VoiceContentMgr", e);
        } finally {
            if (contentArray != null) {
                contentArray.clear();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    combineResult.code = 2;
                    MJLogger.e("VoiceContentMgr", e);
                }
            }
        }
        return combineResult;
    }

    /**
     * Adds the optional ad clips keyed voice_0 (head) and voice_1 (tail). The head goes at index
     * 1, right after the first forecast clip, or at index 0 if the list is empty; the tail goes at
     * the end. For example, [greeting, temp, wind] becomes [greeting, head, temp, wind, tail]. An
     * ad whose file is not already cached is skipped, and any exception, such as missing
     * advertisement data, is logged and swallowed so the forecast is still built without ads.
     */
    private void addAdVoices(ArrayList<InputStream> contentArray, Weather weather) {
        try {
            Advertisement.Ad advAdLeft = weather.mDetail.mAdvertisement.getAd("voice_0");
            InputStream leftStream;
            if (advAdLeft != null && advAdLeft.mItem != null && !TextUtils.isEmpty(advAdLeft.mItem.mUrl) && (leftStream = openCachedStream(VoiceConstants.AD_VOICE_HEAD_DIR, advAdLeft.mItem.mUrl)) != null) {
                if (contentArray.size() != 0) {
                    contentArray.add(1, leftStream);
                } else {
                    contentArray.add(0, leftStream);
                }
            }
            Advertisement.Ad advAdRight = weather.mDetail.mAdvertisement.getAd("voice_1");
            InputStream rightStream;
            if (advAdRight != null && advAdRight.mItem != null && !TextUtils.isEmpty(advAdRight.mItem.mUrl) && (rightStream = openCachedStream(VoiceConstants.AD_VOICE_TAIL_DIR, advAdRight.mItem.mUrl)) != null) {
                contentArray.add(rightStream);
            }
        } catch (Exception e) {
            MJLogger.e("VoiceContentMgr", e);
        }
    }

    /**
     * Maps a URL to a cached file by the URL's last path segment. For example, a URL ending in
     * /head_a.mp3 with base folder D gives D + "head_a.mp3". Returns null for an empty URL or a
     * missing file, and never downloads anything.
     */
    private InputStream openCachedStream(String basePath, String url) throws Exception {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(basePath + new File(url).getName());
            if (file.exists()) {
                return new FileInputStream(file);
            }
        }
        return null;
    }

    /**
     * Removes Voice_forecast.mp3 if it exists; a failed delete is only logged.
     */
    private void deleteForecastFile() {
        File fileForecast = this.context.getFileStreamPath("Voice_forecast.mp3");
        if (fileForecast.exists() && !fileForecast.delete()) {
            MJLogger.w("VoiceContentMgr", "File delete failed");
        }
    }

    /**
     * Fills voiceList and backgroundList from the current weather, then starts one task that
     * downloads missing clips and builds both output files. isShowProgress decides whether #...#
     * groups, including the spoken time, enter the forecast. ignoreNetWork skips the connectivity
     * check and is passed on to each download request. Each early exit calls onPrepared(false,
     * null, null) when a listener is set, except the return while a task is running, which reports
     * nothing.
     */
    public void prepareVoiceFile(final Context context, final boolean isShowProgress, final boolean ignoreNetWork, OnPrepareFileListener listener) {
        MJLogger.i("VoiceContentMgr", "prepareVoiceFile");
        this.listener = listener;
        try {
            // The lists are left alone while a task is running, because that task reads the same
            // lists.
            if (this.preparing) {
                return;
            }
            this.voiceList.clear();
            this.backgroundList.clear();
            // The gender folder is read once here and becomes the target folder for every
            // download.
            final String gender = new VoicePathManger().getGenderVoiceDir();
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            if (currentArea == null) {
                MJLogger.i("VoiceContentMgr", "prepareVoiceFile current area info null return");
                if (this.listener != null) {
                    this.listener.onPrepared(false, null, null);
                    return;
                }
                return;
            }
            Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
            if (weather == null) {
                MJLogger.i("VoiceContentMgr", "prepareVoiceFile current weather null return");
                OnPrepareFileListener onPrepareFileListener = this.listener;
                if (onPrepareFileListener != null) {
                    onPrepareFileListener.onPrepared(false, null, null);
                    return;
                }
                return;
            }
            MJLogger.d("VoiceContentMgr", "mVoice = " + weather.mDetail.mVoice);
            // The connectivity check is skipped when ignoreNetWork is true.
            if (!DeviceTool.isNetworkAvailable() && !ignoreNetWork) {
                MJLogger.i("VoiceContentMgr", "prepareVoiceFile no network return");
                OnPrepareFileListener onPrepareFileListener2 = this.listener;
                if (onPrepareFileListener2 != null) {
                    onPrepareFileListener2.onPrepared(false, null, null);
                    return;
                }
                return;
            }
            // Whitespace is removed before splitting on commas. For example, "a.mp3,
            // #{time};b.mp3#" gives ["a.mp3", "#{time};b.mp3#"]. A null sequence or background
            // string throws, and the outer catch handles it.
            String[] arr = weather.mDetail.mVoice.mSequence.replaceAll("\\s+", "").split(",");
            String[] backgroundArr = weather.mDetail.mVoice.mBackground.replaceAll("\\s+", "").split(",");
            for (int i = 0; i < arr.length; i++) {
                // A {bless} prefix is replaced by the greeting for the current hour. For example,
                // "{bless}.mp3" at 10:00 becomes "good_morning2.mp3".
                if (arr[i].startsWith("{bless}")) {
                    arr[i] = arr[i].replace("{bless}", getGreeting());
                }
                // An entry not wrapped in # at both ends is a plain clip, kept only if
                // isVoiceFileName accepts it. A wrapped group is expanded only when isShowProgress
                // is true; otherwise it is dropped.
                if (!arr[i].startsWith("#") || !arr[i].endsWith("#")) {
                    if (isVoiceFileName(arr[i])) {
                        this.voiceList.add(arr[i]);
                    }
                } else if (isShowProgress) {
                    // The #s are stripped and the group is split on semicolons. For example,
                    // "#{time};b.mp3#" gives "{time}" then "b.mp3", added in that order.
                    String clips = arr[i].substring(1, arr[i].length() - 1);
                    for (String sub : clips.split(";")) {
                        if (sub.equals("{time}")) {
                            // Each case label is confirmed by an equals check against CN, HK or
                            // TW. Any other language name keeps 65535 and falls to the default
                            // branch, the mainland time list.
                            char languageIndex = 65535;
                            switch (SettingCenter.getInstance().getLanguage().name().hashCode()) {
                                case 2155:
                                    if (SettingCenter.getInstance().getLanguage().name().equals("CN")) {
                                        languageIndex = 0;
                                        break;
                                    }
                                    break;
                                case 2307:
                                    if (SettingCenter.getInstance().getLanguage().name().equals("HK")) {
                                        languageIndex = 1;
                                        break;
                                    }
                                    break;
                                case 2691:
                                    if (SettingCenter.getInstance().getLanguage().name().equals("TW")) {
                                        languageIndex = 2;
                                        break;
                                    }
                                    break;
                            }
                            ArrayList<String> timeList = null;
                            switch (languageIndex) {
                                case 0:
                                    timeList = buildCnTimeList();
                                    break;
                                case 1:
                                    timeList = buildHkTimeList();
                                    break;
                                case 2:
                                    timeList = buildTwTimeList();
                                    break;
                                default:
                                    timeList = buildCnTimeList();
                                    break;
                            }
                            // The {time} token expands in place to a greeting clip followed by the
                            // spoken clock time.
                            this.voiceList.addAll(timeList);
                        } else if (isVoiceFileName(sub)) {
                            this.voiceList.add(sub);
                        }
                    }
                }
            }
            for (String sub : backgroundArr) {
                if (isVoiceFileName(sub)) {
                    this.backgroundList.add(sub);
                }
            }
            // The first character of the domain key is dropped and the rest is parsed as an index.
            // For example, "d1" selects weather.mDomain.get(1) as the download URL prefix. A
            // non-numeric rest throws NumberFormatException into the outer catch.
            final int domainIndex = Integer.parseInt(weather.mDetail.mVoice.mDomain.substring(1));
            final String domain = weather.mDomain.get(domainIndex);
            MJLogger.d("VoiceContentMgr", "MJAsyncTask Execute " + this.preparing);
            // Only one task runs at a time. A call made while one is running returns earlier
            // without rebuilding the lists.
            if (!this.preparing) {
                this.preparing = true;
                // If building the task throws, for example because the Handler cannot bind to a
                // Looper on the calling thread, the outer catch resets preparing and reports
                // failure.
                new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {
                    Dialog dialog;
                    TextView processText;
                    // These are the clip names to fetch. The dialog fields stay null when nothing
                    // needs downloading, and the two results stay null unless doInBackground
                    // reaches the join step.
                    final Vector<String> downloadList = new Vector<>();
                    private CombineResult backgroundResult;
                    private CombineResult forecastResult;

                    boolean cancelled = false;
                    // The no-argument Handler runs on the Looper of the thread that builds the
                    // task. Message 123 updates the dialog text with arg1 as the current count.
                    private final Handler progressHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (processText != null && msg.what == 123) {
                                processText.setText(DeviceTool.getString(R.string.loading_voice_file) + " " + msg.arg1 + "/" + downloadList.size());
                            }
                        }
                    };

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        MJLogger.d("VoiceContentMgr", "onPreExecute");
                        // Builds a list without duplicates of the clips found in neither the
                        // current nor the gender folder, forecast clips first. For example,
                        // voiceList [a, b, a] with b cached gives [a].
                        this.downloadList.clear();
                        for (String sub : VoiceContentMgr.this.voiceList) {
                            MJLogger.d("VoiceContentMgr", "playList: " + sub);
                            if (!VoiceContentMgr.this.isVoiceFileCached(sub) && !this.downloadList.contains(sub)) {
                                this.downloadList.add(sub);
                            }
                        }
                        MJLogger.d("VoiceContentMgr", "onPreExecute 1");
                        for (String sub : VoiceContentMgr.this.backgroundList) {
                            if (!VoiceContentMgr.this.isVoiceFileCached(sub) && !this.downloadList.contains(sub)) {
                                this.downloadList.add(sub);
                            }
                        }
                        MJLogger.d("VoiceContentMgr", "onPreExecute 2");
                        // A dialog is built only when something must be downloaded, and it is
                        // shown only when the given context is an Activity.
                        if (this.downloadList.size() != 0) {
                            View view = LayoutInflater.from(VoiceContentMgr.this.context).inflate(R.layout.dialog_download_voice_file, null);
                            this.processText = (TextView) view.findViewById(R.id.process_tv);
                            this.processText.setText(DeviceTool.getString(R.string.loading_voice_file) + " 0/" + this.downloadList.size());
                            this.dialog = new Dialog(context, R.style.MJDialogStyle);
                            this.dialog.setContentView(view);
                            this.dialog.setCanceledOnTouchOutside(false);
                            // Width and height are both set from the screen width, giving a
                            // square. For example, a 1080 px wide screen gives 594 by 594.
                            this.dialog.getWindow().getAttributes().width = (int) (((float) DeviceTool.getScreenWidth()) * 0.55f);
                            this.dialog.getWindow().getAttributes().height = (int) (((float) DeviceTool.getScreenWidth()) * 0.55f);
                            // Touching outside the dialog does not cancel it. Other cancels set
                            // cancelled, which the background loop checks only between files.
                            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancelled = true;
                                }
                            });
                            if (context instanceof Activity) {
                                this.dialog.show();
                            }
                        }
                        MJLogger.d("VoiceContentMgr", "onPreExecute 3");
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        MJLogger.i("VoiceContentMgr", "doInBackground ignoreNetWork:" + ignoreNetWork);
                        VoicePathManger pathManger = new VoicePathManger();
                        MJLogger.i("VoiceContentMgr", " downloadList.size " + this.downloadList.size());
                        for (int j = 0; j < this.downloadList.size(); j++) {
                            // The URL is the domain plus the name from getVoiceFileName, and the
                            // file is saved under the gender folder with the plain clip name.
                            String fileName = pathManger.getVoiceFileName(this.downloadList.get(j));
                            MJLogger.i("VoiceContentMgr", " file name " + fileName);
                            MJDownloadRequest request = new MJDownloadRequest(domain + fileName, gender + this.downloadList.get(j), ignoreNetWork);
                            int retry = 0;
                            boolean downloaded = false;
                            // at most two download attempts
                            while (!downloaded) {
                                // Each file gets at most two attempts, with a 200 ms pause after
                                // every failed attempt, including the last.
                                if (retry >= 2) {
                                    break;
                                }
                                retry++;
                                try {
                                    downloaded = MJDownLoadManager.getInstance().download(request);
                                } catch (IOException e) {
                                    downloaded = false;
                                    MJLogger.e("VoiceContentMgr", e);
                                }
                                MJLogger.i("VoiceContentMgr", "download success:" + downloaded + ", retry:" + retry);
                                if (!downloaded) {
                                    SystemClock.sleep(200);
                                }
                            }
                            if (!downloaded) {
                                MJLogger.d("VoiceContentMgr", "download fail: " + domain + fileName);
                                // After the final failure, any partial file under
                                // VoiceConstants.voiceDir is deleted. A failed clip whose name
                                // does not start with city ends the task with false, so nothing is
                                // joined and onPrepared gets null results. A city clip is instead
                                // removed from voiceList, first match only, so the forecast is
                                // built without it.
                                FileTool.deleteFile(VoiceConstants.voiceDir + this.downloadList.get(j));
                                if (!this.downloadList.get(j).startsWith("city")) {
                                    return false;
                                }
                                int k = 0;
                                while (true) {
                                    if (k >= VoiceContentMgr.this.voiceList.size()) {
                                        break;
                                    } else if (VoiceContentMgr.this.voiceList.get(k) == null || !VoiceContentMgr.this.voiceList.get(k).equals(this.downloadList.get(j))) {
                                        k++;
                                    } else {
                                        VoiceContentMgr.this.voiceList.remove(k);
                                        break;
                                    }
                                }
                            }
                            // Cancellation is seen only after the current file's download attempts
                            // are over.
                            if (cancelled) {
                                return false;
                            }
                            // arg1 carries j, the zero-based index of the file just handled.
                            Message message = this.progressHandler.obtainMessage(123);
                            message.arg1 = j;
                            this.progressHandler.sendMessage(message);
                        }
                        // The forecast is joined before the background, both on the IO thread. The
                        // task returns true even when either result code is non-zero, so callers
                        // must check the codes.
                        this.forecastResult = VoiceContentMgr.getInstance().combineForecastVoices();
                        this.backgroundResult = VoiceContentMgr.getInstance().combineBackgroundVoices();
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        MJLogger.i("VoiceContentMgr", "onPostExecute");
                        // The dialog is dismissed only while the Activity is not finishing, and
                        // errors from dismissing are logged.
                        if (this.dialog != null && this.dialog.isShowing()) {
                            try {
                                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                    this.dialog.dismiss();
                                }
                            } catch (Exception e) {
                                MJLogger.e("VoiceContentMgr", e);
                            }
                        }
                        // Cancellation takes priority: onCancelled is called instead of
                        // onPrepared, even if the files were joined.
                        if (cancelled && VoiceContentMgr.this.listener != null) {
                            VoiceContentMgr.this.listener.onCancelled();
                        } else if (VoiceContentMgr.this.listener != null) {
                            VoiceContentMgr.this.listener.onPrepared(result, this.forecastResult, this.backgroundResult);
                        }
                        // This is reset here and when starting the task throws, so an uncaught
                        // exception in the background leaves preparing true and blocks later runs.
                        VoiceContentMgr.this.preparing = false;
                    }
                }.execute(ThreadType.IO_THREAD, new Void[0]);
            }
        } catch (Exception e) {
            MJLogger.e("VoiceContentMgr", e);
            this.preparing = false;
            if (this.listener != null) {
                this.listener.onPrepared(false, null, null);
            }
        }
    }

    /**
     * Accepts names that end in .mp3 and contain no path parts. "rain.mp3" passes; "a/rain.mp3"
     * fails because getName gives "rain.mp3"; "a\rain.mp3" fails on the backslash check.
     */
    private static boolean isVoiceFileName(String name) {
        return name.endsWith(".mp3") && new File(name).getName().equals(name) && !name.contains("\\");
    }

    /**
     * A clip counts as cached when it exists in the current voice folder or the gender folder; the
     * alt folder is not checked here.
     */
    private boolean isVoiceFileCached(String voiceFileName) {
        VoicePathManger pathManger = new VoicePathManger();
        String altVoicePath = pathManger.getCurrentVoiceDir() + voiceFileName;
        if (new File(altVoicePath).exists()) {
            return true;
        }
        String genderVoicePath = pathManger.getGenderVoiceDir() + voiceFileName;
        if (new File(genderVoicePath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Mainland time clips are a greeting, the hour, then the minutes. At 14:05, getHour12 gives 2,
     * so the list is hour2_zh_1, hour_zh_1, 0_zh_1, 5_zh_1, minute_zh_1. At 15:00 it is 3_zh_1
     * then hour00_zh_1, after the greeting.
     */
    private ArrayList<String> buildCnTimeList() {
        ArrayList<String> voiceList = new ArrayList<>();
        String greetingVoice = getGreetingFile();
        voiceList.add(greetingVoice);
        Calendar now = Calendar.getInstance();
        int hour = getHour12(now);
        int minute = getMinute(now);
        if (hour == 2) {
            voiceList.add("hour2_zh_1.mp3");
        } else {
            voiceList.add(hour + "_zh_1.mp3");
        }
        if (minute == 0) {
            voiceList.add("hour00_zh_1.mp3");
        } else {
            voiceList.add("hour_zh_1.mp3");
            if (minute < 10) {
                voiceList.add("0_zh_1.mp3");
            }
            voiceList.add(minute + "_zh_1.mp3");
            voiceList.add("minute_zh_1.mp3");
        }
        return voiceList;
    }

    /**
     * Calendar.HOUR is 0 at both noon and midnight, and only noon is mapped to 12. For example,
     * 12:30 gives 12, 00:30 gives 0, and 13:30 gives 1.
     */
    private int getHour12(Calendar now) {
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int hour2 = now.get(Calendar.HOUR);
        MJLogger.d("VoiceContentMgr", "hour = " + hour);
        MJLogger.d("VoiceContentMgr", "hour12 = " + hour2);
        if (hour == 12 && hour2 == 0) {
            return 12;
        }
        return hour2;
    }

    private int getMinute(Calendar now) {
        return now.get(Calendar.MINUTE);
    }

    /**
     * Taiwan time clips use combined clips for hours 2, 5 and 9. For example, 09:00 gives the
     * single hour900_tw_1, while 21:07 gives hour9_tw_1, 0_tw_1, 7_tw_1, minute_tw_1. 04:00 gives
     * 4_tw_1 then hour00_tw_1.
     */
    private ArrayList<String> buildTwTimeList() {
        ArrayList<String> voiceList = new ArrayList<>();
        String greetingVoice = getGreetingFile();
        voiceList.add(greetingVoice);
        Calendar now = Calendar.getInstance();
        int hour = getHour12(now);
        int minute = getMinute(now);
        if (minute == 0) {
            if (hour == 2) {
                voiceList.add("hour200_tw_1.mp3");
            } else if (hour == 5) {
                voiceList.add("hour500_tw_1.mp3");
            } else if (hour == 9) {
                voiceList.add("hour900_tw_1.mp3");
            } else {
                voiceList.add(hour + "_tw_1.mp3");
                voiceList.add("hour00_tw_1.mp3");
            }
        } else {
            if (hour == 2) {
                voiceList.add("hour2_tw_1.mp3");
            } else if (hour == 5) {
                voiceList.add("hour5_tw_1.mp3");
            } else if (hour == 9) {
                voiceList.add("hour9_tw_1.mp3");
            } else {
                voiceList.add(hour + "_tw_1.mp3");
                voiceList.add("hour_tw_1.mp3");
            }
            if (minute < 10) {
                voiceList.add("0_tw_1.mp3");
            }
            voiceList.add(minute + "_tw_1.mp3");
            voiceList.add("minute_tw_1.mp3");
        }
        return voiceList;
    }

    /**
     * The Hong Kong list drops the greeting during the forenoon band, 09 to 11, and always speaks
     * the hour as a number clip. For example, 10:15 gives 10_hk_1, hour_hk_1, 15_hk_1, minute_hk_1
     * with no greeting.
     */
    private ArrayList<String> buildHkTimeList() {
        ArrayList<String> voiceList = new ArrayList<>();
        String greetingVoice2 = getGreetingFile();
        if (!greetingVoice2.startsWith("forenoon")) {
            voiceList.add(greetingVoice2);
        }
        Calendar now = Calendar.getInstance();
        int hour = getHour12(now);
        int minute = getMinute(now);
        voiceList.add(hour + "_hk_1.mp3");
        if (minute == 0) {
            voiceList.add("hour00_hk_1.mp3");
        } else {
            voiceList.add("hour_hk_1.mp3");
            if (minute < 10) {
                voiceList.add("0_hk_1.mp3");
            }
            voiceList.add(minute + "_hk_1.mp3");
            voiceList.add("minute_hk_1.mp3");
        }
        return voiceList;
    }

    /**
     * Returns the name that replaces {bless}: 05 to 08 good_morning, 09 to 11 good_morning2, 12 to
     * 19 good_afternoon, and every other hour, including 00 to 04 and 20 to 23, good_evening.
     */
    private String getGreeting() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 9) {
            return "good_morning";
        }
        if (hour >= 9 && hour < 12) {
            return "good_morning2";
        }
        if (hour >= 12 && hour < 20) {
            return "good_afternoon";
        }
        return "good_evening";
    }

    /**
     * Picks the clip suffix by language name; any name other than TW or HK gets the mainland
     * suffix.
     */
    private String getRegionSuffix() {
        switch (SettingCenter.getInstance().getLanguage().name()) {
            case "TW":
                return "_tw_1.mp3";
            case "HK":
                return "_hk_1.mp3";
            default:
                return "_zh_1.mp3";
        }
    }

    /**
     * The hour bands are 1 to 4 morning, 5 to 8 morning2, 9 to 11 forenoon, 12 to 13 noon, 14 to
     * 17 afternoon, 18 to 19 evening, and 20 to 23 evening2. Hour 0 passes every earlier test and
     * reaches the final check as below 20, so it gets night.
     */
    private String getGreetingFile() {
        String suffix = getRegionSuffix();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour >= 1 && hour < 5) {
            return "morning" + suffix;
        }
        if (hour >= 5 && hour < 9) {
            return "morning2" + suffix;
        }
        if (hour >= 9 && hour < 12) {
            return "forenoon" + suffix;
        }
        if (hour >= 12 && hour < 14) {
            return "noon" + suffix;
        }
        if (hour >= 14 && hour < 18) {
            return "afternoon" + suffix;
        }
        if (hour >= 18 && hour < 20) {
            return "evening" + suffix;
        }
        if (hour < 20 || hour >= 24) {
            return "night" + suffix;
        }
        return "evening2" + suffix;
    }

    public interface OnPrepareFileListener {
        /**
         * result1 is the forecast result and result2 the background result. Both are null when
         * preparation stops before the join step.
         */
        void onPrepared(boolean success, @Nullable CombineResult result1, @Nullable CombineResult result2);

        void onCancelled();
    }

    public static class CombineResult {
        /**
         * The code starts at 3, so a result whose method never assigns a code reads as a general
         * failure.
         */
        public int code = 3;
    }
}
