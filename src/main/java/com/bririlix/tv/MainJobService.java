/*
 * Starts MainService once the scheduled job runs, using a foreground start on Android O and later,
 * then marks the job done and books the next run. The job is one-shot, so each run schedules its
 * own successor through MainService.scheduleJob.
 */
package com.bririlix.tv;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.bririlix.tv.util.Logger;

public class MainJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debug("AAA","onStartJob");
        Intent service = new Intent(getApplicationContext(), MainService.class).putExtra("from_job_service", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(service);
        } else {
            getApplicationContext().startService(service);
        }
        // The job is reported finished at once, with no retry, because the service does the work;
        // the return value below is given after that.
        jobFinished(params, false);
        // Re-schedule the next run
        MainService.scheduleJob(getApplicationContext());
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debug("AAA","onStopJob");
        // Returning true asks the scheduler to reschedule the job if the system stops it early.
        return true;
    }
}
