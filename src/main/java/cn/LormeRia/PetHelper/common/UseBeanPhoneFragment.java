/*
 * Lets the user top up phone credit (type 1) or mobile data (type 2) for a phone number, paying
 * with a bean balance. onViewCreated wires the views, loads the balance and fills in the account's
 * phone. Typing an 11-character number or picking a contact sets payPhone and looks up the
 * carrier; for type 2 it also loads data packages into gridviewData. A grid tap goes to selectPay,
 * through cardPay first for type 1 to get a server price. The dialog then checks the password and
 * balance, upateSecPwd verifies the password, and phonePay or flowPay sends the recharge and
 * reloads the balance.
 */
package cn.LormeRia.PetHelper.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.BeanUseAdapter;
import cn.LormeRia.PetHelper.adapter.SingleTextAdapter;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.safeSetting.SetSecurityKeyActivity;
import cn.LormeRia.PetHelper.widget.MyListView;
import cn.LormeRia.PetHelper.widget.SecurityPasswordEditText;
import cn.LormeRia.PetHelper.widget.myGridview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充话费&充流量
 * 
 */
@SuppressLint("ValidFragment")
public class UseBeanPhoneFragment extends Fragment {

	/**
	 * Numbers of the contact just picked, each map holding the contact name under "name" and a
	 * space-stripped number under "listname"; rebuilt on every pick and shown by phoneSelect.
	 */
	private List<Map<String, String>> phoneList;
	/**
	 * 1 means phone credit, 2 means data; every branch in this class compares against these two
	 * values.
	 */
	private int type = 0;
	private ImageView imgvPhone;
	private EditText txtvPhone;
	private TextView txtvPhoneSign;
	private myGridview gridview;
	private BeanUseAdapter adapter;
	/**
	 * Rows backing the grid adapter, keyed "id", "num" and "bean", plus "v" for data packages; the
	 * code changes this list in place and then notifies the adapter.
	 */
	private List<Map<String, String>> gridviewData;
	/**
	 * Number the recharge goes to; null while the input is not exactly 11 characters, which makes
	 * grid taps stop at the "enter a phone number" toast.
	 */
	private String payPhone;
	private BaseApplication app;
	/**
	 * Bean balance from getUserScoreBean; stays 0 until the first response arrives, so until then
	 * the pay button reports too few beans.
	 */
	private int useBeanNum = 0;

