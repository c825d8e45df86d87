/*
 * Stores app activity-lifecycle state (start, stop, pause and resume counters, an into-app time
 * and three flags) behind one static backend chosen at runtime. The ActivityLifePrefer singleton
 * forwards every getter and setter to the shared static impl and maps a missing backend or null
 * answer to a fixed default. In debug mode the backend keeps values in static fields of this
 * process. Otherwise it reads and writes through LifeCycleProvider by content URI, so several
 * processes see one copy. The provider replaces a provider-backed impl in its own process with the
 * in-memory one before serving any query or update.
 */
package com.dradenix.preferences;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

public class ActivityLifePrefer {
	public static final String TAG = "ActivityLifePrefer";
	private static ActivityLifePrefer instance = null;
	/**
	 * Backend shared by every caller in the process; while it is null all getters return their
	 * defaults and all setters do nothing.
	 */
	private static IAPIActivityLifeCycle impl = null;
	/**
	 * Holds the last AppDelegate.isDebugMode() reading taken by getInstance, where true selects
	 * the in-memory backend.
	 */
	private static Boolean useProvider = false;

	private ActivityLifePrefer(){
	}

	/**
	 * Installs the in-memory backend only when no backend is set yet, so callers that need a swap
	 * must null impl first, as checkImplementation does.
	 */
	static void initLocal(){
		createLocalImpl();
	}

	/**
	 * Re-chooses the backend on each call, not just the first. In non-debug mode a fresh
	 * provider-backed impl replaces whatever was there. In debug mode createLocalImpl keeps any
	 * existing impl, even a provider-backed one.
	 */
	public static synchronized ActivityLifePrefer getInstance() {
		if (instance == null) {
			instance = new ActivityLifePrefer();
		}
		useProvider = AppDelegate.isDebugMode();
		if (useProvider) {
			createLocalImpl();
		} else {
			createProviderImpl();
		}
		return instance;
	}

	private static void createProviderImpl() {
		impl = new APIActivityLifeCycleProviderImpl();
	}

	private static void createLocalImpl() {
		// Keeps existing state, so repeated debug-mode getInstance calls do not reset the counters
		// held in the static fields.
		if (impl != null ) return;

		impl = new APIActivityLifeCycleImpl();
	}
	
	/**
	 * Boxed result lets a failed provider read show up as null, which is turned into 0 here rather
	 * than thrown.
	 */
	public long getIntoAppTime(){
		Long result = null;
		if(impl != null){
			result = impl.getIntoAppTime();
		}
		if(result != null){
			return result;
		}else{
			return 0L;
		}
	}
	
	public boolean isActivity(){
		Boolean result = null;
		if(impl != null){
			result = impl.isActivity();
		}
		if(result != null){
			return result;
		}else {
			return false;
		}
	}
	
	/**
	 * Defaults to true when no value can be read, matching the in-memory backend's initial
	 * appBackground value.
	 */
	public boolean isAppBackground(){
		Boolean result = null;
		if(impl != null){
			result = impl.isAppBackground();
		}
		if(result != null){
			return result;
		}else{
			return true;
		}
	}
	
	public boolean isFirstCreate(){
		Boolean result = null;
		if(impl != null){
			result = impl.isFirstCreate();
		}
		if(result != null){
			return result;
		}else{
			return false;
		}
	}
	
	/**
	 * Same pattern as the other counter getters: impl result if non-null, else 0.
	 */
	public int getPauseCount(){
		Integer result = null;
		if(impl != null){
			result = impl.getPauseCount();
		}
		if(result != null){
			return result;
		}else{
			return 0;
		}
	}
	
	public int getResumeCount(){
		Integer result = null;
		if(impl != null){
			result = impl.getResumeCount();
		}
		if(result != null){
			return result;
		}else{
			return 0;
		}
	}
	
	public int getStartCount(){
		Integer result = null;
		if(impl != null){
			result = impl.getStartCount();
		}
		if(result != null){
			return result;
		}else{
			return 0;
		}
	}
	
	public int getStopCount(){
		Integer result = null;
		if(impl != null){
			result = impl.getStopCount();
		}
		if(result != null){
			return result;
		}else{
			return 0;
		}
	}
	
	/**
	 * Resets only the four counters; into-app time and the three flags keep their values.
	 */
	public void release(){
		if(impl != null){
			impl.release();
		}
	}
	
	/**
	 * Setters give no feedback; with impl null or a provider write failing, the value is dropped
	 * silently.
	 */
	public void setIntoAppTime(long time){
		if(impl != null){
			impl.setIntoAppTime(time);
		}
	}
	
	public void setActivity(boolean activity){
		if(impl != null){
			impl.setActivity(activity);
		}
	}
	
