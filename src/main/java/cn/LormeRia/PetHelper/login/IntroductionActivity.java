/*
 * Shows a four-page swipeable introduction built from drawable images, and moves to MainActivity
 * when the last page is tapped. init creates one full-screen ImageView per drawable, hands the
 * list to ViewPagerAdapter and attaches the tap handler only to the final image.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.ViewPagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.utils.Tools;

import java.util.ArrayList;

public class IntroductionActivity extends BaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduction);
		init();
	}

	private void init() {
		int[] picAdd = new int[]{
			R.drawable.intro_1,
			R.drawable.intro_2,
			R.drawable.intro_3,
			R.drawable.intro_4
		};
		
		ArrayList<View> viewList = new ArrayList<View>();

		// 滑动的viewPage控件
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager_intro);
		
		// All three page callbacks are empty, so page changes trigger no extra behaviour.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Page order follows picAdd; adding or removing a drawable changes the page count and
		// which image gets the exit tap, because the check uses picAdd.length - 1.
		for (int i=0; i < picAdd.length; i++) {
			ImageView imgv = new ImageView(this);
			imgv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			imgv.setBackgroundResource(picAdd[i]);
			viewList.add(imgv);

			if (i == picAdd.length -1) {
				imgv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getBaseContext(), MainActivity.class);
						startActivity(intent);
						finishActivity();
					}
				});
			}
		}
		mViewPager.setAdapter(new ViewPagerAdapter(viewList));
	}

	/**
	 * Inflates one radio button from the dot layout and gives it a right padding of
	 * Tools.dp2px(this, 5).
	 */
	private void addOneDot() {
		RadioButton rdobtn = (RadioButton) LayoutInflater.from(this).inflate(
				R.layout.view_carousel_diagram_dot_rdobtn, null, true);
		rdobtn.setPadding(0, 0, Tools.dp2px(this, 5), 0);
	}
	
}
