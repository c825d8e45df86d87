/*
 * Collects what one request sends: ordered form parameters, common parameters kept as a Gson tree,
 * a URL, a raw body and files. toJsonString merges common and form parameters into one JSON object
 * text. addFile and addFileParam both fill the file map that getFileParams returns as it stands.
 */
package com.dradenix.requestcore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParams {
	/**
	 * Order and duplicates are kept here; in toJsonString a later value for the same key replaces
	 * an earlier one.
	 */
	private List<NameValuePair> formParams = new ArrayList<>();

	public JsonObject commonParams = new JsonObject();

	private String url;
	public String body = "";
	private Gson gson = new Gson();
	private List<File> files = new ArrayList<>();
	private Map<String, File> fileParams = new HashMap<>();

	public void addCommonParam(String key, Object value) {
		// The value is turned into a tree at once, so later changes to the object are not seen.
		this.commonParams.add(key, gson.toJsonTree(value));
	}

	public void addFileParam(String key, File file) {
		this.fileParams.put(key, file);
	}

	public void addParam(String key, Object value) {
		this.formParams.add(new NameValuePair(key, value));
	}

	public List<NameValuePair> getParams() {
		// An unmodifiable view, unlike getFileParams, which hands out the map itself.
		return Collections.unmodifiableList(this.formParams);
	}

	public String getUrl() {
		return url;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
	public String toJsonString() {
		// Example: addParam("a", 1) and addParam("b", "x") with no common params give
		// {"common":{},"params":{"a":1,"b":"x"}}; a null key or value is skipped.
		JsonObject root = new JsonObject();
		root.add("common", this.commonParams);
		JsonObject params = new JsonObject();
		root.add("params", params);
		for (NameValuePair nvp : this.formParams) {
			String key = nvp.getName();
			Object value = nvp.getValue();
			if (key != null && value != null) {
				// org.json values go through their text and are parsed again leniently into Gson
				// elements.
				if (value instanceof JSONObject || value instanceof JSONArray) {
					StringReader strReader = new StringReader(value.toString());
					JsonReader reader = new JsonReader(strReader);
					reader.setLenient(true);
					JsonParser parser = new JsonParser();
					params.add(key, parser.parse(reader));
					try {
						strReader.close();
						reader.close();
					} catch (IOException e) {
						MJLogger.e(RequestParams.class.getSimpleName(), e);
					}
				} else if (value instanceof CharSequence || value instanceof Character) {
					params.addProperty(key, value.toString());
				} else if (value instanceof Number) {
					params.addProperty(key, ((Number) value));
				} else if (value instanceof Boolean) {
					params.addProperty(key, ((Boolean) value));
				} else {
					params.add(key, gson.toJsonTree(value));
				}
			}
		}
		return root.toString();
	}

	@Override
	public String toString() {
		return "RequestParams:" + Arrays.toString(this.formParams.toArray()) + ", commonParams:" + this.commonParams
				.toString();
	}

	public void send() {
		// Only calls the registered listener's onRequestCancelled with these params; with no
		// listener it does nothing.
		if (RequestManagerCenter.getInstance().getHttpListener() != null) {
			RequestManagerCenter.getInstance().getHttpListener().onRequestCancelled(this);
		}
	}

	/**
	 * 设置Url
	 *
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}


	/**
	 * Keyed by file name, so two files with the same name keep both entries in the list but only
	 * the later one in the map.
	 */
	public void addFile(File file) {
		this.files.add(file);
		this.fileParams.put(file.getName(), file);
	}
}
