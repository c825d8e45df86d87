/*
 * Schedules and runs a periodic background weather update through JobScheduler, using job id 2 for
 * scheduling, cancelling and starting. When the job starts, its parameters are passed with a
 * Handler to WeatherUpdateWorker.doUpdate. The job stays open until that handler receives message
 * 233 carrying the JobParameters. jobFinished is then called, with arg1 == 1 as the reschedule
 * flag.
 */
package com.dradenix.weatherprovider.work;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dradenix.tool.log.MJLogger;

import java.lang.ref.SoftReference;

public class WeatherJobSchedulerService extends JobService {
    /**
     * Created once per service instance, on the first job with id 2.
     */
    private ResultHandler handler;


    public static void cancelWeatherUpdate(final Context context) {
        if (null == context) {
            return;
        }
        try {
            final JobScheduler ts = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (ts == null) {
                return;
            }
            ts.cancel(2);
        } catch (Exception ex) {
            MJLogger.logErrorWithThrowable("WeatherJobSchedulerService", "cancelWeatherUpdate", ex);
        }
    }


    private void initHandler() {
        if (handler == null) {
            handler = new ResultHandler(this);
        }
    }

    @SuppressLint("MissingPermission")
    public static void scheduleWeatherUpdate(final Context context, final int requestIntervalInMins) {
        if (null == context) {
            return;
        }
        try {
            final JobScheduler ts = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (ts == null) {
                return;
            }
            final ComponentName serviceComponent = new ComponentName(context, WeatherJobSchedulerService.class);
            final JobInfo.Builder builder = new JobInfo.Builder(2, serviceComponent);

            // Failed runs retry under an exponential backoff that starts at 300000 ms (5 * 60 *
            // 1000, five minutes). setPersisted keeps the job across device reboots.
            builder.setBackoffCriteria(5 * 60 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .setPeriodic(requestIntervalInMins)
                    .setPersisted(true)
                    .setRequiredNetworkType(1);

            // API 26–27 get the storage constraint. API 28 and above get no extra flag: there
            // JobInfo.Builder.build() refuses the important-while-foreground flag on a periodic job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                builder.setRequiresStorageNotLow(true);
            }

            // Scheduling with an id that is already in use replaces the earlier job, so repeated
            // calls do not stack.
            ts.schedule(builder.build());
        } catch (Exception e) {
            MJLogger.logErrorWithThrowable("WeatherJobSchedulerService", "scheduleWeatherUpdate", e);
        }

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();
        if (jobId == 2) {
            initHandler();
            WeatherUpdateWorker.Companion.doUpdate(params, handler);
        }
        // Returning true keeps the job running after this method returns, until jobFinished is
        // called.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that it stops early.
        return false;
    }

    /**
     * Static and holding only a SoftReference, so queued messages do not keep the service strongly
     * reachable. Once the reference is cleared, results are dropped.
     */
    private static final class ResultHandler extends Handler {

        private SoftReference<WeatherJobSchedulerService> serviceRef;

        ResultHandler(WeatherJobSchedulerService service) {
            serviceRef = new SoftReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof JobParameters && serviceRef != null) {
                final WeatherJobSchedulerService service = serviceRef.get();
                if (service == null) {
                    return;
                }
                if (msg.what == 233) {
                    // Example: what 233 with arg1 1 finishes the job and asks for a retry under
                    // the backoff policy. arg1 0 finishes it without a retry.
                    service.jobFinished((JobParameters)msg.obj, msg.arg1 == 1);
                }
            }
        }
    }

}
