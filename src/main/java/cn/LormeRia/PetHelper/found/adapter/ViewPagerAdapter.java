package cn.LormeRia.PetHelper.found.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图 / 分类页的ViewPager适配器：每页就是列表里的一个View
 * 列表按引用保存，调用方清空重填后调用 notifyDataSetChanged 即可
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> viewList;

	public ViewPagerAdapter(ArrayList<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 重填列表后所有页都重新生成
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
