/*
 * Shows a short toast centred horizontally and pushed down from the top by five sevenths of the
 * screen height; for example, a 1400 px screen gives a 1000 px offset.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义toast显示
 * */
public class HYToast {
	
	public static void show(Context context,String content){
		int SCREEN_HEIGHT = PhoneInfo.getScreenHeight(context);
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, SCREEN_HEIGHT*5/7);
		toast.show();
	}

}
