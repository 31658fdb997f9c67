/*
 * Starts the avatar picking flow for an activity. showChosePicMenu shows a bottom dialog whose
 * buttons launch the gallery or the camera for a result. crop launches the crop screen on an image
 * the caller passes in. Results arrive in the calling activity's onActivityResult, so that
 * activity must dispatch on the request codes and call crop itself with the image Uri. The single
 * instance is created lazily and keeps no state between calls.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;

import java.io.File;

/**
 * 设置头像：拍照（请求码 1，存到 temp.png）或相册（请求码 2），
 * 再裁剪（请求码 3，裁剪结果放在返回 Intent 的 "data" 里）。
 */
public class HeadImage {

	private static HeadImage instance = null;

	public static HeadImage getInstance() {
		if (instance == null) {
			instance = new HeadImage();
		}
		return instance;
	}

	/**
	 * 拍照/相册/取消 选择框
	 */
	public void showChosePicMenu(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.view_photo_choice, null);
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		// Matching the parent width with gravity BOTTOM makes the dialog a full-width sheet at the
		// bottom of the screen.
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		view.findViewById(R.id.crop_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				activity.startActivityForResult(intent, 2);
			}
		});
		view.findViewById(R.id.crop_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(Environment.getExternalStorageDirectory(), "temp.png");
				// The camera writes the full photo to this one file at the external storage root,
				// so each new shot overwrites the last.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
				activity.startActivityForResult(intent, 1);
			}
		});
		view.findViewById(R.id.view_photo_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (BaseApplication.isLodingSd == 1) {
			view.findViewById(R.id.upload_choice_lin).setVisibility(View.GONE);
		}
	}

	/**
	 * 裁剪头像，结果图片放在返回 Intent 的 "data" 里，请求码 3
	 */
	public void crop(Activity activity, Uri uri, double aspectX, double aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", (int) aspectX);
		// Both ratio values are cast to int, which drops fractions, so a 1.5:2 ratio is sent as
		// 1:2.
		intent.putExtra("aspectY", (int) aspectY);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The crop screen puts the cropped bitmap itself into the result Intent, so the output
		// size is bounded by what an Intent can carry.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, 3);
	}
}
