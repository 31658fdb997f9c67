/*
 * Shows a list of text size choices over a dialog background, built once from the labels, sizes
 * and checked index given to the constructor. Tapping a row moves the check mark to it and reports
 * the position. Tapping outside the list reports onBlankClick, and hiding the view is left to the
 * listener. The data fields are set only in the constructor, so changing the options needs a new
 * instance.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.TextSizeSpinnerAdapter;

public class TextSizeSpinnerView extends LinearLayout {
	private Context mContext;
	private ListView mListview;
	private TextSizeSpinnerAdapter adapter;
	
	private mTextSizeOnClickListener mListener = null;
	
	private String [] mData;
	private int [] mSize;
	
	private int mChecked;
	
	public TextSizeSpinnerView(Context context, String [] data, int [] size, int checked) {
		super(context);
		
		mContext = context;
		this.mData = data;
		this.mSize = size;
		this.mChecked = checked;
		init();
	}
	
	private void init() {
		View mView;
		// With this as root and attachToRoot true, inflate returns this view, so the lookup below
		// searches the inflated content.
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_custom_spinner, this, true);
		this.setBackgroundColor(getResources().getColor(R.color.dialog_bg));
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击空白区域回调
				if(mListener != null)
					mListener.onBlankClick();
			}
		});
		
		mListview = (ListView) mView.findViewById(R.id.lsv_custom_spinner);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击按钮回调
				if(adapter != null) {
					adapter.setChecked(position);
					// The check mark is updated before the callback, so the listener sees the list
					// already showing the new choice.
					adapter.notifyDataSetChanged();
				}
				
				if(mListener != null)
					mListener.onItemClick(position);
			}
		});
		
		adapter = new TextSizeSpinnerAdapter(mContext, mData, mSize, mChecked);
		mListview.setAdapter(adapter);
	}
	
	public interface mTextSizeOnClickListener {
		public void onBlankClick();
		
		public void onItemClick(int position);
	}
	
	/**
	 * Registers the single listener for both blank and item taps; a later call replaces it.
	 */
	public void mTextSizeonClickListener(mTextSizeOnClickListener mListener) {
		this.mListener = mListener;
	}
}
