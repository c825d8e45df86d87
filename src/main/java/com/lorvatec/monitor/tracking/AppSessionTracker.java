/*
 * Tracks app sessions. startSession, pauseSession and stopSession update static start and end
 * timestamps and the AST/AET entries in params, and post delayed runnables on a background
 * HandlerThread. Those runnables forward message 1 or 2 to a main-looper handler. That handler
 * runs saveSession, which inserts a SessionTimes row through AppDataDao on the TaskExecutor, waits
 * for it, and requests an upload if it succeeded. A pause schedules an end save 30 s later, and a
 * start within that window cancels it, so short absences keep the same session open.
 */
package com.lorvatec.monitor.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorvatec.monitor.database.AppDataDao;
import com.lorvatec.monitor.device.SessionTimes;
import com.lorvatec.monitor.device.UploadScheduler;
import com.lorvatec.monitor.service.TaskExecutor;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 应用启动和关闭处理逻辑
 */
public class AppSessionTracker {
	private static AppSessionTracker instance;
	private HandlerThread saveThread;
	private Handler saveHandler;
	/**
	 * Static and shared through the single instance; 0 means no session is open.
	 */
	public static long startTime;
	/**
	 * Time of the last pause or stop; 0 means the session is not paused.
	 */
	public static long endTime;
	public Map<String, Object> params = null;
	public Context context = null;
	public SoftReference<Context> contextRef = null;

	private AppSessionTracker(Context context) {
		this.context = context.getApplicationContext();
		contextRef = new SoftReference<Context>(this.context);
		saveThread = new HandlerThread("SaveAppOCInfoTask");
		saveThread.start();		
		// Used only as a delay queue for startRunnable and endRunnable; its messages go to the
		// default handling.
		saveHandler = new Handler(saveThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		initParams();
	}
	
	public static AppSessionTracker getInstance(Context context) {
		if (instance == null){
			synchronized(AppSessionTracker.class){
				if (instance == null){
					instance = new AppSessionTracker(context);
				}
			}
		}
		return instance;
	}

	private class SaveSessionTask implements Callable{
		private int mode; // 0:启动，不带结束时间；其他:带结束时间
		public SaveSessionTask(int mode){
			this.mode = mode;
		}
		
		/**
		 * Reads params when the executor runs the task, not when it is submitted; mode 0 stores an
		 * empty end time. Any failure returns false, so saveSession skips the upload.
		 */
		public Boolean saveSessionInfo() {
			try {
				SessionTimes times = new SessionTimes();
				times.setStartTime((String) params.get("AST"));
				times.setEndTime(mode==0?"":(String) params.get("AET"));
				AppDataDao.getInstance(context).insertApplicationInfo(times);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}

		@Override
		public Object call() {
			return saveSessionInfo();
		}
	};
	
	private void saveSession(int mode){
		// Blocks the calling thread until the insert finishes; for messages 1 and 2 that is the
		// main looper. An upload is requested only on a true result, and errors from get are
		// ignored.
		Future<Boolean> future = TaskExecutor.getExecutor().submit(new SaveSessionTask(mode));
		try {
			if (future.get()){
				UploadScheduler.getInstance(context, "").upload(false);
			}
		} catch (Throwable e) {
		}
	}
	
	private void initParams() {
		// Both keys start as empty strings, so a save before any start stores "" rather than null.
		params = new HashMap<String, Object>();
		params.put("AST", "");
		params.put("AET", "");
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				saveSession(0);
				// Resets startTime after the start save; AST in params keeps the value set in
				// startSession.
				startTime = System.currentTimeMillis();
				break;
			case 2:
				saveSession(1);
				// After an end save, the next startSession opens a new session with a fresh AST.
				startTime = 0;
				break;
			default:
				return;
			}
			endTime = 0;
		}
	};

	private Runnable startRunnable= new Runnable() {
		@Override
		public void run() {
			try{
				if (context == null){
					return;
				}						
				mainHandler.sendEmptyMessage(1);
		    }catch(Throwable e){
		    }

		}
	};

	private Runnable endRunnable= new Runnable() {
		@Override
		public void run() {
			try{
				if (context == null){
					return;
				}
				mainHandler.sendEmptyMessage(2);

		    }catch(Throwable e){
		    }
		}
	};
	
	public void startSession(){
		saveHandler.removeCallbacks(endRunnable);
		// startTime is 0 only before the first start or after an end save or stopSession, so
		// this opens a new session and posts its start save 1 s later.
		if (startTime == 0){
			startTime = System.currentTimeMillis();
			params.put("AST", startTime + "");
			params.put("AET", "");
			saveHandler.postDelayed(startRunnable, 1000);
		}
		// 离开超过30秒后再回来，重新保存启动信息
		if (endTime <= 0 || (System.currentTimeMillis() - endTime) < 30000 ){
			// Example: a pause at 100000 and a resume at 120000 give 20000 < 30000, so endTime is
			// cleared and the session continues because the end save was already removed. A resume
			// at 145000 gives 45000 and re-posts the start save at once.
			endTime = 0;
		} else {
			saveHandler.post(startRunnable);
		}
	}
	
	public void pauseSession(){
		endTime = System.currentTimeMillis();
		params.put("AET", endTime + ""); 
		saveHandler.removeCallbacks(endRunnable);
		// Each pause replaces any pending end save, so of several quick pauses only the last is
		// saved, 30 s after it.
		saveHandler.postDelayed(endRunnable, 30000);
	}
	
	public void stopSession(){
		endTime = System.currentTimeMillis();
		params.put("AET", endTime + "");
		saveHandler.removeCallbacks(endRunnable);
		// Saves at once with the end time instead of waiting for the delayed end save, then resets
		// both timestamps.
		saveSession(2);
		startTime = 0;
		endTime = 0;
	}
	
}
