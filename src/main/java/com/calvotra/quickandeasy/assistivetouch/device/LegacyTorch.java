/*
 * Runs the flash through the deprecated Camera API: it opens the camera, starts a preview and sets
 * the flash mode to torch. Switching on opens the camera in a background task, then sets torch
 * mode in onPostExecute only if that open succeeded. Switching off sets the flash mode to off and
 * then releases the camera, so every switch-on opens the camera anew. The tasks and release share
 * the camera and parameters fields, and isOn reports the flag set by setOn.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;


import java.io.IOException;

@SuppressWarnings("deprecation")
public class LegacyTorch implements Torch {
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean on=false;

    /**
     * Returns true only when this call opened the camera and started its preview. It returns false
     * when a camera is already held, so a second switch-on while lit does not reapply torch mode.
     * It also returns false when opening throws a RuntimeException or setting up the preview
     * throws an IOException.
     */
    private boolean openCamera() {
        if (camera!=null){
            return false;
        }
        try {
            camera = Camera.open();
            parameters = camera.getParameters();
            try {
                // Nexus models get a SurfaceTexture as their preview target before startPreview;
                // other models start the preview without one.
                if (Build.MODEL.contains("Nexus")) {
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                camera.startPreview();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            //Cannot open Camera
        }
        return false;
    }

    @Override
    public void setOn(boolean on) {
        if (on){
            setState(true);
            new LegacyTorchOnTask().execute();
        }else{
            setState(false);
            new LegacyTorchOffTask().execute();
        }
    }

    @Override
    public boolean isOn() {
        return on;
    }

    @Override
    public void release() {
        // Nulling the camera field lets the next openCamera open it again. A failure in
        // stopPreview is swallowed, so the camera is still released.
        if (camera!=null){
            try{
                camera.stopPreview();
                setState(false);
            }catch(Exception e){}
            camera.release();
            camera=null;
        }
    }

    public void setState(boolean on){
        this.on=on;
    }

    public void enableTorch() {
        if (camera!=null && parameters!=null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);}
            catch (RuntimeException e) {}
        }
    }

    public void disableTorch() {
        if (camera!=null && parameters!=null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }catch (RuntimeException e) {}
            release();
        }
    }

    private class LegacyTorchOnTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("TEST", "Task ON Flashlight");
            return openCamera();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                enableTorch();
            }
        }
    }

    private class LegacyTorchOffTask extends AsyncTask<Void, Void, Void> {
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
