/*
 * A View subclass that builds a cancelable single-choice dialog. It has a title bar and then one
 * text row per name, with thin lines between rows. Tapping a row stores that row's index tag,
 * recolors every row so only the tapped one is highlighted in orange, records the index and passes
 * it to the listener. The four-argument constructor builds the dialog, myShow displays it and
 * myDismiss closes it and clears its references. The one-argument constructor builds no dialog.
 */
package cn.LormeRia.PetHelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.DisplayUtils;

public class myDialogChoseClassifyWOB extends View {

	private Context context;
	private Dialog dialog;
	private TextView[] txtViews;
	private String[] names;
	private String title;
	/**
	 * Defaults to 0, so getSelect returns 0 before any row is tapped.
	 */
	private int select = 0;
	/**
	 * Holds the tapped row's index as a string ("0", "1", ...), to compare with each row's tag.
	 */
	private String selectTag = "";
	private onItemClickListener mListener = null;
	
	/**
	 * @param context
	 *            上下文
	 */
	public myDialogChoseClassifyWOB(Context context) {
		super(context);
	}

	/**
	 * 选择分类对话框构造函数
	 * @param context
	 *            上下文
	 * @param attrs
	 *            AttributeSet
	 * @param title
	 *            标题
	 * @param names
	 *            选项内容
	 */
	public myDialogChoseClassifyWOB(Context context, AttributeSet attrs, String title, String[] names) {
		super(context, attrs);
		this.names = names;
		this.title = title;
		this.context = context;
		// The array is sized before creatDialog fills one TextView into each slot.
		txtViews = new TextView[names.length];
		creatDialog();
	}

	@SuppressWarnings("deprecation")
	private void creatDialog() {


		// 定义高度
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(context) * 7 / 10;
		// Rows are three quarters of the global row height, using integer math. For example, 50 px
		// gives 37 px.
		int singleHeight = (int) (DisplayUtils.convertDpToPx(context, getResources().getInteger(R.integer.GLOBAL_PER_ROW_HEIGHT))*3/4);
		int centerHeight = (int) (DisplayUtils.convertDpToPx(context, getResources().getInteger(R.integer.GLOBAL_PER_ROW_HEIGHT)));
		// Separator thickness between rows, converted from dp, unlike the title underline below,
		// which uses the raw integer as pixels.
		int cutLine = DisplayUtils.convertDpToPx(context, getResources().getInteger(R.integer.GLOBAL_CUT_OFF_LIEN_HEIGHT));
		int marginScreen1 = DisplayUtils.convertDpToPx(context, getResources().getInteger(R.integer.GLOBAL_MARGIN_SCREEN));
		int marginScreen2 = marginScreen1*2;
		// 整体布局
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 上面部分
		FrameLayout flayTop = new FrameLayout(context);
		flayTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_all_my_dialog_top));
		LinearLayout.LayoutParams layFlayTop = new LinearLayout.LayoutParams(DIALOG_WIDTH, centerHeight);
		flayTop.setLayoutParams(layFlayTop);
		mainLayout.addView(flayTop);

		TextView txtvTitle = new TextView(context);
		txtvTitle.setTextSize(getResources().getInteger(R.integer.TEXT_LARGE));
		txtvTitle.setTextColor(getResources().getColor(R.color.black));
		txtvTitle.setText(title);
		txtvTitle.setGravity(Gravity.CENTER);
		txtvTitle.setSingleLine(true);
		FrameLayout.LayoutParams LayTxtvTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		txtvTitle.setLayoutParams(LayTxtvTitle);
		flayTop.addView(txtvTitle);

		// 分割线
		ImageView imageLine = new ImageView(context);
		imageLine.setBackgroundColor(getResources().getColor(R.color.pure_black));
		FrameLayout.LayoutParams layImageLine = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				getResources().getInteger(R.integer.GLOBAL_CUT_OFF_LIEN_HEIGHT));
		layImageLine.setMargins(marginScreen1, 0, marginScreen1, 0);
		layImageLine.gravity = Gravity.BOTTOM;
		imageLine.setLayoutParams(layImageLine);
		flayTop.addView(imageLine);
		
		LinearLayout llayMid = new LinearLayout(context);
		llayMid.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_all_my_dialog_bottom));
		llayMid.setOrientation(LinearLayout.VERTICAL);
		llayMid.setPadding(0, 0, 0, marginScreen1);
		llayMid.setLayoutParams(new LinearLayout.LayoutParams(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout.addView(llayMid);
		
		// The same LayoutParams instances are shared by every row and every separator.
		LinearLayout.LayoutParams layTxtv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, singleHeight);
		layTxtv.setMargins(marginScreen2, 0, marginScreen2, 0);
		LinearLayout.LayoutParams layImgv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, cutLine);
		layImgv.setMargins(marginScreen2, 0, marginScreen2, 0);
		for (int i = 0; i < names.length; i++) {
			final TextView txtv = new TextView(context);
			// The tag is the row index as a string; setSelect matches it against selectTag.
			txtv.setTag(i+"");
			txtViews[i] = txtv;
			txtv.setLayoutParams(layTxtv);
			// Text is inset four margins from each edge, on top of the two-margin outer spacing.
			txtv.setPadding(marginScreen2*2, 0, marginScreen2*2, 0);
			txtv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtv.setText(names[i]);
			txtv.setTextSize(getResources().getInteger(R.integer.TEXT_MIDDLE));
			txtv.setBackgroundColor(getResources().getColor(R.color.tou_ming));
			txtv.setTextColor(getResources().getColor(R.color.black));
			llayMid.addView(txtv);
			txtv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectTag = (String) arg0.getTag();
					setSelect();
				}
			});
			// Separators go only between rows, so three names get two lines.
			if(i != names.length-1){
				ImageView imgv = new ImageView(context);
				imgv.setBackgroundColor(getResources().getColor(R.color.black));
				imgv.setLayoutParams(layImgv);
				llayMid.addView(imgv);
			}
		}

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(mainLayout);
		// Cancelable, so the back key can close it without a selection; select then keeps its last
		// value.
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Walks all rows, highlighting the one whose tag matches selectTag and resetting the others.
	 * Then it notifies the listener. Tapping row "2" sets select to 2 and reports 2, and tapping
	 * the same row again reports it again.
	 */
	private void setSelect() {
		for(int i = 0 ; i < names.length ; i++){
			if(txtViews[i].getTag().equals(selectTag)){
				txtViews[i].setBackgroundColor(getResources().getColor(R.color.orange));
				txtViews[i].setTextColor(getResources().getColor(R.color.white));
				select = i;
			}else{
				txtViews[i].setBackgroundColor(getResources().getColor(R.color.tou_ming));
				txtViews[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
		if(mListener != null){
			mListener.onClick(select);
		}
	}
	
	public int getSelect(){
		return select;
	}
	
	/**
	 * Needs the four-argument constructor to have built the dialog, and must come before
	 * myDismiss.
	 */
	public void myShow() {
		dialog.show();
	}
	
	public void myDismiss() {
		// Closes the dialog and drops the rows, names and context, so the object cannot be shown
		// again afterwards.
		dialog.dismiss();
		txtViews = null;
		dialog = null;
		context = null;
		names = null;
		
	}
	
	public void mSetOnItemClickListener(onItemClickListener listener) {
		mListener = listener;
    }

	public interface onItemClickListener{
		public void onClick(int position);
    }
	
}
