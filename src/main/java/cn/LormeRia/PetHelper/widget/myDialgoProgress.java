/*
 * A View subclass whose constructor builds and immediately shows a non-cancelable progress dialog.
 * In "whole" mode it shows a title bar over a progress text line and an animated GIF bar.
 * Otherwise it shows a square animated GIF above the GIF bar. The square GIF comes from the user's
 * setting, then the app's last desktop GIF, then a bundled drawable. setTitleText and setText only
 * have an effect in whole mode, since those TextViews are created only there. Dismissing the
 * dialog stops every GIF that was created. myDialogDismiss ends the dialog and clears its
 * references.
 */
package cn.LormeRia.PetHelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.BitmapUtils;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;

import com.ant.liao.GifView;

import java.io.IOException;

public class myDialgoProgress extends View {

	private LinearLayout mainLayout;
	private TextView txtvShowProgress=null,txtvTitle=null;
	private Dialog dialog;
	private GifView gif,gifTop,gifBottom;
	
	
	/**
	 * Uses the compact mode, with the square GIF and no text.
	 */
	public myDialgoProgress(Context context) {
		this(context, false);
	}
	
	/**
	 * @param context
	 *            上下文
	 * @param isWholeDialog
	 *            是否需要整个progress
	 */
	public myDialgoProgress(Context context,boolean isWholeDialog) {
		super(context);
		
		// The cast requires the application object to be a BaseApplication; it supplies the
		// fallback GIF setting below.
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		
		//定义dialog长宽
		int DIALOG_HEIGHT = DisplayUtils.getScreenHeight(context)/5;
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(context)*2/3;
		int MAIN_MARGIN = DisplayUtils.convertDpToPx(context, getResources().getInteger(R.integer.GLOBAL_MARGIN_SCREEN));
		int PER_HEIGHT = DisplayUtils.convertDpToPx(context, getResources().getInteger(R.integer.GLOBAL_PER_ROW_HEIGHT));
		// Raw pixels, not converted from dp, so the bar is 20 px tall on any density.
		int PROGRESS_HEIGHT = 20;
		int PROGRESS_WIDTH = DisplayUtils.getScreenWidth(context)*1/2;
		
		//整体布局
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT));
		mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.nullpic));
		
		if(isWholeDialog){ 
		
			// 上面部分
			FrameLayout flayTop = new FrameLayout(context);
			flayTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_all_my_dialog_top));
			LinearLayout.LayoutParams layFlayTop = new LinearLayout.LayoutParams(DIALOG_WIDTH, PER_HEIGHT);
			flayTop.setLayoutParams(layFlayTop);
			mainLayout.addView(flayTop);
	
			txtvTitle = new TextView(context);
			txtvTitle.setTextSize(getResources().getInteger(R.integer.TEXT_MIDDLE));
			txtvTitle.setTextColor(getResources().getColor(R.color.black));
			txtvTitle.setGravity(Gravity.CENTER);
			// Placeholder title; callers replace it through setTitleText.
			txtvTitle.setText("正在下载……");
			txtvTitle.setPadding(MAIN_MARGIN, 0, MAIN_MARGIN, 0);
			txtvTitle.setSingleLine(true);
			FrameLayout.LayoutParams LayTxtvTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			txtvTitle.setLayoutParams(LayTxtvTitle);
			flayTop.addView(txtvTitle);
	
			// 分割线
			ImageView imageLine = new ImageView(context);
			imageLine.setBackgroundColor(getResources().getColor(R.color.pure_black));
			FrameLayout.LayoutParams layImageLine = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					getResources().getInteger(R.integer.GLOBAL_CUT_OFF_LIEN_HEIGHT));
			layImageLine.setMargins(MAIN_MARGIN, 0, MAIN_MARGIN, 0);
			layImageLine.gravity = Gravity.BOTTOM;
			imageLine.setLayoutParams(layImageLine);
			flayTop.addView(imageLine);
	
			// 下面部分
			LinearLayout llayBottom = new LinearLayout(context);
			llayBottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_all_my_dialog_bottom));
			// The bottom section is twice the height of the title row.
			llayBottom.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, PER_HEIGHT * 2));
			llayBottom.setOrientation(LinearLayout.VERTICAL);
			llayBottom.setGravity(Gravity.CENTER);
			mainLayout.addView(llayBottom);
	
			txtvShowProgress = new TextView(context);
			LinearLayout.LayoutParams layTxtvTips = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layTxtvTips.setMargins(0, 0, 0, MAIN_MARGIN);
			txtvShowProgress.setLayoutParams(layTxtvTips);
			txtvShowProgress.setTextColor(getResources().getColor(R.color.black));
			txtvShowProgress.setTextSize(getResources().getInteger(R.integer.TEXT_LITTLE));
			txtvShowProgress.setGravity(Gravity.CENTER);
			// Placeholder progress text; callers overwrite it through setText as the download
			// advances.
			txtvShowProgress.setText("已下载0.00%（0.0 / 0.0 MB）");
			llayBottom.addView(txtvShowProgress);
			
			gif = new GifView(context);
			LinearLayout.LayoutParams layGif = new LinearLayout.LayoutParams(PROGRESS_WIDTH, PROGRESS_HEIGHT);
			gif.setLayoutParams(layGif);
			gif.setGifImage(R.drawable.progress_bar);
			gif.setShowDimension(PROGRESS_WIDTH, PROGRESS_HEIGHT);
			gif.showAnimation();
			llayBottom.addView(gif);
			
		}else{
			
			gifTop = new GifView(context);
			int screenWidth = DisplayUtils.getScreenWidth(context);
			// The GIF is a square one sixth of the screen width, for example 180x180 on a
			// 1080-wide screen.
			LinearLayout.LayoutParams layGif = new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6);
			layGif.gravity = Gravity.CENTER;
			gifTop.setLayoutParams(layGif);
			// A non-empty setting is split on ";" and its second field names a local file. For
			// example, "a;b" loads "b.gif".
			if(!UserInfoModel.getShowGifImage().equals("")){
				try {
					String headGifMid = UserInfoModel.getShowGifImage().split(";")[1];
					byte gifByte[] = BitmapUtils.getDesktopGif(BitmapUtils.getBitmapFromLocal(headGifMid+".gif"));
					gifTop.setGifImage(gifByte);
		        } catch (IOException e) {
		        	// A read failure here falls back to the bundled GIF without showing an error
		        	// tip.
		        	gifTop.setGifImage(R.drawable.desktop);
				}
			}else{
				// The app's last desktop GIF is tried only when the user setting is empty.
				if(!app.getLastDeskGif().equals("")){
					try {
						String headGifMid = app.getLastDeskGif().split(";")[1];
						byte gifByte[] = BitmapUtils.getDesktopGif(BitmapUtils.getBitmapFromLocal(headGifMid+".gif"));
						gifTop.setGifImage(gifByte);
			        } catch (IOException e) {
			        	gifTop.setGifImage(R.drawable.desktop);
			        	// Unlike the branch above, this fallback also shows an error tip.
			        	ErrorTipUtils.ShowErrorByString(context, "切换图片出错");
					}
				}else{
					// Both sources are empty, so the bundled desktop GIF is used.
					gifTop.setGifImage(R.drawable.desktop);
				}
			}
			gifTop.setShowDimension(screenWidth/6, screenWidth/6);
			gifTop.showAnimation();
			mainLayout.addView(gifTop);
			
			gifBottom = new GifView(context);
			LinearLayout.LayoutParams laygifBottom = new LinearLayout.LayoutParams(PROGRESS_WIDTH, PROGRESS_HEIGHT);
			gifBottom.setLayoutParams(laygifBottom);
			gifBottom.setGifImage(R.drawable.progress_bar);
			gifBottom.setShowDimension(PROGRESS_WIDTH, PROGRESS_HEIGHT);
			gifBottom.showAnimation();
			mainLayout.addView(gifBottom);
			
		}

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(mainLayout);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		// The window width matches DIALOG_WIDTH and its height wraps the content.
		window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Showing happens inside the constructor, so creating this object puts the dialog on
		// screen at once.
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Each mode creates a different set of GIFs, so only the non-null ones are
				// stopped.
				if(gif != null){
					gif.destroyAnimation();
				}
				if(gifTop != null){
					gifTop.destroyAnimation();
				}
				if(gifBottom != null){
					gifBottom.destroyAnimation();
				}
			}
		});
	}

	public void setTitleText(String text){
		// txtvTitle is null in compact mode, so this call does nothing there.
		if(txtvTitle!=null){
			txtvTitle.setText(text);
		}
	}
	
	public void setText(String text){
		// txtvShowProgress is null in compact mode, so progress text is only shown in whole mode.
		if(txtvShowProgress!=null){
			txtvShowProgress.setText(text);
		}
	}
	
	
public void myDialogDismiss(){
	// Dismissing also triggers the listener above, which stops the GIF animations. The dialog
	// field is nulled right after, so call this once.
	dialog.dismiss();
	dialog=null;
	if(mainLayout!=null){
		mainLayout = null;
	}
	if(txtvShowProgress!=null){
		txtvShowProgress=null;	
	}
	if(txtvTitle!=null){
		txtvTitle=null;
	}
	
	
	
}


}
