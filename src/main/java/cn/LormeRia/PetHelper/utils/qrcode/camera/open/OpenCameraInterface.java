/*
 * Abstraction over how code obtains an opened android.hardware.Camera instance.
 */
package cn.LormeRia.PetHelper.utils.qrcode.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
    Camera open();
}
