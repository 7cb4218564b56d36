/*
 * Runs as a scheduled job that counts the records still pending in the local defect database and,
 * if there are any and fewer than three prompts have been counted, posts a reminder notification
 * that opens StartActivity. onStartJob only wraps the JobParameters in message 1 and posts it to
 * messageHandler. handleMessage reads prompt_count from the "pref" preferences and starts a
 * background count, whose onPostExecute may post the notification and always calls jobFinished.
 * Meanwhile handleMessage either schedules the next run under job id 1102 or, once the count is
 * three or more, calls savePromptCount with 0 and schedules nothing. onStopJob drops a message
 * that has not been handled yet.
 */
package com.syralio.homeEasy.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.StartActivity;

import unnamed.DefectDatabase;
import unnamed.DefectReportUtil;

/**
 * <h1> 未上传提醒任务 </h1>
 * 检查本地数据库中待处理的记录条数，
 * 若有残留则每隔60分钟发出一次本地提醒，最多3次。
 */
public class submitDefectJobService extends JobService {

    private static final String TAG = "submitDefectJobService";

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * service, which for a service is the main thread; handleMessage and the rescheduling run
     * there.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, "submitDefectJobService JobService task running");

            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
            // Read once here and captured by the task, so the decision to notify and the decision
            // to reschedule both use this same value, even though the task finishes later.
            final int promptCount = sharedPreferences.getInt("prompt_count", 0);
            // The message is recycled once handled; the count task finishes the job with these.
            final JobParameters jobParams = (JobParameters) msg.obj;

            AsyncTask asyncTask = new AsyncTask() {
                @Override
                public Object doInBackground(Object[] params) {

                    // The database is opened and closed within this one call; a null result from
                    // getPendingCount is passed through and treated as nothing pending.
                    DefectDatabase db = new DefectDatabase(getApplicationContext(), 2);
                    Integer count = db.getPendingCount();
                    db.close();

                    return count;
                }

                @Override
                public void onPostExecute(Object o) {

                    Integer count = (Integer)o;
                    // Example: promptCount 2 with 5 pending records posts the third prompt under
                    // id 1104 and passes 3 to savePromptCount; 0 pending records or a count of 3
                    // posts nothing.
                    if (count != null && count > 0 && promptCount < 3){

                        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                        // NEW_TASK is needed because the activity is started from outside an
                        // activity; SINGLE_TOP reuses the activity if it is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                        // prompts; FLAG_IMMUTABLE is required when targeting Android 12 or later.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        CharSequence content = getString(R.string.local_push_msg);

                        Notification.Builder builder = new Notification.Builder(getApplicationContext());
                        builder.setContentIntent(pendingIntent)
                                .setContentText(content)
                                .setStyle(new Notification.BigTextStyle().bigText(content))
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId("defect_report_channel_id");
                        }

                        builder.setColor(Notification.COLOR_DEFAULT);
                        builder.setSmallIcon(R.drawable.app_icon_push_32x32);
                        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        builder.setCategory(Notification.CATEGORY_MESSAGE);


                        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        // The channel must exist for the notification to be shown; creating it
                        // again changes nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel(new NotificationChannel("defect_report_channel_id",
                                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId("defect_report_channel_id");
                        }

                        // Each prompt gets its own id (1102, 1103 and 1104 for counts 0 to 2), so
                        // a new reminder does not replace an earlier one that is still shown.
                        notificationManager.notify(promptCount + 1102, builder.build());

                        DefectReportUtil.savePromptCount(getApplicationContext(), promptCount + 1);
                    }
                    // false means no system retry, because the next run is scheduled explicitly
                    // in handleMessage.
                    jobFinished(jobParams, false);
                }
            };
            // Returns at once; the scheduling below does not wait for the count.
            asyncTask.execute();


            // The job waits an hour. Reusing job id 1102 replaces any pending run of this job.
            // setPersisted needs the RECEIVE_BOOT_COMPLETED permission so the job survives reboot.
            if (promptCount < 3) {

                ComponentName jobService = new ComponentName(getApplicationContext(), submitDefectJobService.class);

                JobInfo jobInfo = new JobInfo.Builder(1102, jobService)
                        .setMinimumLatency(DateUtils.HOUR_IN_MILLIS)
                        .setPersisted(true)
                        .build();

                JobScheduler jobScheduler = (JobScheduler)getSystemService( Context.JOB_SCHEDULER_SERVICE );
                // A failed schedule is only logged, and no further run follows from this one.
                int result = jobScheduler.schedule(jobInfo);
                if (result == JobScheduler.RESULT_FAILURE) {
                    Log.i(TAG, "JobScheduler build error " + promptCount);
                } else {
                    Log.i(TAG, "JobScheduler build success " + promptCount);
                }
            } else if (promptCount >= 3) {
                // No next run is scheduled here; the current job still ends through jobFinished in
                // onPostExecute.
                DefectReportUtil.savePromptCount(getApplicationContext(), 0);
            }
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        Message m = Message.obtain(messageHandler, 1, jobParams);
        messageHandler.sendMessage(m);
        // true tells the system that work goes on after this returns; the job stays active until
        // the count task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        messageHandler.removeMessages(1);
        // Removes message 1 if handleMessage has not run yet; a count task that has already
        // started still completes. false asks the system not to reschedule.
        return false;
    }
}
