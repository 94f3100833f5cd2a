/*
 * Asks the user, through LockNoticeDialog, whether to make AsEasyTouchDeviceAdminReceiver a device
 * administrator. It then starts AsEasyTouchService with its foreground action and closes.
 * Confirming opens the system add-admin screen under request code 1000. Cancelling, or returning
 * from that screen, starts the service and finishes.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.dialog.LockNoticeDialog;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchDeviceAdminReceiver;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;

public class AsDeviceAdminActivity extends Activity {

    public void startTouchService() {
        Intent intent = new Intent(this, AsEasyTouchService.class);
        intent.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the service starts whether admin rights were granted or
        // refused.
        if (requestCode == 1000) {
            startTouchService();
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockNoticeDialog dialog = new LockNoticeDialog(this, new LockNoticeDialog.LockNoticeListener() {
            @Override
            public void onConfirm() {
                Intent intent =
                        new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(
                        DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(
                                AsDeviceAdminActivity.this, AsEasyTouchDeviceAdminReceiver.class));
                intent.putExtra(
                        DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.lock_notice_4));
                // This request code must match the 1000 checked in onActivityResult.
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onCancel() {
                startTouchService();
                finish();
            }
        });

        // Any dismissal of the dialog also finishes this activity.
        dialog.setOnDismissListener(dialog1 -> finish());
        dialog.show();
    }
}
