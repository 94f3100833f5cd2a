/*
 * Drives the flash through the camera2 torch mode, using the first camera ID that CameraManager
 * reports. setOn records the requested state at once and starts a task whose background step only
 * logs. The torch is actually switched later, in onPostExecute on the main thread. isOn returns
 * the recorded flag, which enableTorch sets back to false when camera access fails.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M)
public class Camera2Torch implements Torch {
    private Context context;
    private boolean on=false;
    private CameraManager cameraManager;

    public Camera2Torch(Context context) {
        this.context = context;
        cameraManager =(CameraManager)this.context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void setOn(boolean on) {
        if (on){
            setState(true);
            // The flag is set before the hardware changes, so a call to isOn right after setOn
            // already reports the requested state.
            new Camera2TorchOnTask().execute();
        }else{
            setState(false);
            new Camera2TorchOffTask().execute();
        }
    }

    @Override
    public boolean isOn() {
        return on;
    }

    @Override
    public void release() {
        //Nothing to release for the camera2 torch
    }

    public void setState(boolean on){
        this.on=on;
    }

    public void enableTorch() {
        if (cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        try {
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
        } catch (CameraAccessException e) {
            // The camera is in use or disconnected, so the light stays off.
            setState(false);
        }
    }

    public void disableTorch() {
        if (cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        try {
            // A failure to switch off is ignored; setOn has already set the flag to false.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
        } catch (CameraAccessException e) {}
    }

    private class Camera2TorchOnTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("TEST", "Task ON Flashlight");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // doInBackground always returns true, so this branch always runs.
            if (result) {
                enableTorch();
            }
        }
    }

    private class Camera2TorchOffTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TEST", "Task OFF Flashlight");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            disableTorch();
        }
    }
}
