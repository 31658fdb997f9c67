/*
 * Opens the device's default camera through Camera.open with no camera index.
 */
package cn.LormeRia.PetHelper.utils.qrcode.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open() {
        return Camera.open();
    }
}
