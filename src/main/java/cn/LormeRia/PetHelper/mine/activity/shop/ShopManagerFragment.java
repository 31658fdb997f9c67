/*
 * Shows a shop's goods in two panes: a left category list whose first three rows are built locally
 * and whose other rows come from the server, and a paged right list of products for the chosen
 * category. Choosing a category, pulling to refresh, loading more and each onStart all reset or
 * advance mCurrentPage and call getRightData. Its reply appends rows, then calls stopLoad to end
 * the pull gesture and to stop paging at the server's page count. The endpoint and row fields
 * depend on the static ShopActivity.shopid_type; when it is 0, change() also enables renaming and
 * adding categories and a "SHOP" broadcast that rebinds the right list to listed-only or all rows.
 * onStart uses the lists and adapters made in onViewCreated, which runs earlier in the fragment
 * lifecycle.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishActivity;
import cn.LormeRia.PetHelper.mine.adapter.ShopManagerLeftAdapter;
import cn.LormeRia.PetHelper.mine.adapter.ShopManagerRightAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.MyListView;
import cn.LormeRia.PetHelper.widget.myDialogTips;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述： 商品管理
 * 
 * 
 */
@SuppressLint("ValidFragment") public class ShopManagerFragment extends Fragment implements View.OnClickListener {

