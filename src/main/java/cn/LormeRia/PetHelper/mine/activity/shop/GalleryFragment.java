/*
 * Shows a shop's photo gallery as a grid and lets the owner add and delete photos. Three lists
 * move together: listData keeps each photo's id and thumbnail path, img_listData keeps the
 * large-picture path passed to BigPictureActivity, and mlistData holds the bitmaps the adapter
 * draws. When ShopActivity.type is 2, mlistData also has an add-photo cell at index 0. getData
 * fills the first two lists from the server, and setPic loads thumbnails into reserved slots of
 * the third. Adding a photo runs showImgHead, then onActivityResult with a crop step, then Upload;
 * delete removes a photo on the server and then from all three lists.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.ImageTools;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.myGridview;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment {

	private myGridview gallery_gd;
	private TextView gallery_none;
	/**
	 * Thumbnail entries with keys id and url, in server order; an entry's grid position is its
	 * index here plus one when the add cell is present.
	 */
	private List<Map<String, String>> listData;
	/**
	 * Large-picture entries in the same order as listData, shaped with infoTitle, infoId and
	 * imageUrl for BigPictureActivity.
	 */
	private List<Map<String, String>> img_listData;
	private GalleryAdapter adapter;
	/**
	 * Bitmaps the grid draws; a slot stays null until its thumbnail finishes loading.
	 */
	private List<Bitmap> mlistData;

	/**
	 * Most recent cropped and halved photo, set in onActivityResult and read by Upload.
	 */
	private Bitmap bitmap;
	/**
	 * Sent as currentpage; nothing in this class changes it, so only the first page of 15 entries
	 * is fetched.
	 */
	private int mCurrentPage = 1;
	@SuppressWarnings("unused")
	private int mTotalPage = 0;
	/**
	 * Encoded form of the last uploaded bitmap; delete also sends it as pic, so it is null before
	 * any upload.
	 */
	private String img_dataString;

	private boolean isRefresh = false;
	/**
	 * Broadcast action the receiver listens for.
	 */
	private String REFRESH = "SHOP";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.mine_shop_gallery, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		gallery_gd = (myGridview) view.findViewById(R.id.gallery_grd);
		gallery_none = (TextView) view.findViewById(R.id.gallery_none);
		gallery_none.setVisibility(View.GONE);

		listData = new ArrayList<Map<String, String>>();
		img_listData = new ArrayList<Map<String, String>>();
		mlistData = new ArrayList<Bitmap>();

		adapter = new GalleryAdapter(getActivity());
		gallery_gd.setAdapter(adapter);

		// The add cell goes in before getData so every fetched thumbnail lands after it, which is
		// the offset setPic and delete depend on.
		if (ShopActivity.type == 2) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.shop_add);
			mlistData.add(0, bmp);
		}

		// Only in this mode does the fragment listen for the broadcast that toggles the add cell;
		// registering sets the flag onDestroyView checks.
		if (ShopActivity.shopid_type == 0) {
			registerBoradcastReceiver();
		}
		 getData();

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Request body: the shop and menu from ShopActivity plus fixed paging of 15 per page.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", ShopActivity.shopid);
		map.put("menuid", ShopActivity.menuid);
		map.put("pagesize", 15);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), true, "")
				.mSetOnGetResultListener(
						new cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener() {

							@Override
							public void mOnResult(int errorCode, JSONObject jsonBody) {
								// Each list element adds one entry to listData and one to
								// img_listData, so the two stay index-aligned for delete and the
								// large-picture view.
								if (errorCode == 0) {
									try {
										mTotalPage = jsonBody.getInt("pagecount");
										JSONArray json = jsonBody
												.getJSONArray("list");
										for (int i = 0; i < json.length(); i++) {
											JSONObject jsonObject = json
													.getJSONObject(i);
											Map<String, String> map = new HashMap<String, String>();
											map.put("id",
													jsonObject.getString("id"));
											map.put("url",
													jsonObject.getString("smallPic"));
											listData.add(map);

											Map<String, String> map2 = new HashMap<String, String>();
											map2.put("infoTitle", "");
											map2.put("infoId", "");
											map2.put("imageUrl",
													jsonObject.getString("bigPic"));
											img_listData.add(map2);
											
										}
										
										setPic();

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else if (errorCode == XHttpClient.err_erorrdate){
									// The empty notice appears only when nothing has been loaded
									// yet; the add cell, if present, still shows.
									if (listData.size() == 0) {
										gallery_none
												.setVisibility(View.VISIBLE);
									}
								}
							}

						}).execute(
						new String[] { "/client/shop/getShopGalleryBeans.do",
								jsonDoc });
	}
	
	/**
	 * Starts an asynchronous thumbnail load for every entry in listData. A blank cell is reserved
	 * for each entry in listData order, and filled when its load completes. Failed or cancelled
	 * loads leave the cell blank.
	 */
	private void setPic() {
		for (int i = 0; i < listData.size(); i++) {
			final Map<String, String> item = listData.get(i);
			// The null placeholder keeps mlistData in listData's order although loads finish in
			// any order; with the add cell at 0, entry i's slot is i + 1.
			mlistData.add(null);
			final String url = XStorage.getRomoteUrl(listData.get(i)
					.get("url"));
			ImageLoader.getInstance().loadImage(url,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The entry's current position is looked up instead of using the loop
							// index, so a delete that finished first shifts the target slot, and
							// an entry already removed is skipped.
							int index = listData.indexOf(item);
							if (index >= 0) {
								mlistData.set(index + (ShopActivity.type == 2 ? 1 : 0), loadedImage);
								adapter.notifyDataSetChanged();
							}
							
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		// Redraws at once so the blank cells appear before any load completes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 切换
	 */
	private void change(int type) {
		// Type 1 drops the add cell at index 0, and any other type inserts it at 0; for example
		// two photos plus the add cell make 3 items, and type 1 leaves 2.
		if (type == 1) {
			mlistData.remove(0);
			adapter.notifyDataSetChanged();

			if (listData.size() == 0) {
				gallery_none.setVisibility(View.VISIBLE);
			}

		} else {
			// An INVISIBLE notice is left as it is; any other state becomes GONE.
			if(gallery_none.getVisibility() != View.INVISIBLE){
				gallery_none.setVisibility(View.GONE);
			}

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.shop_add);
			mlistData.add(0, bmp);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Draws mlistData and wires each cell's delete button and tap; position is the grid position,
	 * which counts the add cell when present.
	 */
	class GalleryAdapter extends BaseAdapter {

		private Context mContext;

		public GalleryAdapter(Context context) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LinearLayout.inflate(mContext,
						R.layout.mine_shop_gallery_item, null);

				holder.gallery_iv_publish = (ImageView) convertView
						.findViewById(R.id.gallery_iv_publish);
				holder.gallery_delete = (ImageView) convertView
						.findViewById(R.id.gallery_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A slot whose thumbnail has not loaded is null, so the cell shows no image until
			// setPic's callback redraws the grid.
			holder.gallery_iv_publish.setImageBitmap(mlistData.get(position));

			/* 设置删除按钮是否显示 */
			if (position == 0 && ShopActivity.type == 2) {
				// Hidden on the add cell, also hidden when shopid_type is 1 or type is 1, and
				// shown otherwise.
				holder.gallery_delete.setVisibility(View.GONE);
			} else if (ShopActivity.shopid_type == 1
					|| ShopActivity.type == 1) {
				holder.gallery_delete.setVisibility(View.GONE);
			} else {
				holder.gallery_delete.setVisibility(View.VISIBLE);
			}

			// Listeners are set on every bind because views are recycled, so each one captures the
			// position the cell now shows.
			holder.gallery_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ShopActivity.shopid_type == 0) {
						delete(position);
					}
				}
			});

			holder.gallery_iv_publish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ShopActivity.shopid_type == 0) {
						// The size counts the add cell when present, so with it 15 photos make 16
						// and the limit toast shows; in this mode the check runs before a photo
						// can be opened too.
						if (mlistData.size() > 15) {
							HYToast.show(mContext, "最多添加15张图片");
						} else {
							if (position == 0 && ShopActivity.type == 2) {
								// 上传图片
								 showImgHead();
							} else {
								// Here a photo opens only when type is 1, the value for which
								// change removes the add cell, so position indexes img_listData
								// directly.
								if (ShopActivity.type == 1) {
									Intent intent = new Intent(
											getActivity(),
											cn.LormeRia.PetHelper.periphery.activity.BigPictureActivity.class);
									intent.putExtra("pic_dataList",
											XJson.listToJsArray(img_listData));
									intent.putExtra("position", position);
									startActivity(intent);
								}
							}
						}
					}else{
						// Outside mode 0 every tap opens the large-picture view at this position.
						Intent intent = new Intent(
								getActivity(),
								cn.LormeRia.PetHelper.periphery.activity.BigPictureActivity.class);
						intent.putExtra("pic_dataList",
								XJson.listToJsArray(img_listData));
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView gallery_iv_publish, gallery_delete;
		}
	}

	/**
	 * Reapplies the add cell for whatever ShopActivity.type holds when the SHOP broadcast arrives.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			intent.getIntExtra("shop_type", 0);
			
			change(ShopActivity.type);
		}
	};

	/**
	 * 选择上传图片
	 */
	private void showImgHead() {

		// Builds a dialog pinned to the bottom, full width, offering gallery, camera and cancel,
		// with upload_choice_lin hidden.
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_photo_choice, null);

		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);

		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		view.findViewById(R.id.crop_gallery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Both branches use request code 2, which onActivityResult passes to
						// crop2; on these device models ACTION_PICK on the media store replaces
						// ACTION_GET_CONTENT.
						if (Build.MODEL.contains("H60")
								|| Build.MODEL.contains("HUAWEI")
								|| Build.MODEL.contains("PE")) {
							Intent intentHuawei = new Intent();
							intentHuawei.setAction(Intent.ACTION_PICK);
							intentHuawei
									.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intentHuawei, 2);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
									null);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
						}
					}
				});
		view.findViewById(R.id.crop_camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						/**
						 * 拍照
						 */
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes image.png in external storage, and onActivityResult
						// reads the same path for request 1, so the two names must match.
						File f = new File(Environment
								.getExternalStorageDirectory(), "image.png");
						Uri imageUri = Uri.fromFile(f);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 1);
					}
				});

		view.findViewById(R.id.view_photo_Cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.upload_choice_lin).setVisibility(View.GONE);
	}

	/**
	 * 上传数据
	 */
	private void Upload() {
		// The bitmap is encoded once and kept in img_dataString, which delete later sends as well.
		img_dataString = Tools.bitmapToString(bitmap);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", UserInfoModel.getShopid());
		map.put("id", "");
		// Same endpoint as delete, which sends optype 1; here optype is 0 with an empty id.
		map.put("optype", "0");
		map.put("pic", img_dataString);
		HYLog.i("hy", map.toString());
		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), true, "")
				.mSetOnGetResultListener(
						new cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener() {

							@Override
							public void mOnResult(int errorCode, JSONObject jsonBody) {
								if (errorCode == 0) {
									gallery_none.setVisibility(View.GONE);

									try {
										Map<String, String> map = new HashMap<String, String>();
										map.put("id", jsonBody.getString("id"));
										map.put("url", jsonBody.getString("pic_s"));
										listData.add(map);

										Map<String, String> map2 = new HashMap<String, String>();
										map2.put("infoTitle", "");
										map2.put("infoId", "");
										map2.put("imageUrl", jsonBody.getString("pic_b"));
										img_listData.add(map2);

										// The grid shows the local bitmap instead of downloading
										// pic_s, appended at the end like every fetched photo.
										mlistData.add(bitmap);
										adapter.notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}

						}).execute(
						new String[] { "/client/shop/opteShopGalleryInfo.do",
								jsonDoc });
	}

	/**
	 * 删除数据
	 */
	private void delete(final int tag) {
		Map<String, Object> map = new HashMap<String, Object>();
		// 加图的格子在 0 时，图片在 listData 中的位置少 1
		final int index = ShopActivity.type == 2 ? tag - 1 : tag;
		// Example: with the add cell, grid position 3 is listData index 2, while mlistData is
		// still removed at 3 below.
		map.put("id", listData.get(index).get("id"));
		map.put("optype", "1");
		map.put("pic", img_dataString);
		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), true, "")
				.mSetOnGetResultListener(
						new cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener() {

							@Override
							public void mOnResult(int errorCode, JSONObject jsonBody) {
								// All three lists shrink only after the server confirms, so they
								// stay aligned; on failure nothing changes.
								if (errorCode == 0) {
									mlistData.remove(tag);
									listData.remove(index);
									img_listData.remove(index);
									adapter.notifyDataSetChanged();
								}
							}

						}).execute(
						new String[] { "/client/shop/opteShopGalleryInfo.do",
								jsonDoc });
	}

	/**
	 * 拿到照片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes chain the add flow: 2 sends the picked image to crop2 (result 4), 1 sends
		// the camera file to crop (result 3), and 3 or 4 decode the crop output and upload it.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri originalUri = data.getData();

				crop2(getActivity(), originalUri);
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			File f = new File(Environment.getExternalStorageDirectory(),
					"image.png");
			Uri imageUri = Uri.fromFile(f);

			crop(getActivity(), imageUri);
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			if (data != null) {

				Bitmap cut_bitmap = BitmapFactory
						.decodeFile(Environment.getExternalStorageDirectory()
								+ "/imagess.png");
				// Halves both sides before upload, so an 800 by 800 crop becomes 400 by 400; the
				// full-size decode is recycled right after.
				bitmap = ImageTools.zoomBitmap(cut_bitmap, cut_bitmap.getWidth() / 2,
						cut_bitmap.getHeight() / 2);

				cut_bitmap.recycle();

				Upload();
			}
		} else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Same as request 3 but reads images.png, the file crop2 writes.
				Bitmap cut_bitmap = BitmapFactory
						.decodeFile(Environment.getExternalStorageDirectory()
								+ "/images.png");
				bitmap = ImageTools.zoomBitmap(cut_bitmap, cut_bitmap.getWidth() / 2,
						cut_bitmap.getHeight() / 2);

				cut_bitmap.recycle();

				Upload();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crops to a square of 800 pixels on screens at least 800 wide and 600 otherwise; a 720-wide
	 * screen gives 600 by 600. The output goes to imagess.png and returns with request code 3.
	 */
	public void crop(Activity mContext, Uri uri) {
		int output_x, output_y = 0;
		DisplayMetrics dm = Tools.getWindowPx(mContext);
		output_x = dm.widthPixels;
		if (output_x >= 800) {
			output_x = 800;
			output_y = output_x;
		} else if (output_x < 800) {
			output_x = 600;
			output_y = output_x;
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", output_x);
		intent.putExtra("outputY", output_y);
		intent.putExtra("scale", true);

		File f = new File(Environment.getExternalStorageDirectory(),
				"imagess.png");
		Uri imageUri = Uri.fromFile(f);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Same square sizing as crop, but for gallery picks: it writes images.png and returns with
	 * request code 4, so the camera and gallery flows read different files.
	 */
	public void crop2(Activity mContext, Uri uri) {
		// 输出的宽和高
		int output_x, output_y = 0;
		DisplayMetrics dm = Tools.getWindowPx(mContext);
		output_x = dm.widthPixels;
		if (output_x >= 800) {
			output_x = 800;
			output_y = output_x;
		} else if (output_x < 800) {
			output_x = 600;
			output_y = output_x;
		}

		File f = new File(Environment.getExternalStorageDirectory(),
				"images.png");
		Uri imageUri = Uri.fromFile(f);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", output_x);
		intent.putExtra("outputY", output_y);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 4);
	}
	
	/** 广播接收者注册在 activity 上，随本页的 view 一起注销 */
	private boolean registered;

	@Override
	public void onDestroyView() {
		// Checked because the receiver is registered only when shopid_type is 0, and unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		if (registered) {
			registered = false;
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * Registers on the host activity for the SHOP action, so it needs the fragment attached when
	 * it runs.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(REFRESH);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		registered = true;
	}
}
