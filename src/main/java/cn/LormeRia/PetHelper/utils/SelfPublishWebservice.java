/*
 * Sends enable, disable and delete requests for one item to a web service and reports each outcome
 * through a callback. Each method puts the session id from UserInfoModel and the item's type and
 * id into a map, turns it into a request string with JsonUtils under its own action code, and runs
 * it with a WebserviceTask. When the task answers, the first element of the result array decides
 * the boolean given to the matching listener. Listeners are stored on the shared instance, so the
 * one set at answer time is the one told, and setting a new one replaces the old.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelfPublishWebservice {

	/**
	 * Created lazily by getInstance and reused afterwards, so every caller shares the same three
	 * listener slots.
	 */
	public static SelfPublishWebservice instance = null;

	public static SelfPublishWebservice getInstance() {
		if (instance == null) {
			instance = new SelfPublishWebservice();
		}
		return instance;
	}

	/**
	 * The outcome goes only to the enable listener; with no listener set, it is dropped.
	 */
	public void enableOne(Context context, String type, String itemid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", UserInfoModel.getB_sid());
		params.put("type", type);
		params.put("itemid", itemid);
		String param = JsonUtils.mapToJson(context, "171001", params);

		new WebserviceTask(context, true, "")
				.mSetOnWebserviceListener(new WebserviceTask.mOnWebserviceListener() {
					@Override
					public void onWebserviceResult(int dataTotal, int pageTotal,
							int tableIndex, JSONArray result) {

						try {
							// If get(0) throws, as for an empty result array, the exception is
							// printed and the enable listener is told of failure.
							if (result.get(0).toString() != null) {// JSONArray格式成功
								if (mEnableListener != null) {
									mEnableListener.enable(true);
								}
							} else {
								if (mEnableListener != null) {
									mEnableListener.enable(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mEnableListener != null) {
								mEnableListener.enable(false);
							}
						}
					}
				}).execute(param);
	}

	/**
	 * Same request shape as enableOne but with its own action code; the answer goes to the disable
	 * listener.
	 */
	public void disableOne(Context context, String type, String itemid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", UserInfoModel.getB_sid());
		params.put("type", type);
		params.put("itemid", itemid);
		String param = JsonUtils.mapToJson(context, "171002", params);

		new WebserviceTask(context, true, "")
				.mSetOnWebserviceListener(new WebserviceTask.mOnWebserviceListener() {
					@Override
					public void onWebserviceResult(int dataTotal, int pageTotal,
							int tableIndex, JSONArray result) {
						try {
							// A missing first element throws JSONException, which is caught below
							// and reported as false.
							if (result.get(0).toString() != null) {// JSONArray格式成功
								if (mDisableListener != null) {
									mDisableListener.disable(true);
								}
							} else {
								if (mDisableListener != null) {
									mDisableListener.disable(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mDisableListener != null) {
								mDisableListener.disable(false);
							}
						}
					}
				}).execute(param);
	}

	/**
	 * Same request shape as enableOne but with the delete action code; the answer goes to the
	 * delete listener.
	 */
	public void deleteOne(Context context, String type, String itemid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", UserInfoModel.getB_sid());
		params.put("type", type);
		params.put("itemid", itemid);
		String param = JsonUtils.mapToJson(context, "171003", params);

		new WebserviceTask(context, true, "")
				.mSetOnWebserviceListener(new WebserviceTask.mOnWebserviceListener() {
					@Override
					public void onWebserviceResult(int dataTotal, int pageTotal,
							int tableIndex, JSONArray result) {

						try {
							// As in enableOne, the presence of a first element is what counts as
							// success.
							if (result.get(0).toString() != null) {// JSONArray格式成功
								if (mDeleteListener != null) {
									mDeleteListener.delete(true);
								}
							} else {
								if (mDeleteListener != null) {
									mDeleteListener.delete(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mDeleteListener != null) {
								mDeleteListener.delete(false);
							}
						}
					}
				}).execute(param);
	}

	/**
	 * 启用监听事件
	 * 
	 */
	private onEnableListener mEnableListener = null;

	/**
	 * Told true when the service returned a first result element and false when reading it failed.
	 */
	public interface onEnableListener {
		void enable(boolean success);
	}

	/**
	 * Replaces any earlier listener; passing null leaves the enable result unreported.
	 */
	public void mySetOnEnableListener(onEnableListener listener) {
		mEnableListener = listener;
	}

	/**
	 * 禁用一条监听事件
	 * 
	 */
	private onDisableListener mDisableListener = null;

	public interface onDisableListener {
		void disable(boolean success);
	}

	/**
	 * Replaces any earlier listener; passing null leaves the disable result unreported.
	 */
	public void mySetOnDisableListener(onDisableListener listener) {
		mDisableListener = listener;
	}

	/**
	 * 删除一条监听事件
	 * 
	 */
	private onDeleteListener mDeleteListener = null;

	public interface onDeleteListener {
		void delete(boolean success);
	}

	/**
	 * Replaces any earlier listener; passing null leaves the delete result unreported.
	 */
	public void mySetOnDeleteListener(onDeleteListener listener) {
		mDeleteListener = listener;
	}

}
