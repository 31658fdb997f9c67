/*
 * Implements a drop-down chooser as an overlay: an inflated layout holding a ListView over a
 * dialog background. build fills mListData with maps keyed "itemName", plus "itemIcon" in the list
 * form. It creates the SpinnerViewAdapter on the first call and, on later calls, only updates the
 * checked position and notifies. Tapping a row hides the overlay, marks that row checked and
 * reports its position. Tapping outside the list only hides it.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.periphery.adapter.SpinnerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SpinnerView自定义下拉选择组件
 */
public class SpinnerView extends LinearLayout {

	private Context mContext;
	private ListView mListView;
	/**
	 * Row data handed to the adapter; it is created once in getWidget, and build clears and
	 * refills the same list rather than replacing it.
	 */
	private List<Map<String, String>> mListData;
	private SpinnerViewAdapter adapter = null;
	
	private mOnClickListener mListener = null;
	
	public SpinnerView(Context context) {
		super(context);
		mContext = context;
		getWidget();
	}

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getWidget();
	}

	private void getWidget() {
		// Attaching to this with attachToRoot true makes the inflated views children of this view,
		// so the findViewById below can find the list.
		LayoutInflater.from(mContext).inflate(R.layout.view_spinner, this, true);
		this.setBackgroundColor(getResources().getColor(R.color.dialog_bg));
		// Clicks on the background outside the list close the overlay without reporting anything.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetVisiable(false);
			}
		});
		
		mListView = (ListView) findViewById(R.id.lsv_spinner);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The overlay hides first, then the check mark moves, so the list is already
				// correct the next time it is shown.
				mSetVisiable(false);
				if(adapter != null) {
					adapter.setChecked(position);
					adapter.notifyDataSetChanged();
				}
				if(mListener != null)
					mListener.onClick(position);
			}
		});
		
		mListData = new ArrayList<Map<String, String>>();
	}
	
	public void mSetVisiable(boolean visiable) {
		if(visiable)
			this.setVisibility(VISIBLE);
		else
			this.setVisibility(GONE);
	}
	
	/**
	 * Returns this so calls can be chained, and a null array leaves the current rows and selection
	 * untouched. Example: items {"A","B"} with selected 1 gives two maps whose itemName is A and
	 * B, with row 1 checked.
	 */
	public SpinnerView build(String [] items, int selected) {
		if(items != null) {
			mListData.clear();
			for(int i = 0; i < items.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("itemName", items[i]);
				mListData.add(map);
			}
			
			// The adapter is bound to the list only once; later builds change just the checked
			// index and notify, relying on the refilled mListData.
			if(adapter == null) {
				adapter = new SpinnerViewAdapter(mContext, mListData, false);
				adapter.setChecked(selected);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setChecked(selected);
				adapter.notifyDataSetChanged();
			}
		}
		
		return this;
	}
	
	public SpinnerView build(List<Map<String, String>> mList, int select, boolean img) {
		if(mList != null) {
			mListData.clear();
			for(int i = 0; i < mList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("itemName", mList.get(i).get("itemName"));
				// Copies the source key "pic" into "itemIcon", so a source map without "pic"
				// yields a null icon. The img flag is used only when the adapter is first created,
				// so a later call cannot change it.
				map.put("itemIcon", mList.get(i).get("pic"));
				mListData.add(map);
			}
			
			if(adapter == null) {
				adapter = new SpinnerViewAdapter(mContext, mListData, img);
				adapter.setChecked(select);
				mListView.setAdapter(adapter);
			} else {
				adapter.setChecked(select);
				adapter.notifyDataSetChanged();
			}
		}
		
		return this;
	}
	
	/**
	 * Reports the tapped row's position after the overlay has already been hidden.
	 */
	public interface mOnClickListener {
		public void onClick(int position);
	}
	
	public void mSetOnClickListener(mOnClickListener listener) {
		mListener = listener;
	}
}
