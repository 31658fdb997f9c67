/*
 * Service menu that routes five rows to other screens. Help opens HelpAllActivity, feedback opens
 * FeedbackActivity only when B_sid is non-empty, and three rows open DiagramActivity with the
 * address of a server page.
 */
package cn.LormeRia.PetHelper.mine.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.periphery.activity.DiagramActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.utils.XStorage;

//服务界面
public class ServiceActivity extends BaseActivity implements View.OnClickListener {

	private TtarrowView join;  //招募活动
	private TtarrowView introduce;  //合作介绍
	private TtarrowView contact;    //联系我们
	private TtarrowView tta_service_help;   //帮助中心
	private TtarrowView tta_service_feedback;  //意见反馈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("服务", R.color.green_blue,R.layout.common_bar_title, R.layout.mine_service);
		getWidget();
	}
	
	/**
	 * All five rows share onClick, which picks the target screen by view id.
	 */
	private void getWidget() {
		join = (TtarrowView) findViewById(R.id.serivice_join_tta);
		introduce = (TtarrowView) findViewById(R.id.serivice_introduce_tta);
		contact = (TtarrowView) findViewById(R.id.serivice_contact_tta);
		tta_service_help = (TtarrowView) findViewById(R.id.tta_service_help);
		tta_service_feedback = (TtarrowView) findViewById(R.id.tta_service_feedback);
		join.setOnClickListener(this);
		introduce.setOnClickListener(this);
		contact.setOnClickListener(this);
		tta_service_help.setOnClickListener(this);
		tta_service_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Left unassigned here because each case that starts an activity assigns it first.
		Intent intent;
		switch (v.getId()) {
		case R.id.tta_service_help:    //帮助中心
			intent = new Intent(ServiceActivity.this, HelpAllActivity.class);
			startActivity(intent);
			break;
		case R.id.tta_service_feedback:  //意见反馈
			// An empty B_sid is taken as not logged in, and feedback then only shows a toast;
			// FeedbackActivity sends this id as the user id.
			if (UserInfoModel.getB_sid().equals("")) {
				HYToast.show(getApplicationContext(), "请先登录以后再提交意见反馈");
			}else {
				intent = new Intent(ServiceActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.serivice_join_tta:
			// The three page rows differ only in the page id; DiagramActivity receives the full
			// address under the "link" extra.
			String join_url = XStorage.getRomoteUrl("/back/page/createPage.do?id=2015060444304acd24094e41a210693ddf2fe796");
			intent = new Intent(ServiceActivity.this, DiagramActivity.class);
			intent.putExtra("link", join_url);
			startActivity(intent);
			break;
		case R.id.serivice_introduce_tta:
			String introduce_url = XStorage.getRomoteUrl("/back/page/createPage.do?id=20150604c8cb8b65eb4a43149647e27269f4eb02");
			intent = new Intent(ServiceActivity.this, DiagramActivity.class);
			intent.putExtra("link", introduce_url);
			startActivity(intent);
			break;
		case R.id.serivice_contact_tta:
			String contact_url = XStorage.getRomoteUrl("/back/page/createPage.do?id=20150604627da1ade5cd4fb288285b3815e2518d");
			intent = new Intent(ServiceActivity.this, DiagramActivity.class);
			intent.putExtra("link", contact_url);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
}
