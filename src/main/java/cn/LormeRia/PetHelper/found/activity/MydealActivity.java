/*
 * Lists the user's trades in three tabs selected by flag: 0 sold, 1 on sale, 2 bought, as the
 * code's own comment names them. Each getData call posts the tab, the sign id from UserInfoModel
 * and a page of twenty to one endpoint. It appends the parsed rows to goodsData, then stopLoad
 * closes the pull-to-refresh gesture. Tab clicks, pull-to-refresh and load-more share
 * mCurrentPage, mTotalPage and isRefresh, resetting or advancing the page before fetching. Rows in
 * the sold and bought tabs open a pet or number detail screen chosen by goodstype.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.MydealAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") 
public class MydealActivity extends BaseActivity implements View.OnClickListener  {
	private LinearLayout dealLayout,mydealLine;
	private PullToRefreshLayout mydealLayout;
	private PullableListView mydealListView;
	private RelativeLayout sellLayout,saleLayout,buyLayout;
	private MydealAdapter mydealAdapter;
	private TextView txtvSell,txtvSale,txtvBuy;
	private List<Map<String, String>> goodsData;

	/**
	 * True while a pull-to-refresh is in flight; stopLoad uses it to pick which indicator to
	 * close, and a failed refresh does not lower the page.
	 */
	private boolean isRefresh = false;
	// mCurrentPage：当前页数，mTotalPage:总页数
	private int mCurrentPage = 1;
	private int mTotalPage = 0;

	private int flag=0;//抽取  卖出0,出售1,购买2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的交易", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_deal_mydeal);
		getWidget();
	}

	/**
	 * The adapter gets goodsData before the first fetch, since each response callback notifies it.
	 */
	private void setData() {
		mydealAdapter = new MydealAdapter(MydealActivity.this, goodsData);
		mydealListView.setAdapter(mydealAdapter);
	}

	private void getWidget(){
		goodsData=new ArrayList<Map<String,String>>();

		txtvSell = (TextView) findViewById(R.id.mydeal_sell_txt);
		txtvSale = (TextView) findViewById(R.id.mydeal_sale_txt);
		txtvBuy = (TextView) findViewById(R.id.mydeal_buy_txt);
		txtvSell.setOnClickListener(this);
		txtvSale.setOnClickListener(this);
		txtvBuy.setOnClickListener(this);

		dealLayout = (LinearLayout) findViewById(R.id.mydeal_layout);
		
		mydealListView = (PullableListView) findViewById(R.id.mydeal_goodslist_listview);
		mydealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HYLog.i("tagg", "mydeal+++++" + position);
				// Rows in the on-sale tab open nothing; in the other tabs a goodstype other than 1
				// or 3 also opens nothing.
				if (flag!=1) {//如果不是在出售显示详情
					if (Integer.parseInt(goodsData.get(position).get("goodstype")) == 1) {// 宠物农场

						Intent intent = new Intent(MydealActivity.this,
								MydealPetDetailActivity.class);
						intent.putExtra("goodsData",
								XJson.mapToJsonObj(goodsData.get(position)));
						intent.putExtra("flag", flag);
						startActivity(intent);
					} else if (Integer.parseInt(goodsData.get(position).get(
							"goodstype")) == 3) {// 数字资源

						Intent intent = new Intent(MydealActivity.this,
								MydealNumDetailActivity.class);
						intent.putExtra("goodsData",
								XJson.mapToJsonObj(goodsData.get(position)));
						intent.putExtra("flag", flag);
						startActivity(intent);
					}
				}
			}
		});

		mydealLayout = (PullToRefreshLayout) findViewById(R.id.mydeal_goodslist_layout);
		// 设置下拉刷新监听
		mydealLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if (goodsData!=null) {
					goodsData.clear();
					mydealAdapter.notifyDataSetChanged();
				}
				isRefresh = true;
				// 从第1页开始刷新
				mCurrentPage = 1;
				// 可以再次加载更多（因为加载更多参数在CanLoadMore()==false时停止加载）
				mydealLayout.setCanLoadMore(true);
				// 刷新listview控件
				getData();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// 当前页数+1
				mCurrentPage++;
				getData();
			}
		});
		// The first tab is marked selected and its underline coloured by hand to match the
		// starting flag 0, since selectTab is not called here.
		txtvSell.setSelected(true);
		mydealLine=(LinearLayout) findViewById(R.id.mydeal_line);
		mydealLine.getChildAt(0).setBackgroundResource(R.color.find_detail_color);
		setData();
		getData();
	}

	@Override
	public void onClick(View v) {
		// Each tab runs the same reset: clear the rows, set flag, restart at page 1, re-enable
		// load-more, pass the tab to the adapter, redraw the tab strip, then fetch.
		switch (v.getId()) {
		case R.id.mydeal_sell_txt://卖出
			if (goodsData!=null) {
				goodsData.clear();
			}
			flag=0;
			mCurrentPage = 1;
			mydealLayout.setCanLoadMore(true);
			mydealAdapter.goodsQuarry(flag);
			selectTab(flag);
			getData();
			break;
		case R.id.mydeal_sale_txt://出售
			if (goodsData!=null) {
				goodsData.clear();
			}
			flag=1;
			mCurrentPage = 1;
			mydealLayout.setCanLoadMore(true);
			mydealAdapter.goodsQuarry(flag);
			selectTab(flag);
			getData();
			break;
		case R.id.mydeal_buy_txt://购买
			if (goodsData!=null) {
				goodsData.clear();
			}
			flag=2;
			mCurrentPage = 1;
			mydealLayout.setCanLoadMore(true);
			mydealAdapter.goodsQuarry(flag);
			selectTab(flag);
			getData();
			break;
		default:
			break;
		}
	}
	//调用get方法
	protected void getData() {
		// Pages here hold 20 rows, against 10 in the search screen.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("opttype", flag);//抽取  卖出0,出售1,购买2
		map.put("signid", UserInfoModel.getB_sid());
		map.put("pagesize", 20);
		map.put("currentpage", mCurrentPage);
		String strParam = XJson.mapToJsonObject(map);
		new XHttpClient(MydealActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						if (errorCode == 0) {
							HYLog.i("tagg", "mydeal+" + jsonBody.toString());
							try {
								mTotalPage = jsonBody.getInt("pagecount");
								JSONArray jsonArray = jsonBody
										.getJSONArray("tradeBusinList");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// Most keys keep the server's names, but "id" comes from
									// goodsId; MydealNumDetailActivity later reads id, nickName,
									// accountNumber, price, pubTime, storePrice and newIntro from
									// this row.
									map.put("goodstype",
											jsonObject.getString("goodsType"));
									map.put("picpath",
											jsonObject.getString("picPath"));
									map.put("headimage",
											jsonObject.getString("headImage"));
									map.put("dynamicimage",
											jsonObject.getString("dynamicImage"));
									map.put("viewImage",
											jsonObject.getString("viewImage"));
									map.put("goodsName",
											jsonObject.getString("goodsName"));
									map.put("price",
											jsonObject.getString("price"));
									map.put("storePrice",
											jsonObject.getString("storePrice"));
									map.put("pubTime",
											jsonObject.getString("pubTime"));
									map.put("buyNumber",
											jsonObject.getString("buyNumber"));
									map.put("buyNickName",
											jsonObject.getString("buyNickName"));
									map.put("id", jsonObject
											.getString("goodsId"));
									map.put("newIntro",
											jsonObject.getString("newIntro"));
									map.put("oldIntro",
											jsonObject.getString("oldIntro"));
									map.put("goodsaffilatoin",
											jsonObject.getString("cname"));
									map.put("nickName",
											jsonObject.getString("nickName"));
									map.put("accountNumber",
											jsonObject.getString("accountNumber"));
									goodsData.add(map);
								}
							} catch (Exception e) {
								// A missing field ends the loop; rows added before it remain in
								// goodsData.
								e.printStackTrace();
							}
						}
						// A failed load-more gives its page back so the next load-more asks for it
						// again; a refresh is already on page 1.
						if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						mydealAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/found/getMyTrade.do", strParam);
	}

    //停止刷新/停止加载更多
	public void stopLoad(){
		// After a refresh, load-more stays enabled; after a tab switch or a load-more, it is
		// turned off once mCurrentPage reaches mTotalPage.
		if (isRefresh) {
			mydealLayout.refreshFinish(0);
		}else {
			mydealLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				mydealLayout.setCanLoadMore(false);
			}
		}
	}
	
	/**
	 * dealLayout holds the tabs at child positions 0, 2 and 4, and mydealLine holds one underline
	 * per tab. For currentTab 1, the loop selects child 2 and colours underline 1, whitens
	 * underlines 0 and 2, and deselects children 0, 1, 3 and 4. It needs at least five children in
	 * dealLayout and three in mydealLine.
	 */
	private void selectTab(int currentTab) {
		for ( int i=0;i<5;i++) {
			if (i==currentTab*2) {
				mydealLine.getChildAt(currentTab).setBackgroundResource(R.color.find_detail_color);
				dealLayout.getChildAt(i).setSelected(true);
			}else {
				if (i%2==0) {
					mydealLine.getChildAt(i/2).setBackgroundResource(R.color.white);
				}
				dealLayout.getChildAt(i).setSelected(false);
			}
		}
	}
}
