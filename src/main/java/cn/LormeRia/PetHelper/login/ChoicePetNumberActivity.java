/*
 * Intermediate screen in the setup flow that ChoicePetActivity opens after a pet is registered. It
 * inflates its layout, finds its views and routes three taps: back closes it, next goes to
 * MainActivity and ok moves on to ChoiceHobbyActivity. getdata has an empty body, so the text and
 * image views keep what the layout gives them.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.MainActivity;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:选择宠物
 * </>
 */
public class ChoicePetNumberActivity extends BaseActivity implements View.OnClickListener {

    private ImageView pet_number_icon;
    private ImageView pet_number_back;
    private TextView pet_number_next;
    private TextView pet_number_nickname;
    private TextView pet_number_name;
    private TextView activate_pet_number;
    private Button pet_number_choice;
    private Button pet_number_ok;
    private List<Map<String, String>> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, or Android throws when the title feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_choice_pet_number);
        getWidget();
    }

    private void getWidget() {
        pet_number_icon = (ImageView) findViewById(R.id.pet_number_icon);
        pet_number_back = (ImageView) findViewById(R.id.pet_number_back);
        pet_number_next = (TextView) findViewById(R.id.pet_number_next);
        pet_number_nickname = (TextView) findViewById(R.id.pet_number_nickname);
        pet_number_name = (TextView) findViewById(R.id.pet_number_name);
        activate_pet_number = (TextView) findViewById(R.id.activate_pet_number);
        pet_number_ok = (Button) findViewById(R.id.pet_number_ok);
        getdata();

        pet_number_ok.setOnClickListener(this);
        pet_number_next.setOnClickListener(this);
        pet_number_back.setOnClickListener(this);
    }

    private void getdata() {

    }

    @Override
    public void onClick(View v) {
        // Created on every click but used only by the next and ok branches.
        Intent intent = new Intent();
        switch (v.getId()) {
            // ChoicePetActivity finishes itself after starting this screen, so going back does not
            // return to the pet pager but to whatever activity lies below in the stack.
            case R.id.pet_number_back:
                finish();
                break;
            case R.id.pet_number_next:
                intent.setClass(ChoicePetNumberActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            // Finishes after starting the hobby screen, so going back from there skips this
            // screen.
            case R.id.pet_number_ok:
                intent.setClass(ChoicePetNumberActivity.this, ChoiceHobbyActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

    }
}