	public void setAppBackground(boolean background){
		if(impl != null){
			impl.setAppBackground(background);
		}
	}
	
	public void setFirstCreate(boolean firstCreate){
		if(impl != null){
			impl.setFirstCreate(firstCreate);
		}
	}
	
	public void setStartCount(int count){
		if(impl != null){
			impl.setStartCount(count);
		}
	}
	
	public void setResumeCount(int count){
		if(impl != null){
			impl.setResumeCount(count);
		}
	}
	
	public void setPauseCount(int count){
		if(impl != null){
			impl.setPauseCount(count);
		}
	}
	
	public void setStopCount(int count){
		if(impl != null){
			impl.setStopCount(count);
		}
	}

	/**
	 * Range lint is suppressed for the getColumnIndex("value") lookups, which read the single
	 * column the provider's MatrixCursor always defines.
	 */
	@SuppressLint("Range")
	private static class APIActivityLifeCycleProviderImpl implements IAPIActivityLifeCycle {

		/**
		 * Returns a cursor already moved to its first row, or null when the query returns nothing,
		 * has no row or throws; the caller must close a non-null cursor. The type code picks the
		 * URI path, e.g. 3 gives ".../pause_count".
		 */
		private Cursor queryValue(int type){
			Uri bookUri = Uri.parse(LifeCycleProvider.buildUri(AppDelegate.getAppContext().getPackageName(), type));
			try {
				ContentResolver resolver = AppDelegate.getAppContext().getContentResolver();
				Cursor myCursor = resolver.query(bookUri, null, null, null, null);
				if(myCursor != null && myCursor.moveToFirst()) {
					return myCursor;
				}
			}catch(Exception e){
				MJLogger.e(TAG,e);
			}
			return null;
		}

		/**
		 * Errors such as an unreachable provider are logged and swallowed, so callers never see a
		 * failed write.
		 */
		private void updateValue(final int type, ContentValues values){
			Uri bookUri = Uri.parse(LifeCycleProvider.buildUri(AppDelegate.getAppContext().getPackageName(), type));
			try {
				ContentResolver resolver = AppDelegate.getAppContext().getContentResolver();
				resolver.update(bookUri, values, null, null);
			}catch(Exception e){
				MJLogger.e(TAG,e);
			}
		}

