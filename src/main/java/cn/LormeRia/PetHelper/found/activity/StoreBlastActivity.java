/*
 * Shows a two-pane store screen: a left list of number rule categories and a right, paged grid of
 * numbers with prices. The user ticks numbers in the grid and then donates them, buys them or adds
 * them to a cart through a chain of server calls. The grid is fed either by the all-numbers query
 * or by the query for the tapped category, and flag records which one. Each source keeps its own
 * page counter, but both share mTotalPage and the rightData list. A trade starts in onClick, which
 * checks login, collects ticked rows with getNumber, asks the server through isCanBuy and then
 * routes to the cart call, the donate dialog or the payment prompt.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.StoreLiftAdapter;
import cn.LormeRia.PetHelper.found.adapter.StoreRightAdapter;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.MyListView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableGridView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 炸弹号
 * 
 */
public class StoreBlastActivity extends BaseActivity implements View.OnClickListener {

	private MyListView mLeftListview;// 左边列表
	private PullableGridView mRightGridview;// 右边列表
	private StoreLiftAdapter leftAdapter;
	private StoreRightAdapter rightAdapter;
	/**
	 * Each row is a string map. Left rows hold num, desc and cid; right rows hold num, price,
	 * goodsid and checked, where checked is "0" or "1". The adapters wrap these same list objects,
	 * so rows are only added or cleared in place and the adapter is then notified.
	 */
	private List<Map<String, String>> leftData, rightData;// 左边，右边的数据
	/**
	 * Selects the grid's source: TOTLE_REFRESH for the all-numbers query, NUM_REFRESH for the
	 * tapped category. Refresh, load-more, stopLoad and the reloads after a trade all branch on
	 * it.
	 */
	private int flag = TOTLE_REFRESH;
	private RadioGroup dealGroup;
	private PullableScrollView pScrollview;// 控制滑动的
	private PullToRefreshLayout pLayout;// 刷新
	/**
	 * mTCurrentPage pages the all-numbers query and mRCurrentPage pages the category query.
	 * mTotalPage holds the pagecount of whichever response arrived last, and stopLoad compares it
	 * with the active counter.
	 */
	private int mRCurrentPage = 1, mTCurrentPage = 1, mTotalPage = 0;
	/**
	 * Comma-joined num values of the ticked rows, built by getNumber and shown in the payment
	 * prompt.
	 */
	private String numberSelect;
	/**
	 * Set to true by pull-to-refresh and to false by load-more; stopLoad and the rollback of a
	 * failed page branch on it. Tap reloads and reloads after a trade leave it as the last gesture
	 * set it.
	 */
	private boolean isRefresh = false;
	/**
	 * Category id sent as the rules parameter by getRightData, taken from the cid of the tapped
	 * left row.
	 */
	private String rules = "";

	/**
	 * Whether the all-numbers entry is highlighted; isCheckedTotle reads this field.
	 */
	private boolean isChecked = false;
	private LinearLayout donateLayout, addLayout, buyLayout, totleLayout;
	private RadioButton donateButton, addButton, buyButton;
	private TextView txtvTotle;
	private ImageView imgvToteleLift;
	private int dealFlag = 0;// 1为赠送，2购买，3添加
	/**
	 * Item list sent to the trade calls, built by getNumber; its format depends on dealFlag at the
	 * time it is built.
	 */
	private String numberId = "";
	/**
	 * Recipient and message typed in the donate dialog. They are stored only when both fields are
	 * non-empty and are sent by donateBuy.
	 */
	private String donateTo = "";
	private String donateContent = "";
	/**
	 * Text from the last successful buy or donate response, shown by promptMassage. If the key
	 * cannot be read, it keeps its previous value.
	 */
	private String successMassage = "";
	/**
	 * Sum of the price fields of the ticked rows, recomputed on each getNumber call.
	 */
	private int numPrice = 0;
	/**
	 * Count of ticked rows found by the latest getNumber call; onClick goes on to isCanBuy only
	 * when it is above zero.
	 */
	private int numCount;

