/*
 * A full-area list picker over the dialog background colour. It shows mData with row mChecked
 * marked as checked. Tapping a row moves the check to that row and then reports the row index. A
 * click on the layout itself, outside the rows, reports onBlankClick so the caller can react to
 * it.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.CustomSpinnerAdapter;

public class CustomSpinnerView extends LinearLayout {

	private Context mContext;
	private mOnClickListener mListener=null;

	private CustomSpinnerAdapter adapter;
	private ListView mListview;
	private String[] mData;
	private int mChecked;


	public CustomSpinnerView(Context context, String[] data, int checked) {
		super(context);
		mContext = context;
		mData = data;
		mChecked = checked;

		init();
	}




	private void init() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_custom_spinner, this, true);
		this.setBackgroundColor(getResources().getColor(R.color.dialog_bg));
		// Gets clicks that land on this layout rather than on a list row.
		this.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onBlankClick();
				}
			}});
		
		mListview = (ListView) mView.findViewById(R.id.lsv_custom_spinner);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	
				if (adapter != null) {
					// The check mark moves and the list redraws before the listener hears of the
					// tap.
					adapter.setChecked(position);
					adapter.notifyDataSetChanged();
				}
				
				if (mListener != null) {
					mListener.onItemClick(position);
				}

			}

		});
		
		// The adapter is built from the constructor arguments, so this only runs after mData and
		// mChecked are set.
		adapter = new CustomSpinnerAdapter(mContext, mData, mChecked);
		mListview.setAdapter(adapter);
	}

	
	/**
	 * 设置监听事件
	 * */
	public void mSetOnClickListener(mOnClickListener mListener) {
		this.mListener = mListener;
	}

	public static interface mOnClickListener {
		void onItemClick(int id);
		void onBlankClick();
	}
}
