/*
 * Supplies the camera-opening strategy. build always returns a new DefaultOpenCameraInterface.
 */
package cn.LormeRia.PetHelper.utils.qrcode.camera.open;

/**
 * 取得打开相机的方式（默认：第一个后置摄像头）
 */
public final class OpenCameraManager {

    public OpenCameraInterface build() {
        return new DefaultOpenCameraInterface();
    }
}
