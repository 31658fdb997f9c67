/*
 * Lets the user pick stored photos from a grid for publishing. loadData reads the bitmaps from
 * FileManager, wires the confirm button and calls getWidget, which builds the ChoiceAdapter and
 * toggles selections on tap. Selected grid positions live in the static list_tag, which
 * ChoiceAdapter also reads to draw its marks. Confirm broadcasts the positions with action
 * CHOICE_IMAGE and closes the activity.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发表的照片
 *
 */
public class ChoiceImageActivity extends BaseActivity{
	/**
	 * Static, so it is shared with ChoiceAdapter and keeps its contents across launches of this
	 * activity; it holds grid positions, not bitmaps.
	 */
	public static ArrayList<Integer> list_tag=new ArrayList<Integer>();//记录选择照片的标记
	private List<Bitmap> mlistData;
	private GridView gridView;
	private ChoiceAdapter adapter;
	private Button choice_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("已上传照片", R.color.green_blue, R.layout.common_bar_title, R.layout.mine_publish_choice);
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		mlistData = FileManager.loadImage();//加载图片的本地字节流
		choice_ok=(Button) findViewById(R.id.choice_ok);
		gridView = (GridView) findViewById(R.id.choice_grid);
		choice_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String CHOICE_IMAGE = "CHOICE_IMAGE";
				intent.setAction(CHOICE_IMAGE);
				intent.putIntegerArrayListExtra("choice", list_tag);
				// The selection goes out as a broadcast under the extra "choice" rather than
				// through setResult.
				sendBroadcast(intent);
				finish();
			}
		});
		getWidget();
	}
	
	private void getWidget() {
		// Screen width minus 16 dp; for example, if dp2px gives 32 px, a 1080 px screen yields
		// 1048, and the adapter uses half of that as tile height.
		int height = Tools.getWindowPx(ChoiceImageActivity.this).widthPixels - Tools.dp2px(ChoiceImageActivity.this, 16);
		adapter = new ChoiceAdapter(ChoiceImageActivity.this, mlistData,height);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		if (mlistData.size()==0) {
			HYToast.show(getApplicationContext(), "暂无数据!");
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				if (list_tag.contains(position)) {
					// Removes by index, because passing the Integer position directly would call
					// remove(int) and drop the element at that index instead.
					list_tag.remove(list_tag.indexOf(position));
				} else if((list_tag.size()+PublishActivity.num)==3) {
					HYToast.show(getApplicationContext(), "最多选择3张图片");
				} else {
					list_tag.add(position);
				}
				
				// Redraws every tile so the check marks follow the updated list.
				adapter.notifyDataSetChanged();
			}
		});		
	}
	
}
