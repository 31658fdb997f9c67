/*
 * Shows a server-paged grid of free numbers, lets the user tick any of them, and sends the ticked
 * ones to be donated to a friend, bought directly or added to the cart. getData appends rows to
 * freeDataList, and grid taps flip each row's "checked" flag. Each action button sets dealFlag,
 * runs getNumber to collect the ticked rows into numCount, numberId and numberSelect, then calls
 * isCanBuy, whose server reply routes to a dialog or request chosen by dealFlag. A successful buy,
 * donation or cart add resets to page 1 and reloads the list.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.StoreFreeAdapter;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the donate, add-to-cart and buy buttons; every
 * request and dialog here reads and writes the shared fields below.
 */
public class StoreFreeActivity extends BaseActivity implements View.OnClickListener {

	private View barView = null;
	private LinearLayout donateLayout, addLayout, buyLayout;
	/**
	 * Backing list for the grid adapter; each row maps "number", "numberid" and "checked" ("0" or
	 * "1") to strings.
	 */
	private List<Map<String, String>> freeDataList = null;
	private StoreFreeAdapter freeAdapter;
	private PullableGridView mFreeGridview;
	private PullToRefreshLayout pLayout;
	/**
	 * mCurrentPage is 1-based and is the page the next getData call requests; mTotalPage holds the
	 * server's "pagecount" and gates load-more in stopLoad.
	 */
	private int mCurrentPage = 1, mTotalPage = 0;
	/**
	 * True for a pull-to-refresh and false for a load-more; stopLoad uses it to pick which finish
	 * call to make, and getData's page rollback applies only when it is false.
	 */
	private boolean isRefresh = false;
	/**
	 * Built by getNumber: "id,number;id,number" when donating, "id,id" when buying or adding to
	 * cart; numberSelect is the ticked numbers joined by commas.
	 */
	private String numberId = "";
	private String numberSelect, goodsName = "";
	private int numCount, goodsPrice = 0;
	/**
	 * 1 = donate, 2 = direct buy, 3 = add to cart; set before getNumber because the numberId
	 * format and every later routing step depend on it.
	 */
	private int dealFlag = 0;
	/**
	 * donateTo and donateContent are filled by the donate dialog and sent by donateBuy;
	 * successMassage holds the server message that promptMassage shows.
	 */
	private String donateTo = "", donateContent = "", successMassage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("免费靓号", R.color.green_blue,
				R.layout.common_bar_title, R.layout.found_store_free);
		getWidget();
	}

	private void getWidget() {
		barView = (View) findViewById(R.id.bar_view);
		// The shared bar view from the base layout is hidden on this screen.
		barView.setVisibility(View.GONE);
		freeDataList = new ArrayList<Map<String, String>>();
		mFreeGridview = (PullableGridView) findViewById(R.id.free_grv);
		mFreeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (freeDataList != null) {
					// |checked - 1| flips the flag: 0 becomes 1 and 1 becomes 0. parseInt works
					// because getData stores every row with "checked" set to "0".
					int checked = Math.abs(Integer.parseInt(freeDataList.get(
							position).get("checked")) - 1);
					freeDataList.get(position).put("checked",
							new StringBuilder(String.valueOf(checked))
									.toString());

					freeAdapter.notifyDataSetChanged();
				}
			}

		});
		pLayout = (PullToRefreshLayout) findViewById(R.id.free_layout);

		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts at page 1 and turns load-more back on, since stopLoad may have
				// switched it off after the last page. The list is cleared first so page 1 does
				// not append after the old rows.
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (freeDataList != null) {
					freeDataList.clear();
					freeAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page is advanced before the request; getData steps it back if the server
				// reports failure.
				mCurrentPage++;
				getData();
			}
		});

		donateLayout = (LinearLayout) findViewById(R.id.free_goods_donate_layout);
		addLayout = (LinearLayout) findViewById(R.id.free_goods_add_layout);
		buyLayout = (LinearLayout) findViewById(R.id.free_goods_buy_layout);
		donateLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		// The adapter must exist before getData, because getData's callback calls
		// freeAdapter.notifyDataSetChanged.
		setDateList();
		getData();
	}

	private void setDateList() {

		freeAdapter = new StoreFreeAdapter(StoreFreeActivity.this, freeDataList);
		mFreeGridview.setAdapter(freeAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_goods_donate_layout:
			// An empty session id means no user is signed in, so the login screen opens and
			// nothing is sent.
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(StoreFreeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag = 1;
				getNumber();
				// getNumber runs synchronously and sets numCount; zero means nothing is ticked,
				// and getNumber has already shown a toast, so no server check is made.
				if (numCount > 0) {
					isCanBuy();
				}
			}
			break;
		case R.id.free_goods_add_layout:
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(StoreFreeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag = 3;
				getNumber();
				if (numCount > 0) {
					isCanBuy();
				}
			}
			break;
		case R.id.free_goods_buy_layout:
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(StoreFreeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag = 2;
				getNumber();
				if (numCount > 0) {
					isCanBuy();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests page mCurrentPage with 40 rows per page and an empty search, then appends the
	 * returned rows to freeDataList in the callback.
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("search", "");
		map.put("pagesize", 40);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(StoreFreeActivity.this, true,
				"");

		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int returnCode, JSONObject mTestObject) {
				if (returnCode == 0) {
					try {
						// Total page count, read by stopLoad to decide whether more pages exist.
						mTotalPage = mTestObject.getInt("pagecount");
						JSONArray jiedao_detail = mTestObject
								.getJSONArray("numberList");
						for (int i = 0; i < jiedao_detail.length(); i++) {
							JSONObject jiedao_value = jiedao_detail
									.getJSONObject(i);
							Map<String, String> mMap = new HashMap<String, String>();
							// The server's "numberid" value is stored as the row's "number" and
							// the server's "id" as the row's "numberid"; getNumber reads them
							// under these local keys.
							mMap.put("number", jiedao_value.getString("numberid"));
							mMap.put("numberid", jiedao_value.getString("id"));
							mMap.put("checked", "0");
							freeDataList.add(mMap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					HYToast.show(getBaseContext(), "暂无数据");
					// Undo the increment from onLoadMore: if page 3 fails, mCurrentPage returns to
					// 2, so the next pull asks for page 3 again.
					if (!isRefresh && mCurrentPage > 1) {
						mCurrentPage--;
					}
				}

				freeAdapter.notifyDataSetChanged();
				stopLoad();
			}
		});
		xHttpClient.execute("/client/found/getSevenFreeNum.do", jsonDoc);
	}

	/**
	 * Ends whichever pull gesture is in progress. After a load-more, reaching the last page
	 * disables further loading: with pagecount 3, loading page 3 gives 3 >= 3, so load-more is
	 * switched off.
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
	 * Scans freeDataList for rows with "checked" equal to 1 and keeps their ids and numbers in two
	 * parallel lists, in list order.
	 */
	private void getNumber() {
		List<String> numberIdList = new ArrayList<String>();
		List<String> numberList = new ArrayList<String>();
		StringBuffer id = new StringBuffer(), num = new StringBuffer();

		if (freeDataList != null) {
			for (int i = 0; i < freeDataList.size(); i++) {
				if (Integer.parseInt(freeDataList.get(i).get("checked")) == 1) {
					numberIdList.add(freeDataList.get(i).get("numberid"));
					numberList.add(freeDataList.get(i).get("number"));
				}
			}
		}
		numCount = numberList.size();
		if (numCount < 1) {
			HYToast.show(getBaseContext(), "请选择号码");
		} else {
			// With ticked rows (id 7, number A) and (id 9, number B), donating builds "7,A;9,B"
			// while buying or adding to cart builds "7,9"; numberSelect becomes "A,B".
			if (dealFlag == 1) {
				for (int i = 0; i < numCount; i++) {
					id.append(numberIdList.get(i)).append(",")
							.append(numberList.get(i)).append(";");
					num.append(numberList.get(i)).append(",");
				}
			} else if (dealFlag == 2 || dealFlag == 3) {
				for (int i = 0; i < numCount; i++) {
					id.append(numberIdList.get(i)).append(",");
					num.append(numberList.get(i)).append(",");
				}
			}
			// Drops the trailing separator. id is non-empty here because numCount is at least 1
			// and dealFlag is always 1, 2 or 3 when onClick calls this method.
			numberId = id.substring(0, id.length() - 1);
			HYLog.i("tagg", "goodsnumandid+" + numberId.toString());
			numberSelect = num.substring(0, num.length() - 1);
		}
	}

	/**
	 * Asks the server whether the signed-in user may take numCount numbers. Only a returnCode of 0
	 * continues to the dealFlag route; any other code ends the flow here.
	 */
	private void isCanBuy() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signId", UserInfoModel.getB_sid());
		map.put("type", 2);
		map.put("itemId", "");
		map.put("numberCount", numCount);

		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(StoreFreeActivity.this, false,
				"");

		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int returnCode, JSONObject mTestObject) {
				if (returnCode == 0) {
					if (dealFlag == 2) { // 号码银行直接购买
						// A direct buy of more than one number goes to the cart instead; a single
						// number gets the confirmation dialog.
						if (numCount > 1) {
							goodsAddCart();
						} else {
							payPromptMassage();
						}
					} else if (dealFlag == 1) { // 赠送好友
						donateGoods();
					} else if (dealFlag == 3) {
						goodsAddCart();
					}
				}
			}
		});

		xHttpClient.execute("/client/found/ifCanBuy.do", jsonDoc);
	}

	// 弹出购买拦截提示
	protected void payPromptMassage() {
		// Dialog width is 90% of the screen, so a 1080-pixel screen gives 972 pixels.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(StoreFreeActivity.this).inflate(
				R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) view
				.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) view
				.findViewById(R.id.prompt_content_txt);
		final TextView txtvPromptCancel = (TextView) view
				.findViewById(R.id.prompt_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		final TextView txtvPromptSure = (TextView) view
				.findViewById(R.id.prompt_sure_txt);
		txtvPromptSure.setText(getResources().getString(R.string.sure));
		final Dialog dialog = new Dialog(StoreFreeActivity.this, R.style.dialog);
		dialog.setContentView(view);
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialogWindow.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		dialog.show();
		txtvPromptTitle.setText(getResources().getString(
				R.string.dialog_pay_prompt));
		// Confirmation text is the prompt string, then the ticked numbers from numberSelect, then
		// the price string.
		txtvPromptMassage.setText(getResources().getString(
				R.string.dialog_buy_prompt)
				+ numberSelect
				+ getResources().getString(R.string.dialog_buy_prompt_price));
		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Confirming sends the direct purchase for dealFlag 2 or the donation for dealFlag
				// 1; the dialog is dismissed in either case.
				if (dealFlag == 2) { // 号码银行直接购买
					goodsBuy();
				} else if (dealFlag == 1) { // 赠送好友
					donateBuy();
				} 
				dialog.dismiss();
			}

		});
	}

	/**
	 * Sends a direct purchase of the ticked ids. On success it stores the server's "codeMsg",
	 * reloads from page 1 and shows the result dialog.
	 */
	protected void goodsBuy() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemId", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("numberType", 2);
		map.put("type", 2);
		map.put("tradeType", 3);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "freebuy" + numberId);
		XHttpClient xHttpClient = new XHttpClient(StoreFreeActivity.this, true,
				"");

		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int returnCode, JSONObject mTestObject) {
				if (returnCode == 0) {
					try {
						// If "codeMsg" is missing, successMassage keeps its earlier value, which
						// starts as an empty string.
						successMassage = mTestObject.getString("codeMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (freeDataList != null) {
						freeDataList.clear();
						freeAdapter.notifyDataSetChanged();
					}
					getData();
					promptMassage();
				}
			}
		});
		xHttpClient.execute("/client/found/directPurchase.do", jsonDoc);

	}

	// 赠送号码/直接购买成功弹框提示信息
	protected void promptMassage() {
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(StoreFreeActivity.this).inflate(
				R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) view
				.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) view
				.findViewById(R.id.prompt_content_txt);
		final TextView txtvPromptCancel = (TextView) view
				.findViewById(R.id.prompt_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		final TextView txtvPromptSure = (TextView) view
				.findViewById(R.id.prompt_sure_txt);
		// Confirm label depends on the flow: a plain acknowledgement after a donation, or the
		// storage-box label after a direct buy.
		if (dealFlag == 1) {
			txtvPromptSure.setText(getResources().getString(R.string.dialog_sure));
		} else if (dealFlag == 2) {
			txtvPromptSure.setText(getResources().getString(
					R.string.dialog_buy_prompt_storagebox));
		}
		final Dialog dialog = new Dialog(StoreFreeActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialogWindow.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		dialog.show();
		txtvPromptTitle.setText(getResources()
				.getString(R.string.dialog_prompt));
		txtvPromptMassage.setText(successMassage);
		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After a direct buy, confirming opens StorageBoxActivity; for any other flag it
				// only closes the dialog.
				if (dealFlag == 2) {
					Intent intent = new Intent(StoreFreeActivity.this,
							StorageBoxActivity.class);
					startActivity(intent);
				}
				dialog.dismiss();
			}

		});
	}

	/**
	 * Adds the ticked ids to the cart; on success it shows a toast and reloads the list from page
	 * 1, which clears the ticks.
	 */
	private void goodsAddCart() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signID", UserInfoModel.getB_sid());
		map.put("from", 1);
		map.put("goodsType", 3);
		map.put("itemIds", numberId);
		map.put("numType", 0);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(StoreFreeActivity.this, true,
				"");

		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int returnCode, JSONObject mTestObject) {
				if (returnCode == 0) {
					HYToast.show(getBaseContext(), "已成功加入购物车");
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (freeDataList != null) {
						freeDataList.clear();
						freeAdapter.notifyDataSetChanged();
					}
					getData();
				}
			}
		});
		xHttpClient.execute("/client/found/addGoodsCar.do", jsonDoc);

	}

	// 弹出赠送号码界面
	private void donateGoods() {
		// Collects the friend and the message for a donation. Confirming is the step that leads to
		// donateBuy, via the payment confirmation dialog.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(StoreFreeActivity.this).inflate(
				R.layout.found_deal_donate, null);
		TextView txtvDonateTitle = (TextView) view
				.findViewById(R.id.donate_title_txt);
		final TextView txtvTo = (TextView) view.findViewById(R.id.donate_to_txt);
		final TextView txtvContent = (TextView) view
				.findViewById(R.id.donate_content_txt);
		final TextView txtvPromptCancel = (TextView) view
				.findViewById(R.id.donate_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		final TextView txtvPromptSure = (TextView) view
				.findViewById(R.id.donate_sure_txt);
		txtvPromptSure.setText(getResources().getString(R.string.sure));
		final Dialog dialog = new Dialog(StoreFreeActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialogWindow.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		dialog.show();

		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both fields are required; if either is empty a toast appears and the dialog
				// stays open.
				if (txtvTo.getText().toString().equals("")
						|| txtvContent.getText().toString().equals("")) {
					HYToast.show(getBaseContext(), "请补全空白");
				} else {
					donateTo = txtvTo.getText().toString();
					donateContent = txtvContent.getText().toString();
					// With dealFlag 1, the confirmation dialog's confirm button calls donateBuy,
					// which reads the two fields stored just above.
					payPromptMassage();
					dialog.dismiss();
				}
			}

		});
	}

	/**
	 * Sends the "id,number;" formatted numberId with the friend and message. On success it stores
	 * the server's "resultMsg", reloads from page 1 and shows the result dialog.
	 */
	private void donateBuy() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemIds", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("type", 2);
		map.put("numberType", 2);
		map.put("tradeType", 3);
		map.put("friendsid", donateTo);
		map.put("message", donateContent);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(StoreFreeActivity.this, true,
				"");

		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int returnCode, JSONObject mTestObject) {
				if (returnCode == 0) {
					try {
						successMassage = mTestObject.getString("resultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (freeDataList != null) {
						freeDataList.clear();
						freeAdapter.notifyDataSetChanged();
					}
					getData();
					promptMassage();

				}
			}
		});
		xHttpClient.execute("/client/found/goodsBuyAndSend.do", jsonDoc);

	}
}
