/*
 * Kills the background processes of other packages, measures how much available memory that
 * gained, and reports the result in a toast. clean starts a CleanTask on the thread-pool executor.
 * Its background step does the killing and measuring, and onPostExecute then stamps the static
 * lastCleanTime and shows the message on the main thread. recentlyCleaned reads that stamp, so
 * every instance in the process shares the 60-second window.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;

import java.util.List;

public class MemoryCleaner {
    /**
     * A value of 0 means no clean has finished yet in this process; the field is static, so all
     * instances share it.
     */
    public static long lastCleanTime;
    private Context context;
    private ActivityManager activityManager;
    private PackageManager packageManager;

    public MemoryCleaner(Context context) {
        this.context = context;
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();
    }

    public static boolean recentlyCleaned() {
        long currentTime=System.currentTimeMillis();
        //If at most 60s after last clean
        Log.d("TEST", "Cur: " + currentTime + " Last: " + lastCleanTime);
        // Example: a last clean at 10,000 ms and a current time of 70,000 give a difference of
        // 60,000, which is inside the window; a current time of 70,001 gives false. A negative
        // difference, from a clock set back, also gives false.
        return lastCleanTime!=0 && currentTime-lastCleanTime<=60000L
                && currentTime-lastCleanTime>=0;
    }

    public void killProcess(String processName) {
        activityManager.killBackgroundProcesses(processName);
        Log.d("TEST", "kill " + processName);
    }

    public void clean(boolean initial) {
        CleanTask cleanTask = new CleanTask();
        // The thread-pool executor lets the clean run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class CleanTask extends AsyncTask<Void, Void, Float> {
        protected Float runCleanup(Void... params) {
            // Locals, so that two cleans running at once each keep their own figures.
            ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long availMemBefore=memoryInfo.availMem;
            // Up to Lollipop, the running app processes are listed; later versions list the
            // running services and take their package names.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                for (int processNo = 0; processNo < processes.size(); processNo++) {
                    String packageName = processes.get(processNo).processName;

                    try {
                        // The lookup result is not used, and a missing package is only logged, so
                        // its process is still killed unless it belongs to this app.
                        packageManager.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Never kill our own process
                    if (!context.getPackageName().equalsIgnoreCase(packageName)) {
                        killProcess(packageName);
                    }

                }
            }else{
                // Passing Integer.MAX_VALUE asks for every running service.
                List<ActivityManager.RunningServiceInfo> rs=activityManager.getRunningServices(Integer.MAX_VALUE);

                for (ActivityManager.RunningServiceInfo runningServiceInfo : rs) {
                    String packageName;
                    try {
                        packageName = runningServiceInfo.service.getPackageName();
                        packageManager.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    // A package that cannot be found and the app's own package are skipped, so
                    // the clean never kills itself.
                    if (!context.getPackageName().equalsIgnoreCase(packageName)) {
                        killProcess(packageName);
                    }
                }
            }

            activityManager.getMemoryInfo(memoryInfo);
            long realFrees=memoryInfo.availMem-availMemBefore;
            // The division is done on the long before the cast, so fractions of a megabyte are
            // dropped: a gain of 5,500,000 bytes gives 5 MB. If free memory dropped, the figure is
            // negative.
            return (float)(realFrees/1024/1024);
        }

        @Override
        protected void onPostExecute(Float cleanMem) {
            // The stamp is taken when the clean finishes, not when it starts.
            lastCleanTime = System.currentTimeMillis();
            String message;
            // A figure of zero or below shows the good-condition message.
            if (cleanMem>0){
                message="Freed RAM: " + String.format("%.0f", cleanMem) + "MB";
            }else{
                message="Your phone is in good condition.";
            }
            ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
            super.onPostExecute(cleanMem);
        }

        @Override
        protected Float doInBackground(Void... parameters) {
            return runCleanup(parameters);
        }
    }
}
