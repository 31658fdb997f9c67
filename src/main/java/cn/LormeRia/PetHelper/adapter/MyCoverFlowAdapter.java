/*
 * Feeds a cover flow one bitmap per data row, decoding them all in the constructor and then
 * serving them from an array by position.
 */
package cn.LormeRia.PetHelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

public class MyCoverFlowAdapter extends CoverFlowAdapter {

	public static final String FREE = "1";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String CLASSIFY = "classify";

	private Context mContext;
	private List<Map<String, String>> mDateList;
	private Bitmap[] mBitmaps = null;

	public MyCoverFlowAdapter(Context context, List<Map<String, String>> dateList) {
		mContext = context;
		mDateList = dateList;

		// The array is sized from the list at construction and getImage indexes it by position, so
		// the list must not grow afterwards.
		mBitmaps = new Bitmap[mDateList.size()];
		for (int i = 0; i < mBitmaps.length; i++) {
			mBitmaps[i] = getBitmap(i);
		}
	}

	@Override
	public int getCount() {
		return mDateList.size();
	}

	@Override
	public Bitmap getImage(int position) {
		return mBitmaps[position];
	}

	/**
	 * Each call decodes the bg_green_blue drawable resource anew, so every position holds its own
	 * bitmap of the same image.
	 */
	private Bitmap getBitmap(int position) {

		Bitmap mBitmap = null;
		RelativeLayout rlay = new RelativeLayout(mContext);
		LayoutInflater.from(mContext).inflate(R.layout.common_choice_pet_item, rlay, true);
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.bg_green_blue);
		return mBitmap;
	}
}
