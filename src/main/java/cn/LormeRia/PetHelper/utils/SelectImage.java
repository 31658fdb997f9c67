/*
 * Drives picking a picture: a bottom dialog offers gallery, camera, previously uploaded images or
 * cancel. Each choice launches an activity, and its result comes back to the calling Activity's
 * onActivityResult under the request code. The captured or picked Uri is then handed to crop or
 * crop2. Both build the same crop intent through cropIntent and differ only in output file and
 * request code. The class holds no state apart from its lazily created shared instance.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.LormeRia.PetHelper.mine.activity.publish.ChoiceImageActivity;

import java.io.File;

/**
 * 选择图片：拍照（请求码 1，存到 image.png）或相册（请求码 2），再裁剪。
 * 拍照的图片用 crop 裁剪到 imagess.png（请求码 3），相册的图片用 crop2 裁剪到 images.png（请求码 4）。
 * mode 1 宽高比 3:2，mode 2 宽高比 1:1。
 */
public class SelectImage {

	/**
	 * Created on the first getInstance call. The class has no other fields, so every instance
	 * would behave the same.
	 */
	private static SelectImage instance = null;

	public static SelectImage getInstance() {
		if (instance == null) {
			instance = new SelectImage();
		}
		return instance;
	}

	/**
	 * 拍照/相册/已上传图片（isLodingSd 不为 1 时）/取消 选择框
	 */
	public void showChosePicMenu(final Activity activity) {
		// The layout must contain crop_gallery, crop_camera, view_photo_Cancel and
		// upload_choice_lin, or the findViewById calls below return null and setting their
		// listeners throws.
		View view = LayoutInflater.from(activity).inflate(R.layout.view_photo_choice, null);
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		// Full width, content height and gravity BOTTOM make the menu sit along the bottom edge of
		// the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		view.findViewById(R.id.crop_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler dismisses the dialog first so it does not stay over the next
				// screen.
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// With request code 2, the result Intent's data Uri is the chosen image.
				activity.startActivityForResult(intent, 2);
			}
		});
		view.findViewById(R.id.crop_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to this fixed file instead of
				// returning a thumbnail. Each capture overwrites the previous one, and the result
				// arrives under request code 1.
				File f = new File(Environment.getExternalStorageDirectory(), "image.png");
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
		view.findViewById(R.id.upload_choice_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// This uses plain startActivity, so no result comes back to the caller from this
				// choice.
				activity.startActivity(new Intent(activity, ChoiceImageActivity.class));
			}
		});
		// When isLodingSd is 1, only gallery, camera and cancel remain visible.
		if (BaseApplication.isLodingSd == 1) {
			view.findViewById(R.id.upload_choice_lin).setVisibility(View.GONE);
		}
	}

	/**
	 * 裁剪拍照的图片，结果写到 imagess.png，请求码 3
	 */
	public void crop(Activity activity, Uri uri, int mode) {
		File f = new File(Environment.getExternalStorageDirectory(), "imagess.png");
		activity.startActivityForResult(cropIntent(uri, f, mode), 3);
	}

	/**
	 * 裁剪相册的图片，结果写到 images.png，请求码 4
	 */
	public void crop2(Activity activity, Uri uri, int mode) {
		File f = new File(Environment.getExternalStorageDirectory(), "images.png");
		activity.startActivityForResult(cropIntent(uri, f, mode), 4);
	}

	/**
	 * Builds an intent for the system crop action. Mode 1 gives a 3:2 aspect and any other mode
	 * value gives 1:1. The cropped PNG is written to the output file rather than returned in the
	 * result (return-data false), so the caller reads the file when the request code comes back.
	 */
	private Intent cropIntent(Uri uri, File output, int mode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		if (mode == 1) {
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}
}
