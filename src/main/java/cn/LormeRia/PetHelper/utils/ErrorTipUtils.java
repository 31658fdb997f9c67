/*
 * Maps an error-tip code to a localized string resource and shows it in a Toast. ShowErrorByString
 * shows a message the caller has already built, using the same toast call. The twelve codes run
 * from 20 to 31.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.widget.Toast;

import cn.LormeRia.PetHelper.R;

/**
 * 错误信息提示
 * */
public class ErrorTipUtils {
	
	/**
	 * These values are the switch keys in showErrorTip; a new code needs both a constant here and
	 * a case there, or it shows an empty message.
	 */
	public static final int ERROR_TIP_ACCOUNT_OR_KEY_ERROR = 20;
	public static final int ERROR_TIP_ACCOUNT_FORMATE_ERROR = 21;
	public static final int ERROR_TIP_USER_NAME_START_WITH_SMALL_LETTER = 23;
	public static final int ERROR_TIP_EXIST_BlANK = 22;
	public static final int ERROR_TIP_FIRST_AND_SECOND_DONT_MATCH = 24;
	public static final int ERROR_TIP_READ_RULES_FIRST = 25;
	public static final int ERROR_TIP_UODATA_SUCCESS = 26;
	public static final int ERROR_TIP_UODATA_FAIL = 27;
	public static final int ERROR_TIP_THIS_ACCOUNT_IS_MAIN = 28;
	public static final int ERROR_TIP_THIS_INFO_FAIL = 29;
	public static final int ERROR_TIP_ADD_SHOP_CART_FAIL = 30;
	public static final int ERROR_TIP_CHECK_NUM_FORMAT_ERROR = 31;
	
	/**
	 * 显示提示——传入错误类型
	 * ERROR_TIP_ACCOUNT_OR_KEY_ERROR 密码或账号错误
	 * ERROR_TIP_ACCOUNT_FORMATE_ERROR 账号格式错误,只能输入汉字、字母、数字
	 * 
	 * */
	public static void showErrorTip(Context context, int tip){
		String show = "";
		// Codes without a case fall to default and leave show as "", so an empty toast still
		// appears.
		switch (tip) {
		case ERROR_TIP_ACCOUNT_OR_KEY_ERROR:
			show = context.getResources().getString(R.string.error_tip_account_or_key_error);
			break;
		case ERROR_TIP_ACCOUNT_FORMATE_ERROR:
			show = context.getResources().getString(R.string.error_tip_account_formate_error);
			break;
		case ERROR_TIP_EXIST_BlANK:
			show = context.getResources().getString(R.string.error_tip_exist_blank);
			break;
		case ERROR_TIP_USER_NAME_START_WITH_SMALL_LETTER:
			show = context.getResources().getString(R.string.error_tip_user_name_start_with_small_letter);
			break;
		case ERROR_TIP_FIRST_AND_SECOND_DONT_MATCH:
			show = context.getResources().getString(R.string.error_tip_first_and_senond_dont_match);
			break;
		case ERROR_TIP_READ_RULES_FIRST:
			show = context.getResources().getString(R.string.error_tip_read_rules_first);
			break;
		case ERROR_TIP_UODATA_SUCCESS:
			show = context.getResources().getString(R.string.error_tip_uodata_success);
			break;
		case ERROR_TIP_UODATA_FAIL:
			show = context.getResources().getString(R.string.error_tip_uodata_fail);
			break;
		case ERROR_TIP_THIS_ACCOUNT_IS_MAIN:
			show = context.getResources().getString(R.string.error_tip_this_account_is_main);
			break;
		case ERROR_TIP_THIS_INFO_FAIL:
			show = context.getResources().getString(R.string.error_tip_get_info_fail);
			break;
		case ERROR_TIP_ADD_SHOP_CART_FAIL:
			show = context.getResources().getString(R.string.error_tip_add_shop_cart_fail);
			break;
		case ERROR_TIP_CHECK_NUM_FORMAT_ERROR:
			show = context.getResources().getString(R.string.error_tip_check_num_format_error);
			break;
		default:
			break;
		}
		DisplayUtils.getScreenHeight(context);
		Toast toast = Toast.makeText(context, show, 3);
		toast.show();
	}
	
	/**
	 * 该方法是方便把完整的错误提示直接加以提示
	 * */
	public static void ShowErrorByString(Context context, String trip){
		// Shows trip exactly as given, with no resource lookup.
		DisplayUtils.getScreenHeight(context);
		Toast toast = Toast.makeText(context, trip, 3);
		toast.show();
	}
	
}
