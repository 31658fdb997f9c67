/*
 * Shows the user's published activities as list rows and drives the per-row actions: delete, stop
 * or restart, edit, and applying for a shake. getView binds each row map to a cached ViewHolder
 * and attaches click listeners that capture the row position. Delete and shake go through the
 * confirmation dialog in deleteDialog, while stop goes straight to deleteOrStop. deleteOrStop and
 * shake post to the server and, on success, edit or remove the shared row maps and call
 * notifyDataSetChanged so the affected rows are rebound.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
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

public class PublishAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list is stored without a copy, so removals and status edits made by the request
	 * callbacks below show up in the caller's list too.
	 */
	private List<Map<String, String>> mlistData;
	/**
	 * Decides the row actions: 3 shows all four action layouts, 2 shows only delete and edit, and
	 * 1 changes no visibility and makes a row tap show a review toast instead of opening the
	 * detail page.
	 */
	private int type;
	public PublishAdapter(Context context, List<Map<String, String>> listData,int type) {
		this.mContext = context;
		this.mlistData = listData;
		this.type=type;
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Every findViewById lookup happens once per inflated row, and the holder stored as the
		// tag gives recycled rows the same views without searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.mine_publish_item, null);
			holder.publish__cion = (ImageView) convertView.findViewById(R.id.exercise_head_img);
			holder.publish_title = (TextView) convertView.findViewById(R.id.exercise_titel_txt);
			holder.publish_vewCount = (TextView) convertView.findViewById(R.id.exercise_vewcount_txt);
			holder.publish_joinCount = (TextView) convertView.findViewById(R.id.exercise_joincount_txt);
			holder.publish_goodCount = (TextView) convertView.findViewById(R.id.exercise_goodcount_txt);
			holder.publish_tv_delete = (TextView) convertView.findViewById(R.id.exercise_delete_txt);
			holder.publish_tv_enable = (TextView) convertView.findViewById(R.id.exercise_stop_txt);
			holder.publish_tv_modify = (TextView) convertView.findViewById(R.id.exercise_edit_txt);
			holder.publish_tv_apply = (TextView) convertView.findViewById(R.id.exercise_shake_txt);
			holder.publish_tv_type = (TextView) convertView.findViewById(R.id.exercise_titel_type);
			holder.publish_score = (TextView) convertView.findViewById(R.id.exercise_score_txt);
			holder.publish_edit = (LinearLayout) convertView.findViewById(R.id.exercise_all_edit_layout);
			holder.exercise_delect_layout = (LinearLayout) convertView.findViewById(R.id.exercise_delect_layout);
			holder.exercise_stop_layout = (LinearLayout) convertView.findViewById(R.id.exercise_stop_layout);
			holder.exercise_edit_layout = (LinearLayout) convertView.findViewById(R.id.exercise_edit_layout);
			holder.exercise_shake_layout = (LinearLayout) convertView.findViewById(R.id.exercise_shake_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only VISIBLE is ever set here and type is fixed for the adapter, so recycled rows never
		// need their layout visibility reset.
		if(type==3){
			holder.exercise_delect_layout.setVisibility(View.VISIBLE);
			holder.exercise_stop_layout.setVisibility(View.VISIBLE);
			holder.exercise_edit_layout.setVisibility(View.VISIBLE);
			holder.exercise_shake_layout.setVisibility(View.VISIBLE);
		}else if(type==1){
		}else if(type==2){
			holder.exercise_delect_layout.setVisibility(View.VISIBLE);
			holder.exercise_edit_layout.setVisibility(View.VISIBLE);
		}
		
		String url = mlistData.get(position).get("url");
		HYLog.i("hy", "sd");
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(url), holder.publish__cion, XStorage.getRoundedImageOption());
		holder.publish_title.setText(mlistData.get(position).get("title"));
		holder.publish_tv_type.setText(mlistData.get(position).get("typeDesc1"));
		holder.publish_vewCount.setText("浏览" + mlistData.get(position).get("vewCount"));
		holder.publish_joinCount.setText("参与" + mlistData.get(position).get("joinCount"));
		holder.publish_goodCount.setText("点赞" + mlistData.get(position).get("goodCount"));
		// Both score fields must hold integer text or parseInt throws; for example, scoreUsed "3"
		// and scoreRemain "7" give a total of 10, shown as "3/10".
		int total = Integer.parseInt(mlistData.get(position).get("scoreUsed"))+Integer.parseInt(mlistData.get(position).get("scoreRemain"));
		holder.publish_score.setText(mlistData.get(position).get("scoreUsed")+"/"+total);
		// An empty isshake is treated like 0, so the apply button stays enabled. Status 1 and 2
		// get their own labels, and any other number gets the rejected label; every non-zero
		// status disables the button.
		String isshake = mlistData.get(position).get("isshake");
		if (!isshake.equals("") || !isshake.equals("")) {
			int isShake = Integer.parseInt(mlistData.get(position).get("isshake"));
			if (isShake == 0) {
				holder.publish_tv_apply.setText("申请摇一摇");
				holder.exercise_shake_layout.setEnabled(true);
			} else if (isShake == 1) {
				holder.publish_tv_apply.setText("申请通过");
				holder.exercise_shake_layout.setEnabled(false);
			} else if (isShake == 2) {
				holder.publish_tv_apply.setText("申请审核中");
				holder.exercise_shake_layout.setEnabled(false);
			} else {
				holder.publish_tv_apply.setText("申请未通过");
				holder.exercise_shake_layout.setEnabled(false);
			}
		} else {
			holder.publish_tv_apply.setText("申请摇一摇");
			holder.exercise_shake_layout.setEnabled(true);
		}
		// The row-tap listener uses this value as read at bind time, while the button listeners
		// re-read prodStatus when clicked. notifyDataSetChanged after a stop rebinds the row, so
		// the tap handler then sees the new value.
		final int prodStatus = Integer.parseInt(mlistData.get(position).get("prodStatus"));
		if (prodStatus == 1) {
			holder.publish_tv_enable.setText("停止");
		} else if (prodStatus == 0) {
			holder.publish_tv_enable.setText("启用");
		}
		// Each pair of type codes picks a badge background and text colour; for example, 51 or 52
		// both give the jiao_jing style. Codes outside every pair fall to the last branch.
		int prodType = Integer.parseInt(mlistData.get(position).get("prodType1"));
		if (prodType == 2 || prodType == 54) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_mei_hun);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.mei_hun));
		} else if (prodType == 51 || prodType == 52) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_jiao_jing);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.jiao_jing));
		} else if (prodType == 5 || prodType == 58) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_gou_er);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.gou_er));
		} else if (prodType == 50 || prodType == 60) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_fang_xi);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.fang_xi));
		} else if (prodType == 55 || prodType == 61) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_she_xiu);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.she_wei));
		} else if (prodType == 53 || prodType == 56) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_jian_zhan);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.jian_zhan));
		} else if (prodType == 3 || prodType == 57) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_yu_yan);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.yu_yan));
		} else if (prodType == 6 || prodType == 59) {
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_zhao_chong);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.zhao_chong));
		} else {
			// The last branch also overwrites the typeDesc1 text set earlier and reuses the
			// mei_hun style.
			holder.publish_tv_type.setText("今日特惠");
			holder.publish_tv_type.setBackgroundResource(R.drawable.txt_mei_hun);
			holder.publish_tv_type.setTextColor(mContext.getResources().getColor(R.color.mei_hun));
		}

		/**
		 * 删除图标监听事件
		 */
		holder.exercise_delect_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog(position, "确认删除活动信息!", 1);
			}
		});
		// Listeners are replaced on every bind, so each one captures the position of the row
		// currently shown in this recycled view.
		holder.exercise_stop_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 0 opens ChangeActivity with isStop 2 to restart the activity, and no
				// server call is made here.
				int flag = Integer.parseInt(mlistData.get(position).get("prodStatus"));
				//停止状态下跳转到修改页面重新启用
				if (flag == 0) {
					Intent intent = new Intent(mContext, ChangeActivity.class);
					intent.putExtra("prodData", mlistData.get(position).get("id"));
					intent.putExtra("flag", 1);
					intent.putExtra("isStop", 2);
					mContext.startActivity(intent);
				//其他状态直接提交
				} else {
					// Any non-zero status is sent without a dialog. For 1, deleteOrStop requests
					// status 0 and, on success, marks the row stopped.
					deleteOrStop(position, flag);
				}
			}
		});
		/**
		 * 修改监听事件
		 */
		holder.exercise_edit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 1 opens ChangeActivity without the isStop extra, 0 shows a toast, and any
				// other value does nothing.
				int status = Integer.parseInt(mlistData.get(position).get("prodStatus"));
				if(status==1){
					Intent intent = new Intent(mContext, ChangeActivity.class);
					intent.putExtra("prodData", mlistData.get(position).get("id"));
					intent.putExtra("flag", 1);
					mContext.startActivity(intent);
				}else if(status==0){
					HYToast.show(mContext, "停止状态下不能修改");
				}
			}
		});

		/**
		 * 申请摇一摇
		 */
		holder.exercise_shake_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a running activity (status 1) reaches the confirmation dialog, whose tag 4
				// leads to shake() on confirm.
				int status = Integer.parseInt(mlistData.get(position).get("prodStatus"));
				if(status==1){
					deleteDialog(position, mContext.getResources().getString(R.string.mine_publish_shenqing), 4);
				}else if(status==0){
					HYToast.show(mContext, "停止状态下不能申请摇一摇");
				}
			}
		});
		// The row tap uses prodStatus captured at bind time: 0 shows a stopped toast, type 1 shows
		// a review toast, and otherwise the detail page opens with the row's prodId, not its id.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (prodStatus == 0) {
					HYToast.show(mContext, "该活动已经停止");
				} else {
					if(type==1){
						HYToast.show(mContext, "活动审核中");
					}else{
						Intent intent = new Intent(mContext, PeripheryDetailActivity.class);
						intent.putExtra(PeripheryDetailActivity.ID, mlistData.get(position).get("prodId"));
						mContext.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 确认弹框，tag为1时确认删除，否则确认申请摇一摇
	 */
	private void deleteDialog(final int position, String title, final int tag) {
		// The dialog is declared final so the listener can dismiss it. Both branches dismiss it
		// before any request starts.
		final myDialogTips dialog = new myDialogTips(mContext, mContext.getResources().getString(R.string.dialog_sure), mContext.getResources().getString(R.string.dialog_cancel));
		String tips = title;
		dialog.setContent(tips);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int i) {
				// Button index 0 is the confirm button; any other index only closes the dialog.
				if (i == 0) {
					dialog.myDismiss();
					if (tag == 1) {
						// Deletion reuses the status request with status 3, which deleteOrStop
						// sends unchanged.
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
	 * Maps flag to the prodStatus sent to the server: 1 sends 0 (stop), 0 sends 1 (start), and any
	 * other flag is sent as is (3 = delete). On success only deletion and stop change the local
	 * data. The row map is captured when the request starts, so later index shifts do not matter.
	 */
	private void deleteOrStop(final int position,final int flag){
		
		// The request carries the row's id as prodId together with the mapped status.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", mlistData.get(position).get("id"));
		if(flag==1){
			map.put("prodStatus", 0);
		}else if(flag==0){
			map.put("prodStatus", 1);
		}else{
			map.put("prodStatus", flag);
		}
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "" + jsonDoc.toString());
		final Map<String, String> row = mlistData.get(position);
		XHttpClient client = new XHttpClient(mContext, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int code, JSONObject jsonBody) {
				if (code == 0) {
					if (flag == 3) {
						HYToast.show(mContext, "删除成功");
						mlistData.remove(row);
					} else if (flag == 1) {
						row.put("prodStatus", "0");
					} 
					// Runs for every successful code, including a restart request that changed no
					// local data.
					notifyDataSetChanged();
				}
			}
		}).execute("/client/surrounding/actyDelStoSta.do", jsonDoc);
	}
	
	
	/**
	 * Sends a shake application for the row's id under the key isShark. The row map is captured
	 * first so the success callback updates the right row even if the list shifts meanwhile.
	 */
	private void shake(final int position){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", mlistData.get(position).get("id"));
		map.put("isShark", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		final Map<String, String> row = mlistData.get(position);
		XHttpClient client = new XHttpClient(mContext, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int code, JSONObject jsonBody) {
				if (code == 0) {
					HYToast.show(mContext, "提交申请成功");
					// Setting "2" makes the rebind show the under-review label and disable the
					// apply button without reloading from the server.
					row.put("isshake","2");
					notifyDataSetChanged();
				}
			}
		}).execute("/client/surrounding/applayAwave.do", jsonDoc);
	}
	/**
	 * Holds the row's views so getView finds them only once per inflated layout.
	 */
	private class ViewHolder {
		ImageView publish__cion;
		TextView publish_title, publish_goodCount, publish_vewCount, publish_joinCount, publish_score;
		TextView publish_tv_delete, publish_tv_enable, publish_tv_modify, publish_tv_apply, publish_tv_type;
		LinearLayout publish_edit;
		LinearLayout exercise_delect_layout, exercise_stop_layout, exercise_edit_layout, exercise_shake_layout;
	}
}
