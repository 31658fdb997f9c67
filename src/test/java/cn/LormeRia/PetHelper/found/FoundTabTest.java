package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.found.activity.CaptureActivity;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

/** The 发现 tab's own rows: 招贤纳士, 扫一扫, 商城. */
@RunWith(RobolectricTestRunner.class)
public class FoundTabTest extends FoundBase {

	@Before
	public void openTheFoundTab() {
		foundTab();
	}

	@Test
	public void jobOpeningsRowShowsTheServersJobPage() throws Exception {
		phone.tap("招贤纳士");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("招贤纳士"));
		String url = phone.activity().getIntent().getStringExtra("urlLoad");
		assertEquals(phone.server.url() + "/client/job/getJobNames.do", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
		}
	}

	@Test
	public void mallRowOnlySaysItIsComing() {
		phone.tap("商城");
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("[商城正在开发中...]", phone.toasts().toString());
	}

	@Test
	public void scanningALinkOpensIt() throws Exception {
		scan("http://www.petmall.example/pet/88");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		assertEquals("http://www.petmall.example/pet/88", phone.activity().getIntent().getStringExtra("urlLoad"));
	}

	@Test
	public void scannedTextIsShownAndTheScannerClosesOnConfirm() throws Exception {
		scan("宠物芯片 A1158");
		assertEquals(CaptureActivity.class, phone.activity().getClass());
		assertTrue(screen(), screen().contains("宠物芯片 A1158"));
		phone.tap("确定");
		assertEquals(MainActivity.class, phone.activity().getClass());
	}

	/** 扫一扫 from the tab; the phone makes the preview surface, then the camera delivers a frame with this QR code. */
	void scan(String text) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		phone.tap("扫一扫");
		assertEquals(CaptureActivity.class, phone.activity().getClass());
		SurfaceView preview = (SurfaceView) phone.activity().findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(phone.activity(), "cameraManager"), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
		// Decoding runs on the scanner's own thread.
		for (int i = 0; i < 50 && phone.activity() instanceof CaptureActivity && !phone.dialogShowing(); i++) {
			phone.waitMs(100);
		}
	}

	/** A preview frame (NV21: luminance, then chroma) with the QR code of text in its middle. */
	static byte[] qrFrame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2,
				java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}
}
