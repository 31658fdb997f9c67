/*
 * Lets a user create or edit a shop's basic profile: name, phone, logo, an address from a picker,
 * business hours, and at most two extra pictures shown in a grid. When the stored shop id is not
 * empty, getNewdata fetches the saved profile, fills the fields and hands the gallery records to
 * setPic. Three lists stay index-aligned: list holds server records, picList the strings to
 * upload, and mlistData the grid bitmaps, shifted by one for the add cell at position 0. Saving
 * validates the form, posts the profile, then chains uploadOneImage and uploadTwoImage before
 * opening ShopActivity. Cropped images arrive in onActivityResult, and type decides whether each
 * becomes the logo or a grid picture.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.periphery.activity.AddressChoiceActivity;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.ImageTools;
import cn.LormeRia.PetHelper.utils.PhoneInfo;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.SelectImage;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.widget.TAToggleButton;
import cn.LormeRia.PetHelper.widget.myGridview;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class NewShopActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for AddressChoiceActivity; onActivityResult reads the address, longitude and
	 * latitude extras when this code returns.
	 */
	public static final int SHOP_LOCATION = 14;
	private ImageView btn_back, shop_head;
	private TextView bar_title, bar_right,  shop_time_start, shop_time_end;
	private EditText shop_name, shop_phone;
	private myGridview shop_img;
	private View mine_new_shop_title;
	private PicAdapter adapter;
	/**
	 * Set to 1 by the logo click and to 2 by the grid's add cell; onActivityResult uses it to send
	 * the next cropped image to shop_head or to the grid.
	 */
	private int type = 1;
	/**
	 * Holds the longitude (addressY holds the latitude); upload treats 0.0 in either one as no
	 * address chosen.
	 */
	private double addressX = 0.0;
	private double addressY = 0.0;
	/**
	 * Server gallery records, each with "id" and "pic_s", in the order of the server's array;
	 * record i matches picList[i] and mlistData[i + 1].
	 */
	private List<Map<String, String>> list;
	/**
	 * Grid bitmaps; index 0 is the add cell, so picture i sits at index i + 1 and getCount is
	 * always one more than the picture count.
	 */
	private List<Bitmap> mlistData;
	/**
	 * Request body for the save call; upload refuses to send it until it has a "shoplogo" key,
	 * which is either the fetched logo URL or an encoded cropped bitmap.
	 */
	private Map<String, Object> map_image;
	private String url_headString;
	/**
	 * Filled in upload's success callback and sent by both picture uploads, so those calls must
	 * run after the profile is saved.
	 */
	private String shopid;
	/**
	 * Read from the fetched profile; a value of 1 blocks adding and deleting grid pictures.
	 */
	private int certStatus = 0;

	private TtarrowView shop_address;// 店铺地址
	private TAToggleButton shop_tatoggle;
	
	/**
	 * Strings sent as picOne and picTwo: full URLs for fetched pictures, encoded bitmaps for new
	 * ones. The add cell stops new additions once it holds two.
	 */
	private List<String> picList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_new_shop);
		init();
	}

	private void init() {
		mine_new_shop_title = findViewById(R.id.shop_info_title);
		mine_new_shop_title.setBackgroundResource(R.color.green_blue);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_right = (TextView) findViewById(R.id.bar_right_txt);
		bar_title.setText("基本信息");
		bar_right.setVisibility(View.VISIBLE);
		bar_right.setText("保存");
		btn_back = (ImageView) findViewById(R.id.bar_left_img);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shop_tatoggle = (TAToggleButton) findViewById(R.id.shop_tatoggle);
		shop_address = (TtarrowView) findViewById(R.id.shop_address);
		shop_head = (ImageView) findViewById(R.id.mine_new_shop_head);
		shop_name = (EditText) findViewById(R.id.shop_name);
		shop_phone = (EditText) findViewById(R.id.shop_phone);
		shop_time_start = (TextView) findViewById(R.id.shop_time_start);
		// Default hours; showStartDialog and showEndDialog overwrite them, and so does getNewdata.
		shop_time_start.setText("09:00");
		shop_time_end = (TextView) findViewById(R.id.shop_time_end);
		shop_time_end.setText("21:00");
		list = new ArrayList<Map<String, String>>();
		mlistData = new ArrayList<Bitmap>();
		map_image = new HashMap<String, Object>();
		picList = new ArrayList<String>();
		
		// Reserves index 0 of mlistData; getView draws the add icon at position 0 and never shows
		// this bitmap.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.uil_loading);
		mlistData.add(bmp);
		
		shop_img = (myGridview) findViewById(R.id.shop_img);
		adapter = new PicAdapter(this.getApplicationContext());
		shop_img.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// An empty stored shop id means a new shop, so there is no saved profile to load.
		if (!UserInfoModel.getShopid().equals("")) {
			getNewdata();
		}
		// The toggle only shows or hides the picture grid; it does not change what upload sends.
		shop_tatoggle.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					shop_img.setVisibility(View.VISIBLE);
				} else {
					shop_img.setVisibility(View.GONE);
				}
			}
		});
		shop_address.setOnClickListener(this);
		bar_right.setOnClickListener(this);
		shop_head.setOnClickListener(this);
		shop_time_start.setOnClickListener(this);
		shop_time_end.setOnClickListener(this);
		shop_tatoggle.setToggleOn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_txt:
			upload();
			break;
		case R.id.mine_new_shop_head:
			// Marks the cropped result as the logo rather than a grid picture.
			type = 1;
			BaseApplication.isLodingSd = 1;
			SelectImage.getInstance().showChosePicMenu(this);
			break;
		case R.id.shop_time_start:
			showStartDialog();
			break;
		case R.id.shop_time_end:
			showEndDialog();
			break;
		case R.id.shop_address:
			// The result returns to onActivityResult under SHOP_LOCATION.
			Intent intent = new Intent(this, AddressChoiceActivity.class);
			intent.putExtra("title", "地址");
			startActivityForResult(intent,SHOP_LOCATION);
			break;

		default:
			break;
		}
	}

	/**
	 * Location text, set from the picker result or from the fetched "shoplocation"; upload
	 * requires it to be non-empty.
	 */
	private String address;

	private void upload() {
		if (picList.size()>0&&!tatoggle) {
			shop_tatoggle.setToggleOn();
		}
		// Checks run in order (phone, logo, name, address) and only the first failure is shown. A
		// name equal to its placeholder text counts as empty.
		if (!RegExpUtils.checkPhone(shop_phone.getText().toString())) {
			ErrorTipUtils.ShowErrorByString(this, "手机号码格式不正确");
		} else if (!map_image.containsKey("shoplogo")) {
			HYToast.show(this, "请选择店铺图片");
		} else if (shop_name.getText().toString().equals("请输入店面名称")
				|| TextUtils.isEmpty(shop_name.getText().toString())) {
			HYToast.show(this, "请输入店铺名称");
		} else if (TextUtils.isEmpty(address) || addressX == 0.0 || addressY == 0.0) {
			HYToast.show(getApplicationContext(), "请选择店铺地址");
		} else {
			map_image.put("userid", UserInfoModel.getB_sid());
			// A new shop sends "1" as its shop id; the real id comes back in the response.
			if (UserInfoModel.getShopid().equals("")) {
				map_image.put("shopid", "1");
			} else {
				map_image.put("shopid", UserInfoModel.getShopid());
			}
			map_image.put("shopname", shop_name.getText().toString());
			map_image.put("ifcert", 1);
			map_image.put("addressX", addressX);
			map_image.put("addressY", addressY);
			map_image.put("shopphone", shop_phone.getText().toString());
			String start = shop_time_start.getText().toString();
			String end = shop_time_end.getText().toString();
			// A field still showing its placeholder is replaced by the day's edge, e.g. start
			// "09:00" with an unset end gives "09:00-23:59".
			if (start.equals("起始时间") && end.equals("结束时间")) {
				map_image.put("businestime", "00:00-23:59");
			} else if (start.equals("起始时间")) {
				map_image.put("businestime", "00:00-" + end);
			} else if (end.equals("结束时间")) {
				map_image.put("businestime", start + "-" + "23:59");
			} else {
				map_image.put("businestime", start + "-" + end);
			}
			// The location text sent is read from the address view's tip, not from the address
			// field.
			map_image.put("shoplocation", shop_address.mGetTip());
			String jsonDoc = XJson.mapToJsonObject(map_image);
			try {
				new XHttpClient(NewShopActivity.this, true, "")
						.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

							@Override
							public void mOnResult(int errorCode, JSONObject jsonBody) {
								if (errorCode == 0) {
									try {
										// A new shop stores the returned "shopid" so later saves
										// and both picture uploads use it; an existing shop keeps
										// its stored id.
										if (UserInfoModel.getShopid().equals("")) {
											shopid = jsonBody.getString("shopid");
											UserInfoModel.setShopid(shopid);
										} else {
											shopid = UserInfoModel.getShopid();
										}
										// Pictures upload only after the profile succeeds, one
										// request per picture, and the activity closes after the
										// last one.
										if (picList.size()>0) {
											uploadOneImage();
										} else{
											HYToast.show(getApplicationContext(), "数据上传成功");
											Intent intent = new Intent(
													NewShopActivity.this.getApplicationContext(),
													ShopActivity.class);
											startActivity(intent);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									HYToast.show(getApplicationContext(), "由于您的网络不稳定,请管理网络后重启应用。");
								}
							}

						}).execute(new String[] { "/client/shop/opteShopInfo.do", jsonDoc });
			} catch (Exception e) {
				e.printStackTrace();
				HYToast.show(NewShopActivity.this, "由于您的网络不稳定,请管理网络后重启应用。");
			}
		}
	}
	/**
	 * tag is the grid position, so the picture's index in list and picList is tag - 1. Position 0,
	 * the add cell, has no delete button.
	 */
	private void deleteImage(final int tag) {
		// A new picture's string is added on the UI thread once its encoding ends.
		if (picList.size() != mlistData.size() - 1) {
			HYToast.show(getApplicationContext(), "为了更好的展示效果，正在后台处理图片...");
			return;
		}
		// 本次新加、还没上传的图不在 list 里，只在本机去掉
		if (tag - 1 >= list.size()) {
			picList.remove(tag - 1);
			mlistData.remove(tag);
			adapter.notifyDataSetChanged();
			return;
		}
		// A server-backed picture is deleted by record id with optype "1". The three lists are
		// trimmed together only after the server agrees, which keeps their indices aligned.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", list.get(tag-1).get("id"));
		map.put("optype", "1");
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(NewShopActivity.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							if (errorCode == 0) {
								picList.remove(tag-1);
								list.remove(tag-1);
								mlistData.remove(tag);
								adapter.notifyDataSetChanged();
								HYToast.show(getApplicationContext(), "删除成功");
							} else {
								HYToast.show(getApplicationContext(), "由于您的网络不稳定,请管理网络后重启应用。");
							}
						}

					}).execute(new String[] { "/client/shop/opteShopGalleryInfo.do", jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(NewShopActivity.this, "由于您的网络不稳定,请管理网络后重启应用。");
			// The activity also closes when the request cannot be sent.
			this.finish();
		}
	}
	/**
	 * Sends the first picture as picOne with picTwo empty. On success it moves on to
	 * uploadTwoImage if a second picture exists, otherwise it opens ShopActivity.
	 */
	private void uploadOneImage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", shopid);
		map.put("pdesc", "123");
		map.put("position", "1");
		map.put("picOne", picList.get(0));
		map.put("picTwo", "");
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(NewShopActivity.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							if (errorCode == 0) {
								if (picList.size()>1) {
									uploadTwoImage();
								} else {
									HYToast.show(getApplicationContext(), "数据上传成功");
									Intent intent = new Intent(NewShopActivity.this.getApplicationContext(),
											ShopActivity.class);
									startActivity(intent);
									finish();
								}
							} else {
								HYToast.show(getApplicationContext(), "由于您的网络不稳定,请管理网络后重启应用。");
							}
						}

					}).execute(new String[] { "/client/shop/opteShopLicenceInfo.do", jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(NewShopActivity.this, "由于您的网络不稳定,请管理网络后重启应用。");
			finish();
		}
	}
	/**
	 * Sends the second picture as picTwo with picOne empty, to the same endpoint as
	 * uploadOneImage; success always ends at ShopActivity.
	 */
	private void uploadTwoImage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", shopid);
		map.put("pdesc", "123");
		map.put("position", 1);
		map.put("picOne", "");
		map.put("picTwo", picList.get(1));
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(NewShopActivity.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							if (errorCode == 0) {
								HYToast.show(getApplicationContext(), "数据执行成功");
								Intent intent = new Intent(NewShopActivity.this.getApplicationContext(),
										ShopActivity.class);
								startActivity(intent);
								finish();
							} else {
								HYToast.show(getApplicationContext(), "由于您的网络不稳定,请管理网络后重启应用。");
							}
						}

					}).execute(new String[] { "/client/shop/opteShopLicenceInfo.do", jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(NewShopActivity.this, "由于您的网络不稳定,请管理网络后重启应用。");
			finish();
		}
	}

	private void showEndDialog() {
		Calendar calendar = Calendar.getInstance();
		// Starts at the current time in 24-hour mode (last argument true).
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour;
				// Zero-pads both parts, e.g. 9:05 becomes "09:05". getNewdata relies on this HH:MM
				// width when it slices the stored hours.
				if (hourOfDay < 10) {
					hour = "0" + hourOfDay;
				} else {
					hour = hourOfDay + "";
				}
				String minut;
				if (minute < 10) {
					minut = "0" + minute;
				} else {
					minut = minute + "";
				}
				shop_time_end.setText(hour + ":" + minut);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * Same as showEndDialog, but writes to the start field.
	 */
	private void showStartDialog() {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour;
				if (hourOfDay < 10) {
					hour = "0" + hourOfDay;
				} else {
					hour = hourOfDay + "";
				}
				String minut;
				if (minute < 10) {
					minut = "0" + minute;
				} else {
					minut = minute + "";
				}
				shop_time_start.setText(hour + ":" + minut);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * Loads the saved profile by user id. Any field that fails to parse aborts the rest of the
	 * fill, since all assignments share one try block.
	 */
	private void getNewdata() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(NewShopActivity.this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					try {
						JSONObject jsonObject = (JSONObject) jsonBody.get("shopInfo");
						shop_name.setText(jsonObject.getString("shopname"));
						shop_phone.setText(jsonObject.getString("shopphone"));
						// Coordinates arrive as strings; a non-numeric value throws and leaves the
						// later fields and list unfilled.
						addressX = Double.parseDouble(jsonObject.getString("addressX"));
						addressY = Double.parseDouble(jsonObject.getString("addressY"));
						address = jsonObject.getString("shoplocation");
						// Expects "HH:MM-HH:MM", e.g. "09:00-21:00" gives "09:00" and "21:00". A
						// shorter string throws and is caught.
						shop_time_start.setText(jsonObject.getString("businesstime").substring(0, 5));
						shop_time_end.setText(jsonObject.getString("businesstime").substring(6, 11));
						shop_address.mSetTip(jsonObject.getString("shoplocation"));
						shop_address.mSetColor();
						ImageLoader.getInstance().displayImage(
								XStorage.getWholeImageUrl(jsonObject.getString("shoplogo")), shop_head,
								XStorage.getNormalImageOption());
						url_headString = XStorage.getWholeImageUrl(jsonObject.getString("shoplogo"));
						// Storing the logo URL lets upload's logo check pass without the user
						// picking a new logo.
						map_image.put("shoplogo", url_headString);
						certStatus = Integer.parseInt(jsonObject.getString("certStatus"));
						// A missing or null "list" leaves list empty, so the grid shows only the
						// add cell.
						if (!jsonObject.isNull("list")) {
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("pic_s", json.getString("pic_s"));
								list.add(map);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs even after an error code or a parse failure, building the grid from
				// whatever records reached list.
				setPic();
			}
		}).execute(new String[] { "/client/shop/getShopBasicBean.do", jsonDoc });
	}

	/**
	 * Adds one grid cell and one picList URL per record right away, then fills each cell
	 * asynchronously. Calling it twice would duplicate the entries.
	 */
	private void setPic() {
		for (int i = 0; i < list.size(); i++) {
			final Map<String, String> item = list.get(i);
			final String url = XStorage.getWholeImageUrl(list.get(i).get("pic_s"));
			// A cell is kept for each picture in list order and filled when its load completes.
			mlistData.add(null);
			picList.add(url);
			// Failed or cancelled loads leave the cell's bitmap null, which getView shows as an
			// empty image.
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// picList holds the full URL, not an encoded bitmap.
					int index = list.indexOf(item);
					// The record's index is looked up on completion rather than captured, so a
					// record deleted before its load ends gives -1 and the bitmap is dropped.
					if (index >= 0) {
						mlistData.set(index + 1, loadedImage);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Grid adapter over mlistData: position 0 is the add cell and every other position is a
	 * picture with a delete button.
	 */
	class PicAdapter extends BaseAdapter {
		private class ViewHolder {
			ImageView shop_add_iv;
			ImageView shop_iv_delete;

		}

		private Context mContext;

		public PicAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.mine_shop_pic_item, null);
				holder.shop_add_iv = (ImageView) convertView.findViewById(R.id.shop_add_iv);
				holder.shop_iv_delete = (ImageView) convertView.findViewById(R.id.shop_iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.shop_add_iv.getLayoutParams();
			int width = PhoneInfo.getScreenWidth(mContext);
			// Three square-ish cells per row with 120 px taken for spacing, e.g. a 720 px screen
			// gives (720 - 120) / 3 = 200 px.
			params.height = (width - 20 * 6) / 3;
			holder.shop_add_iv.setLayoutParams(params);
			if (position == 0) {
				holder.shop_add_iv.setImageResource(R.drawable.shop_add);
				holder.shop_iv_delete.setVisibility(View.GONE);
			} else {
				holder.shop_add_iv.setImageBitmap((Bitmap) mlistData.get(position));
				holder.shop_iv_delete.setVisibility(View.VISIBLE);
			}
			// Listeners are rebound on every call because a recycled view may now stand for a
			// different position.
			holder.shop_iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (certStatus == 1) {
						HYToast.show(getApplicationContext(), "店铺已认证，不能修改");
					} else {
						deleteImage(position);
					}
				}
			});
			holder.shop_add_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (certStatus == 1) {
						HYToast.show(getApplicationContext(), "店铺已认证，不能修改");
					} else {
						// picList counts the pictures already added, so a third one is refused
						// here.
						if (picList.size() >= 2) {
							HYToast.show(mContext,"最多上传两张营业执照");
						} else {
							type = 2;
							choiceImage();
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Same picker path as the logo, but the caller has already set type to 2.
	 */
	private void choiceImage() {
		BaseApplication.isLodingSd = 1;
		SelectImage.getInstance().showChosePicMenu(this);
	}

	/**
	 * Shows a bottom sheet with gallery, camera and cancel buttons. Gallery starts request 2;
	 * camera writes to image.png in external storage and starts request 1, which onActivityResult
	 * reads back from the same path.
	 */
	private void showImgHead() {
		final View view = LayoutInflater.from(this).inflate(R.layout.view_photo_choice, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		dialog.show();

		view.findViewById(R.id.crop_gallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Certain device model strings get ACTION_PICK on the media store; all other
				// devices get ACTION_GET_CONTENT filtered to images.
				if (Build.MODEL.contains("H60") || Build.MODEL.contains("HUAWEI") || Build.MODEL.contains("PE")) {
					Intent intentHuawei = new Intent();
					intentHuawei.setAction(Intent.ACTION_PICK);
					intentHuawei.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					NewShopActivity.this.startActivityForResult(intentHuawei, 2);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					NewShopActivity.this.startActivityForResult(intent, 2);
				}
			}
		});
		view.findViewById(R.id.crop_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(Environment.getExternalStorageDirectory(), "image.png");
				Uri imageUri = Uri.fromFile(f);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				NewShopActivity.this.startActivityForResult(i, 1);
			}
		});
		view.findViewById(R.id.view_photo_Cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The extra upload-choice row in this layout is hidden for this screen.
		view.findViewById(R.id.upload_choice_lin).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 2 (gallery) and request 1 (camera) both go on to cropping, which returns as
		// request 3 or 4 with the image read from a file.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri originalUri = data.getData();
				SelectImage.getInstance().crop2(this, originalUri, 1);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			File f = new File(Environment.getExternalStorageDirectory(), "image.png");
			Uri imageUri = Uri.fromFile(f);
			SelectImage.getInstance().crop(this, imageUri, 1);
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data != null) {

				final Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ "/imagess.png");
				// SCALE divides both sides, e.g. 800x600 becomes 400x300. The full-size bitmap is
				// recycled only after the copy is made.
				final Bitmap cut_newBitmap = ImageTools.zoomBitmap(cut_bitmap, cut_bitmap.getWidth() / SCALE,
						cut_bitmap.getHeight() / SCALE);
				cut_bitmap.recycle();
				// The logo is shown at once, but its "shoplogo" entry in map_image changes only
				// after background encoding finishes.
				if (type == 1) {
					shop_head.setImageBitmap(cut_newBitmap);
					new Thread(new Runnable() {
						public void run() {
							String string = Tools.bitmapToString(cut_newBitmap);
							map_image.put("shoplogo", string);
						}
					}).start();
				} else {
					// The bitmap joins the grid immediately while its encoded string joins picList
					// later on the UI thread, so picList can briefly be one shorter than the
					// picture count.
					new Thread(new Runnable() {
						public void run() {
							final String string = Tools.bitmapToString(cut_newBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									picList.add(string);
								}
							});
						}
					}).start();
					mlistData.add(cut_newBitmap);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			if (data != null) {
				final Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ "/images.png");
				// Same scaling and routing as request 3, but reading images.png instead of
				// imagess.png.
				final Bitmap cut_newBitmap = ImageTools.zoomBitmap(cut_bitmap, cut_bitmap.getWidth() / SCALE,
						cut_bitmap.getHeight() / SCALE);
				cut_bitmap.recycle();
				if (type == 1) {
					shop_head.setImageBitmap(cut_newBitmap);
					new Thread(new Runnable() {
						public void run() {
							String string = Tools.bitmapToString(cut_newBitmap);
							map_image.put("shoplogo", string);
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						public void run() {
							final String string = Tools.bitmapToString(cut_newBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									picList.add(string);
								}
							});
						}
					}).start();
					mlistData.add(cut_newBitmap);
					adapter.notifyDataSetChanged();
				}
			}
		}else if (requestCode == SHOP_LOCATION && resultCode == RESULT_OK) {
			// Backing out of the picker (RESULT_CANCELED) keeps the address chosen before.
			address = data.getStringExtra("address");
			addressX = data.getDoubleExtra("longitude", 0);
			addressY = data.getDoubleExtra("latitude", 0);
			// The address view is updated only when the text and both coordinates are present.
			if (TextUtils.isEmpty(address) || addressX == 0.0 || addressY == 0.0) {
				HYToast.show(getApplicationContext(), "网络状态不稳定，获取定位信息失败");
			} else {
				shop_address.mSetColor();
				shop_address.mSetTip(address);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Divisor applied to both sides of each cropped bitmap before display and encoding.
	 */
	private static int SCALE = 2;
	/**
	 * Read only by upload, where a true value skips turning the toggle back on.
	 */
	private boolean tatoggle = true;
}
