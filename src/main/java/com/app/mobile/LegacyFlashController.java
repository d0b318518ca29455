/*
 * Controls the torch through the older android.hardware.Camera API, keeping the open camera in the
 * camera field while the torch is on. Availability comes from the package manager's flash feature
 * flag, not from an opened camera.
 */
package com.app.mobile;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public final class LegacyFlashController implements FlashController
{
    public Object camera;
    
    @Override
    public boolean isFlashAvailable() {
        return App.sActivity.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }
    
    
    public String getStringAt(final int n) {
        return (String)((Object[])this.camera)[n];
    }
    
    @Override
    public void setTorchEnabled(final boolean b) {
        if (b) {
            if (this.camera == null) {
                // The camera is opened only when none is held, so repeated enable calls do
                // nothing.
                this.camera = Camera.open();
                final Camera.Parameters parameters = ((Camera)this.camera).getParameters();
                parameters.setFlashMode("torch");
                ((Camera)this.camera).setParameters(parameters);
                // Preview needs a target surface to run, so a throwaway texture is attached; a
                // failure to attach is ignored.
                try {
                    ((Camera)this.camera).setPreviewTexture(new SurfaceTexture(0));
                }
                catch (IOException ex) {}
                ((Camera)this.camera).startPreview();
            }
        }
        else if (this.camera != null) {
            ((Camera)this.camera).stopPreview();
            ((Camera)this.camera).release();
            // Clearing the field lets a later enable open the camera again; disabling with nothing
            // held does nothing.
            this.camera = null;
        }
    }
}
