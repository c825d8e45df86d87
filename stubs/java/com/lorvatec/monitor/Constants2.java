/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor;

public class Constants2 {
    /** The monitor's endpoints, on the host the setting "mj.server" names (this machine). */
    public static final String SERVER = System.getProperty("mj.server", "http://127.0.0.1");
    public static final String DEVICE_URL = SERVER + "/monitor/device";
    public static final String UPLOAD_URL = SERVER + "/monitor/upload";
}
