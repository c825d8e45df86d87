/*
 * Shows app messages through one shared Toast with a custom layout. It also manages a single
 * banner view that callers attach to a window themselves and that is removed three seconds later.
 * The holder class builds the singleton lazily on the first getInstance. The constructor,
 * showText, addView and removeView all require the main thread. The static show methods go through
 * getInstance().showText, which changes the text of the same TextView and shows the same Toast
 * again, while addView and removeView share currentView and viewCount so that a new banner
 * replaces the previous one.
 */
package com.dradenix.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public class ToastTool {

    /**
     * Application context captured when the class loads; every Toast and string lookup here uses
     * it.
     */
    private static Context context = AppDelegate.getAppContext();

    /**
     * Banner currently on screen, cleared when viewCount falls to zero.
     */
    private static View currentView = null;
    /**
     * Banners added minus banners removed without an exception.
     */
    private static AtomicInteger viewCount = new AtomicInteger(0);

    /**
     * Created once in the constructor and reused by every show call, so a new message replaces the
     * text of the one already on screen.
     */
    private static Toast toast = null;

    /**
     * The TextView with id content inside the inflated toast layout.
     */
    private TextView textView;

    /**
     * 静态内部类单例实现
     */
    private static class SingletonInstance {

        private static final ToastTool instance = new ToastTool();
    }

    public static ToastTool getInstance() {

        return SingletonInstance.instance;
    }

    private ToastTool() {

        // Creating the Toast needs a Looper thread, so the first getInstance must come from the
        // main thread or it throws.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("ToastTool should init on main thread");
        }

        toast = new Toast(context);
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.layout_toast, null);
        textView = (TextView) view.findViewById(R.id.content);
        toast.setView(view);
        // Anchored to the bottom, full width, raised by 70 dp.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, DeviceTool.dpToPx(70.0F));
    }

    /**
     * Toggles whether the toast window takes touches by editing, through reflection, the
     * WindowManager.LayoutParams held in the Toast's private mTN object. true clears
     * FLAG_NOT_TOUCHABLE and false sets it. If either field is absent or inaccessible, the
     * exception is logged and the toast is left unchanged.
     */
    public static void setToastFocusable(Toast toast, boolean focusable) {

        if (toast == null) {
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("ToastTool can only be used on main thread");
        }

        Field mTNField;
        try {
            mTNField = toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            Field mParields = mTNField.get(toast).getClass().getDeclaredField("mParams");
            mParields.setAccessible(true);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mParields.get(mTNField.get(toast));

            if (focusable) {
                layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }

            mParields.set(mTNField.get(toast), layoutParams);
        } catch (Exception e) {

            MJLogger.e("ToastUtils", e);
        }
    }

    private void showText(String text, int length) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("ToastTool can only be used on main thread");
        }

        textView.setText(text);
        // The value goes straight to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(length);
        toast.show();
    }

    public interface AddViewListener {

        /**
         * 告诉 {@link ToastTool} 往哪里加 view
         *
         * @param view   需要显示的 view
         * @param params {@link android.view.WindowManager#addView(View, ViewGroup.LayoutParams)}
         */
        void onAddView(View view, WindowManager.LayoutParams params);
    }

    /**
     * Builds full-width, wrap-content, top-gravity params, removes any banner still shown, records
     * the new view, starts its three-second dismiss timer and only then hands the view and params
     * to the listener, which does the actual attaching. Exceptions, including those from the
     * listener, are logged and swallowed, and a null listener does nothing.
     */
    @SuppressLint("WrongConstant")
    public static synchronized void addView(View view, AddViewListener listener) {

        if (listener == null) {
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("ToastTool can only be used on main thread");
        }

        try {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER | Gravity.FILL_HORIZONTAL;
            layoutParams.flags = -1;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.x = 0;
            layoutParams.y = 0;

            // Only one banner is kept. The previous one is detached first, which also lowers
            // viewCount.
            removeView(currentView);
            currentView = null;
            currentView = view;

            viewCount.incrementAndGet();

            // The timer starts before the view is attached, so the three seconds count from this
            // call.
            new DismissTask(view).execute(ThreadType.NORMAL_THREAD);

            listener.onAddView(view, layoutParams);
        } catch (Exception e) {
            MJLogger.e("ToastUtils", e);
        }
    }

    /**
     * Detaches the view from its parent ViewGroup if it has one, otherwise through the window
     * manager of the view's context. The thread check sits inside the try, so a call made off the
     * main thread only logs and leaves viewCount unchanged.
     */
    public static synchronized void removeView(View view) {

        if (view != null) {
            try {

                if (Looper.getMainLooper() != Looper.myLooper()) {
                    throw new IllegalStateException("ToastTool can only be used on main thread");
                }

                if (view.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    viewGroup.removeView(view);
                } else {
                    WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(view);
                }

                // currentView is cleared only once every added banner has been removed.
                int count = viewCount.decrementAndGet();
                if (count == 0) {
                    currentView = null;
                }
            } catch (Exception e) {
                MJLogger.debug("ToastUtils", "bannerDialog dismiss");
            }
        }
    }

    /**
     * Sleeps three seconds on a NORMAL_THREAD worker, then calls removeView for its own view.
     */
    private static class DismissTask extends MJAsyncTask<Void, Void, Void> {

        private View view;

        public DismissTask(View view) {

            super(ThreadPriority.NORMAL);
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            SystemClock.sleep(3000);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            removeView(view);
            super.onPostExecute(result);
        }
    }

    /**
     * Short duration. Like every show method, it must run on the main thread, which showText
     * checks.
     */
    public static void showStringRes(@StringRes int id) {

        showMessageWithDuration(context.getString(id), Toast.LENGTH_SHORT);
    }

    public static void showStringResWithDuration(@StringRes int id, int length) {

        getInstance().showText(context.getString(id), length);
    }

    public static void showMessage(String message) {

        showMessageWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showMessageWithDuration(String message, int length) {

        getInstance().showText(message, length);
    }

    /**
     * Same as showStringRes and showMessage.
     */
    public static void showToast(@StringRes int id) {
        showStringRes(id);
    }

    public static void showToast(String message) {
        showMessage(message);
    }
}
