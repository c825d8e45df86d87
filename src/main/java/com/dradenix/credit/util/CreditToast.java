/*
 * Shows feedback when a credit task is done: either a plain text toast naming the points earned,
 * or a banner with a button whose click runs a listener, by default opening the login screen. The
 * notify methods route by isSignIn to showTaskDoneToast or showBannerToast. On older platform
 * versions, when an AddViewListener is given, showBannerToast falls back to showBannerView, which
 * adds the banner through ToastTool instead of a Toast. The static fields currentToast and
 * toastHolder are shared, which lets a banner toast be reused as long as no text toast has
 * replaced it, and the two methods that assign them are static synchronized.
 */
package com.dradenix.credit.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.credit.R;
import com.dradenix.tool.ToastTool;

import java.lang.ref.SoftReference;

public class CreditToast {
    /**
     * Holds the views and listener of the last banner toast built. showTaskDoneToast sets it to
     * null so that the next banner is rebuilt.
     */
    private static ToastHolder toastHolder;
    /**
     * Holds the last toast built by showBannerToast or showTaskDoneToast. A banner's button
     * cancels whatever this field holds when it is clicked.
     */
    private static Toast currentToast;
    
    private static class ToastHolder {
        /**
         * The only value ever assigned is 2, when the holder is built. showBannerToast reuses the
         * holder only while it still reads 2.
         */
        public int state;
        public TextView actionView;
        public TextView statsView;
        /**
         * Replaced on each reuse, so the shared button click runs the listener of the latest call.
         */
        public View.OnClickListener listener;
        
        public ToastHolder() {
        }
        
    }
    
    /**
     * Builds a fresh banner on every call and hands it to ToastTool.addView. Nothing happens for
     * ERROR or without an AddViewListener.
     */
    public static synchronized void showBannerView(Context context, CreditTaskType taskType, android.view.View.OnClickListener listener, ToastTool.AddViewListener addViewListener) {
        if (taskType == CreditTaskType.ERROR || addViewListener == null) {
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(context);
        
        final View bannerView = mInflater.inflate(R.layout.layout_credit_banner_toast, null);
        TextView toastAction = (TextView) bannerView.findViewById(R.id.toast_action);
        TextView toastCredit = (TextView) bannerView.findViewById(R.id.toast_credit_stats);
        toastAction.setText(taskType.taskNameRes);
        toastCredit.setText(String.format(context.getResources().getString(R.string.credit_task_done_need_login), taskType.taskPoint));
        
        Button btn = (Button) bannerView.findViewById(R.id.toast_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		            // The listener runs only while no account is logged in. The banner is removed
		            // on every click either way.
		            if (listener != null && !AccountProvider.getInstance().isLoggedIn()) {
		                listener.onClick(v);
		            }
		            ToastTool.removeView(bannerView);
			}
		});
        
