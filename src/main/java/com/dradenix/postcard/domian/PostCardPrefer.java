/*
 * Keeps postcard settings (picture size, total fee, postage and express texts, free-postage value)
 * in a private preference file named after the POSTCARD_PREFERENCE constant, behind a lazily
 * created singleton. The application context is captured once in a static initializer, so
 * AppDelegate must already hold it when this class is first loaded. Each setting is stored under
 * the KeyConstant entry of matching meaning, and getters fall back to an empty string or zero when
 * nothing was stored.
 */
package com.dradenix.postcard.domian;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class PostCardPrefer extends BasePreferences {

	    private static PostCardPrefer instance;
	    private static Context context;
	    static {
	        context = AppDelegate.getAppContext();
	    }

	    protected PostCardPrefer() {
	        super(context);
	    }

	    /**
	     * Synchronized so concurrent first calls create only one instance; every later call
	     * returns the cached one.
	     */
	    public synchronized static PostCardPrefer getInstance() {
	        if (instance == null) {
	            instance = new PostCardPrefer();
	        }
	        return instance;
	    }

	    @Override
	    public String getPreferenceName() {
	        return PreferenceNameEnum.POSTCARD_PREFERENCE.name();
	    }

	    @Override
	    public int getPreferenceMode() {
	        return Context.MODE_PRIVATE;
	    }

        public String getPostageContent(){
            return getString(KeyConstant.POSTCARD_POSTAGE_CONTENT, "");
        }
        public int getPostageFree(){
            return getInt(KeyConstant.POSTCARD_POSTAGE_FREE, 0);
        }

        public int getPictureSize() {
            return getInt(KeyConstant.POSTCARD_PICTURE_SIZE, 0);
        }

	    public int getTotalFee() {
	        return getInt(KeyConstant.POSTCARD_TOTAL_FEE, 0);
	    }

        /**
         * Null or empty input is stored as an empty string, matching the getter's default, so a
         * read never yields null.
         */
        public void setExpressContent(String value) {
            if (TextUtils.isEmpty(value))
                value = "";
            putString(KeyConstant.POSTCARD_EXPRESS_CONTENT, value);
        }

        public String getExpressContent(){
            return getString(KeyConstant.POSTCARD_EXPRESS_CONTENT, "");
        }

        public void setPostageContent(String value) {
            if (TextUtils.isEmpty(value))
                value = "";
            putString(KeyConstant.POSTCARD_POSTAGE_CONTENT, value);
        }
        /**
         * Stored as given with no range check; the getter returns 0 while unset.
         */
        public void setPostageFree(int value) {
            putInt(KeyConstant.POSTCARD_POSTAGE_FREE, value);
        }

        public void setPictureSize(int value) {
            putInt(KeyConstant.POSTCARD_PICTURE_SIZE, value);
        }

	    public void setTotalFee(int value) {
	        putInt(KeyConstant.POSTCARD_TOTAL_FEE, value);
	    }

	    /**
	     * Enum constants act as the preference keys; POSTCARD_CONFIG has no accessor in this
	     * class.
	     */
	    public enum KeyConstant implements IPreferKey {
            POSTCARD_PICTURE_SIZE,
            POSTCARD_TOTAL_FEE,
            POSTCARD_POSTAGE_CONTENT,
            POSTCARD_EXPRESS_CONTENT,
            POSTCARD_POSTAGE_FREE,
            POSTCARD_CONFIG
        }

}
