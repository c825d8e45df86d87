/*
 * Upload request with a String result; it merges an upload builder carrying the progress listener
 * and attaches any given file under "file".
 */
package com.dradenix.requestcore;

import java.io.File;

public class MJToBaseUpload extends MJToStringRequest {

	protected MJToBaseUpload(File file, String url,
			ProgressListener progressListener) {
		super(url);

		RequestBuilder.Builder builder = new RequestBuilder.Builder();
		builder.asUpload();
		builder.progressListener(progressListener);
		setBuilder(builder.build());

		if (file!= null)
			addFileParam("file", file);
	}
}