        ToastTool.addView(bannerView, addViewListener);
        
    }
    
    public static synchronized void showBannerToast(final Context context, CreditTaskType taskType, final android.view.View.OnClickListener listener, final ToastTool.AddViewListener addViewListener) {
        if (taskType == CreditTaskType.ERROR) {
            return;
        }
        // API level above 18 (JELLY_BEAN_MR2), or no AddViewListener, uses a real Toast. Calls
        // through notifyTaskDoneWithClick pass null here, so they always take the Toast path.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 || addViewListener == null)) {
            // A new toast and view are built when there is no holder, no toast, or the holder's
            // state is not 2. Otherwise the existing views get the new texts and the new listener.
            ToastHolder tmpToastHolder = toastHolder;
            // reuse the toast view and state
            if (tmpToastHolder == null || currentToast == null || tmpToastHolder.state != 2) {
                // just create a new one
                currentToast = new Toast(context.getApplicationContext());
                LayoutInflater mInflater = LayoutInflater.from(context);
                
                View bannerView = mInflater.inflate(R.layout.layout_credit_banner_toast, null);
                toastHolder = new ToastHolder();
                tmpToastHolder = toastHolder;
                tmpToastHolder.state = 2;
                tmpToastHolder.listener = listener;
                // Final copy, so the click handler reads holder.listener at click time and picks
                // up listeners set by later reuse.
                final ToastHolder holder = tmpToastHolder;
                tmpToastHolder.actionView = (TextView) bannerView.findViewById(R.id.toast_action);
                tmpToastHolder.statsView = (TextView) bannerView.findViewById(R.id.toast_credit_stats);
                tmpToastHolder.actionView.setText(taskType.taskNameRes);
                tmpToastHolder.statsView.setText(String.format(context.getResources().getString(R.string.credit_task_done_need_login), taskType.taskPoint));
                
                Button btn = (Button) bannerView.findViewById(R.id.toast_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (holder.listener != null) {
                            holder.listener.onClick(v);
                        }
                        // Cancels whatever toast currentToast holds at the time of the click.
                        if (currentToast != null) {
                            currentToast.cancel();
                        }
                    }
                });
                currentToast.setView(bannerView);
                currentToast.setDuration(Toast.LENGTH_LONG);
                // Duration and gravity are set only when the toast is built, and a reused toast
                // keeps them.
                currentToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
                
                
            } else {
                // reuse the view
                tmpToastHolder.listener = listener;
                tmpToastHolder.actionView.setText(taskType.taskNameRes);
                tmpToastHolder.statsView.setText(String.format(context.getResources().getString(R.string.credit_task_done_need_login), taskType.taskPoint));
                
            }
            
            // The banner passes true here, while the text toast in showTaskDoneToast passes false.
            ToastTool.setToastFocusable(currentToast, true);
            
            currentToast.show();
        } else if (addViewListener != null) {
            showBannerView(context, taskType, listener, addViewListener);
        }
    }
    
    /**
     * A shortcut with no click listener and no AddViewListener, so a banner then gets the default
     * login listener.
     */
    public static void notifyTaskDone(Context context, CreditTaskType taskType, boolean isSignIn) {
        if (taskType == CreditTaskType.ERROR) {
            return;
        }
        notifyTaskDoneWithClick(context, taskType, isSignIn, null);
    }
    
    public static void notifyTaskDoneWithClick(Context context, CreditTaskType taskType, boolean isSignIn,
                                               android.view.View.OnClickListener listener) {
    	   notifyTaskDoneFull(context, taskType, isSignIn, listener, null);
    }
    
    /**
     * When isSignIn is true, a text toast with the earned points is shown. Otherwise a banner is
     * shown, using MyOnClickListener to open login when the caller gives no listener.
     */
    public static void notifyTaskDoneFull(Context context, CreditTaskType taskType, boolean isSignIn,
			android.view.View.OnClickListener listener, ToastTool.AddViewListener addViewListener) {
        if (taskType == CreditTaskType.ERROR) {
            return;
        }
        if (isSignIn) {
            showTaskDoneToast(context, taskType);
        } else {
            if (listener != null) {
                CreditToast.showBannerToast(context, taskType, listener, addViewListener);
            } else {
                CreditToast.showBannerToast(context, taskType,
                        new MyOnClickListener(context), addViewListener);
            }
        }
	}

    /**
     * Shows a plain confirmation of the action itself, not the credit earned, and leaves the
     * shared toast fields alone. SHARE_WEATHER shows something only when tips is non-empty,
     * UPLOAD_LIVE_VIEW falls back to a fixed text, and types without a case show nothing.
     */
    public static void showTaskSuccessToast(Context context, CreditTaskType taskType, String tips) {
        if (taskType == CreditTaskType.ERROR) {
            return;
        }
        switch (taskType) {
            case REGISTER_LOGIN:
                Toast.makeText(context, R.string.login_success, Toast.LENGTH_LONG).show();
                break;
            case UPLOAD_FACE_CHANGE_NICK:
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                break;
            case COMPLETE_PERSONAL_INFO:
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                break;
            case UPLOAD_NEW_MOQUAN_TOPIC:
                Toast.makeText(context, R.string.sns_upload_image_success, Toast.LENGTH_SHORT).show();
                break;
            case PARTICIPATE_MOQUAN_TOPIC:
                Toast.makeText(context, R.string.sns_upload_image_success, Toast.LENGTH_SHORT).show();
                break;
            case MAKE_COMMENT:
                Toast.makeText(context, R.string.credit_comment_success, Toast.LENGTH_LONG).show();
                break;
            case UPLOAD_LIVE_VIEW:
                if (!TextUtils.isEmpty(tips)) {
                    Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.sns_upload_image_success, Toast.LENGTH_LONG).show();
                }
                break;
            case SHARE_WEATHER:
                if (!TextUtils.isEmpty(tips)) {
                    Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Picks a string resource for each task type and formats taskType.taskPoint into it; for
     * example, SIGN_IN with taskPoint 5 puts 5 into the sign-in text. Unlike the other entry
     * points, it also returns on a null context or a null type.
     */
    public static synchronized void showTaskDoneToast(Context context, CreditTaskType taskType) {
        if (context == null || taskType == null || taskType == CreditTaskType.ERROR) {
            return;
        }
       
        switch (taskType) {
            case REGISTER_LOGIN:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_login_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case UPLOAD_FACE_CHANGE_NICK:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_face_nick_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
                case COMPLETE_PERSONAL_INFO:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_all_info_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case UPLOAD_NEW_MOQUAN_TOPIC:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_new_topic_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case PARTICIPATE_MOQUAN_TOPIC:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_join_topic_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case MAKE_COMMENT:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_comment_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case UPLOAD_LIVE_VIEW:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_live_view_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case SHARE_WEATHER:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_share_weather_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case WATCH_ALL_FEEDS:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_watch_feeds_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            case SIGN_IN:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        String.format(context.getResources().getString(R.string.credit_sign_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
            // Returns before touching currentToast and toastHolder, so an existing banner stays
            // reusable.
            case TOPIC_SET_ESSENCE:
                // no toast for this task
                return;
			case DAY_ALL_DONE:
				currentToast = Toast.makeText(context.getApplicationContext(),
						String.format(context.getResources().getString(R.string.credit_task_day_all_done_toast), taskType.taskPoint),
						Toast.LENGTH_LONG);
				break;
			// Reuses the live view text.
			case UPLOAD_NEW_LIVE_VIEW:
				currentToast = Toast.makeText(context.getApplicationContext(),
						String.format(context.getResources().getString(R.string.credit_live_view_task_done_toast), taskType.taskPoint),
						Toast.LENGTH_LONG);
				break;
            // Any other type gets its own name followed by the generic done text with the points.
            default:
                currentToast = Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(taskType.taskNameRes) +
                                String.format(context.getResources().getString(R.string.credit_task_done_toast), taskType.taskPoint),
                        Toast.LENGTH_LONG);
                break;
        }
        // The shared toast is now a text toast, so the banner holder is dropped and the next
        // showBannerToast builds a new banner instead of reusing this toast.
        toastHolder = null;
        ToastTool.setToastFocusable(currentToast, false);
        
        currentToast.show();
    }
    
    /**
     * The default banner click action, which opens the login screen once.
     */
    private static class MyOnClickListener implements android.view.View.OnClickListener {
        /**
         * Held softly, so the garbage collector may clear the context under memory pressure;
         * onClick then does nothing.
         */
        private SoftReference<Context> contextRef;
        
        public MyOnClickListener(Context context) {
            this.contextRef = new SoftReference<Context>(context);
        }
        
        @Override
        public void onClick(View v) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            AccountProvider.getInstance().startLoginActivity(context);
            // Clearing after the first launch makes later clicks on the same banner do nothing.
            contextRef.clear();
        }
        
    }
    
    
}
