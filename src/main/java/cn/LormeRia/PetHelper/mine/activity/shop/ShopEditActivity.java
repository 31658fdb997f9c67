/*
 * Edits one text field for the caller. The title and starting text come from the launching
 * intent's "title" and "content" extras, and the text goes back as a "data" extra with RESULT_OK.
 * The save button returns the typed text, while the back button returns an empty string, which
 * ShopDataFragment treats as no change.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.Tools;

public class ShopEditActivity extends BaseActivity {

    private String title;
    private String content;
    private TextView btnvOk, mine_shop_edit_hint;
    private EditText mine_shop_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        initActivity(title, R.color.green_blue, R.layout.common_bar_title, R.layout.mine_shop_edit);
        init();
    }

    private void init() {
        mine_shop_edit = (EditText) findViewById(R.id.mine_shop_edit);
        btnvOk = (TextView) findViewById(R.id.bar_right_txt);
        btnvOk.setVisibility(View.VISIBLE);
        btnvOk.setText("保存");
        btnvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(mine_shop_edit.getText().toString());
            }
        });

        mine_shop_edit.setText(content);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mine_shop_edit.getLayoutParams();
        // Fixes the editor at 200dp tall, with 10dp margins on the left, top and right and none at
        // the bottom.
        params.height = Tools.dp2px(getApplicationContext(), 200);
        int height = Tools.dp2px(getApplicationContext(), 10);
        params.setMargins(height, height, height, 0);
        mine_shop_edit.setLayoutParams(params);
        mine_shop_edit.setBackgroundResource(R.drawable.edit_shape);
    }

    /**
     * Both exit paths go through here, so the caller always receives RESULT_OK with a "data"
     * extra.
     */
    protected void upload(String data) {

        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * super is not called, so the activity closes through upload's finish() with an empty result.
     */
    @Override
    public void onBackPressed() {
        upload("");
    }
}
