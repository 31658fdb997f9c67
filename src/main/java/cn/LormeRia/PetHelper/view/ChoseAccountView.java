/*
 * Popup window that lists saved accounts and lets the user pick one. build copies only four values
 * from each input map into new maps under the keys the adapter uses, and each time it binds a new
 * adapter with the given row checked. Tapping a row dismisses the popup, moves the check mark to
 * that row and reports its index to the listener.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.login.ChoseAccountAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseAccountView extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private List<Map<String, String>> mListData;
	private int left;
	private int right;
	private ChoseAccountAdapter adapter = null;

	private mOnClickListener mListener = null;

	public ChoseAccountView(Context mContext, int w, int h, int left, int right) {
		super(w, h);
		this.mContext = mContext;
		this.left = left;
		this.right = right;
		getWidget();
	}

	private void getWidget() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_chose_account, null);
		setContentView(mView);// 为窗体视图添加填充方式
		// The left and right values from the constructor inset the list horizontally.
		mView.setPadding(left, 0, right, 0);

		mListView = (ListView) mView.findViewById(R.id.lsv_chose_account);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dismiss();// 点击选项后隐藏窗体
				if (adapter != null) {
					adapter.setChecked(arg2);
					adapter.notifyDataSetChanged();
				}
				if (mListener != null)
					mListener.onClick(arg2);
			}
		});
		// Empty until build replaces it with the caller's list.
		mListData = new ArrayList<Map<String, String>>();
	}

	/**
	 * 数据生成
	 * 
	 * @param mList
	 * @return
	 */
	public PopupWindow build(List<Map<String, String>> mList, int selected) {
		// With a null list the field becomes null, the current adapter is left as it is, and the
		// popup is still returned.
		this.mListData = mList;
		if (mList != null) {
			// 重组数据,忽略密码数据
			List<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < mList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vipNum", mList.get(i).get("userVip"));
				map.put("account", mList.get(i).get("userAccount"));
				map.put("head", mList.get(i).get("userHead"));
				map.put("signId", mList.get(i).get("userId"));
				mDataList.add(map);
			}

			// Each branch binds a new adapter, so every build resets the checked row to selected.
			if (adapter == null) {
				adapter = new ChoseAccountAdapter(mContext, mDataList);
				adapter.setChecked(selected);
				mListView.setAdapter(adapter);
			} else {
				adapter = new ChoseAccountAdapter(mContext, mDataList);
				adapter.setChecked(selected);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		// Returning the window lets the caller show it right after building it.
		return this;
	}

	/**
	 * 接口
	 */
	public interface mOnClickListener {
		public void onClick(int position);
	};

	/**
	 * 设置事件
	 * 
	 * @param l
	 */
	public void mSetOnClickListener(mOnClickListener l) {
		this.mListener = l;
	}
}
