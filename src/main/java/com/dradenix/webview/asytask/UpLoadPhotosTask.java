/*
 * Gathers metadata for a list of images in the background and uploads them one at a time.
 * doInBackground turns each image that has a URI into an ImageDetail and fills it from EXIF, the
 * bitmap bounds and either a reverse-geocoded or a cached location. It then starts uploadPhotos at
 * index 0. uploadPhotos shrinks each picture to about screen size, writes it as JPEG to the single
 * shared compressedPath file, sends it and recurses to the next index, so uploads must stay
 * sequential. The listener gets the whole detailList once, either at the end or on the first
 * failed upload.
 */
package com.dradenix.webview.asytask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import com.dradenix.camera.model.Image;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.webview.event.UpLoadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadPhotosTask extends MJAsyncTask<Object, Long, Object> {

    /**
     * Every image is re-encoded into this one file, which is overwritten for each upload.
     */
    public String compressedPath;
    /**
     * Same order as the images that had a URI; uploadPhotos indexes into it and the listener
     * receives it whole.
     */
    private final ArrayList<ImageDetail> detailList;

    private final ArrayList<Image> images;
    private final MJLocationManager locationManager;
    private final String channel;
    /**
     * JPEG quality handed to Bitmap.compress, which accepts 0 to 100.
     */
    private int quality;
    private UpLoadListener listener;

    public UpLoadPhotosTask(ThreadPriority priority, int quality, UpLoadListener listener,
            String channel, ArrayList<Image> images) {
        super(priority);
        String cameraPath = FilePathUtil.getRootPath() + "/camaer_js.jpg";
        compressedPath = FilePathUtil.getRootPath() + "/_afd.jpg";
        detailList = new ArrayList<>();
        this.images = images;
        this.quality = quality;
        this.listener = listener;
        this.channel = channel;
        locationManager = new MJLocationManager();
    }

    /**
     * 填充其他待上传的信息
     *
     * @param imageDetail exit info
     */
    private void fillExifInfo(ImageDetail imageDetail) {
        String pathUrl;
        // picture_folder 1 marks a camera shot. Other pictures read EXIF from exifFrom when it is
        // set, but width and height are always read from path.
        if (imageDetail.picture_folder != 1 && !TextUtils.isEmpty(imageDetail.exifFrom)) {
            pathUrl = imageDetail.exifFrom;
        } else {
            pathUrl = imageDetail.path;
        }
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(pathUrl);
            String date =
                    exifInterface.getAttribute(
                            ExifInterface.TAG_DATETIME);
            if (!TextUtils.isEmpty(date)) {
                // EXIF DateTime uses colons in the date part; the single M and d letters still
                // accept two-digit month and day when parsing, and the time is read in the
                // device's default zone.
                SimpleDateFormat format =
                        new SimpleDateFormat(
                                "yyyy:M:d HH:mm:ss", Locale.getDefault());
                Date takenDate;
                takenDate =
                        format.parse(date);
                long time = takenDate.getTime();
                imageDetail.take_time = time; // 拍摄时间
            }
            // Camera shots with no EXIF time get the current time instead of 0.
            if (imageDetail.picture_folder == 1
                    && imageDetail.take_time == 0L) {
                imageDetail.take_time = System
                        .currentTimeMillis();
            }
            imageDetail.device =
                    exifInterface.getAttribute(
                            ExifInterface.TAG_MODEL);
            // Camera shots without a model tag fall back to this device's model.
            if (imageDetail.picture_folder == 1 && TextUtils
                    .isEmpty(imageDetail.device)) {
                imageDetail.device = Build.MODEL;
            }
            imageDetail.orientation =
                    exifInterface
                            .getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    0);
            // Decodes only the header, so the size is known without allocating pixels; on a file
            // that cannot be decoded, outWidth and outHeight come back as -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageDetail.path,
                    options); // 用来获取size
            imageDetail.width = options.outWidth;
            imageDetail.height = options.outHeight;
            // 获取经纬度坐标
            String latitude_num =
                    exifInterface.getAttribute(
                            ExifInterface.TAG_GPS_LONGITUDE);
            String latitude_lat =
                    exifInterface.getAttribute(
                            ExifInterface.TAG_GPS_LATITUDE);
            String longtitude_num =
                    exifInterface.getAttribute(
                            ExifInterface.TAG_GPS_LONGITUDE_REF);
            String longtitude_lat =
                    exifInterface.getAttribute(
                            ExifInterface.TAG_GPS_LATITUDE_REF);
            // Each coordinate string is paired with its own reference tag, longitude with E/W and
            // latitude with N/S; a missing or malformed string yields 0.
            double longitude =
                    parseGpsCoordinate(latitude_num,
                            longtitude_num);
            double latitude =
                    parseGpsCoordinate(latitude_lat,
                            longtitude_lat);

            // 经纬度为0代表无
            if (longitude == 0.0D && latitude == 0.0D) {
                //如果是照相,使用最后一此定位信息
                if (imageDetail.picture_folder == 1) {

                    // Camera shots without EXIF GPS take the last cached location, while other
                    // pictures keep 0,0 and no address; in both cases no reverse geocoding is
                    // done.
                    MJLocation cacheLocation =
                            HistoryLocationHelper.getHistoryLocation(
                                    AppDelegate.getAppContext(),
                                    MJLocationSource.AMAP_LOCATION);

                    imageDetail.location = cacheLocation.getAddress();
                    imageDetail.latitude = cacheLocation.getLatitude();
                    imageDetail.longitude = cacheLocation.getLongitude();
                }
                return;
            }
            imageDetail.longitude = longitude;
            imageDetail.latitude = latitude;

            // reGeoCodeSync blocks this worker thread until the address is returned.
            final MJLatLonPoint mjLatLonPoint =
                    new MJLatLonPoint(latitude,
                            longitude);
            MJReGeoCodeAddress reGeoCodeQueryLocation =
                    locationManager
                            .reGeoCodeSync(
                                    AppDelegate.getAppContext(),
                                    new MJReGeoCodeQuery(
                                            mjLatLonPoint,
                                            200.0F));

            imageDetail.location =
                    reGeoCodeQueryLocation
                            .getFormatAddress();
        } catch (Exception e) {
            MJLogger.logException("UpLoadPhotosTask",e);
        }
    }

    /**
     * 转换GPS坐标到double型
     */
    private double parseGpsCoordinate(String tude, String DMS) {
        if (TextUtils.isEmpty(tude)) {
            return 0.0D;
        }
        // EXIF rationals look like "31/1,30/1,3600/100"; a value without both separators means no
        // location.
        if (!tude.contains(",") || !tude.contains("/")) {
            return 0.0D;
        }
        if (tude.length() <= 1) {
            return 0.0D;
        }
        boolean isPositive;

        // A W or S reference makes the result negative, and so does a leading minus sign.
        if (!TextUtils.isEmpty(DMS) && ("W".equals(DMS) || "S"
                .equals(DMS))) {
            isPositive = false;
        } else {
            isPositive = true;
        }
        if ('-' == tude.charAt(0)) {
            tude = tude
                    .substring(1, tude.length());
            isPositive = false;
        }

        // Three comma-separated parts are expected; fewer throw an index exception, which the
        // catch in fillExifInfo absorbs.
        final String[] strings = tude.split(",");
        final String[] degreeParts = strings[0].split("/");
        final String[] minuteParts = strings[1].split("/");
        final String[] secondParts = strings[2].split("/");
        final double degrees =
                Double.parseDouble(degreeParts[0]) / Double
                        .parseDouble(degreeParts[1]);
        final double minutes =
                Double.parseDouble(minuteParts[0]) / (60.0D * Double
                        .parseDouble(minuteParts[1]));
        final double seconds =
                Double.parseDouble(secondParts[0]) / (3600.0D * Double
                        .parseDouble(secondParts[1]));
        // Example: "31/1,30/1,3600/100" gives 31 + 30/60 + 36/3600 = 31.51, and with reference "S"
        // the result is -31.51.
        final double result = (degrees + minutes) + seconds;
        if (isPositive) {
            return result;
        }
        return -result;
    }

    /**
     * 解析上传的服务器
     *
     * @param respUrl 未解析的url
     */
    private String parseUploadPath(String respUrl) {

        // Only used for channel "1", whose server replies with JSON holding a "path" field.
        // Returns null for empty input or invalid JSON; optString gives "" when the key is
        // missing.
        if (TextUtils.isEmpty(respUrl)) {
            return null;
        }
        String path = null;
        try {
            JSONObject json = new JSONObject(respUrl);
            path = json.optString("path");
        } catch (JSONException e) {
            MJLogger.logError("UploadImgTask","json error");
        }
        return path;
    }

    /**
     * Decodes with an integer sample size so the long side comes out close to the screen size.
     * Example: 4000x3000 on a 1080-wide screen gives 4000/1080 = 3.7, cut to 3; the decoder rounds
     * that down to a power of two, so it decodes 2000x1500.
     */
    private Bitmap decodeSampledBitmap(String url) {
        Bitmap bitmap = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opts);
        opts.inJustDecodeBounds = false;
        int realW = opts.outWidth;
        int realH = opts.outHeight;
        float horizontalRatio = 1;
        float verticalRatio = 1;
        float scaleH = DeviceTool.getScreenHeight();
        float scaleW = DeviceTool.getScreenWidth();
        // Square images, and images that already fit the screen, decode at full size.
        if (realW > realH && realW > scaleW) {
            horizontalRatio = opts.outWidth / scaleW;
            opts.inSampleSize = (int) horizontalRatio;
        } else if (realW < realH && realH > scaleH) {
            verticalRatio = opts.outHeight / scaleH;
            opts.inSampleSize = (int) verticalRatio;
        } else {
            opts.inSampleSize = 1;
        }
        // Keeps the sample size at least 1.
        if (opts.inSampleSize <= 0) {
            opts.inSampleSize = 1;
        }
        bitmap = BitmapFactory.decodeFile(url, opts);
        return bitmap;
    }

    /**
     * Uploads the detail at position and then recurses on the next index, so the call depth grows
     * with the number of images.
     */
    private void uploadPhotos(ArrayList<ImageDetail> imageUrls, int position) {
        File file = new File(compressedPath);
        int size = imageUrls.size();
        ImageDetail imageDetail = imageUrls.get(position);
        if (position < size) {
            // The old file is deleted first, so if decoding or saving fails no file exists and the
            // previous image is never sent again.
            file.delete();
            saveBitmap(decodeSampledBitmap(imageDetail.path));
        }
        // Images that could not be decoded or saved are skipped and keep a null respUrl.
        if (!file.exists()) {
            if (position + 1 >= size) {
                listener.onImagesUploaded(detailList);
            } else {
                uploadPhotos(imageUrls, position + 1);
            }
            return;
        }
        //上传图片;
        String uploadUrl;
        // Channel "1" uses the server whose JSON reply goes through parseUploadPath; every other
        // channel stores the raw response body as respUrl.
        if ("1".equals(channel)) {
            uploadUrl = "https://snsup.upload.example/snsupload/upload/json/upload";
        } else {
            uploadUrl = "https://ugcup.upload.example/share/Upload";
        }
        MJToStringRequest uploadImage = new UploadImage(file, uploadUrl);
        String resp = null;
        try {
            // executeSync blocks this worker thread until the server replies.
            resp = uploadImage.executeSync();
            if ("1".equals(channel)) {
                resp = parseUploadPath(resp);
            }
            // An empty reply leaves respUrl null for this image.
            if (!TextUtils.isEmpty(resp)) {
                MJLogger.logDebug("PhotoTaskUrl",resp);
                imageDetail.respUrl = resp;
            }

            int nextPos = position + 1;
            if (nextPos >= size) {
                listener.onImagesUploaded(detailList);
            } else {
                uploadPhotos(imageUrls, nextPos);
            }
        } catch (Exception e) {
            // Details after this one are still reported, but without a respUrl.
            MJLogger.logException("UpLoadPhotosTask",e);
            //上传失败,不继续上传后面的图片
            listener.onImagesUploaded(detailList);
        }
    }

    /**
     * Copies only the source fields; fillExifInfo sets the rest later. isCamera is stored as
     * picture_folder.
     */
    private ImageDetail toImageDetail(Image src) {
        //填充图片的详细信息
        ImageDetail detail = new ImageDetail();
        detail.path = src.originalUri.getPath();
        detail.picture_folder = src.isCamera;
        detail.exifFrom = src.exifFrom;
        return detail;
    }

    /**
     * Writes the bitmap as JPEG at the configured quality to compressedPath, replacing any earlier
     * file. A null bitmap writes nothing, and errors are only logged.
     */
    public void saveBitmap(Bitmap uploadBitmap) {
        if (uploadBitmap == null) {
            return;
        }
        File imageFile = new File(compressedPath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            uploadBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            MJLogger.logException("UpLoadPhotosTask",e);
        } catch (IOException e) {
            MJLogger.logException("UpLoadPhotosTask",e);
        }
    }

    /**
     * Images without originalUri are dropped, so detail indices need not match image indices. If
     * none remain, the listener gets null instead of an empty list. The listener is always called
     * from this background thread.
     */
    @Override protected Object doInBackground(Object[] params) {
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            if (image.originalUri == null) {
                continue;
            }
            ImageDetail detail = toImageDetail(image);
            detailList.add(detail);
            fillExifInfo(detail);
        }
        if (detailList.isEmpty()) {
            listener.onImagesUploaded(null);
            return null;
        }
        uploadPhotos(detailList, 0);
        return null;
    }
}
