/*
 * Shows paged search results for one of two kinds of query, picked by the "flag" extra. A flag of
 * 1 queries the pet endpoint with the category, order and free filters, and 2 queries the trade
 * endpoint. Any other value creates no adapter and sends no request. Each getData call posts one
 * page of ten, and its callback appends rows to listData, switches between the list and the empty
 * notice, then calls stopLoad. The search button, pull-to-refresh and load-more share
 * mCurrentPage, mTotalPage and isRefresh, which set the page sent and decide how stopLoad ends the
 * gesture. Tapping a row opens a detail screen chosen by the row's goodstype.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.DealListAdapter;
import cn.LormeRia.PetHelper.found.adapter.ManorGoodslistAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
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

public class ManorSearchActivity extends BaseActivity {
	private ImageView imgvBack;
	private EditText txtvSearch;
	private TextView btnvSearch;
	private TextView no_manor;//未搜索到相关数据的提示
	private PullableListView searchList;
	private List<Map<String, String>> listData;
	private ManorGoodslistAdapter manorListAdapter;
	private DealListAdapter dealListAdapter;
	/**
	 * Taken from the launching intent and sent only with pet searches.
	 */
	private String orderby,free,categoryid;
	/**
	 * Values of flag that choose the query; they are compared against the "flag" int extra.
	 */
	private static final int MANOR_SEARCH=1;
	private static final int DEAL_SEARCH=2;

	private PullToRefreshLayout pLayout;

	//mCurrentPage：当前页数，mTotalPage:总页数
    private int mCurrentPage = 1;
    private int mTotalPage = 0;
    /**
     * Search mode from the intent, 0 when the extra is absent.
     */
    private int flag=0;
    /**
     * Keyword for the request; it starts as the intent extra and is replaced by the text box on
     * each button press.
     */
    private String searchData="";

    //isRefresh判断是否刷新
    private boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_manor_search);
		// The first request uses this extra, not the text box, which is read only when the button
		// is pressed.
		searchData=getIntent().getStringExtra("searchData");
		flag=getIntent().getIntExtra("flag", 0);
		orderby=getIntent().getStringExtra("orderby");
		free=getIntent().getStringExtra("free");
		categoryid=getIntent().getStringExtra("categoryid");
		getWidget();
	}
	/**
	 * Binds the views and listeners, then builds the adapter before the first fetch, because every
	 * response callback notifies that adapter.
	 */
	private void getWidget() {
		listData=new ArrayList<Map<String,String>>();
		imgvBack = (ImageView) findViewById(R.id.manor_search_back_img);
		imgvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtvSearch = (EditText) findViewById(R.id.manor_search_search_txt);
		btnvSearch = (TextView) findViewById(R.id.manor_search_search_btn);
		btnvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取需要搜索的 关键字
				searchData=txtvSearch.getText().toString();
				//每次更新list清空
				if (listData!=null) {
					// Old rows are dropped and the adapter is told at once, so the previous
					// query's rows are not shown while the new page loads.
					listData.clear();
					if (flag==MANOR_SEARCH) {
						manorListAdapter.notifyDataSetChanged();
					}else if(flag==DEAL_SEARCH){
						dealListAdapter.notifyDataSetChanged();
					}
				}
				//新的搜索从第1页开始
				mCurrentPage = 1;
				// With isRefresh false, stopLoad treats this first page like a load-more, so it
				// can switch load-more off at once when pagecount is 1 (page 1 >= 1).
				isRefresh = false;
				pLayout.setCanLoadMore(true);
				getData();
			}
		});

		pLayout =(PullToRefreshLayout) findViewById(R.id.manor_search_list_layout);
		//设置下拉刷新监听
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(
					final PullToRefreshLayout pullToRefreshLayout) {
				// Set before the request so that stopLoad calls refreshFinish for this response.
				isRefresh = true;
				//从第1页开始刷新
				mCurrentPage = 1;
				//可以再次加载更多（因为加载更多参数在CanLoadMore()==false时停止加载）
				pLayout.setCanLoadMore(true);
				if (listData!=null) {
					listData.clear();
					if (flag==MANOR_SEARCH) {
						manorListAdapter.notifyDataSetChanged();
					}else if(flag==DEAL_SEARCH){
						dealListAdapter.notifyDataSetChanged();
					}
				}
				getData();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page number is raised before the request; if the response fails, the
				// callback lowers it again so the same page is asked for next time.
				isRefresh = false;
				//当前页数+1
				mCurrentPage++;
				getData();
			}
		});

		no_manor = (TextView) findViewById(R.id.manor_search_nopet_txt);
		searchList = (PullableListView) findViewById(R.id.manor_search_listview);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// Pet searches always store goodstype "1", so their rows take this branch with
				// model 1; trade rows of type 1 also carry the whole row as JSON under "petData"
				// with model 2.
				if (Integer.parseInt(listData.get(position).get("goodstype"))==1) {//宠物农场

					intent.setClass(getApplicationContext(), GoodsDetailActivity.class);
					intent.putExtra("petId", listData.get(position).get("petId"));
					if (flag==MANOR_SEARCH) {
						intent.putExtra("model", 1);
					}else if (flag==DEAL_SEARCH) {
						intent.putExtra("model", 2);
						intent.putExtra("petData", XJson.mapToJsonObj(listData.get(position)));
					}
				}else if(Integer.parseInt(listData.get(position).get("goodstype"))==3) {//数字资源
					// Type 3 rows pass only the row as JSON, with no petId or model.
					intent.setClass(getApplicationContext(), NumberDetailActivity.class);
					intent.putExtra("petData", XJson.mapToJsonObj(listData.get(position)));
				}
				startActivity(intent);
			}
		});
		// setData must run before getData so the adapter exists when the first response arrives.
		setData();
		getData();
	}

	private void setData() {
		// Only flags 1 and 2 get an adapter; for any other value the list has none.
		if (flag==DEAL_SEARCH) {
			dealListAdapter = new DealListAdapter(ManorSearchActivity.this, listData);
			searchList.setAdapter(dealListAdapter);
		}else if (flag==MANOR_SEARCH) {
			manorListAdapter=new ManorGoodslistAdapter(ManorSearchActivity.this, listData);
			searchList.setAdapter(manorListAdapter);
		}
	}

	/**
	 * Builds the request for the current flag and page and posts it; rows are only appended, so
	 * callers clear listData before starting again from page 1.
	 */
	private void getData(){
		//宠物搜索
		if (flag==MANOR_SEARCH) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("search", searchData);
			map.put("type", 0);
			map.put("categoryid", categoryid);
			map.put("orderby", orderby);
			map.put("free", free);
			map.put("pagesize", 10);
			map.put("currentpage", mCurrentPage);
			String jsonDoc=XJson.mapToJsonObject(map);
			HYLog.i("tagg", "manorsearch"+jsonDoc.toString());
			new XHttpClient(ManorSearchActivity.this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int errorCode, JSONObject jsonBody) {
					HYLog.i("tagg", "manorsearch+"+jsonBody.toString());
					if (errorCode==0) {
						try {
							// pagecount from the response becomes mTotalPage, which stopLoad
							// compares with mCurrentPage.
							mTotalPage=jsonBody.getInt("pagecount");
							JSONArray array=jsonBody.getJSONArray("petList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object =array.getJSONObject(i);
								Map<String, String> map=new HashMap<String, String>();
								map.put("picpath", object.getString("picpath"));
								map.put("headimage", object.getString("headimage"));
								map.put("goodsname", object.getString("petname"));
								map.put("goodsintegral", object.getString("price"));
								map.put("goodsaffiliation", object.getString("cname"));
								map.put("petId", object.getString("id"));
								map.put("cid", object.getString("cid"));
								// Pet rows are always tagged "1", which routes their clicks to
								// GoodsDetailActivity.
								map.put("goodstype","1");
								listData.add(map);
							}
						} catch (Exception e) {
							// If a field is missing, getString throws and the loop stops; rows
							// added before it stay in the list, and the row being built is
							// dropped.
							e.printStackTrace();
						}
					}else if (mCurrentPage>1) {
						// A failed page is asked for again on the next load-more.
						mCurrentPage--;
					}
					// An empty list after any response, failed or not, hides the pull layout and
					// shows the no-results text instead.
					if (listData.size()>0) {
						pLayout.setVisibility(View.VISIBLE);
						no_manor.setVisibility(View.GONE);
					}else {
						no_manor.setVisibility(View.VISIBLE);
						pLayout.setVisibility(View.GONE);
					}
					// Notified on failure too, so the view matches listData before stopLoad closes
					// the indicator.
					manorListAdapter.notifyDataSetChanged();
					stopLoad();
				}
			}).execute("/client/found/getAllPet.do",jsonDoc);
			//交易搜索
		}else if(flag==DEAL_SEARCH){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("search", searchData);
			map.put("type", 0);
			map.put("pagesize", 10);
			map.put("currentpage", mCurrentPage);
			String jsonDoc=XJson.mapToJsonObject(map);
			new XHttpClient(ManorSearchActivity.this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int errorCode, JSONObject jsonBody) {
					if (errorCode==0) {
						try {
							HYLog.i("tagg", "searchdata+"+jsonBody.toString());
							mTotalPage=jsonBody.getInt("pagecount");
							// Trade rows keep goodsType from the server, so they can open either
							// detail screen.
							JSONArray appList=jsonBody.getJSONArray("tradeBusinList");
							for(int i=0;i<appList.length();i++){
								JSONObject object=appList.getJSONObject(i);
								Map<String,String> map=new HashMap<String, String>();
								map.put("goodsname", object.getString("goodsName"));
								map.put("goodstitle", object.getString("tittle"));
								map.put("goodsaffiliation", object.getString("cname"));
								map.put("goodsintegral", object.getString("price"));
								map.put("goodsprice", object.getString("storePrice"));
								map.put("sellername", object.getString("nickName"));
								map.put("sellernum", object.getString("accountNumber"));
								map.put("viewimage", object.getString("viewImage"));
								map.put("goodstime", object.getString("pubTime"));
								map.put("oldintroduce", object.getString("oldIntro"));
								map.put("newintroduce", object.getString("newIntro"));
								map.put("dynamicimage", object.getString("dynamicImage"));
								map.put("petId", object.getString("id"));
								map.put("picpath", object.getString("picPath"));
								map.put("headimage", object.getString("headImage"));
								map.put("goodstype", object.getString("goodsType"));
								listData.add(map);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (mCurrentPage>1) {
						// A failed page is asked for again on the next load-more.
						mCurrentPage--;
					}
					if (listData.size()>0) {
						pLayout.setVisibility(View.VISIBLE);
						no_manor.setVisibility(View.GONE);
					}else {
						no_manor.setVisibility(View.VISIBLE);
						pLayout.setVisibility(View.GONE);
					}
					dealListAdapter.notifyDataSetChanged();
					stopLoad();
				}
			}).execute("/client/found/getTradeBusin.do",jsonDoc);
		}
	}

    //停止刷新/停止加载更多
	public void stopLoad(){
		// After a refresh only the refresh indicator is closed and load-more stays on. After a
		// search or a load-more, load-more is turned off once mCurrentPage reaches mTotalPage, for
		// example on page 3 of 3.
		if (isRefresh) {
			pLayout.refreshFinish(0);
		}else {
			pLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}
}
