/*
 * Full-screen swipeable image viewer that starts at the page given by "position". onCreate parses
 * the JSON array passed under PeripheryDetailActivity.PIC_DATALIST, builds one ImageView per entry
 * up front and starts each image loading through ImageLoader. It then gives that finished list to
 * a PagerAdapter that only attaches and detaches those same views. A counter text follows the
 * current page, and tapping any image finishes the activity.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 大图浏览：全屏左右滑动查看图片，从"position"那张开始，点击图片关闭
 * 图片列表由"pic_dataList"传入（JSON数组，每项的imageUrl为服务器上的图片路径）
 */
public class BigPictureActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView txtvNum;
	private List<View> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content view is set, which is why it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periphery_bigpic);

		String picData = getIntent().getStringExtra(PeripheryDetailActivity.PIC_DATALIST);
		int position = getIntent().getIntExtra("position", 0);

		viewList = new ArrayList<View>();
		// A JSONException stops the loop, and the images built before the bad entry stay in the
		// pager.
		try {
			JSONArray jsonArray = new JSONArray(picData);
			for (int i = 0; i < jsonArray.length(); i++) {
				String url = jsonArray.getJSONObject(i).getString("imageUrl");
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// 点击图片关闭
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(url),
						imageView, XStorage.getNormalImageOption());
				viewList.add(imageView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		txtvNum = (TextView) findViewById(R.id.bigpic_num_txt);
		viewPager = (ViewPager) findViewById(R.id.bigpic_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Pages are never inflated here. The prebuilt view for the position is attached and
			// returned as its own key, which isViewFromObject then compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// This only detaches the view, so the same view can be attached again when the
				// user swipes back.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The pager clamps an out-of-range start and does not report a page that stays unchanged,
		// so the counter is set from getCurrentItem. With 3 images and position 5, the pager lands
		// on index 2 and shows "3/3".
		viewPager.setCurrentItem(position);
		showNum(viewPager.getCurrentItem());
	}

	// 当前第几张/共几张
	private void showNum(int position) {
		// Pages are counted from 0 and the counter from 1, so index 0 of 4 images shows "1/4".
		txtvNum.setText((position + 1) + "/" + viewList.size());
	}
}
