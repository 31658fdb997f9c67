/*
 * Collects a feedback category, a description and an optional cropped picture, then sends them to
 * the server in up to two requests. Tapping one of the four category views stores its text in
 * feedString and selects only that view. Tapping the image view opens the picture chooser, and
 * onActivityResult shows the scaled result and encodes it on a background thread into map_image.
 * The submit button runs upData, which validates and posts the text fields; on success it reads
 * problemId, waits for the latest encoding thread, then calls upPic if a picture was encoded, or
 * finishes otherwise.
 */
package cn.LormeRia.PetHelper.mine.activity.service;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TextView service_suggestion;  //建议类
	private TextView service_performance;  //性能类
	private TextView service_other;        //其它
	private TextView service_complain;     //投诉
	private EditText service_feedback_edit;  //描述
	private TextView right;   //右上角的按钮(提交)
	/**
	 * Text of the tapped category view; it stays null until one is tapped, and upData treats that
	 * as no category chosen.
	 */
	private String feedString;   //意见反馈类型
	private ImageView service_iv_add;
	/**
	 * Written by the encoding thread and read during submission, so it is a synchronized map; it
	 * holds "picaddress" once an image is encoded and gains "problemId" just before the picture
	 * upload.
	 */
	private Map<String, Object> map_image;  //用户上传图片
	/**
	 * Only the most recent thread is kept, and upData waits on it before checking for the picture.
	 */
	private Thread encodeThread;  //最近一次图片编码线程
	/**
	 * Taken from the first response and sent with the picture so the server can tie the picture to
	 * that problem.
	 */
	private String problemId;  //意见反馈返回问题id
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("意见反馈", R.color.green_blue,
				R.layout.common_bar_title, R.layout.mine_service_feedback);
		getWidget();
	}
	
	/**
	 * map_image is created here, before any picture can be picked, so the encoding thread and
	 * upData always find it non-null.
	 */
	private void getWidget() {
		right = (TextView) findViewById(R.id.bar_right_txt); 
		right.setText("提交");
		right.setVisibility(View.VISIBLE);
		service_suggestion = (TextView) findViewById(R.id.service_suggestion);
		service_performance = (TextView) findViewById(R.id.service_performance);
		service_other = (TextView) findViewById(R.id.service_other);
		service_complain = (TextView) findViewById(R.id.service_complain);
		service_feedback_edit = (EditText) findViewById(R.id.service_feedback_edit);
		service_iv_add = (ImageView) findViewById(R.id.service_iv_add);
		map_image = Collections.synchronizedMap(new HashMap<String, Object>());
		service_suggestion.setOnClickListener(this);
		service_performance.setOnClickListener(this);
		service_other.setOnClickListener(this);
		service_complain.setOnClickListener(this);
		service_iv_add.setOnClickListener(this);
		right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_txt:      //提交
			upData();
			break;
		// Each category case copies the tapped view's text into feedString and selects only that
		// view, so after the first tap exactly one category shows as selected.
		case R.id.service_suggestion:    //建议
			feedString = service_suggestion.getText().toString();
			service_suggestion.setSelected(true);
			service_performance.setSelected(false);
			service_other.setSelected(false);
			service_complain.setSelected(false);
			break;
		case R.id.service_performance:   //性能
			feedString = service_performance.getText().toString();
			service_suggestion.setSelected(false);
			service_performance.setSelected(true);
			service_other.setSelected(false);
			service_complain.setSelected(false);
			break;
		case R.id.service_other:      //其它
			feedString = service_other.getText().toString();
			service_suggestion.setSelected(false);
			service_performance.setSelected(false);
			service_other.setSelected(true);
			service_complain.setSelected(false);
			break;
		case R.id.service_complain:   //投诉
			feedString = service_complain.getText().toString();
			service_suggestion.setSelected(false);
			service_performance.setSelected(false);
			service_other.setSelected(false);
			service_complain.setSelected(true);
			break;
		case R.id.service_iv_add:
			//上传图片
			BaseApplication.isLodingSd = 1;
			// The picked or captured picture comes back through onActivityResult.
			SelectImage.getInstance().showChosePicMenu(FeedbackActivity.this);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * A null or empty category, or a description that is empty or equal to the hint text, stops
	 * with a toast and sends nothing. Otherwise the text part is sent first, and the picture
	 * follows in a second request only after the server returns a problem id.
	 */
	protected void upData() {
		if (TextUtils.isEmpty(feedString)) {
			//请选择意见反馈类别
			HYToast.show(getApplicationContext(), "请选择意见反馈类别");
		}else if (TextUtils.isEmpty(service_feedback_edit.getText().toString()) 
				|| service_feedback_edit.getText().toString().equals("描述一下你所遇到的问题")) {
			//请描述你所遇到的问题
			HYToast.show(getApplicationContext(), "请描述一下你所遇到的问题");
		}else {
			Map<String, Object> map = new HashMap<String, Object>();
			String userid = UserInfoModel.getB_sid();
			map.put("userid", userid);
			map.put("problemtype", feedString);
			map.put("proTypePar", 1);
			map.put("problemdesc", service_feedback_edit.getText().toString());
			HYLog.i("hy", map.toString());
			String jsonDoc = XJson.mapToJsonObject(map);
			// Result 0 means success and err_nodate shows a failure toast; any other code is
			// ignored here, so the screen stays open with no message.
			new XHttpClient(this, true, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {
						
						@Override
						public void mOnResult(int resu, JSONObject result) {
							if (resu == 0) {
								try {
									HYLog.i("hy", result.toString());
									// A missing "problemId" throws JSONException, which is caught
									// below, so nothing further happens and the screen stays open.
									problemId = result.getString("problemId");
									// The key exists only after the background encoding thread has
									// finished, so a running encoding is waited for first.
									if (encodeThread != null) {
										try {
											encodeThread.join();
										} catch (InterruptedException e) {
											// Restores the interrupt flag, and the check below
											// then runs with whatever the thread had stored so
											// far.
											Thread.currentThread().interrupt();
										}
									}
									if (map_image.containsKey("picaddress")) {
										upPic();
									}else {
										//提交成功
										HYToast.show(getApplicationContext(), "提交成功");
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else if (resu == XHttpClient.err_nodate) {
								//提交失败
								HYToast.show(getApplicationContext(), "提交失败");
							}
						}
					}).execute(new String[] { "/client/problem/addProblemInfo.do", jsonDoc});
		} 
	}
	
	//上传图片
	private void upPic() {
		// Locking map_image, which is the lock the synchronized map itself uses, makes adding the
		// id and serializing a single step, so the encoder cannot change the map partway through
		// serialization.
		String jsonDoc;
		synchronized (map_image) {
			map_image.put("problemId", problemId);
			jsonDoc = XJson.mapToJsonObject(map_image);
		}
		// Success ends the activity; err_nodate only shows a failure toast and leaves it open.
		new XHttpClient(this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int resu, JSONObject result) {
						if (resu == 0) {
							//提交成功
							HYToast.show(getApplicationContext(), "提交成功");
							finish();
						}else if (resu == XHttpClient.err_nodate) {
							//提交失败
							HYToast.show(getApplicationContext(), "提交失败");
						}
					}
				}).execute(new String[] { "/client/problem/addProblemPic.do", jsonDoc});
	}
	
	/**
	 * Codes 1 (camera file) and 2 (gallery Uri) pass the image to SelectImage for cropping. Codes
	 * 3 and 4 read a cropped file from external storage, show it and start encoding. Any other
	 * code, or a result that is not OK, only reaches the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// 当选择的是相册里面的时候
			if (data != null) {
				Uri originalUri = data.getData();// 选择的相片的Uri
				SelectImage.getInstance().crop2(FeedbackActivity.this, originalUri, 2);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// 当选择的是照相获取的
			File f = new File(Environment.getExternalStorageDirectory(),
					"image.png");
			Uri imageUri = Uri.fromFile(f);
			SelectImage.getInstance().crop(FeedbackActivity.this, imageUri, 2);

		} else if (requestCode == 3 && resultCode == RESULT_OK) {

			//裁剪完成后拿到图片
			if (data != null) {
				Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/imagess.png");
				// Halves each side before display and upload, so a 600x400 crop becomes 300x200 (a
				// quarter of the pixels); integer division turns an odd 601 into 300. The
				// full-size bitmap is recycled once the smaller one exists.
				final Bitmap cut_newBitmap = ImageTools.zoomBitmap(cut_bitmap,
						cut_bitmap.getWidth() / 2, cut_bitmap.getHeight() / 2);

				cut_bitmap.recycle();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) service_iv_add
						.getLayoutParams();
				// Wrap-content lets the view size itself to the shown picture.
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				service_iv_add.setLayoutParams(layoutParams);
				
				//显示
				service_iv_add.setImageBitmap(cut_newBitmap);
				
				//转成字符串，提交时上传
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
		else if (requestCode == 4 && resultCode == RESULT_OK) {
			if (data != null) {
				// Same steps as code 3, but the cropped picture is read from a different file
				// name.
				Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/images.png");

				//压缩
				final Bitmap cut_newBitmap = ImageTools.zoomBitmap(cut_bitmap,
						cut_bitmap.getWidth() / 2, cut_bitmap.getHeight() / 2);

				cut_bitmap.recycle();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) service_iv_add
						.getLayoutParams();
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				service_iv_add.setLayoutParams(layoutParams);
				
				service_iv_add.setImageBitmap(cut_newBitmap);
				//转成字符串，提交时上传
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

		super.onActivityResult(requestCode, resultCode, data);
	}
		
}
