/*
 * A custom check box built as a horizontal LinearLayout that holds an icon ImageView and a
 * TextView label. Clicking anywhere on the layout flips the checked flag, swaps the icon between
 * the normal and checked drawables, and reports the new state to the registered listener.
 * setChecked swaps the icon the same way but does not call the listener. One height value sizes
 * both parts: the icon in dp and the label's text size.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

public class myCheckBox extends LinearLayout {
    private Context context;
    private ImageView imgv;
    private TextView txtv;
    /**
     * Starts unchecked, which matches the normal drawable that creat first gives the icon.
     */
    private boolean isChecked = false;
    /**
     * Used twice in creat: converted from dp to pixels for the icon's width, height and gap, and
     * passed unchanged to setTextSize for the label.
     */
    private int height = 0;

    private String str = "";

    private mOnCheckedListener listener;

    /**
     * Called only by user clicks, with the state after toggling.
     */
    public interface mOnCheckedListener {
        void onChecked(boolean isChecked);
    }

    public myCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // When inflated from XML, the size comes from the TEXT_MIDDLE integer resource and the
        // label stays empty until setText is called.
        height = this.getResources().getInteger(R.integer.TEXT_MIDDLE);
        str = "";
        creat();
    }

    /**
     * Programmatic constructor. str and height must be assigned before creat runs, because creat
     * reads both.
     */
    public myCheckBox(Context context, AttributeSet attrs, String str, int height) {
        super(context, attrs);

        this.context = context;
        this.height = height;
        this.str = str;
        creat();
    }

    /**
     * Builds the view tree once. An inner wrap-content row is added to this layout, and the icon
     * and label are added to that row. The click toggle goes on the outer layout, so the whole
     * control is clickable.
     */
    private void creat() {
        this.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llay = new LinearLayout(context);
        llay.setOrientation(LinearLayout.HORIZONTAL);
        llay.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layLlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llay.setLayoutParams(layLlay);
        this.addView(llay);

        imgv = new ImageView(context);
        imgv.setId(0);
        imgv.setImageDrawable(this.getResources().getDrawable(R.drawable.my_widget_checkbox_normal));
        // The icon is a square of height dp. For example, height 16 gives a 16 dp square with an 8
        // dp right margin before the label.
        LinearLayout.LayoutParams layImgv = new LinearLayout.LayoutParams(DisplayUtils.convertDpToPx(context, height), DisplayUtils.convertDpToPx(context, height));
        layImgv.setMargins(0, 0, DisplayUtils.convertDpToPx(context, height) / 2, 0);
        imgv.setLayoutParams(layImgv);
        llay.addView(imgv);

        txtv = new TextView(context);
        txtv.setId(1);
        txtv.setGravity(Gravity.CENTER_VERTICAL);
        txtv.setText(str);
        // setTextSize with a bare number uses scaled pixels, so the label's text size matches the
        // icon's dp size numerically.
        txtv.setTextSize(height);
        txtv.setTextColor(this.getResources().getColor(R.color.black));
        LinearLayout.LayoutParams layTxtv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtv.setLayoutParams(layTxtv);
        llay.addView(txtv);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips first and the drawable is chosen from the new value, so the icon
                // always shows the state handed to the listener.
                isChecked = !isChecked;
                if (isChecked) {
                    imgv.setImageDrawable(getResources().getDrawable(R.drawable.my_widget_checkbox_checked));
                } else {
                    imgv.setImageDrawable(getResources().getDrawable(R.drawable.my_widget_checkbox_normal));
                }
                if (listener != null) {
                    listener.onChecked(isChecked);
                }
            }
        });
    }

    /**
     * Sets the state and icon directly without calling the listener, so code can restore a saved
     * state without triggering onChecked.
     */
    public void setChecked(boolean setChecked) {
        this.isChecked = setChecked;
        if (this.isChecked) {
            imgv.setImageDrawable(this.getResources().getDrawable(R.drawable.my_widget_checkbox_checked));
        } else {
            imgv.setImageDrawable(this.getResources().getDrawable(R.drawable.my_widget_checkbox_normal));
        }
    }

    public boolean getChecked() {
        return this.isChecked;
    }

    public void setText(String string) {
        txtv.setText(string);
    }

    public void setText(Spanned spanned) {
        txtv.setText(spanned);
    }

    public void setOnCheckedListener(mOnCheckedListener listener) {
        this.listener = listener;
    }
}
