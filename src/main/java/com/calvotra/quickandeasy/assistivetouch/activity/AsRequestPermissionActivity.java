/*
 * Requests the single runtime permission named in the "permission_extra" string extra, under
 * request code 15. If the storage-write permission is granted, it opens AsScreenShotActivity. The
 * result callback always ends in finish, which is overridden so that every finish also starts
 * AsShowIconActivity.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;

public class AsRequestPermissionActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, whether or not the permission was granted, so AsShowIconActivity
        // is started after any AsScreenShotActivity launched in the result callback.
        startActivity(new Intent(this, AsShowIconActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            String permission = intent.getStringExtra("permission_extra");
            // With a missing or empty extra nothing is requested, no result callback arrives, and
            // this activity does not finish itself.
            if (permission != null && !permission.isEmpty()) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 15);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 15) {
            // An empty grantResults, which Android sends when the request is interrupted, is
            // treated as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the storage-write permission leads to a follow-up screen. Other granted
                // permissions just finish.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    Intent intent = new Intent(this, AsScreenShotActivity.class);
                    // NEW_TASK lets the screenshot activity start in its own task, separate from
                    // this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                ToastUtils.showToast(this, "Permission request was denied", Toast.LENGTH_SHORT);
            }
        }
        // Called for any request code, so even an unmatched callback finishes this activity and
        // starts AsShowIconActivity.
        finish();
    }
}