	public static final int TOTLE_REFRESH = 1;
	public static final int NUM_REFRESH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initActivity sets the title, the bar layout and the content layout before getWidget
		// runs, because getWidget's findViewById calls need the content views to exist.
		super.onCreate(savedInstanceState);
		initActivity("炸弹号", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_store_special);
		getWidget();
	}

	private void setLiftData() {
		// The adapter needs to be set before getLiftData's callback runs, since that callback
		// calls notifyDataSetChanged on leftAdapter.
		leftAdapter = new StoreLiftAdapter(this, leftData);
		mLeftListview.setAdapter(leftAdapter);
	}

	private void setRightData() {
		rightAdapter = new StoreRightAdapter(this, rightData);
		mRightGridview.setAdapter(rightAdapter);
	}

	private void getWidget() {

		// The lists are allocated before the adapters that wrap them. Both adapters are set before
		// any fetch starts, so the callbacks and click handlers have an adapter to notify.
		leftData = new ArrayList<Map<String, String>>();
		rightData = new ArrayList<Map<String, String>>();

		totleLayout = (LinearLayout) findViewById(R.id.store_totle_layout);
		// Switches the grid to the all-numbers source. Passing -1 clears the left highlight, the
		// grid is emptied, and the source restarts from page one with load-more turned back on,
		// since stopLoad may have turned it off for the previous source.
		totleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = TOTLE_REFRESH;
				leftAdapter.setChecked(-1);
				leftAdapter.notifyDataSetChanged();
				isChecked = true;
				isCheckedTotle(isChecked);
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}
				// Only the all-numbers counter is reset here; mRCurrentPage is reset when a
				// category is tapped.
				mTCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				getTotalData();
			}
		});
		txtvTotle = (TextView) findViewById(R.id.store_totle_txt);
		imgvToteleLift = (ImageView) findViewById(R.id.store_lift_red_img);

		donateLayout = (LinearLayout) findViewById(R.id.special_goods_donate_layout);
		addLayout = (LinearLayout) findViewById(R.id.special_goods_add_layout);
		buyLayout = (LinearLayout) findViewById(R.id.special_goods_buy_layout);
		donateLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);

		mLeftListview = (MyListView) findViewById(R.id.lsv_left);
		mRightGridview = (PullableGridView) findViewById(R.id.lsv_right);

		// 刷新控制
		pLayout = (PullToRefreshLayout) findViewById(R.id.store_special_right_layout);
		// Pull-down restarts the active source at page one on an emptied list. Pull-up advances
		// that source's counter and appends the next page. The fetch callbacks call stopLoad to
		// end either gesture.
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// refresh
				isRefresh = true;
				pLayout.setCanLoadMore(true);
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}
				if (flag==TOTLE_REFRESH) {
					mTCurrentPage = 1;
					getTotalData();
				}else if (flag==NUM_REFRESH) {
					mRCurrentPage = 1;
					getRightData();
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// loadmore
				isRefresh = false;
				// Example: on page 2 a pull-up sets the counter to 3 and requests page 3. If that
				// request fails, the callback sets it back to 2, so the next pull-up asks for page
				// 3 again.
				if (flag==TOTLE_REFRESH) {
					mTCurrentPage++;
					getTotalData();
				}else if (flag==NUM_REFRESH) {
					mRCurrentPage++;
					getRightData();
				}
				
			}
		});

		// Tapping a category switches the source to NUM_REFRESH, highlights that row, drops the
		// all-numbers highlight and loads page one of that category.
		mLeftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				flag = NUM_REFRESH;
				leftAdapter.setChecked(position);
				leftAdapter.notifyDataSetChanged();
				isChecked = false;
				isCheckedTotle(isChecked);
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}
				// The cid that getLiftData stored for this row becomes the rules filter for every
				// page of this category.
				rules = leftData.get(position).get("cid");
				HYLog.i("tagg", "+++++++++++---" + rules);
				mRCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				getRightData();

			}
		});

		mRightGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				if (rightData != null) {
					// Toggles the row's checked flag: |0-1| = 1 and |1-1| = 0. Rows built by the
					// fetch callbacks start at "0", so the value always parses as an int.
					int checked = Math.abs(Integer.parseInt(rightData.get(position)
							.get("checked")) - 1);
					rightData.get(position).put("checked", checked + "");
					rightAdapter.notifyDataSetChanged();
				}
			}
		});

		// Initial state: flag already holds TOTLE_REFRESH, so the all-numbers query loads and its
		// entry is highlighted while the category list loads on its own request.
		setLiftData();
		setRightData();
		getLiftData();
		getTotalData();
		isChecked = true;
		isCheckedTotle(isChecked);

	}

	@Override
	public void onClick(View v) {
		// All three actions take the same path. With an empty sid, the login screen opens and
		// nothing else runs. Otherwise dealFlag is set before getNumber, because getNumber formats
		// numberId by dealFlag, and isCanBuy runs only when at least one row is ticked.
		switch (v.getId()) {
		case R.id.special_goods_donate_layout:// 赠送

			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag = 1;
				getNumber();
				if (numCount > 0) {
					isCanBuy();
				}
			}
			break;
		case R.id.special_goods_add_layout:// 添加
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag = 3;
				getNumber();
				if (numCount > 0) {
					isCanBuy();
				}
			}
			break;
		case R.id.special_goods_buy_layout:// 购买

			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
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

	@SuppressLint("ResourceAsColor")
	private void isCheckedTotle(boolean isShowImg) {

		// The branch reads the isChecked field, which each caller assigns just before calling.
		// True gives the red marker, selected text and a white background; false hides the marker
		// and uses the find background.
		if (isChecked == true) {

			imgvToteleLift.setVisibility(View.VISIBLE);
			txtvTotle.setSelected(true);
			totleLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
		} else {
			imgvToteleLift.setVisibility(View.GONE);
			txtvTotle.setSelected(false);
			totleLayout.setBackgroundColor(getResources().getColor(
					R.color.find_background));
		}
	}

	/**
	 * 获取号码规则分类
	 */
	private void getLiftData() {

		// Requests the rule categories and appends one left row per entry of numberRuleList,
		// keeping cid for the category query. A parsing exception stops the loop but keeps the
		// rows already added, and the adapter is still notified. A nonzero errorCode changes
		// nothing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pagesize", 20);// 每页显示的数据多少
		String doc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {
					try {

						JSONArray ruleList = jsonBody
								.getJSONArray("numberRuleList");
						for (int i = 0; i < ruleList.length(); i++) {

							JSONObject numberJson = ruleList.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", numberJson.getString("rulenameen"));
							map.put("desc", numberJson.getString("rulenamecn"));
							map.put("cid",
									numberJson.getString("rulecategoryid"));
							
							leftData.add(map);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					leftAdapter.notifyDataSetChanged();

				}
			}

		});
		client.execute(new String[] { "/client/found/getNumberRuleCategory.do",
				doc });
	}

	/**
	 * 获取右边列表 全部
	 */
	private void getTotalData() {

		// Fetches page mTCurrentPage of the all-numbers query and appends its rows to rightData
		// with checked set to "0". The response's pagecount updates mTotalPage for stopLoad.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rules", "B");
		map.put("pagesize", 20);// 每页显示的数据多少
		map.put("opttype", 3);
		map.put("currentpage", mTCurrentPage);
		String doc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {
					try {

						mTotalPage = jsonBody.getInt("pagecount");

						JSONArray ruleList = jsonBody
								.getJSONArray("numberList");
						for (int i = 0; i < ruleList.length(); i++) {

							JSONObject numberJson = ruleList.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", numberJson.getString("numberid"));
							map.put("price", numberJson.getString("price"));
							map.put("goodsid", numberJson.getString("id"));
							map.put("checked", "0");
							rightData.add(map);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (!isRefresh && mTCurrentPage > 1) {
					mTCurrentPage--;
				}

				// Runs in both branches, so the grid redraws and stopLoad closes the pull layout's
				// pending gesture even when the request fails.
				rightAdapter.notifyDataSetChanged();
				stopLoad();
			}

		});
		client.execute(new String[] { "/client/found/getSevenNum.do", doc });

	}

	/**
	 * 获取右边列表 按所选规则
	 */
	private void getRightData() {

		// Works like getTotalData but sends the tapped category in rules and pages with
		// mRCurrentPage. Both write the shared rightData and mTotalPage, so the grid shows
		// whichever source was requested last.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rules", rules);
		map.put("pagesize", 20);// 每页显示的数据多少
		map.put("opttype", 3);
		map.put("currentpage", mRCurrentPage);
		String doc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "--=-=---" + doc.toString());
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {
					try {

						mTotalPage = jsonBody.getInt("pagecount");

						JSONArray ruleList = jsonBody
								.getJSONArray("numberList");
						for (int i = 0; i < ruleList.length(); i++) {

							JSONObject numberJson = ruleList.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", numberJson.getString("numberid"));
							map.put("price", numberJson.getString("price"));
							map.put("goodsid", numberJson.getString("id"));
							map.put("checked", "0");
							rightData.add(map);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (!isRefresh && mRCurrentPage > 1) {
					mRCurrentPage--;
				}

				rightAdapter.notifyDataSetChanged();
				stopLoad();
			}

		});
		client.execute(new String[] { "/client/found/getSevenNum.do", doc });

	}

	/**
	 * Ends the pending gesture. A refresh simply finishes. A load-more finishes and turns off
	 * further load-more once the active counter reaches mTotalPage. Example: pagecount 3 with
	 * mTCurrentPage 3 turns load-more off; at page 2 it stays on.
	 */
	private void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			if (flag==TOTLE_REFRESH) {
				if (mTCurrentPage >= mTotalPage) {
					pLayout.setCanLoadMore(false);
				}
			}else if (flag==NUM_REFRESH) {
				if (mRCurrentPage >= mTotalPage) {
					pLayout.setCanLoadMore(false);
				}
			}
			
		}
	}

	/**
	 * Collects the ticked rows in list order, sums their prices into numPrice and joins their
	 * fields into numberId and numberSelect. With nothing ticked it only shows a toast, sets
	 * numCount to 0 and leaves numberId and numberSelect unchanged. A price that is not an integer
	 * string makes Integer.parseInt throw.
	 */
	private void getNumber() {
		List<String> numberIdList = new ArrayList<String>();
		List<String> numberList = new ArrayList<String>();
		StringBuffer id = new StringBuffer();
		StringBuffer num = new StringBuffer();
		int count = 0;
		if (rightData != null) {

			for (int i = 0; i < rightData.size(); i++) {
				if (Integer.parseInt(rightData.get(i).get("checked")) == 1) {
					numberIdList.add(rightData.get(i).get("goodsid"));
					numberList.add(rightData.get(i).get("num"));
					int numprice = Integer.parseInt(rightData.get(i).get(
							"price"));
					count = count + numprice;
				}
			}
			numPrice = count;
		}

		numCount = numberList.size();
		if (numCount < 1) {
			HYToast.show(getBaseContext(), "请选择号码");
		} else {
			// Example: ticked rows (goodsid 11, num 8888, price 5) and (12, 9999, 7) give numPrice
			// 12 and numberSelect "8888,9999". numberId becomes "11,8888;12,9999" when donating,
			// or "11,12" when buying or adding.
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
			// Cutting the last character drops the trailing separator; this is reached only when
			// at least one row was appended, so the buffers are never empty here.
			numberId = id.substring(0, id.length() - 1);
			HYLog.i("tagg", "goodsnumandid+" + numberId.toString());
			numberSelect = num.substring(0, num.length() - 1);
		}

	}

	/**
	 * 判断是否可购买
	 * 
	 */
	private void isCanBuy() {
		// Asks the server whether numCount numbers can be traded and, on success, routes by
		// dealFlag. Buying several numbers goes to the cart, buying one opens the payment prompt,
		// donating opens the donate dialog, and adding goes to the cart. A nonzero errorCode ends
		// the flow without a message.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signId", UserInfoModel.getB_sid());
		map.put("type", 2);
		map.put("itemId", "");
		map.put("numberCount", numCount);
		String doc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {// 错误信息 0为成功
					if (dealFlag == 2) {
						if (numCount > 1) {

							goodsAddCart();
						} else {
							payPromptMassage();
						}
					} else if (dealFlag == 1) {
						donateGoods();
					} else if (dealFlag == 3) {
						goodsAddCart();
					}

				}
			}
		});
		client.execute(new String[] { "/client/found/ifCanBuy.do", doc });
	}

	/**
	 * 付款确认对话框
	 */
	protected void payPromptMassage() {

		// Confirmation dialog showing the ticked numbers and their total price. Its sure button
		// calls goodsBuy for dealFlag 2 or donateBuy for dealFlag 1 and then dismisses. Because
		// the dialog is not cancelable, only its two buttons close it.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) dialogView
				.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) dialogView
				.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) dialogView
				.findViewById(R.id.prompt_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		TextView txtvPromptSure = (TextView) dialogView
				.findViewById(R.id.prompt_sure_txt);

		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT); // 宽为屏幕的9/10，高自适应
		dialog.show();
		txtvPromptTitle.setText(getResources().getString(R.string.dialog_pay_prompt));
		txtvPromptMassage.setText(getResources().getString(R.string.dialog_buy_prompt) + numberSelect + 
				getResources().getString(R.string.dialog_buy_title_price) + numPrice
				 +" "+getResources().getString(R.string.integralone)
				);
		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		txtvPromptSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (dealFlag == 2) {// 购买

					goodsBuy();

				} else if (dealFlag == 1) {// 赠送

					donateBuy();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 购买
	 */
	protected void goodsBuy() {
		// Sends the direct purchase with numberId as the item list. On success it stores codeMsg,
		// reloads the grid and shows promptMassage while the reload is still in flight; any other
		// errorCode shows a failure toast.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemId", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("numberType", 1);
		map.put("type", 2);
		map.put("tradeType", 3);

		String doc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "goodsbuy" + doc.toString());
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {

					try {

						successMassage = jsonBody.getString("codeMsg");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// Both counters are reset and load-more is re-enabled, so the active source
					// reloads from page one on an emptied list.
					mTCurrentPage = 1;
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (rightData != null) {
						rightData.clear();
						rightAdapter.notifyDataSetChanged();
					}
					if (flag==TOTLE_REFRESH) {

						getTotalData();
					}else if (flag==NUM_REFRESH) {

						getRightData();
					}
					
					promptMassage();
				} else {

					HYToast.show(getBaseContext(), "购买失败");

				}
			}

		});
		client.execute(new String[] { "/client/found/directPurchase.do", doc });

	}

	/**
	 * 结果提示对话框
	 */
	protected void promptMassage() {
		// Result dialog whose body is successMassage; goodsBuy and donateBuy open it. The sure
		// label depends on dealFlag, and for a purchase (dealFlag 2) the sure button opens
		// StorageBoxActivity before dismissing.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) dialogView
				.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) dialogView
				.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) dialogView
				.findViewById(R.id.prompt_cancel_txt);
		TextView txtvPromptSure = (TextView) dialogView
				.findViewById(R.id.prompt_sure_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		if (dealFlag == 1) {
			txtvPromptSure.setText(getResources().getString(R.string.dialog_sure));
		} else if (dealFlag == 2) {
			txtvPromptSure.setText(getResources().getString(R.string.dialog_buy_prompt_storagebox));
		}

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT); // 宽为屏幕的9/10，高自适应
		dialog.show();
		txtvPromptTitle.setText(getResources().getString(R.string.dialog_prompt));
		txtvPromptMassage.setText(successMassage);

		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		txtvPromptSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (dealFlag == 2) {// 购买

					Intent intent = new Intent(StoreBlastActivity.this,
							StorageBoxActivity.class);
					startActivity(intent);

				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * goodsAddCart
	 * 
	 * 加入购物车
	 */
	private void goodsAddCart() {
		// Adds the items in numberId to the cart. On success it shows a toast and reloads page one
		// of the active source as the trade calls do, but shows no result dialog. A nonzero
		// errorCode shows nothing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signID", UserInfoModel.getB_sid());
		map.put("from", 1);
		map.put("goodsType", 3);
		map.put("itemIds", numberId);
		map.put("numType", 1);

		String doc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {
					HYToast.show(getBaseContext(), "已成功加入购物车");

					mTCurrentPage = 1;
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (rightData != null) {
						rightData.clear();
						rightAdapter.notifyDataSetChanged();
					}
					if (flag==TOTLE_REFRESH) {

						getTotalData();
					}else if (flag==NUM_REFRESH) {

						getRightData();
					}

				}
			}

		});
		client.execute(new String[] { "/client/found/addGoodsCar.do", doc });

	}

	/**
	 * 赠送
	 */
	private void donateGoods() {

		// Dialog that collects the recipient and message for a donation. Sure only shows a toast
		// until both fields are non-empty. It then stores the values and opens the payment prompt,
		// whose sure button calls donateBuy because dealFlag is still 1.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.found_deal_donate, null);
		TextView txtvDonateTitle = (TextView) dialogView
				.findViewById(R.id.donate_title_txt);
		final TextView txtvTo = (TextView) dialogView
				.findViewById(R.id.donate_to_txt);
		final TextView txtvContent = (TextView) dialogView
				.findViewById(R.id.donate_content_txt);
		TextView txtvPromptCancel = (TextView) dialogView
				.findViewById(R.id.donate_cancel_txt);

		TextView txtvPromptSure = (TextView) dialogView
				.findViewById(R.id.donate_sure_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		txtvPromptSure.setText(getResources().getString(R.string.sure));
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT); // 宽为屏幕的9/10，高自适应
		dialog.show();
		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		txtvPromptSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (txtvTo.getText().toString().equals("")
						|| txtvContent.getText().toString().equals("")) {
					HYToast.show(getBaseContext(), "请补全空白");
				} else {
					donateTo = txtvTo.getText().toString();
					donateContent = txtvContent.getText().toString();
					payPromptMassage();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 赠送购买 
	 */

	private void donateBuy() {

		// Sends the donation with numberId, the stored recipient and the message. On success it
		// reads resultMsg, reloads page one of the active source and shows promptMassage; a
		// nonzero errorCode ends the flow with no message.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemIds", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("type", 2);
		map.put("numberType", 1);
		map.put("tradeType", 3);
		map.put("friendsid", donateTo);
		map.put("message", donateContent);
		String doc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(final int errorCode,
					final JSONObject jsonBody) {
				if (errorCode == 0) {// 错误信息 0为成功

					try {

						successMassage = jsonBody.getString("resultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mTCurrentPage = 1;
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (rightData != null) {
						rightData.clear();
						rightAdapter.notifyDataSetChanged();
					}
					if (flag==TOTLE_REFRESH) {

						getTotalData();
					}else if (flag==NUM_REFRESH) {

						getRightData();
					}
					promptMassage();
				}
			}
		});
		client.execute(new String[] { "/client/found/goodsBuyAndSend.do", doc });
	}

}