	/**
	 * Stores type in the arguments as well, because onCreateView reads type back from the
	 * arguments rather than from the field.
	 */
	public UseBeanPhoneFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public UseBeanPhoneFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		return inflater.inflate(R.layout.common_use_bean_phone, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		app = (BaseApplication) getActivity().getApplication();
		phoneList = new ArrayList<Map<String, String>>();
		gridviewData = new ArrayList<Map<String, String>>();

		txtvPhone = (EditText) view.findViewById(R.id.bean_use_phone_txt);
		txtvPhoneSign = (TextView) view.findViewById(R.id.bean_use_phone_sign_txt);
		imgvPhone = (ImageView) view.findViewById(R.id.bean_use_phone_img);
		gridview = (myGridview) view.findViewById(R.id.bean_use_gridview);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (TextUtils.isEmpty(payPhone)) {
					HYToast.show(getActivity(), "请输入手机号");
					return;
				}

				// 话费充值
				if (type == 1) {
					cardPay(position);
				}
				// 充流量
				else if (type == 2) {
					// Data packages already carry their bean price and size, so no price request
					// is made; the "v" and "bean" strings must parse as ints or parseInt throws
					// here.
					selectPay(type, gridviewData.get(position).get("id"), Integer.parseInt(gridviewData.get(position).get("v")), Integer.parseInt(gridviewData.get(position).get("bean")));
				}

			}
		});

		txtvPhone.addTextChangedListener(new EditChangedListener());
		imgvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 0);
			}
		});

		// setData must run before setDefaultPhone, because getPhone and the text watcher call
		// adapter.notifyDataSetChanged and the adapter only exists after setData.
		getUserScoreBean();
		setData();
		setDefaultPhone(type);
	}

	/**
	 * Creates the adapter on the first call; later calls only refresh it over the same
	 * gridviewData list.
	 */
	private void setData() {
		if (adapter == null) {
			adapter = new BeanUseAdapter(getActivity(), gridviewData, type);
			gridview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the data packages for a number, mapping server field "p" to "num" and "inprice" to
	 * "bean". If parsing fails partway, rows added before the error stay and the grid is still
	 * refreshed.
	 */
	private void getFlowSupport(String phone) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		String str = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					// 选联系人时输入框的监听和选号各请求一次：只留最后一次的流量包
					gridviewData.clear();
					try {
						JSONArray arr = jsonObject.getJSONArray("list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject child = arr.getJSONObject(i);
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("id", child.getString("id"));
							map1.put("num", child.getString("p"));
							map1.put("v", child.getString("v"));
							map1.put("bean", child.getString("inprice"));
							gridviewData.add(map1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}).execute("/client/recharge/NumberSupport.do", str);
	}

	/**
	 * Fills the fixed phone-credit choices, each costing 100 beans per unit of "num" (5 gives 500,
	 * 300 gives 30000). It appends without clearing, so it relies on being called once while the
	 * list is empty.
	 */
	private void getPhone() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "1");
		map.put("num", "5");
		map.put("bean", "500");
		gridviewData.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "2");
		map1.put("num", "10");
		map1.put("bean", "1000");
		gridviewData.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("id", "3");
		map2.put("num", "20");
		map2.put("bean", "2000");
		gridviewData.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("id", "4");
		map3.put("num", "30");
		map3.put("bean", "3000");
		gridviewData.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("id", "5");
		map4.put("num", "50");
		map4.put("bean", "5000");
		gridviewData.add(map4);
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("id", "6");
		map5.put("num", "100");
		map5.put("bean", "10000");
		gridviewData.add(map5);
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("id", "7");
		map6.put("num", "300");
		map6.put("bean", "30000");
		gridviewData.add(map6);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks the server which carrier owns the number and shows the "company" value under the input;
	 * failures leave the old label.
	 */
	private void getPhoneAttribution(String str) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", str);
		String json = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					try {
						JSONObject json = jsonObject.getJSONObject("numberAttribute");
						txtvPhoneSign.setText(json.getString("company"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute("/client/recharge/getNumberAttribution.do", json);
	}

	/**
	 * Asks the server the bean price for the chosen credit amount, e.g. "num" 20 is sent as
	 * cardnum 20, and opens the pay dialog with the returned inprice as beanNum.
	 */
	private void cardPay(final int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", payPhone);
		if (TextUtils.isEmpty(gridviewData.get(position).get("num"))) {
			return;
		}
		map.put("cardnum", Integer.parseInt(gridviewData.get(position).get("num")));
		String json = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					try {
						JSONObject json = jsonObject.getJSONObject("numberPriceBean");
						// The row is read again after the asynchronous reply, so its "num" is
						// checked again before parseInt.
						if (json.isNull("inprice") || TextUtils.isEmpty(gridviewData.get(position).get("num"))) {
							return;
						}
						// 支付dialog
						selectPay(type, gridviewData.get(position).get("id"), Integer.parseInt(gridviewData.get(position).get("num")), Integer.parseInt(json.getString("inprice")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute("/client/recharge/getNumberPrice.do", json);
	}

	/**
	 * An empty session id counts as logged out: the user is told to log in and no default number
	 * or credit list is set, so a type 1 grid stays empty.
	 */
	private void setDefaultPhone(int type) {

		if (UserInfoModel.getB_sid().equals("")) {
			HYToast.show(getActivity(), "请登录您的账号");
		} else {
			if (!TextUtils.isEmpty(UserInfoModel.getB_phone())) {
				txtvPhone.setText(UserInfoModel.getB_phone());
				// The field gets the raw stored number, and that setText also runs the text
				// watcher; if the raw text is 11 characters, the watcher sets payPhone too and,
				// for type 2, loads packages.
				getPhoneAttribution(UserInfoModel.getB_phone().trim().replace(" ", ""));
				payPhone = UserInfoModel.getB_phone().trim().replace(" ", "");

			}

			// 充话费
			if (type == 1) {
				getPhone();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the contact picker started with request code 0; requestCode is not checked, so
		// any OK result with data is treated as a contact.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				ContentResolver resolver = getActivity().getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);

				cursor.moveToFirst();

				String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// The picked contact's _ID is used as CONTACT_ID to list all its phone numbers in
				// the second query.
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

				phoneList.clear();
				while (phone.moveToNext()) {
					String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", username.trim().replace(" ", ""));
					map.put("listname", usernumber.trim().replace(" ", ""));
					phoneList.add(map);
				}
				phone.close();
				HYLog.i("tagg", phoneList.toString());

				// Two or more numbers open a chooser and one is used directly; a contact with no
				// numbers changes nothing.
				if (phoneList.size() > 1) {
					// Clearing the field runs the watcher, which nulls payPhone until a number is
					// chosen in the dialog.
					txtvPhone.setText("");
					phoneSelect();
				} else if (phoneList.size() == 1) {
					// This setText also runs the watcher, so an 11-character number can start a
					// second package request; getFlowSupport clears the list on each reply for
					// that reason.
					txtvPhone.setText(phoneList.get(0).get("listname"));
					payPhone = phoneList.get(0).get("listname");

					// 充流量
					if (type == 2) {
						if (gridviewData != null) {
							gridviewData.clear();
							adapter.notifyDataSetChanged();
						}
						getFlowSupport(payPhone);
					}
				}

			}
		}

	}

	/**
	 * 支付方式选择
	 */

	private void selectPay(final int flag, final String id, final int num, final int beanNum) {
		// Shows the bean price and a password field. flag, id and num are only passed on to
		// upateSecPwd, which uses flag to choose between phonePay and flowPay.
		final int DIALOG_WIDTH = DisplayUtils.getScreenWidth(getActivity());
		View dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.common_pay_dalog, null);
		TextView txtvNum = (TextView) dialog_layout.findViewById(R.id.pay_dalog_num_txt);
		TextView txtvFind = (TextView) dialog_layout.findViewById(R.id.pay_dalog_find_Pword_txt);
		TextView txtvPay = (TextView) dialog_layout.findViewById(R.id.pay_dalog_pay_txt);
		final SecurityPasswordEditText pWord = (SecurityPasswordEditText) dialog_layout.findViewById(R.id.pay_dalog_pword_txt);
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);

		dialog.setContentView(dialog_layout);
		dialog.setCancelable(true);

		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		dialog.show();

		txtvNum.setText(beanNum + "");

		txtvPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checks are local: the password must have exactly 6 digits, and the balance
				// must cover the price, e.g. a balance of 800 against a price of 1000 only shows
				// the shortage toast.
				if (pWord.getEditNumber().length() != 6) {
					HYToast.show(getActivity(), "密码不完整");
					return;
				} else {
					if (useBeanNum >= beanNum) {
						upateSecPwd(dialog, pWord.getEditNumber(), flag, id, num, beanNum);
					} else {
						HYToast.show(getActivity(), "吾临豆不足");
					}
				}
			}
		});

		txtvFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// B_payment is set to "0" before the security-key screen opens.
				UserInfoModel.setB_payment("0");
				Intent intent = new Intent(getActivity(), SetSecurityKeyActivity.class);
				startActivity(intent);
			}
		});

	}

	class EditChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int charMaxNum = 11;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 11 characters counts as a number, with no other format check; any other
			// length clears payPhone. For type 2 the grid is emptied at once so old packages are
			// not shown while the new request runs.
			if (s.length() == 11) {
				payPhone = s.toString();
				getPhoneAttribution(s.toString());
				if (type == 2) {
					if (gridviewData != null) {
						gridviewData.clear();
						adapter.notifyDataSetChanged();
					}
					getFlowSupport(s.toString());
				}
			} else {
				payPhone = null;
			}
		}
	}

	/**
	 * Checks the entered password with the server and, only on result 0, sends the recharge; any
	 * other result leaves the dialog open.
	 */
	protected void upateSecPwd(final Dialog dialog, String pword, final int flag, final String id, final int num, final int beanNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("secPwd", pword);
		String json = XJson.mapToJsonObject(map);

		HYLog.i("tagg", "upateSecPwd");

		new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					if (flag == 1) {
						phonePay(dialog, num, beanNum);
					} else if (flag == 2) {
						flowPay(dialog, id, num, beanNum);
					}
				}
			}
		}).execute("/client/my/upateSecPwd.do", json);
	}

	/**
	 * Sends a data recharge. num here is the package's "v" value, sent as attValue with the
	 * package id as pid. Success closes the dialog and reloads the balance.
	 */
	protected void flowPay(final Dialog dialog, String id, final int num, final int beanNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("phone", payPhone);
		map.put("attValue", num);
		map.put("pid", id);
		map.put("douValue", beanNum);
		String json = XJson.mapToJsonObject(map);

		HYLog.i("tagg", "flowPay" + json.toString());

		new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					dialog.dismiss();
					HYToast.show(getActivity(), "充值成功");
					getUserScoreBean();
				}

			}
		}).execute("/client/recharge/RechargeAttribute.do", json);
	}

	/**
	 * Sends a credit recharge with num as the money amount and bean as the bean cost. Success
	 * closes the dialog and reloads the balance.
	 */
	protected void phonePay(final Dialog dialog, int num, int bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("phone", payPhone);
		map.put("money", num);
		map.put("douValue", bean);
		String json = XJson.mapToJsonObject(map);

		HYLog.i("tagg", "phonePay" + json.toString());

		new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					dialog.dismiss();
					HYToast.show(getActivity(), "充值成功");
					getUserScoreBean();
				}

			}
		}).execute("/client/recharge/RechargeBill.do", json);

	}

	/**
	 * contact
	 */
	private void phoneSelect() {
		// Integer math gives eight ninths of the screen width, e.g. 1080 gives 960.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(getActivity()) * 8 / 9;
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_select_phone, null);
		TextView txtvTitle = (TextView) view.findViewById(R.id.phone_name_txt);
		MyListView listView = (MyListView) view.findViewById(R.id.lsv_phone);
		listView.setAdapter(new SingleTextAdapter(getActivity(), phoneList, false));

		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(view);
		// The dialog cannot be cancelled, so picking a number is the only way to close it.
		dialog.setCancelable(false);

		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		dialog.show();

		// Every entry carries the same contact name, so the first one supplies the title.
		txtvTitle.setText(phoneList.get(0).get("name"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				txtvPhone.setText(phoneList.get(position).get("listname"));
				payPhone = phoneList.get(position).get("listname");

				// 充流量
				if (type == 2) {
					if (gridviewData != null) {
						gridviewData.clear();
						adapter.notifyDataSetChanged();
					}
					getFlowSupport(payPhone);
				}
			}
		});

	}

	/**
	 * Called on start and after each successful recharge; a failed request or parse keeps the
	 * previous useBeanNum.
	 */
	private void getUserScoreBean() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		String str = XJson.mapToJsonObject(map);

		new XHttpClient(getActivity(), true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int result, JSONObject jsonObject) {
				if (result == 0) {
					try {
						useBeanNum = jsonObject.getInt("score");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute("/client/wealth/getUserScoreCur.do", str);
	}

}
