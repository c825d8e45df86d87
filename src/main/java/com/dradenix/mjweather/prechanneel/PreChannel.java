/*
 * Loads a pre-channel value at most once per stored state. When the saved preference is empty, a
 * background task reads the first line of a fixed file and keeps the text after the first colon.
 * If the file is present, it then writes the result back to the preference.
 */
package com.dradenix.mjweather.prechanneel;

import android.text.TextUtils;

import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PreChannel {
	public static void readPreChannelFile() {
		// A one-element array lets the anonymous Runnable assign the value, because a captured
		// local must be effectively final.
		final String[] channel = {new DefaultPrefer().getPreChannel()};
		if (TextUtils.isEmpty(channel[0])) {
			MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
				@Override
				public void run() {
					BufferedReader reader = null;
					try {
						File file = new File("/etc/moji/pre_channel.txt");
						if (file.isFile() && file.exists()) {
							reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
							String line = reader.readLine();
							// indexOf greater than 0 requires a colon that is not the first
							// character; for "abc:xyz" the stored value becomes "xyz", and for
							// "a:b:c" it becomes "b".
							if (!TextUtils.isEmpty(line) && line.indexOf(":") > 0) {
								String[] temp = line.split(":");
								channel[0] = temp[1];
							}
							reader.close();
							// Clearing the reference after the explicit close keeps the finally
							// block from closing the reader a second time.
							reader = null;
							// The preference is written whenever the file exists, so a line
							// without a usable colon stores the unchanged earlier value again.
							new DefaultPrefer().setPreChannel(channel[0]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								MJLogger.logException("PreChannel", e);
							}
						}
					}
				}
			}, ThreadType.NORMAL_THREAD);
		}
	}

}
