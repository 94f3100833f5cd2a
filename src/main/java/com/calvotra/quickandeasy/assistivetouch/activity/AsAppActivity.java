/*
 * Lists each launcher activity on the device in a grid, then closes after one tap. The tap either
 * starts the chosen app or hands the chosen item to AsEasyTouchService. LoadAppsTask queries the
 * package manager off the main thread and appends items one at a time to the apps list, which the
 * adapter also holds, so the grid fills while loading runs. A boolean intent extra read in
 * onCreate decides which of the two click paths is taken.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.adapter.AppAdapter;
import com.calvotra.quickandeasy.assistivetouch.device.AppLauncher;
import com.calvotra.quickandeasy.assistivetouch.model.ShortcutItem;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;

import java.util.ArrayList;
import java.util.List;

public class AsAppActivity extends Activity {
    private ArrayList<ShortcutItem> apps = new ArrayList<>();
    private AppAdapter adapter;
    /**
     * Set from the starting intent; false sends the picked item to the service instead of
     * launching it.
     */
    private boolean launchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_app_layout);
        // The extra key is read as spelled here, so callers must use this exact string or the
        // default false applies.
        launchMode = getIntent().getBooleanExtra("lauch_app", false);
        GridView gridView = findViewById(R.id.app_app_gv_icon);
        // The adapter wraps the same list that LoadAppsTask fills on the main thread, so the grid
        // grows as loading goes on.
        adapter = new AppAdapter(this, R.layout.custom_action_layout, apps);
        gridView.setAdapter(adapter);
        // Started after the adapter is attached, since each progress update calls
        // notifyDataSetChanged on it.
        new LoadAppsTask().execute();
        gridView.setOnItemClickListener((adapterView, view, pos, l) -> {
            if (launchMode) {
                // The item's action holds the package name set in loadApps, so this launches by
                // package.
                new AppLauncher(AsAppActivity.this).launchApp(apps.get(pos).getAction());
            } else {
                Intent intent = new Intent(AsAppActivity.this, AsEasyTouchService.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("add_app_key", apps.get(pos));
                intent.putExtras(bundle);
                // Passes the caller's pos extra through unchanged, defaulting to 0 when the caller
                // set none.
                intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
                intent.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
                startService(intent);
            }
            // Runs on both paths, so the picker closes after any single tap.
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Publishes once per app, so the grid refreshes after each one rather than only at the end.
     * Each app is added to the list in onLoadProgress, on the main thread that the grid reads from.
     */
    class LoadAppsTask extends AsyncTask<Void, ShortcutItem, Void> {

        /**
         * An app with several launcher activities yields several items that share one package name
         * as their action. Label and icon are loaded here, off the main thread.
         */
        protected Void loadApps(Void ... params) {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager packageManager = getApplicationContext().getPackageManager();
            List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
            for(ResolveInfo ri:availableActivities){
                ShortcutItem info = new ShortcutItem();
                info.setLabel(ri.loadLabel(packageManager).toString());
                info.setIcon(ri.loadIcon(packageManager));
                info.setAction(ri.activityInfo.packageName);
                publishProgress(info);
            }
            return null;
        }

        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Each publishProgress call in loadApps passes exactly one item, so only params[0] is
         * read.
         */
        protected void onLoadProgress(ShortcutItem ... params) {
            super.onProgressUpdate(params);
            apps.add(params[0]);
            adapter.notifyDataSetChanged();
        }

        /**
         * The overrides below only forward the AsyncTask callbacks to the named methods above.
         */
        @Override
        protected Void doInBackground(Void[] objects) {
            return loadApps(objects);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(ShortcutItem[] objects) {
            onLoadProgress(objects);
        }
    }
}
