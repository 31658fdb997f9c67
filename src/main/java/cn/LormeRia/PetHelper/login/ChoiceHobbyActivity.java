/*
 * Lets the user pick interest categories from a server-fetched grid and submit the choice.
 * onCreate inflates the layout, and getWidget wires the views, hands an empty list to
 * ChoiceHobbyAdapter and calls getdata. getdata appends one row per category returned by
 * /client/base/getWebCate.do to that list and refreshes the grid. The public static map, which
 * this class only creates, reads and clears, holds the selection. upload sends that selection with
 * the session id to /client/base/activeWeb.do and opens MainActivity on success, while the next
 * link opens MainActivity without sending anything.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.ChoiceHobbyAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:选择感兴趣的模块</>
 */
public class ChoiceHobbyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView hobby_back_img;
    private TextView hobby_next;
    private Button hobby_sure;
    private GridView gridView;
    private ChoiceHobbyAdapter adapter;
    private List<Map<String, String>> listData;
    /**
     * Static and public so that code outside this activity can write selections into it. getWidget
     * replaces it on every creation, so entries from an earlier instance are dropped. upload sends
     * only its values, never its keys.
     */
    public static Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws; that is why
        // this comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_hobby);
        getWidget();
    }

    private void getWidget() {
        hobby_back_img = (ImageView) findViewById(R.id.hobby_back_img);

        hobby_next = (TextView) findViewById(R.id.hobby_next);
        hobby_sure = (Button) findViewById(R.id.hobby_sure);
        gridView = (GridView) findViewById(R.id.hobby_grid);
        // The adapter keeps this same list, so getdata can append rows to it and only needs
        // notifyDataSetChanged rather than a new adapter.
        listData = new ArrayList<Map<String, String>>();
        map = new HashMap<String, String>();
        adapter = new ChoiceHobbyAdapter(ChoiceHobbyActivity.this, listData);
        gridView.setAdapter(adapter);
        hobby_next.setOnClickListener(this);
        hobby_back_img.setOnClickListener(this);
        hobby_sure.setOnClickListener(this);
        // Runs last, after the adapter is attached, so the asynchronous callback always has an
        // adapter to notify.
        getdata();
    }

    private void getdata() {
        XHttpClient xHttpClient = new XHttpClient(getBaseContext(), false, "");
        xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

            @Override
            public void mOnResult(int resultCode, JSONObject jsons) {
                // Any non-zero result code adds nothing, and the grid stays empty.
                if (resultCode == 0) {
                    try {
                        JSONArray jsonArray = jsons.getJSONArray("lweb");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // This local map shadows the static selection field; each category
                            // gets its own map.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("iconpath", jsonObject.getString("iconpath"));
                            map.put("viewid", jsonObject.getString("viewid"));
                            map.put("cname", jsonObject.getString("cname"));
                            map.put("type", "1");
                            listData.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        }).execute("/client/base/getWebCate.do", "number");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hobby_back_img:
                finish();
                break;
            case R.id.hobby_next:
                Intent intent = new Intent();
                intent.setClass(ChoiceHobbyActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.hobby_sure:
                upload();

                break;

            default:
                break;
        }
    }

    private void upload() {
        // With nothing selected, no request is made and a prompt toast is shown instead.
        if (map.size() >= 1) {
            // Join the selected category ids with commas
            StringBuffer stringBuffer = new StringBuffer();
            // Values come out in HashMap iteration order, not in the order the user tapped them.
            Collection<String> c = map.values();
            Iterator<String> it = c.iterator();
            while (it.hasNext()) {
                stringBuffer.append(it.next() + ",");
            }
            Map<String, Object> mp = new HashMap<String, Object>();
            mp.put("sid", UserInfoModel.getB_sid());
            // Drops the trailing comma. For example, values "3" and "7" build "3,7," and are sent
            // as "3,7". The size check above guarantees at least one comma, so the end index is
            // never negative.
            mp.put("ids", stringBuffer.subSequence(0, stringBuffer.length() - 1));
            String mValue = XJson.mapToJsonObject(mp);

            XHttpClient xHttpClient = new XHttpClient(getBaseContext(), false, "");
            xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                @Override
                public void mOnResult(int resultCode, JSONObject jsons) {
                    if (resultCode == 0) {
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                        // The selection is cleared only on success; on failure it is kept so the
                        // user can press confirm again.
                        map.clear();
                        HYToast.show(getBaseContext(), "选择成功");
                        finish();
                    }
                }
            }).execute("/client/base/activeWeb.do", mValue);
        } else {
            HYToast.show(getBaseContext(), "请选择感兴趣的分类");
        }
    }

}