	private ImageView shopping_add;
	private MyListView mLeftListview;
	private ShopManagerLeftAdapter leftAdapter;
	/**
	 * Rows are maps with "desc" and "id"; indexes 0 to 2 always hold the fixed categories added by
	 * getLeftData, and server categories follow them.
	 */
	private List<Map<String, String>> leftData;
	private PullableListView mRightListview;
	private ShopManagerRightAdapter rightAdapter;
	/**
	 * Rows for the shopid_type 1 endpoint; the first adapter, from setRightData, is bound to this
	 * list.
	 */
	private List<Map<String, String>> rightData;
	// 上架数据
	private List<Map<String, String>> rightData2;
	// 全部数据
	private List<Map<String, String>> rightData3;
	private PullToRefreshLayout pLayout;
	// 无内容时显示空界面
	private TextView publish_none;
	private TextView mine_shop_mangerfragment_add;
	/**
	 * For a server category this holds its id, sent as "position"; for a fixed row it holds the
	 * index as text, which getRightData does not send because tag is below 3.
	 */
	private String shopid;
	/**
	 * 1-based page requested next; load more raises it, and a failed load more lowers it again.
	 */
	private int mCurrentPage = 1;
	/**
	 * The "pagecount" from the last successful reply, which stopLoad compares with mCurrentPage.
	 */
	private int mTotalPage = 0;
	/**
	 * Only the pull listener sets this, so fetches started by a click or by onStart reuse the last
	 * value when stopLoad picks the gesture to finish.
	 */
	private boolean isRefresh = false;
	private int mRCurrentPage = 1;
	private int type;
	/**
	 * 0 to 2 for the fixed rows and 3 for any server category; it becomes the request's "type"
	 * field.
	 */
	private int tag = 0;
	/**
	 * Intent action that the broadcast receiver filters on.
	 */
	private String REFRESH = "SHOP";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mine_shop_manager, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		leftData = new ArrayList<Map<String, String>>();
		rightData = new ArrayList<Map<String, String>>();
		rightData2 = new ArrayList<Map<String, String>>();
		rightData3 = new ArrayList<Map<String, String>>();
		shopping_add = (ImageView) view.findViewById(R.id.shopping_add);
		mLeftListview = (MyListView) view.findViewById(R.id.shopping_lsv_left);
		mRightListview = (PullableListView) view.findViewById(R.id.shopping_lsv_right_listview);
		pLayout = (PullToRefreshLayout) view.findViewById(R.id.shopping_right_layout);
		publish_none = (TextView) view.findViewById(R.id.mine_shop_mangerfragment_none);
		mine_shop_mangerfragment_add = (TextView) view.findViewById(R.id.mine_shop_mangerfragment_add);
		mine_shop_mangerfragment_add.setOnClickListener(this);
		setLiftData();
		setRightData();
		// Shows the add-category button at start; change(int) toggles it later.
		if (ShopActivity.type == 2) {
			shopping_add.setVisibility(View.VISIBLE);
		}
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				pLayout.setCanLoadMore(true);
				// Hides a stale "no content" text before a new fetch; getRightData shows it again
				// if the reply is an empty-data error.
				if (publish_none.getVisibility() != View.INVISIBLE) {
					publish_none.setVisibility(View.GONE);
				}
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}
				// A refresh restarts at page 1 and empties all three lists, so the reply does not
				// land after the old rows.
				mCurrentPage = 1;
				rightData2.clear();
				rightData3.clear();
				getRightData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (publish_none.getVisibility() != View.INVISIBLE) {
					publish_none.setVisibility(View.GONE);
				}
				isRefresh = false;
				// Example: after page 2, this asks for page 3; if that fails, the reply handler
				// sets the page back to 2.
				mCurrentPage++;
				getRightData();
			}
		});
		mLeftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (publish_none.getVisibility() != View.INVISIBLE) {
					publish_none.setVisibility(View.GONE);
				}
				leftAdapter.setChecked(position);
				leftAdapter.notifyDataSetChanged();
				// Rows after the three fixed ones map to tag 3 plus their server id; e.g. position
				// 4 sends type "3" and that row's id as "position".
				if (position > 2) {
					tag = 3;
					shopid = leftData.get(position).get("id");
				} else {
					tag = position;
					shopid = position + "";
				}
				rightData.clear();
				rightData2.clear();
				rightData3.clear();
				mCurrentPage = 1;
				// Re-enables load more, because the previous category may have reached its last
				// page.
				pLayout.setCanLoadMore(true);
				getRightData();
			}
		});
		// Category editing and the broadcast exist only for shopid_type 0; for other values the
		// add-goods text is hidden.
		if (ShopActivity.shopid_type == 0) {
			change();
		} else {
			mine_shop_mangerfragment_add.setVisibility(View.GONE);
		}
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Registers the receiver, which sets the registered flag read by onDestroyView, and wires
	 * long-click renaming and the add-category button.
	 */
	private void change() {

		// 广播接受者注册
		registerBoradcastReceiver();
		// 长按
		mLeftListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// The first three rows are local fixed categories with no server id, so only later
				// rows open the rename dialog.
				if (position < 3) {
					HYToast.show(getActivity(), "固定分类不能删除");
				} else {
					updata(position, leftData.get(position).get("id"), leftData.get(position).get("desc"));
				}
				return true;
			}

		});

		shopping_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addType();
			}
		});
	}

	/**
	 * 修改
	 * 
	 * @param position
	 * @param id
	 * @param string
	 */
	private void updata(final int position, final String id, String string) {
		// Opens an edit dialog filled with the current name. Button index 1 with non-empty text
		// sends the rename and closes the dialog; empty text shows a toast and keeps it open; any
		// other index only closes it.
		final myDialogTips dialog = new myDialogTips(getActivity(),
				getActivity().getResources().getString(R.string.dialog_cancel), getActivity().getResources()
						.getString(R.string.dialog_sure));
		dialog.myEdit("修改分类", string);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

			@Override
			public void onClicked(int i) {
				if (i == 1) {
					if (TextUtils.isEmpty(dialog.getEdit().toString())) {
						HYToast.show(getActivity(), "分类名不能为空");
					} else {
						uploadData(position, id, dialog.getEdit());
						dialog.myDismiss();
					}
				} else {
					dialog.myDismiss();
				}

			}
		});
	}

	/**
	 * 上传数据
	 * 
	 * @param position
	 * @param id
	 * @param edit
	 */
	private void uploadData(final int position, String id, final String edit) {
		// Posts the shop id, category id and new name. On errorCode 0 it changes the "desc" of the
		// row at position in place instead of reloading, so position must still point at that row.
		// A failure leaves the list as it was.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", UserInfoModel.getShopid());
		map.put("id", id);
		map.put("name", edit);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(getActivity(), true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					HYToast.show(getActivity(), "操作成功");
					leftData.get(position).put("desc", edit);
					leftAdapter.notifyDataSetChanged();
				}

			}
		}).execute("/client/shop/OpteShopTypeinfo.do", jsonDoc);
	}

	/**
	 * 新增分类
	 */
	private void addType() {

		// Empty input closes the dialog without sending anything.
		final myDialogTips dialog = new myDialogTips(getActivity(), getResources().getString(R.string.dialog_cancel),
				getResources().getString(R.string.dialog_sure));
		dialog.myEdit("添加分类", "");
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

			@Override
			public void onClicked(int i) {
				if (i == 1) {
					if (!TextUtils.isEmpty(dialog.getEdit())) {
						uploadType("1", dialog.getEdit());
					}
					dialog.myDismiss();
				} else {
					dialog.myDismiss();
				}

			}
		});
	}

	/**
	 * 上传分类
	 * 
	 * @param id
	 * @param edit
	 */
	private void uploadType(String id, final String edit) {
		// Uses the same endpoint as renaming, with id "1". On success it appends a row using the
		// "id" from the reply; if that key is missing the JSONException is caught and no row is
		// added, after the toast has already shown.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", UserInfoModel.getShopid());
		map.put("id", id);
		map.put("name", edit);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(getActivity(), true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					HYToast.show(getActivity(), "操作成功");
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("desc", edit);
						map.put("id", jsonBody.getString("id"));
						leftData.add(map);
						leftAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).execute("/client/shop/OpteShopTypeinfo.do", jsonDoc);

	}

	/**
	 * 初始左边数据
	 */
	private void setLiftData() {
		// Binds leftData once; later changes only need notifyDataSetChanged.
		leftAdapter = new ShopManagerLeftAdapter(getActivity(), leftData);
		mLeftListview.setAdapter(leftAdapter);

	}

	/**
	 * 初始化右边数据
	 */
	private void setRightData() {
		// Starting adapter; getRightData and change(int) may replace it with one over rightData2
		// or rightData3.
		rightAdapter = new ShopManagerRightAdapter(getActivity(), rightData);
		mRightListview.setAdapter(rightAdapter);
	}

	/**
	 * 获取左边数据
	 */
	private void getLeftData() {
		// Adds the three fixed rows, then requests the shop's categories. getRightData is called
		// right after the request is sent, not in its reply, so the tag 0 products load alongside
		// the categories.
		Map<String, String> map = new HashMap<String, String>();
		map.put("desc", "好评榜");
		map.put("id", "0");
		leftData.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("desc", "新品推荐");
		map1.put("id", "1");
		leftData.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("desc", "今日特惠");
		map2.put("id", "2");
		leftData.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("shopid", ShopActivity.shopid);
		String jsonDoc = XJson.mapToJsonObject(map3);
		XHttpClient client = new XHttpClient(getActivity(), true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				JSONArray jsonArray;
				JSONObject o;
				try {
					if (errorCode == 0) {
						String dataString = jsonBody.getString("list");
						// An empty "list" skips the loop, but row 0 is still marked checked.
						if (!TextUtils.isEmpty(dataString)) {
							jsonArray = jsonBody.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								o = (JSONObject) jsonArray.get(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("desc", o.getString("shopTypeName"));
								map.put("id", o.getString("shopTypeId"));
								leftData.add(map);
							}
						}
						leftAdapter.setChecked(0);
						if (ShopActivity.type == 2) {
							leftAdapter.delete(ShopActivity.type);
						}
						leftAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute("/client/shop/getShopTypeBeans.do", jsonDoc);
		getRightData();
	}

	/**
	 * 获取右边数据
	 */
	private void getRightData() {
		// Builds shopid, type, pagesize 10 and currentpage, then posts to one of two endpoints
		// chosen by ShopActivity.shopid_type; both append to their lists and end with stopLoad.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", ShopActivity.shopid);
		// E.g. tag 1 sends type "1" only; tag 3 also sends the category id as "position".
		if (tag < 3) {
			map.put("type", tag + "");
		} else {
			map.put("type", 3 + "");
			map.put("position", shopid);
		}
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		if (ShopActivity.shopid_type == 1) {
			new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {

						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							if (errorCode == 0) {
								try {
									// Kept for stopLoad's last-page check.
									mTotalPage = jsonBody.getInt("pagecount");
									JSONArray jsonArray = jsonBody.getJSONArray("list");
									JSONObject jsonObject;
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonObject = jsonArray.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("id", jsonObject.getString("prodId"));
										map.put("prodType1", jsonObject.getString("prodType1"));
										map.put("typeDesc1", jsonObject.getString("typeDesc1"));
										map.put("url", jsonObject.getString("simpleAddress"));
										map.put("title", jsonObject.getString("prodTitle"));
										map.put("areaDetail", jsonObject.getString("areaDetail"));
										rightData.add(map);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (errorCode == XHttpClient.err_erorrdate) {
								if(rightData.size()==0){
									publish_none.setVisibility(View.VISIBLE);
								}
							}
							// A failed load more steps the page back so the next load more asks
							// for the same page; refreshes and page 1 are not changed.
							if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
								mCurrentPage--;
							}
							rightAdapter.notifyDataSetChanged();
							stopLoad();
						}
					}).execute("/client/shop/getShopActivityBeans.do", jsonDoc);

		} else {
			new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {

						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							if (errorCode == 0) {
								try {
									mTotalPage = jsonBody.getInt("pagecount");
									JSONArray jsonArray = jsonBody.getJSONArray("list");

									JSONObject jsonObject;
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonObject = jsonArray.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("url", jsonObject.getString("simpleAddress"));
										map.put("title", jsonObject.getString("prodTitle"));
										map.put("areaDetail", jsonObject.getString("areaDetail"));
										map.put("id", jsonObject.getString("prodId"));
										map.put("single", jsonObject.getString("clickScore"));
										map.put("isshake", jsonObject.getString("isShark"));
										map.put("prodId", jsonObject.getString("prodId"));
										map.put("prodStatus", jsonObject.getString("prodStatus"));
										map.put("typeDesc1", jsonObject.getString("typeDesc1"));
										map.put("prodType1", jsonObject.getString("prodType1"));
										map.put("type", jsonObject.getString("prodCreateStatus"));
										map.put("scoreAll", jsonObject.getString("totalScore"));
										map.put("scoreUsed", jsonObject.getString("remainScore"));
										map.put("joinCount", jsonObject.getString("joincount"));
										map.put("goodCount", jsonObject.getString("goodcount"));
										map.put("vewCount", jsonObject.getString("viewcount"));
										// Rows with prodStatus 1 also go into rightData2, and that
										// list shares the map object with rightData3, which gets
										// every row.
										int prodStatus = Integer.parseInt(jsonObject.getString("prodStatus"));
										if (prodStatus == 1) {
											rightData2.add(map);
										}
										rightData3.add(map);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (errorCode == XHttpClient.err_erorrdate) {
								// Emptiness is judged on rightData3 because it holds every row.
								if(rightData3.size()==0){
									publish_none.setVisibility(View.VISIBLE);
								}
							}
							// A fresh adapter is bound on a page 1 reply. It shows listed items when
							// ShopActivity.type is 1 and all items otherwise.
							if (mCurrentPage == 1) {
								if (ShopActivity.type == 1) {
									rightAdapter = new ShopManagerRightAdapter(getActivity(), rightData2);
									mRightListview.setAdapter(rightAdapter);
								} else {
									rightAdapter = new ShopManagerRightAdapter(getActivity(), rightData3);
									mRightListview.setAdapter(rightAdapter);
								}
							}
							if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
								mCurrentPage--;
							}
							rightAdapter.notifyDataSetChanged();
							stopLoad();
						}
					}).execute("/client/shop/getShopActivities.do", jsonDoc);
		}
	}

	/**
	 * 改变
	 * 
	 * @param type
	 */
	private void change(int type) {
		// Called by the broadcast with ShopActivity.type. Type 1 hides the add button and shows
		// rightData2; any other type shows it and rightData3. The same fetch fills both lists, so
		// the switch needs no request.
		if (type == 1) {
			shopping_add.setVisibility(View.GONE);
		} else {
			shopping_add.setVisibility(View.VISIBLE);
		}
		leftAdapter.delete(type);
		leftAdapter.notifyDataSetChanged();
		if (type == 1) {
			rightAdapter = new ShopManagerRightAdapter(getActivity(), rightData2);
			mRightListview.setAdapter(rightAdapter);
		} else {
			rightAdapter = new ShopManagerRightAdapter(getActivity(), rightData3);
			mRightListview.setAdapter(rightAdapter);
		}
		HYLog.i("hy", "++" + rightData.toString());
		rightAdapter.notifyDataSetChanged();
	}

	/**
	 * 注册广播接收者
	 */
	/** 广播接收者注册在 activity 上，随本页的 view 一起注销 */
	private boolean registered;

	/**
	 * Unregisters only when registered, because only change() registers; unregistering a receiver
	 * that is not registered throws IllegalArgumentException.
	 */
	@Override
	public void onDestroyView() {
		if (registered) {
			registered = false;
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroyView();
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(REFRESH);
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		registered = true;
	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// The switch uses the static ShopActivity.type, not the intent's "shop_type" extra.
		@Override
		public void onReceive(Context context, Intent intent) {

			intent.getIntExtra("shop_type", 0);
			change(ShopActivity.type);

		}
	};

	/**
	 * Ends whichever gesture isRefresh names. After a load more, e.g. page 3 of pagecount 3, load
	 * more is turned off until a refresh, category click or onStart turns it back on.
	 */
	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

	/**
	 * The first start finds leftData empty and calls getLeftData, which also fetches products.
	 * Later starts, such as coming back from another activity, reload page 1 of the current
	 * category and keep tag and shopid.
	 */
	@Override
	public void onStart() {
		if (leftData.size() == 0) {
			getLeftData();
		} else {
			mCurrentPage = 1;
			pLayout.setCanLoadMore(true);
			rightData.clear();
			rightData2.clear();
			rightData3.clear();
			getRightData();
		}
		super.onStart();
	}

	/**
	 * When the third fixed category (tag 2) is selected, PublishActivity gets the extras classfy 1
	 * and type "2"; otherwise it starts with no extras.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_shop_mangerfragment_add:
			if (tag == 2) {
				Intent intent = new Intent(getActivity(), PublishActivity.class);
				intent.putExtra("classfy", 1);
				intent.putExtra("type", "2");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), PublishActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