		/**
		 * The finally block closes the cursor on both the return and exception paths; any
		 * exception yields null, which the outer getter turns into 0.
		 */
		@Override
		public Long getIntoAppTime() {
			Cursor cursor = null;
			try {
				cursor = queryValue(5);
				if(cursor == null){
					return null;
				}
				return cursor.getLong(cursor.getColumnIndex("value"));
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public Integer getStopCount() {
			Cursor cursor = null;
			try {
				cursor = queryValue(2);
				if(cursor == null){
					return null;
				}
				return cursor.getInt(cursor.getColumnIndex("value"));
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public Integer getPauseCount() {
			Cursor cursor = null;
			try {
				cursor = queryValue(3);
				if(cursor == null){
					return null;
				}
				return cursor.getInt(cursor.getColumnIndex("value"));
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public void setStopCount(int count) {
			// Example: setPauseCount(3) below sends {"value": 3} to ".../pause_count", which the
			// provider matches to code 3 and passes to impl.setPauseCount(3).
			ContentValues values = new ContentValues(1);
			values.put("value", count);
			updateValue(2, values);
		}

		@Override
		public void setActivity(boolean isActivity) {
			ContentValues values = new ContentValues(1);
			// Stored as a boolean in ContentValues; the provider reads it back with getAsBoolean.
			values.put("value", isActivity);
			updateValue(7, values);
		}

		@Override
		public Boolean isAppBackground() {
			Cursor cursor = null;
			try {
				cursor = queryValue(8);
				if(cursor == null){
					return null;
				}
				// The provider serves flags as 1 or 0, so only 1 maps to true.
				return cursor.getInt(cursor.getColumnIndex("value")) == 1;
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public void setFirstCreate(boolean isFirstCreate) {
			ContentValues values = new ContentValues(1);
			values.put("value", isFirstCreate);
			updateValue(6, values);
		}

		@Override
		public Boolean isActivity() {
			Cursor cursor = null;
			try {
				cursor = queryValue(7);
				if(cursor == null){
					return null;
				}
				return cursor.getInt(cursor.getColumnIndex("value")) == 1;
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public void setPauseCount(int count) {
			ContentValues values = new ContentValues(1);
			values.put("value", count);
			updateValue(3, values);
		}

		@Override
		public void setStartCount(int count) {
			ContentValues values = new ContentValues(1);
			values.put("value", count);
			updateValue(1, values);
		}

		@Override
		public void setIntoAppTime(long intoAppTime) {
			ContentValues values = new ContentValues(1);
			values.put("value", intoAppTime);
			updateValue(5, values);
		}

		@Override
		public void setAppBackground(boolean isAppBackground) {
			ContentValues values = new ContentValues(1);
			values.put("value", isAppBackground);
			updateValue(8, values);
		}

		@Override
		public Integer getResumeCount() {
			Cursor cursor = null;
			try {
				cursor = queryValue(4);
				if(cursor == null){
					return null;
				}
				return cursor.getInt(cursor.getColumnIndex("value"));
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public void setResumeCount(int count) {
			ContentValues values = new ContentValues(1);
			values.put("value", count);
			updateValue(4, values);
		}

		@Override
		public Integer getStartCount() {
			Cursor cursor = null;
			try {
				cursor = queryValue(1);
				if(cursor == null){
					return null;
				}
				return cursor.getInt(cursor.getColumnIndex("value"));
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public Boolean isFirstCreate() {
			Cursor cursor = null;
			try {
				cursor = queryValue(6);
				if(cursor == null){
					return null;
				}
				return cursor.getInt(cursor.getColumnIndex("value")) == 1;
			}catch (Exception e){
				MJLogger.e(TAG,e);
			}finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return null;
		}

		/**
		 * Four separate provider updates; an earlier failure is logged and does not stop the later
		 * ones.
		 */
		@Override
		public void release() {
			setPauseCount(0);
			setResumeCount(0);
			setStartCount(0);
			setStopCount(0);
		}
	}

	/**
	 * All fields are static, so every instance and every caller in the process sees the same
	 * values; each process that uses this backend has its own copy.
	 */
	private static class APIActivityLifeCycleImpl implements IAPIActivityLifeCycle {
		private static int startCount = 0;
		private static int stopCount = 0;
		private static int pauseCount = 0;
		private static int resumeCount = 0;
		private static long intoAppTime = 0;
		/**
		 * Starts as true so a fresh process reports the app as in background until told otherwise.
		 */
		private static boolean appBackground = true;
		private static boolean firstCreate = false;
		private static boolean activity = false;
		
		@Override
		public Long getIntoAppTime() {
			return intoAppTime;
		}

		@Override
		public Integer getStopCount() {
			return stopCount;
		}

		@Override
		public Integer getPauseCount() {
			return pauseCount;
		}

		@Override
		public void setStopCount(int count) {
			stopCount = count;
		}

		@Override
		public void setActivity(boolean isActivity) {
			activity = isActivity;
		}

		@Override
		public Boolean isAppBackground() {
			return appBackground;
		}

		@Override
		public void setFirstCreate(boolean isFirstCreate) {
			firstCreate = isFirstCreate;
		}

		@Override
		public Boolean isActivity() {
			return activity;
		}

		@Override
		public void setPauseCount(int count) {
			pauseCount = count;
		}

		@Override
		public void setStartCount(int count) {
			startCount = count;
		}

		@Override
		public void setIntoAppTime(long intoAppTime) {
			APIActivityLifeCycleImpl.intoAppTime = intoAppTime;
		}

		@Override
		public void setAppBackground(boolean isAppBackground) {
			appBackground = isAppBackground;
		}

		@Override
		public Integer getResumeCount() {
			return resumeCount;
		}

		@Override
		public void setResumeCount(int count) {
			resumeCount = count;
		}

		@Override
		public Integer getStartCount() {
			return startCount;
		}

		@Override
		public Boolean isFirstCreate() {
			return firstCreate;
		}

		/**
		 * Clears the counters only, like the provider-backed release.
		 */
		@Override
		public void release() {
			setPauseCount(0);
			setResumeCount(0);
			setStartCount(0);
			setStopCount(0);
		}
	}

	/**
	 * Boxed return types let a backend answer null for unavailable, which ActivityLifePrefer
	 * converts to defaults.
	 */
	public interface IAPIActivityLifeCycle {
		Long getIntoAppTime();

		Integer getStopCount();

		Integer getPauseCount();

		void setStopCount(int count);

		void setActivity(boolean isActivity);

		Boolean isAppBackground();

		void setFirstCreate(boolean isFirstCreate);

		Boolean isActivity();

		void setPauseCount(int count);

		void setStartCount(int count);

		void setIntoAppTime(long intoAppTime);

		void setAppBackground(boolean isAppBackground);

		Integer getResumeCount();

		void setResumeCount(int count);

		Integer getStartCount();

		Boolean isFirstCreate();

		void release();
	}

	/**
	 * Serves the in-memory values to other processes, with one URI path per field and the integer
	 * code from onCreate's UriMatcher selecting the field in query and update.
	 */
	public static class LifeCycleProvider extends ContentProvider {
		private UriMatcher uriMatcher;

		// The provider process must hold the real values, never proxy to itself
		private void checkImplementation(){
			if (impl instanceof APIActivityLifeCycleProviderImpl) {
				MJLogger.logInfo(TAG,"LifeCycleProvider checkImplementation process:" + android.os.Process.myPid()
						+ " instance of APIActivityLifeCycleProviderImpl try to recreate");
				// impl is cleared first because initLocal, through createLocalImpl, keeps any
				// non-null backend.
				impl = null;
				initLocal();
			}
		}

		public static String buildUri(String packageName, int type){
			String uri = null;
			switch (type){
				case 1:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/start_count";
					break;
				case 2:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/stop_count";
					break;
				case 3:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/pause_count";
					break;
				case 4:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/resume_count";
					break;
				case 5:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/into_app_time";
					break;
				case 6:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/is_first_create";
					break;
				case 7:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/is_activity";
					break;
				case 8:
					uri = "content://"+packageName+".authority.LifeCyclePrefer/is_app_background";
					break;
				default:
					// Any code outside 1 to 8 throws, and since queryValue and updateValue build
					// the URI before their try blocks, this exception reaches their callers.
					throw new IllegalStateException("unsupport preftype : " + type);
			}
			return uri;
		}

		@Override
		public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
			// Only query and update are served; rows are fixed, so delete and insert throw.
			throw new IllegalStateException("delete unsupport!!!");
		}

		@Nullable
		@Override
		public String getType(@NonNull Uri uri) {
			return null;
		}

		@Nullable
		@Override
		public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
			throw new IllegalStateException("insert not supported!!!");
		}

		@Override
		public boolean onCreate() {
			// Built the same way as in buildUri so that the client URIs match these entries.
			String authority = getContext().getPackageName()+".authority.LifeCyclePrefer";
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(authority, "start_count", 1);
			uriMatcher.addURI(authority, "stop_count", 2);
			uriMatcher.addURI(authority, "pause_count", 3);
			uriMatcher.addURI(authority, "resume_count", 4);
			uriMatcher.addURI(authority, "into_app_time", 5);
			uriMatcher.addURI(authority, "is_first_create", 6);
			uriMatcher.addURI(authority, "is_activity", 7);
			uriMatcher.addURI(authority, "is_app_background", 8);

			// Run at creation so the first request already sees the in-memory backend.
			checkImplementation();
			return true;
		}

		@Nullable
		@Override
		public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
			// Rechecked per call because a non-debug getInstance in this process installs a fresh
			// provider-backed impl, which would make the provider query itself.
			checkImplementation();
			if (impl == null){
				return null;
			}
			// One "value" column with one row; a URI that matches no case leaves that row's value
			// unset.
			MatrixCursor cursor = new MatrixCursor(new String[]{"value"}, 1);
			MatrixCursor.RowBuilder row = cursor.newRow();
			switch (uriMatcher.match(uri)) {
				case 1:
					row.add(impl.getStartCount());
					break;
				case 2:
					row.add(impl.getStopCount());
					break;
				case 3:
					row.add(impl.getPauseCount());
					break;
				case 4:
					row.add(impl.getResumeCount());
					break;
				case 5:
					row.add(impl.getIntoAppTime());
					break;
				case 6:
					// Flags are sent as 1 or 0, which the client side compares with 1.
					row.add(impl.isFirstCreate() ? 1 : 0);
					break;
				case 7:
					row.add(impl.isActivity() ? 1 : 0);
					break;
				case 8:
					row.add(impl.isAppBackground() ? 1 : 0);
					break;
			}
			return cursor;
		}

		@Override
		public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
			checkImplementation();
			// Returns 0 rows when there is no backend or nothing to write.
			if (impl == null || values == null){
				return 0;
			}
			switch (uriMatcher.match(uri)) {
				case 1:
					impl.setStartCount(values.getAsInteger("value"));
					break;
				case 2:
					impl.setStopCount(values.getAsInteger("value"));
					break;
				case 3:
					impl.setPauseCount(values.getAsInteger("value"));
					break;
				case 4:
					impl.setResumeCount(values.getAsInteger("value"));
					break;
				case 5:
					impl.setIntoAppTime(values.getAsLong("value"));
					break;
				case 6:
					impl.setFirstCreate(values.getAsBoolean("value"));
					break;
				case 7:
					impl.setActivity(values.getAsBoolean("value"));
					break;
				case 8:
					impl.setAppBackground(values.getAsBoolean("value"));
					break;
			}
			// Reports one updated row for any call that passes the null check, whether or not the
			// URI matched a field.
			return 1;
		}
	}
}
