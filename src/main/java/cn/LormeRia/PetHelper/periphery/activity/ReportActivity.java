/*
 * Collects a problem report for the product whose id arrives in the "prodId" extra. The user picks
 * one of four category labels, types a description, may attach a cropped picture, and submits
 * through the title bar's right-hand text. Submission first posts the text fields; the reply's
 * problemId must go with the picture upload, so the picture is sent only after that reply and the
 * activity finishes after the last successful request. Picture picking runs through SelectImage
 * crop requests back into onActivityResult, which shows a scaled copy and encodes it on a
 * background thread into map_image. The submit callback joins that thread before checking whether
 * a picture exists.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.ImageTools;
import cn.LormeRia.PetHelper.utils.SelectImage;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题反馈的页面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	// 控件
	private TextView right, report_one, report_two, report_three, report_four;
	/**
	 * Free-text description. It must be non-empty and differ from the prompt text before anything
	 * is sent.
	 */
	private EditText report_edit;
	/**
	 * Tapping this view opens the picture menu; after a crop it displays the scaled picture.
	 */
	private ImageView report_add;

	/**
	 * Request body of the picture upload. The encoding thread adds "picaddress", and upPic adds
	 * "problemId"; it stays empty when no picture is chosen.
	 */
	private Map<String, Object> map_image;
	/**
	 * Most recently started encoding thread; null until the first crop result arrives.
	 */
	private Thread encodeThread;
	/**
	 * Id returned by addReportInfo, needed so the picture attaches to that report.
	 */
	private String problemId;
	/**
	 * Text of the selected category label; it stays null until a label is tapped, and upData
	 * refuses to submit without it.
	 */
	private String feedString;
	private String prodId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the caller sends no "prodId"; it is passed on unchanged in the report.
		this.prodId = getIntent().getStringExtra("prodId");

		initActivity("", R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_report);
		getWidget();
	}

	/**
	 * 获取资源
	 * 
	 */
	private void getWidget() {
		// 右上角提交
		right = (TextView) findViewById(R.id.bar_right_txt);
		right.setText("");
		right.setVisibility(View.VISIBLE);

		report_one = (TextView) findViewById(R.id.report_one);
		report_two = (TextView) findViewById(R.id.report_two);
		report_three = (TextView) findViewById(R.id.report_three);
		report_four = (TextView) findViewById(R.id.report_four);
		// 描述框
		report_edit = (EditText) findViewById(R.id.report_edit);
		// 添加图片
		report_add = (ImageView) findViewById(R.id.report_add);

		// Created here, so crop results that write into map_image can arrive only after getWidget
		// has run.
		map_image = new HashMap<String, Object>();

		report_one.setOnClickListener(this);
		report_two.setOnClickListener(this);
		report_three.setOnClickListener(this);
		report_four.setOnClickListener(this);
		report_add.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The four category labels act as a single choice. For example, tapping report_three
		// stores its text in feedString, selects it and deselects the other three.
		switch (v.getId()) {
		case R.id.bar_right_txt:

			upData();

			break;
		case R.id.report_one:
			feedString = report_one.getText().toString();
			report_one.setSelected(true);
			report_two.setSelected(false);
			report_three.setSelected(false);
			report_four.setSelected(false);

			break;
		case R.id.report_two:
			feedString = report_two.getText().toString();
			report_one.setSelected(false);
			report_two.setSelected(true);
			report_three.setSelected(false);
			report_four.setSelected(false);

			break;
		case R.id.report_three:
			feedString = report_three.getText().toString();
			report_one.setSelected(false);
			report_two.setSelected(false);
			report_three.setSelected(true);
			report_four.setSelected(false);

			break;
		case R.id.report_four:
			feedString = report_four.getText().toString();
			report_one.setSelected(false);
			report_two.setSelected(false);
			report_three.setSelected(false);
			report_four.setSelected(true);

			break;
		case R.id.report_add:
			BaseApplication.isLodingSd = 1;
			// The menu's camera and gallery results come back in onActivityResult with request
			// codes 1 and 2.
			SelectImage.getInstance().showChosePicMenu(ReportActivity.this);
			break;

		default:
			break;
		}

	}

	/**
	 * 右上角的提交
	 * 
	 * 
	 */
	protected void upData() {
		// Submitting without a category only shows a toast and sends nothing.
		if (TextUtils.isEmpty(feedString)) {

			HYToast.show(getApplicationContext(), "");

		} else {
			// The description is checked against the prompt text too, so an untouched prompt is
			// treated like an empty field.
			if (!TextUtils.isEmpty(report_edit.getText().toString())
					&& !report_edit.getText().toString()
							.equals("描述一下你所遇到的问题")) {

				// 上传问题文字描述
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", UserInfoModel.getB_sid());
				map.put("problemtype", feedString);
				map.put("", 2);
				map.put("prodId", prodId);
				map.put("problemdesc", report_edit.getText().toString());
				String jsonDoc = XJson.mapToJsonObject(map);

				new XHttpClient(ReportActivity.this, true, "")
						.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

							@Override
							public void mOnResult(int mWhat, JSONObject mToken) {
								// On success the reply must contain "problemId"; if it is missing,
								// the JSONException is printed and neither the picture upload nor
								// finish happens.
								if (mWhat == 0) {
									try {
										HYLog.i("", mToken.toString());

										problemId = mToken
												.getString("problemId");
										// join waits for a running encode so the containsKey check
										// below sees "picaddress"; with no picture chosen,
										// encodeThread is null and the check proceeds at once. An
										// interrupt is re-flagged on the thread.
										if (encodeThread != null) {
											try {
												encodeThread.join();
											} catch (InterruptedException e) {
												Thread.currentThread().interrupt();
											}
										}

										// With a picture, finishing is left to upPic's success;
										// without one, the report is done here.
										if (map_image
												.containsKey("picaddress")) {
											upPic();
										} else {
											HYToast.show(
													getApplicationContext(), "");
											finish();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (mWhat == XHttpClient.err_nodate) {
									HYToast.show(getApplicationContext(), "");

								}
							}

						})
						.execute("/client/problem/addReportInfo.do", jsonDoc);

			} else {
				HYToast.show(getApplicationContext(), "请描述一下你所遇到的问题");
			}

		}

	}

	/**
	 * 上传图片
	 * 
	 * 
	 */
	private void upPic() {
		// Reuses the same map, so a repeated upload overwrites problemId instead of adding a
		// second one.
		map_image.put("problemId", problemId);
		String jsonDoc = XJson.mapToJsonObject(map_image);

		new XHttpClient(ReportActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int mWhat, JSONObject mToken) {
						// Only a successful picture upload closes the page; after a no-data result
						// the user stays on the page.
						if (mWhat == 0) {

							HYToast.show(getApplicationContext(), "");
							finish();
						} else if (mWhat == XHttpClient.err_nodate) {
							HYToast.show(getApplicationContext(), "");
						}
					}

				}).execute("/client/problem/addReportPic.do", jsonDoc);

	}

	@Override
	 /**
     * 选择图片的回调
     */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery picks (code 2) and camera shots (code 1) are both sent to cropping; crop results
		// come back as code 3 or 4, each read from its own fixed file in external storage.
		if (requestCode == 2 && resultCode == RESULT_OK) { // 相册选取裁剪
			if (data != null) {
				Uri uritempFile = data.getData();
				SelectImage.getInstance().crop2(this, uritempFile, 2);
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {// 相机拍照裁剪
			// The camera result is read from a fixed file, not from the returned Intent.
			File temp = new File(Environment.getExternalStorageDirectory(),
					"image" + ".png");
			Uri uritempFile2 = Uri.fromFile(temp);
			SelectImage.getInstance().crop(this, uritempFile2, 2);
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data != null) {
				// The crop is scaled to half width and height, for example 800x600 to 400x300, and
				// the full-size bitmap is recycled, since only the scaled copy is shown and
				// encoded.
				final Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/imagess" + ".png");
				final Bitmap cut_newBitmap = ImageTools.zoomBitmap(cut_bitmap,
						cut_bitmap.getWidth() / 2, cut_bitmap.getHeight() / 2);
				cut_bitmap.recycle();

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) report_add
						.getLayoutParams();
				// WRAP_CONTENT lets the add button resize to fit the scaled picture.
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

				report_add.setLayoutParams(layoutParams);
				report_add.setImageBitmap(cut_newBitmap);

				// Encoding runs off the UI thread and writes its result into map_image when it
				// finishes; a later pick starts a new thread whose result overwrites "picaddress".
				encodeThread = new Thread(new Runnable() {

					@Override
					public void run() {
						String string = Tools.bitmapToString(cut_newBitmap);

						map_image.put("picaddress", string);
					}
				});
				encodeThread.start();

			}
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			if (data != null) {
				// Same steps as code 3, but reading the other crop output file.
				final Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/images" + ".png");
				final Bitmap cut_newBitmap = ImageTools.zoomBitmap(cut_bitmap,
						cut_bitmap.getWidth() / 2, cut_bitmap.getHeight() / 2);
				cut_bitmap.recycle();

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) report_add
						.getLayoutParams();
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				report_add.setLayoutParams(layoutParams);
				report_add.setImageBitmap(cut_newBitmap);

				// Same background encoding as code 3; encodeThread now refers to this thread, so
				// the submit callback waits on it.
				encodeThread = new Thread(new Runnable() {

					@Override
					public void run() {
						String string = Tools.bitmapToString(cut_newBitmap);

						map_image.put("picaddress", string);

					}

				});
				encodeThread.start();
			}
		}
		// Every result, handled or not, is also passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
