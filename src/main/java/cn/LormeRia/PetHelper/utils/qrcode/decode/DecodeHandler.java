/*
 * Decodes QR codes from preview frames on the thread of the Looper it is given. Each frame is
 * cropped to the framing square by CameraManager.buildLuminanceSource, binarized with
 * HybridBinarizer and read by one reusable MultiFormatReader. Every decode message gets exactly
 * one reply, success or failure, so the receiver can request the next frame after each reply.
 */
package cn.LormeRia.PetHelper.utils.qrcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.qrcode.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 解码线程上的Handler：收到 R.id.decode（obj 为预览帧，arg1/arg2 为宽高）就识别二维码，
 * 成功给 resultHandler 发 R.id.decode_succeeded（obj 为文本），失败发 R.id.decode_failed
 */
public final class DecodeHandler extends Handler {

    private final CameraManager cameraManager;
    private final Handler resultHandler;
    /**
     * One reader is reused for every frame. decodeWithState relies on the hints set once in the
     * constructor instead of taking them per call.
     */
    private final MultiFormatReader multiFormatReader;

    public DecodeHandler(Looper looper, CameraManager cameraManager, Handler resultHandler) {
        super(looper);
        this.cameraManager = cameraManager;
        this.resultHandler = resultHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Restricting formats to QR_CODE means only the QR reader is tried. UTF-8 is the text
        // encoding assumed when the code does not declare one.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // Messages with any other code are ignored.
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                cameraManager.buildLuminanceSource(data, width, height)));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // 这一帧没有识别出二维码
        } finally {
            // Clears the reader's state between frames, after failed reads as well.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            // Only the decoded text is forwarded. The format and result points in the Result are
            // dropped.
            Message.obtain(resultHandler, R.id.decode_succeeded, rawResult.getText())
                    .sendToTarget();
        } else {
            Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
