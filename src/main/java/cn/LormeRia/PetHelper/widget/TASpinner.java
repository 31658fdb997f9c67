/*
 * A popup list that shows one row per item and marks one row as checked. build fills it from a
 * string array or from a list of maps, and always builds a fresh list of new maps keyed "listname"
 * (plus "url" when img is true) for SingleTextAdapter. Tapping a row dismisses the popup, moves
 * the check mark to that row, then hands the position to the listener. The five-argument
 * constructor runs init, which finds the ListView that build later gives its adapter.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.SingleTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TASpinner extends PopupWindow{

	private ListView mListview;
	private Context mContext;
	private List<Map<String, String>> listData;
	private SingleTextAdapter adapter;
	private mOnClickListener mListener = null;
	private LinearLayout spinner;
	private int left;
	private int right;

	public TASpinner(Context context, AttributeSet attrs) {

	}
	
	public TASpinner(Context context, int width, int height, int left, int right) {
		super(width, height);
		this.mContext = context;
		this.left = left;
		this.right = right;
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_spinner, null);  
        //设置contentView  
        this.setContentView(view);  
        // The left and right values from the constructor inset the whole list horizontally.
        view.setPadding(left, 0, right, 0);
        mListview = (ListView) view.findViewById(R.id.lsv_spinner);
		spinner = (LinearLayout) view.findViewById(R.id.spinner);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				// The adapter stays null until build is called with non-null data, so a tap before
				// that only dismisses the popup and notifies the listener.
				if(adapter != null){
					adapter.setChecked(position);
					adapter.notifyDataSetChanged();
				}
				if(mListener != null){
					mListener.onClick(position);
				}
			}
		});
    }
	
	/**
	 * Redraws the adapter's own rows. Edits to the list passed to build do not show here, because
	 * build copies each label into new maps.
	 */
	public void mNotifyDataSetChanged(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public PopupWindow build(String[] items, int selected,boolean img){
		// With null items, any earlier adapter stays in place and the popup is returned unchanged.
		if(items != null){
			List<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();  
	        for(int i=0;i<items.length;i++){  
	            Map<String, String> map = new HashMap<String, String>();  
	            map.put("listname", items[i]);  
	            mDataList.add(map);  
	        }  
	        
	        adapter = new SingleTextAdapter(mContext, mDataList,img);
	        adapter.setChecked(selected);
	        mListview.setAdapter(adapter);
		}
		return this;
	}
	
	public PopupWindow build(List<Map<String, String>> mList, int selected,boolean img){
		// Keeps the caller's list reference as given, even when it is null.
		this.listData = mList;
		if(mList != null){
			List<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();  
	        for(int i=0;i<mList.size();i++){  
	            Map<String, String> map = new HashMap<String, String>();  
	            // Each row label comes from "classifyName". For example, {classifyName: "Cats",
	            // url: u} becomes {listname: "Cats", url: u} when img is true, and {listname:
	            // "Cats"} when it is false.
	            map.put("listname", mList.get(i).get("classifyName"));
	            if(img){
	            	map.put("url", mList.get(i).get("url"));
	            }
	            mDataList.add(map);  
	        }
	        
	        adapter = new SingleTextAdapter(mContext, mDataList,img);
	        adapter.setChecked(selected);
	        mListview.setAdapter(adapter);
		}
		return this;
	}
	
	public void mSetOnClickListener(mOnClickListener listener){
		mListener = listener;
	}
	
	public interface mOnClickListener{
		void onClick(int position);
	}
}
