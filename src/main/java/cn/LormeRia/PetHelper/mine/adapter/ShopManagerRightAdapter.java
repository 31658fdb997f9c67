/*
 * Binds shop-management list rows, each a map of string fields, into a reused item layout, and
 * runs the delete, stop/enable, edit, shake-application and detail actions for each row. getView
 * reads the static ShopActivity.shopid_type and ShopActivity.type to choose one of four row
 * layouts, then binds the text, image and type tag and attaches the click listeners. Delete and
 * shake go through deleteDialog for confirmation, then call deleteOrStop or shake, which post JSON
 * to the server. On success they change the shared row map in place and call notifyDataSetChanged,
 * so the next getView pass redraws the row from the updated data.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.mine.activity.publish.ChangeActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能:商铺管理中Rigth适配器
 */

public class ShopManagerRightAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read resources, show toasts and dialogs, and start the edit and detail
	 * activities.
	 */
	private Context mContext;
	/**
	 * Each map is one row of string values. Numeric fields such as prodStatus, type, scoreAll and
	 * prodType1 are parsed with Integer.parseInt, so a missing or non-numeric value throws. The
	 * list is kept by reference, so removals in deleteOrStop and field updates in deleteOrStop and
	 * shake change the caller's list too.
	 */
	private List<Map<String, String>> mlistData;

	public ShopManagerRightAdapter(Context context, List<Map<String, String>> listData) {
		mContext = context;
		mlistData = listData;
	}


	@Override
	public int getCount() {
		// Rows that getView hides with GONE still count here, so the size matches the list even
		// when some rows are invisible.
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once deleteOrStop removes an item
		// and later rows shift down.
		return position;
	}

	/**
	 * Inflates a row only when none is offered for reuse, picks a layout from the static
	 * ShopActivity flags and the row's prodStatus and type, binds the shared fields, and rebinds
	 * every listener with this call's position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored as the view tag so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.mine_shop_manager_item, null);
			holder.shopmanager_head_img = (ImageView) convertView.findViewById(R.id.shopmanager_head_img);
			holder.shopmanager_address = (TextView) convertView.findViewById(R.id.shopmanager_address);
			holder.shopmanager_title = (TextView) convertView.findViewById(R.id.shopmanager_titel_txt);
			holder.shopmanager_vewCount = (TextView) convertView.findViewById(R.id.shopmanager_vewcount_txt);
			holder.shopmanager_joinCount = (TextView) convertView.findViewById(R.id.shopmanager_joincount_txt);
			holder.shopmanager_goodCount = (TextView) convertView.findViewById(R.id.shopmanager_goodcount_txt);
			holder.shopmanager_tv_delete = (TextView) convertView.findViewById(R.id.shopmanager_delete_txt);
			holder.shopmanager_tv_enable = (TextView) convertView.findViewById(R.id.shopmanager_stop_txt);
			holder.shopmanager_tv_modify = (TextView) convertView.findViewById(R.id.shopmanager_edit_txt);
			holder.shopmanager_tv_apply = (TextView) convertView.findViewById(R.id.shopmanager_shake_txt);
			holder.shopmanager_tv_type = (TextView) convertView.findViewById(R.id.shopmanager_titel_type);
			holder.shopmanager_score = (TextView) convertView.findViewById(R.id.shopmanager_score_txt);
			holder.shopmanager_all_edit_layout = (LinearLayout) convertView.findViewById(R.id.shopmanager_all_edit_layout);
			holder.shopmanager_delect_layout = (LinearLayout) convertView.findViewById(R.id.shopmanager_delect_layout);
			holder.shopmanager_stop_layout = (LinearLayout) convertView.findViewById(R.id.shopmanager_stop_layout);
			holder.shopmanager_edit_layout = (LinearLayout) convertView.findViewById(R.id.shopmanager_edit_layout);
			holder.shopmanager_shake_layout = (LinearLayout) convertView.findViewById(R.id.shopmanager_shake_layout);
			holder.shopmanager_score_line = (LinearLayout) convertView.findViewById(R.id.shopmanager_score_line);
			holder.shopmanager_count_line = (LinearLayout) convertView.findViewById(R.id.shopmanager_count_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// prodStatus and type are parsed only for published items (shopid_type 0). In every other
		// mode both stay 0, so plan rows need no such keys.
		int prodStatus = 0; //0为0停止 1启用
		int type = 0;		//1审核中  3通过   2未通过
		if (ShopActivity.shopid_type == 0) {  //0已发活动
			prodStatus = Integer.parseInt(mlistData.get(position).get("prodStatus"));
			type = Integer.parseInt(mlistData.get(position).get("type"));
		}
		// Every branch sets the row's own visibility and each toggled section explicitly. A
		// recycled row keeps whatever state its last item left, so a branch that skipped one would
		// show stale sections.
		if (ShopActivity.shopid_type == 1) {  //1活动方案
			convertView.setVisibility(View.VISIBLE);
			holder.shopmanager_score_line.setVisibility(View.GONE); //积分不需要
			holder.shopmanager_count_line.setVisibility(View.GONE); //人员统计不需要
			holder.shopmanager_address.setVisibility(View.VISIBLE);
			holder.shopmanager_stop_layout.setVisibility(View.GONE); //停止启用不需要
			holder.shopmanager_edit_layout.setVisibility(View.GONE); //修改不需要
			holder.shopmanager_shake_layout.setVisibility(View.GONE); //申请一摇 不需要
			holder.shopmanager_delect_layout.setVisibility(View.GONE); //删除不需要
		} else if (ShopActivity.shopid_type == 0 && ShopActivity.type == 1 && prodStatus == 1) { //0已发活动更过活动

			// Under the filter ShopActivity.type == 1, an enabled published item gets the same
			// reduced layout as a plan: address shown, counts and actions hidden.
			convertView.setVisibility(View.VISIBLE);
			holder.shopmanager_score_line.setVisibility(View.GONE); //积分不需要
			holder.shopmanager_count_line.setVisibility(View.GONE); //人员统计不需要
			holder.shopmanager_address.setVisibility(View.VISIBLE);
			holder.shopmanager_stop_layout.setVisibility(View.GONE); //停止启用不需要
			holder.shopmanager_edit_layout.setVisibility(View.GONE); //修改不需要
			holder.shopmanager_shake_layout.setVisibility(View.GONE); //申请一摇 不需要
			holder.shopmanager_delect_layout.setVisibility(View.GONE); //删除不需要
		} else if (ShopActivity.shopid_type == 0 && ShopActivity.type == 1) { //0已发活动活动
			// Under the same filter, a published item that is not enabled (for example prodStatus
			// 0) is hidden entirely, but it still keeps its slot in getCount.
			convertView.setVisibility(View.GONE);
		} else { //0已发活动活动
			// This is the full management row. A shopid_type other than 0 or 1 also lands here
			// with type 0, so no action buttons show.
			convertView.setVisibility(View.VISIBLE);
			holder.shopmanager_score_line.setVisibility(View.VISIBLE); //有积分
			holder.shopmanager_count_line.setVisibility(View.VISIBLE); //有人员统计
			holder.shopmanager_address.setVisibility(View.GONE);
			// Approved (3) shows all four actions. Rejected (2) shows only delete and edit. Under
			// review (1) shows no actions.
			holder.shopmanager_delect_layout.setVisibility(View.GONE);
			holder.shopmanager_stop_layout.setVisibility(View.GONE);
			holder.shopmanager_edit_layout.setVisibility(View.GONE);
			holder.shopmanager_shake_layout.setVisibility(View.GONE);
			if (type == 3) { //审核通过
				holder.shopmanager_delect_layout.setVisibility(View.VISIBLE);
				holder.shopmanager_stop_layout.setVisibility(View.VISIBLE);
				holder.shopmanager_edit_layout.setVisibility(View.VISIBLE);
				holder.shopmanager_shake_layout.setVisibility(View.VISIBLE);
			} else if (type == 1) {//审核中
			} else if (type == 2) {//未通过
				holder.shopmanager_delect_layout.setVisibility(View.VISIBLE);
				holder.shopmanager_edit_layout.setVisibility(View.VISIBLE);
			}

			holder.shopmanager_vewCount.setText("浏览" + mlistData.get(position).get("vewCount"));
			holder.shopmanager_joinCount.setText("参与" + mlistData.get(position).get("joinCount"));
			holder.shopmanager_goodCount.setText("点赞" + mlistData.get(position).get("goodCount"));

			// Remaining points are the total minus the used points. For example, scoreAll 100 and
			// scoreUsed 30 display as "70/100".
			int surplus = Integer.parseInt(mlistData.get(position).get("scoreAll")) - Integer.parseInt(mlistData.get(position).get("scoreUsed"));
			holder.shopmanager_score.setText(surplus + "/" + mlistData.get(position).get("scoreAll"));

			// A non-empty isshake picks the label. 0 leaves the shake button enabled, while 1, 2
			// and any other value disable it with a status text. An empty string falls back to the
			// enabled "申请摇一摇" button.
			String isshake = mlistData.get(position).get("isshake");
			if (!isshake.equals("") || !isshake.equals("")) {
				int isShark = Integer.parseInt(mlistData.get(position).get("isshake"));
				if (isShark == 0) {
					holder.shopmanager_tv_apply.setText("申请摇一摇");
					holder.shopmanager_shake_layout.setEnabled(true);
				} else if (isShark == 1) {
					holder.shopmanager_tv_apply.setText("申请通过");
					holder.shopmanager_shake_layout.setEnabled(false);
				} else if (isShark == 2) {
					holder.shopmanager_tv_apply.setText("申请审核中");
					holder.shopmanager_shake_layout.setEnabled(false);
				} else { //3不通过
					holder.shopmanager_tv_apply.setText("申请未通过");
					holder.shopmanager_shake_layout.setEnabled(false);
				}
			} else {
				holder.shopmanager_tv_apply.setText("申请摇一摇");
				holder.shopmanager_shake_layout.setEnabled(true);
			}
			// The label names the action a press will take: "停止" for an enabled item, "启用" for a
			// stopped one.
			if (prodStatus == 1) {
				holder.shopmanager_tv_enable.setText("停止");
			} else if (prodStatus == 0) {
				holder.shopmanager_tv_enable.setText("启用");
			}
		}
		// These fields are bound in every layout branch, even for rows set to GONE.
		String url = mlistData.get(position).get("url");
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(url), holder.shopmanager_head_img, XStorage.getRoundedImageOption());
		holder.shopmanager_title.setText(mlistData.get(position).get("title"));
		holder.shopmanager_tv_type.setText(mlistData.get(position).get("typeDesc1"));
		holder.shopmanager_address.setText(mlistData.get(position).get("areaDetail"));

		// Each branch maps two prodType1 codes to one tag background and text color. Any other
		// code replaces the typeDesc1 text with "今日特惠" and reuses the mei_hun style.
		int prodType = Integer.parseInt(mlistData.get(position).get("prodType1"));
		if (prodType == 2 || prodType == 54) { //美婚
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_mei_hun);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.mei_hun));
		} else if (prodType == 51 || prodType == 52) { //教旌
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_jiao_jing);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.jiao_jing));
		} else if (prodType == 5 || prodType == 58) { //狗儿
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_gou_er);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.gou_er));
		} else if (prodType == 50 || prodType == 60) { //坊戏
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_fang_xi);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.fang_xi));
		} else if (prodType == 55 || prodType == 61) {
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_she_xiu);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.she_wei));
		} else if (prodType == 53 || prodType == 56) { //健站
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_jian_zhan);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.jian_zhan));
		} else if (prodType == 3 || prodType == 57) { //预言
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_yu_yan);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.yu_yan));
		} else if (prodType == 6 || prodType == 59) { //招宠
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_zhao_chong);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.zhao_chong));
		} else { //自定义 使用美婚标签(自定义替换成今日特惠)
			holder.shopmanager_tv_type.setText("今日特惠");
			holder.shopmanager_tv_type.setBackgroundResource(R.drawable.txt_mei_hun);
			holder.shopmanager_tv_type.setTextColor(mContext.getResources().getColor(R.color.mei_hun));
		}

		//删除
		holder.shopmanager_delect_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag 1 makes deleteDialog send a delete (deleteOrStop with flag 3) after the user
				// confirms.
				deleteDialog(position, "确认删除活动信息!", 1);
			}
		});
		//停止启用
		holder.shopmanager_stop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prodStatus is read from the map at click time, so it reflects the local update
				// made by deleteOrStop. A stopped item (0) is re-enabled by opening ChangeActivity
				// with isStop 2 instead of a direct request. Any other value goes to deleteOrStop;
				// for example, 1 posts prodStatus 0.
				int flag = Integer.parseInt(mlistData.get(position).get("prodStatus"));
				if (flag == 0) {
					//跳转到修改页面
					Intent intent = new Intent(mContext, ChangeActivity.class);
					intent.putExtra("prodData", mlistData.get(position).get("id"));
					intent.putExtra("flag", 1);
					intent.putExtra("isStop", 2);
					mContext.startActivity(intent);
				} else {
					deleteOrStop(position, flag);
				}

			}
		});
		//修改
		holder.shopmanager_edit_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an enabled item opens ChangeActivity, with flag 1 and no isStop extra. A
				// stopped item only gets a toast.
				int flag = Integer.parseInt(mlistData.get(position).get("prodStatus"));
				if (flag == 1) {
					//跳转到修改页面
					Intent intent = new Intent(mContext, ChangeActivity.class);
					intent.putExtra("prodData", mlistData.get(position).get("id"));
					intent.putExtra("flag", 1);
					mContext.startActivity(intent);
				} else if (flag == 0) {
					HYToast.show(mContext, "停止状态下不能修改");
				}
			}
		});

		//申请摇一摇
		holder.shopmanager_shake_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only reaches here while setEnabled left the layout enabled, which
				// happens when isshake is 0 or empty. Tag 4 routes the confirmation to shake.
				int flag = Integer.parseInt(mlistData.get(position).get("prodStatus"));
				if (flag == 1) {
					deleteDialog(position, mContext.getResources().getString(R.string.mine_publish_shenqing), 4);
				} else if (flag == 0) {
					HYToast.show(mContext, "停止状态下不能申请摇一摇");
				}
			}
		});

		// Plans always open the detail page. Published items open it only when they are enabled
		// and not under review (type 1), and the check reads prodStatus before type.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ShopActivity.shopid_type == 1) { //方案跳转相关信息
					Intent intent = new Intent(mContext, PeripheryDetailActivity.class);
					intent.putExtra(PeripheryDetailActivity.ID, mlistData.get(position).get("id"));
					mContext.startActivity(intent);
				} else {
					int prodStatus = Integer.parseInt(mlistData.get(position).get("prodStatus")); //1启用  0为停止
					int type = Integer.parseInt(mlistData.get(position).get("type"));
					if (prodStatus == 0) {
						HYToast.show(mContext, "该活动已经停止");
					} else if (type == 1) {
						HYToast.show(mContext, "活动审核中");
					} else {
						Intent intent = new Intent(mContext, PeripheryDetailActivity.class);
						intent.putExtra(PeripheryDetailActivity.ID, mlistData.get(position).get("id"));
						mContext.startActivity(intent);
					}
				}
			}
		});


		return convertView;
	}

	/**
	 * Shows a two-button confirmation whose text is the given title. After confirmation, tag 1
	 * leads to a delete request, and every other tag leads to a shake application.
	 */
	private void deleteDialog(final int position, String title, final int tag) {
		final myDialogTips dialog = new myDialogTips(mContext
				, mContext.getResources().getString(R.string.dialog_sure)
				, mContext.getResources().getString(R.string.dialog_cancel));
		String tips = title;
		dialog.setContent(tips);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				// 0 is the first button, the dialog_sure one. Both branches dismiss the dialog
				// before any request starts.
				if (which == 0) {
					dialog.myDismiss();
					if (tag == 1) {
						deleteOrStop(position, 3);
					} else {
						shake(position);
					}
				} else {
					dialog.myDismiss();
				}
			}
		});
	}

	/**
	 * 删除或停止启用的网络请求
	 *
	 * @param position
	 */
	private void deleteOrStop(final int position, final int flag) {
		// flag sets the posted prodStatus: 1 (stop) sends 0, 0 (enable) sends 1, and any other
		// value is sent as is. A delete therefore posts prodStatus 3.
		Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, String> item = mlistData.get(position);
		map.put("prodId", mlistData.get(position).get("id"));
		if (flag == 1) { //停止
			map.put("prodStatus", 0);
		} else if (flag == 0) { //启用
			map.put("prodStatus", 1);
		} else { //删除
			map.put("prodStatus", flag);
		}
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "" + jsonDoc.toString());
		new XHttpClient(mContext, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				// Local data changes only when errorCode is 0. On any other code the row stays as
				// it was, and this listener shows nothing.
				if (errorCode == 0) {
					if (flag == 3) {
						HYToast.show(mContext, "删除成功");
						// Removes the item captured when the request was sent. Later rows
						// shift down by one, and notifyDataSetChanged rebinds them.
						mlistData.remove(item);
					} else if (flag == 1) {
						// A successful stop marks the item stopped so the next bind shows "启用".
						// The code makes no local change for flag 0.
						item.put("prodStatus", "0");
					}
					notifyDataSetChanged();
				}
			}
		}).execute("/client/surrounding/actyDelStoSta.do", jsonDoc);
	}

	//申请摇一摇
	private void shake(final int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, String> item = mlistData.get(position);
		map.put("prodId", mlistData.get(position).get("id"));
		// The request carries only the item id and isShark 1. On success the row is switched to
		// the under-review label without reloading the list.
		map.put("isShark", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(mContext, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					HYToast.show(mContext, "提交申请成功");
					item.put("isshake", "2"); //改成审核中动态刷新数据
					notifyDataSetChanged();
				}
			}
		}).execute("/client/surrounding/applayAwave.do", jsonDoc);
	}

	/**
	 * Holds the views of one inflated row so recycled rows reuse them. getView assigns every field
	 * once, when it inflates the row.
	 */
	private class ViewHolder {
		ImageView shopmanager_head_img;         //头像
		TextView shopmanager_address;           //地址
		TextView shopmanager_title;             //标题
		TextView shopmanager_vewCount;          //浏览
		TextView shopmanager_joinCount;         //参与
		TextView shopmanager_goodCount;         //点赞
		TextView shopmanager_tv_delete;         //删除
		TextView shopmanager_tv_enable;         //停用
		TextView shopmanager_tv_modify;         //编辑
		TextView shopmanager_tv_apply;          //申请
		TextView shopmanager_tv_type;          //标签类型
		TextView shopmanager_score;			//积分
		LinearLayout shopmanager_all_edit_layout;       //管理的布局
		LinearLayout shopmanager_delect_layout;         //删除
		LinearLayout shopmanager_stop_layout;           //停用
		LinearLayout shopmanager_edit_layout;           //修改
		LinearLayout shopmanager_shake_layout;          //摇一摇
		LinearLayout shopmanager_score_line;		//积分布局
		LinearLayout shopmanager_count_line;		//人员统计布局
	}
}
