/*
 * Shows a pull-to-refresh, paged list whose data source depends on the "flag" intent extra. Flag 2
 * loads winning records through getGiftStoreData into a GiftStoreAdapter, while any other value
 * loads activity listings through getData into a SurpriseShakeAdapter. Both loaders append rows to
 * the shared listData, update mCurrentPage and mTotalPage, and call stopLoad to end the pull
 * gesture. Tapping a row opens a different screen for each flag. The title-bar button opens a
 * share dialog whose link carries the Base64-encoded pet id.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.mine.adapter.GiftStoreAdapter;
import cn.LormeRia.PetHelper.periphery.adapter.SurpriseShakeAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.BroswerShareView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurpriseShakeActivity extends BaseActivity {

	private TextView periphery_none;
	private SurpriseShakeAdapter adapter;
	private PullableListView listView;
	private PullToRefreshLayout pLayout;
	private List<Map<String, String>> listData;

	/**
	 * Page to request next. It starts at 1, is reset to 1 on refresh, is incremented before a
	 * load-more request, and is stepped back when that request fails.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page count reported by the last successful response ("pagecount"). It stays 0 until one
	 * arrives, and stopLoad compares it with mCurrentPage to stop further load-more.
	 */
	private int mTotalPage = 0;
	/**
	 * True for a refresh and false for load-more. It selects which finish call stopLoad makes and
	 * whether a failed response rolls mCurrentPage back.
	 */
	private boolean isRefresh = false;
	/**
	 * Selects the adapter, endpoint, request prodType and click target. It is 0 when the caller
	 * passes no extra.
	 */
	private int flag = 0;
	private String titleName = "";
	private TextView right;
	private GiftStoreAdapter giftAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 1) {
			titleName = "";
		} else if (flag == 2) {
			titleName = "";
		}
		initActivity(titleName, R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_perferential);
		init();
	}

	/**
	 * 主页面
	 */
	private void init() {
		right = (TextView) findViewById(R.id.bar_right_txt);
		right.setText("");
		// 0 is View.VISIBLE, so the share button is shown.
		right.setVisibility(0);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareBox();
			}
		});
		// Both adapters are built around this same list instance. The loaders append to it and
		// refresh clears it, so it must never be reassigned after the adapter is created.
		listData = new ArrayList<Map<String, String>>();

		periphery_none = (TextView) findViewById(R.id.periphery_none);

		listView = (PullableListView) findViewById(R.id.preferential_listview);
		pLayout = (PullToRefreshLayout) findViewById(R.id.preferential_layout);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				// Re-enables load-more, because stopLoad may have switched it off when the last
				// page was reached.
				pLayout.setCanLoadMore(true);

				if (periphery_none.getVisibility() != View.INVISIBLE)
					periphery_none.setVisibility(View.GONE);

				// The list is emptied and the adapter notified before the request, so page 1 is
				// appended to an empty list rather than after stale rows.
				if (listData != null) {
					listData.clear();
					if (flag == 2) {
						giftAdapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				if (flag == 2) {
					getGiftStoreData();
				} else {
					getData();
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (periphery_none.getVisibility() != View.INVISIBLE)
					periphery_none.setVisibility(View.GONE);
				isRefresh = false;
				// The page is advanced before the request. On a non-zero response code the
				// callback decrements it again, so the same page is retried next time.
				mCurrentPage++;

				if (flag == 2) {
					getGiftStoreData();
				} else {
					getData();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Flag 0 opens ShakeActivity with flag 1, flag 2 opens GiftDetailActivity with the
				// row's userJoinedId, and flag 1 opens GiftAcitivity with actId. Other values do
				// nothing.
				if (flag == 0) {
					Intent intent = new Intent(SurpriseShakeActivity.this,
							ShakeActivity.class);
					intent.putExtra("", listData.get(position).get(
							""));
					intent.putExtra("flag", 1);
					startActivity(intent);
				} else if (flag == 2) {
					Intent intent = new Intent(SurpriseShakeActivity.this,
							GiftDetailActivity.class);
					intent.putExtra("", listData.get(position).get(
							""));
					intent.putExtra("userJoinedId", listData.get(position).get(
							"userJoinedId"));
					intent.putExtra("flag", 2);
					startActivity(intent);
				} else if (flag == 1) {
					Intent intent = new Intent(SurpriseShakeActivity.this,
							GiftAcitivity.class);
					intent.putExtra("actId", listData.get(position).get(
							""));
					startActivity(intent);
				}
			}
		});

		// The adapter must exist before the first fetch, because each response callback calls
		// notifyDataSetChanged on the adapter for its flag. Only one of giftAdapter and adapter is
		// ever created, and every later branch tests flag in the same way.
		if (flag == 2) {
			giftAdapter = new GiftStoreAdapter(this, listData);
			listView.setAdapter(giftAdapter);
			getGiftStoreData();
		} else {
			adapter = new SurpriseShakeAdapter(this, listData);
			listView.setAdapter(adapter);
			getData();
		}
	}

	/**
	 * 获取得到的奖品
	 */
	private void getGiftStoreData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("currentpage", mCurrentPage);
		map.put("pagesize", 10);
		// The request body is a JSON object of user id, page and a fixed page size of 10.
		final String _msg = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "giftstore" + _msg.toString());
		new XHttpClient(this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int _code, JSONObject _jsonObject) {
						// Code 0 means success. If a JSONException occurs, parsing stops there,
						// but rows already added stay in listData and the page is not rolled back.
						if (0 == _code) {
							try {
								JSONArray jsonArray = _jsonObject
										.getJSONArray("list");
								mTotalPage = _jsonObject.getInt("pagecount");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Map<String, String> m = new HashMap<String, String>();
									m.put("url",
											jsonObject.getString("prizePic"));
									m.put("title",
											jsonObject.getString("prizeName"));
									m.put("shopName",
											jsonObject.getString("shopName"));
									m.put("giftTime",
											jsonObject.getString("effectTime"));
									m.put("ifGet",
											jsonObject
													.getString("receiveStatus"));
									m.put("ifSure",
											jsonObject
													.getString("isBusinessConfir"));
									m.put("recordId", jsonObject
											.getString("recordId"));
									m.put("userJoinedId", jsonObject
											.getString("userJoinedId"));
									m.put("", jsonObject
											.getString("prizeId"));
									listData.add(m);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (!isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						// This runs on both success and failure, so the list redraws and the pull
						// gesture always ends.
						giftAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/sag/getWinningInfoBeans.do", _msg);

	}

	/**
	 * 获取惊喜摇一摇数据
	 */
	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Flag 0 requests prodType 1, and flag 1 (or any other non-2 value) requests prodType 2.
		if (flag == 0) {
			map.put("prodType", 1);
		} else {
			map.put("prodType", 2);
		}
		map.put("currentpage", mCurrentPage);
		map.put("pagesize", 10);
		// Latitude is sent as addressX and longitude as addressY.
		map.put("addressX", UserLocation.getUser_latitude());
		map.put("addressY", UserLocation.getUser_longitude());
		final String _msg = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "surprise" + _msg.toString());
		new XHttpClient(this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int _code, JSONObject _jsonObject) {
						if (0 == _code) {
							try {
								JSONArray jsonArray = _jsonObject
										.getJSONArray("balist");
								mTotalPage = _jsonObject.getInt("pagecount");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Map<String, String> m = new HashMap<String, String>();
									m.put("url", jsonObject
											.getString(""));
									m.put("title",
											jsonObject.getString("actTitle"));
									m.put("giftCount",
											jsonObject.getString("giftCount"));
									m.put("shopName",
											jsonObject.getString("shopName"));
									m.put("distance",
											jsonObject.getString("distance"));
									m.put("", jsonObject
											.getString("actId"));
									listData.add(m);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (!isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						// As in getGiftStoreData, this runs whatever the result code, so the
						// gesture is always finished.
						adapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/sag/getActThme.do", _msg);
	}

	/**
	 * Shows a cancelable dialog anchored to the bottom of the screen at full width. The listener
	 * then dismisses it and shares a registration link through the chosen target.
	 */
	public void showShareBox() {
		final BroswerShareView sView = new BroswerShareView(this);
		final Dialog dialogMenu = new Dialog(this, R.style.dialog);
		dialogMenu.setContentView(sView);
		dialogMenu.setCancelable(true);
		Window window = dialogMenu.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialogMenu.show();
		sView.mSetOnShareListener(new BroswerShareView.mOnShareListener() {

			@Override
			public void onClick(int index) {
				dialogMenu.dismiss();
				String userID = "";
				if (UserInfoModel.getB_petId().equals("")) {
					userID = "";
				} else {
					userID = UserInfoModel.getB_petId();
				}
				// NO_WRAP keeps the encoding on one line with no trailing newline, so it can be
				// appended as the sh query value. For example, "abc" becomes "YWJj".
				byte[] b = Base64.encode(userID.getBytes(), Base64.NO_WRAP);
				String str = new String(b);
				String content = "http://www.share.example/PhoneRegister.jsp?sh=" + str;
				Platform plat = null;
				Platform.ShareParams sp = new Platform.ShareParams();
				// Indexes 0–5 pick a ShareSDK platform, and 6 hands plain text to the system
				// chooser. Any other index shares nothing.
				switch (index) {
				case 0:
					plat = ShareSDK.getPlatform(Wechat.NAME);
					sp.setShareType(Platform.SHARE_TEXT);
					sp.setText("" + content);
					break;
				case 1:
					plat = ShareSDK.getPlatform(WechatMoments.NAME);
					sp.setShareType(Platform.SHARE_TEXT);
					sp.setText("" + content);
					break;
				case 2:
					plat = ShareSDK.getPlatform(QQ.NAME);
					sp.setTitle("");
					sp.setText("");
					sp.setTitleUrl(content); // 标题的超链接
					break;
				case 3:
					plat = ShareSDK.getPlatform(SinaWeibo.NAME);
					sp.setText("" + content);
					break;
				case 4:
					plat = ShareSDK.getPlatform(TencentWeibo.NAME);
					sp.setText("" + content);
					break;
				case 5:
					plat = ShareSDK.getPlatform(QZone.NAME);
					sp.setTitle("");
					sp.setTitleUrl(content);
					sp.setText("");
					break;
				case 6:
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					intent.putExtra(Intent.EXTRA_TEXT, content);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, ""));
					break;
				default:
					break;
				}
				// plat stays null for index 6 and for unknown indexes, so only a ShareSDK platform
				// is asked to share.
				if (plat != null) {
					plat.share(sp);
					plat.SSOSetting(false);
					plat.setPlatformActionListener(sListener);
				}
			}
		});
	}

	/**
	 * Every callback is empty, so the outcome of a share (success, error or cancel) is ignored.
	 */
	private PlatformActionListener sListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * Ends whichever gesture started the request. After a load-more it turns load-more off once
	 * the requested page reaches the reported count. For example, page 3 of 3 disables it, and a
	 * pagecount of 0 disables it at once. After a refresh, load-more is left enabled.
	 */
	public void stopLoad() {
		if (isRefresh)
			pLayout.refreshFinish(0);
		else {
			pLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage)
				pLayout.setCanLoadMore(false);
		}

	}

}
