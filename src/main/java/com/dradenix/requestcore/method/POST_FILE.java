/*
 * Builds a multipart/form-data POST: each entry of the file map becomes a file part named by its
 * key, then each non-null plain parameter becomes a text part. Subclasses can change the file
 * parts' media type through getMediaType and adjust the request through customizeBuilder.
 */
package com.dradenix.requestcore.method;

import com.dradenix.requestcore.NameValuePair;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.RequestParams;
import com.dradenix.requestcore.TagHelper;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Request Method
 */
public class POST_FILE implements MJMethod {
    private static final MediaType FILE_MEDIA_TYPE = MediaType.parse("file/zip");

    @Override
    public Request createRequest(RequestParams params) {
        Request.Builder builder = new Request.Builder();
        Map<String, File> fileParam = params.getFileParams();

        // At least one file is required; a null or empty map fails with a RuntimeException before
        // anything is built.
        if (fileParam == null || fileParam.isEmpty()) {
            throw new RuntimeException("Http Unsuccess: UploadImage is null or not exists");
        }
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        multiBuilder.setType(MultipartBody.FORM);
        Set<Map.Entry<String, File>> entrys = fileParam.entrySet();

        for (Map.Entry<String, File> entry : entrys) {
            File file = entry.getValue();
            // The form field name is the map key and the sent filename is only File.getName(), not
            // the local path; part order follows the map's iteration order.
            multiBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(getMediaType(), file));
            // The local path is logged only in debug mode.
            if (RequestManagerCenter.getInstance().isDebug()) {
                MJLogger.logInfo(TagHelper.uploadTag(params.getUrl()), entry.getKey() + " - " + entry.getValue().getPath());
            }
        }
        List<NameValuePair> paramList = params.getParams();

        if (!paramList.isEmpty()) {
            for (NameValuePair entity : paramList) {
                // Null values are skipped, as GET does; others go in as their toString text.
                if (entity.getValue() != null) {
                    multiBuilder.addFormDataPart(entity.getName(), entity.getValue().toString());
                }
            }
        }
        // The hook runs before url and post are set, so those two calls win over any URL or method
        // a subclass sets here.
        customizeBuilder(builder, entrys);
        MultipartBody multipartBody = multiBuilder.build();
        builder.url(params.getUrl());
        builder.post(multipartBody);
        builder.addHeader("RTraceID", params.body);

        return builder.build();
    }

    /**
     * Used for every file part; a subclass overrides it to send another type.
     */
    protected MediaType getMediaType() {
        return FILE_MEDIA_TYPE;
    }

    protected void customizeBuilder(Request.Builder builder, Set<Map.Entry<String, File>> fileParam) {

    }

}
