/*
 * Chooses Camera2Torch on Marshmallow or later and LegacyTorch otherwise, then forwards setOn,
 * isOn and release to that single torch.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.Context;

import com.calvotra.quickandeasy.assistivetouch.util.VersionUtils;

public class Flashlight {
    private Torch torch;

    public Flashlight(Context context) {
        if (VersionUtils.isMarshmallowOrLater()){
            torch=new Camera2Torch(context);
        }else{
            torch= new LegacyTorch();
        }
    }

    public void setOn(boolean on){
        torch.setOn(on);
    }

    public boolean isOn() {
        return torch.isOn();
    }

    public void release() {
        torch.release();
    }
}
