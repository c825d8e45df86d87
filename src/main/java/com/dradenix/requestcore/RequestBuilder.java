/*
 * Holds per-request client options read by OkRequestImpl.buildClient: timeouts, an executor, a
 * progress listener with an upload or download mode, response caching and a tag. Instances come
 * only from Builder.build, which copies each Builder field. merge lays newer options over these,
 * counting a value equal to its default as unset.
 */
package com.dradenix.requestcore;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

public class RequestBuilder {
	/**
	 * Seconds, as buildClient reads them; 10 also serves as the unset marker in merge.
	 */
	int connectTimeout = 10;
	int readTimeout = 10;
	int writeTimeout = 10;
	ExecutorService executorService;
	ProgressListener progressListener;
	boolean uploadEnabled = false;
	boolean downloadEnabled = false;

	boolean cacheEnabled = false;
	/**
	 * The field default is 0, but the only constructor copies the Builder's 60.
	 */
	int cacheMaxAge;

	String tag;

	public static final class Builder {
		private int connectTimeout = 10;
		private int readTimeout = 10;
		private int writeTimeout = 10;
		private ExecutorService executorService;
		private ProgressListener progressListener;
		private boolean uploadEnabled = false;
		private boolean downloadEnabled = false;
		boolean cacheEnabled = false;
		private String tag;
		int cacheMaxAge = 60;

		public Builder() {
		}

		public RequestBuilder build() {
			return new RequestBuilder(this);
		}

		public Builder connectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		/**
		 * Upload and download exclude each other in the Builder: setting the second mode throws
		 * IllegalStateException.
		 */
		Builder asDownload() {
			if (uploadEnabled) {
				throw new IllegalStateException("this request has been a update request");
			}
			this.downloadEnabled = true;
			return this;
		}

		Builder asUpload() {
			if (downloadEnabled) {
				throw new IllegalStateException("this request has been a download request");
			}
			this.uploadEnabled = true;
			return this;
		}

		Builder progressListener(@NonNull ProgressListener progressListener) {
			this.progressListener = progressListener;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public Builder writeTimeout(int writeTimeout) {
			this.writeTimeout = writeTimeout;
			return this;
		}
	}

	/**
	 * Changes this instance and returns it. Example: this.readTimeout 30 and newer.readTimeout 10
	 * keep 30, while newer 20 gives 20; so newer cannot set a value back to exactly 10 or a
	 * cacheMaxAge to 60.
	 */
	public RequestBuilder merge(RequestBuilder newer) {
		this.connectTimeout = newer.connectTimeout == 10 ? this.connectTimeout : newer.connectTimeout;
		this.readTimeout = newer.readTimeout == 10 ? this.readTimeout : newer.readTimeout;
		this.writeTimeout = newer.writeTimeout == 10 ? this.writeTimeout : newer.writeTimeout;
		this.executorService = newer.executorService == null ? this.executorService : newer.executorService;
		this.progressListener = newer.progressListener == null ? this.progressListener : newer.progressListener;
		// Flags are ORed, so merge can turn a mode on but never off.
		this.uploadEnabled = newer.uploadEnabled || this.uploadEnabled;
		this.downloadEnabled = newer.downloadEnabled || this.downloadEnabled;
		this.cacheEnabled = newer.cacheEnabled || this.cacheEnabled;
		this.cacheMaxAge = newer.cacheMaxAge == 60 ? this.cacheMaxAge : newer.cacheMaxAge;
		this.tag = newer.tag == null ? this.tag : newer.tag;
		return this;
	}

	private RequestBuilder(Builder builder) {
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
		writeTimeout = builder.writeTimeout;
		executorService = builder.executorService;
		progressListener = builder.progressListener;
		uploadEnabled = builder.uploadEnabled;
		downloadEnabled = builder.downloadEnabled;
		cacheEnabled = builder.cacheEnabled;
		cacheMaxAge = builder.cacheMaxAge;
		tag = builder.tag;
	}

}
