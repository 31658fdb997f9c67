package cn.LormeRia.PetHelper;

/*
 * This file is an excerpt of the R class. It holds one section of the nested
 * id constants that name views in the layouts.
 */
public final class R {
	public static final class id {
		public static final int add_classify_cancel_txt=0x7f0a04d1;

		public static final int address_choice_item_addr=0x7f0a03e9;

		public static final int address_choice_item_name=0x7f0a03e8;

		public static final int address_choice_location=0x7f0a03e4;

		public static final int address_detail_call_layout=0x7f0a03eb;

		public static final int address_detail_call_txt=0x7f0a03ec;

		public static final int address_icon=0x7f0a03e7;

		public static final int address_map=0x7f0a03e6;

		public static final int amend_context_txt=0x7f0a0250;

		public static final int amend_remind_txt=0x7f0a0251;

		public static final int animator=0x7f0a0011;

		public static final int arc_menu=0x7f0a00c6;

		public static final int avtivate_num_phone_86=0x7f0a024a;

		public static final int barTitle=0x7f0a003b;

		public static final int bar_ed_search=0x7f0a04b7;

		public static final int bar_left_img=0x7f0a003d;

		public static final int bar_line=0x7f0a04b9;

		public static final int bar_right_img=0x7f0a003e;

		public static final int bar_right_txt=0x7f0a003f;

		public static final int bar_search_txt=0x7f0a04b8;

		public static final int bar_title=0x7f0a003c;

		public static final int bar_view=0x7f0a0040;

		public static final int bean_pay_bean_num_txt=0x7f0a00c5;

		public static final int bean_pay_money_txt=0x7f0a00c3;

		public static final int bean_pay_type_txt=0x7f0a00c4;

		public static final int bean_use_gridview=0x7f0a00c2;

		public static final int bean_use_phone_img=0x7f0a00c0;

		public static final int bean_use_phone_sign_txt=0x7f0a00c1;

		public static final int bean_use_phone_txt=0x7f0a00bf;

		public static final int bottom=0x7f0a0018;

		public static final int btn_dialog_btnleft=0x7f0a04d6;

		public static final int btn_dialog_btnright=0x7f0a04d7;

		public static final int btn_light_switch=0x7f0a002d;

		public static final int btn_my_team_group_record=0x7f0a053a;

		public static final int btn_my_team_mine_record=0x7f0a0538;

		public static final int btn_set_security_ok=0x7f0a0557;

		public static final int btn_set_security_vcode=0x7f0a0554;

		public static final int btn_setting_quit=0x7f0a035b;

		public static final int btn_shop_sure=0x7f0a0435;

		public static final int btn_shopping_quit=0x7f0a03b4;

		public static final int carousel_num_layout=0x7f0a04be;

		public static final int cart_checked_img=0x7f0a025a;

		public static final int cart_goods_delcet_img=0x7f0a025d;

		public static final int cart_goods_head_img=0x7f0a025e;

		public static final int cart_goods_home_txt=0x7f0a025c;

		public static final int cart_goods_integral_txt=0x7f0a0260;

		public static final int cart_goods_name_txt=0x7f0a025f;

		public static final int cart_layout=0x7f0a025b;

		public static final int cart_num_price_txt=0x7f0a0257;

		public static final int cart_petlist_layout=0x7f0a0258;

		public static final int cart_petlist_listview=0x7f0a0259;

		public static final int cart_select_all_img=0x7f0a0254;

		public static final int cart_select_layout=0x7f0a0253;

		public static final int cart_settle_accounts_layout=0x7f0a0252;

		public static final int cart_settle_accounts_txt=0x7f0a0255;

		public static final int cart_total_integral_txt=0x7f0a0256;

		public static final int center_vertical=0x7f0a0019;

		public static final int change_add=0x7f0a02f5;

		public static final int change_minus=0x7f0a02f3;

		public static final int change_number=0x7f0a0038;

		public static final int change_publish_shop_view=0x7f0a02f2;

		public static final int check=0x7f0a03dc;

		public static final int child_textView=0x7f0a002e;

		public static final int choice_grid=0x7f0a02fc;

		public static final int choice_hobby_item_cion=0x7f0a0042;

		public static final int choice_hobby_item_name=0x7f0a0043;

		public static final int choice_iv_publish=0x7f0a0261;

		public static final int choice_iv_sure=0x7f0a0262;

		public static final int choice_number=0x7f0a0037;

		public static final int choice_number_item_icon=0x7f0a0044;

		public static final int choice_number_item_number=0x7f0a0045;

		public static final int choice_ok=0x7f0a02fd;

		public static final int choice_pet_item_attribute=0x7f0a004e;

		public static final int choice_pet_item_name=0x7f0a004d;

		public static final int chose_city_gps_txt=0x7f0a03f2;

		public static final int chose_city_index_view=0x7f0a03f4;

		public static final int chose_city_listitem_txt=0x7f0a0030;

		public static final int chose_city_listview=0x7f0a03f3;

		public static final int chose_classify_total_img=0x7f0a04c8;

		public static final int chose_classify_total_layout=0x7f0a04c7;

		public static final int chose_classify_total_num_txt=0x7f0a04c9;

		public static final int chose_location_area_liseview=0x7f0a04ca;

		public static final int chose_location_arearight_listview=0x7f0a04cb;

		public static final int chose_location_back=0x7f0a03ee;

		public static final int chose_location_txt=0x7f0a03ef;

		public static final int chose_search_city_txt=0x7f0a03f1;

		public static final int chose_search_img=0x7f0a03f0;

		public static final int cimgv_mine_attribute_head=0x7f0a021e;

		public static final int cimgv_mine_circle_bg=0x7f0a021d;

		public static final int cimgv_mine_fortune_score_change=0x7f0a0272;

		public static final int cimgv_mine_mine_top_head=0x7f0a021c;

		public static final int cimgv_persional_info_head=0x7f0a02d0;

		public static final int cimgv_persional_info_qr_head=0x7f0a02da;

		public static final int cimgv_persional_mypet_head=0x7f0a02e8;

		public static final int cimgv_pet_attribute_head=0x7f0a021f;

		public static final int circleImageView1=0x7f0a0295;

		public static final int city=0x7f0a0032;

		public static final int citypicker=0x7f0a02e0;

		public static final int citypicker_cancel=0x7f0a02e1;

		public static final int citypicker_location=0x7f0a02df;

		public static final int citypicker_sure=0x7f0a02e2;

		public static final int class_left_txt=0x7f0a0263;

		public static final int class_right_txt=0x7f0a0264;

		public static final int classfy_lsv_left=0x7f0a049d;

		public static final int classfy_lsv_right=0x7f0a049e;

		public static final int classify_gridview_txt=0x7f0a03f5;

		public static final int classify_list_Location_txt=0x7f0a03f9;

		public static final int classify_list_classify_txt=0x7f0a03f7;

		public static final int classify_list_title_txt=0x7f0a03f8;

		public static final int classify_listview_head_img=0x7f0a03f6;

		public static final int classify_no_event_txt=0x7f0a0402;

		public static final int classify_search_gridview=0x7f0a03fd;

		public static final int classify_search_listview=0x7f0a0401;

		public static final int classify_search_loadmore_img=0x7f0a0400;

		public static final int classify_search_loadmore_layout=0x7f0a03fe;

		public static final int classify_search_loadmore_txt=0x7f0a03ff;

		public static final int classify_search_pull=0x7f0a03fa;

		public static final int classify_search_scrollview=0x7f0a03fb;

		public static final int classify_view=0x7f0a04cd;

		public static final int common_regist_account_edit=0x7f0a00a3;

		public static final int common_regist_button=0x7f0a00aa;

		public static final int common_regist_code_edit=0x7f0a00a6;

		public static final int common_regist_code_sign=0x7f0a00a5;

		public static final int common_regist_getcode_btn=0x7f0a00a4;

		public static final int common_regist_password_edit=0x7f0a00a7;

		public static final int common_regist_protocol_txt=0x7f0a00a9;

		public static final int common_search_img=0x7f0a00ab;

		public static final int common_search_txt=0x7f0a00ac;

		public static final int common_singlelist_img=0x7f0a00b8;

		public static final int common_singlelist_txt=0x7f0a00b9;

		public static final int condition_distance_layout=0x7f0a047b;

		public static final int condition_gridview=0x7f0a0480;

		public static final int condition_location_img=0x7f0a0474;

		public static final int condition_location_layout=0x7f0a0473;

		public static final int condition_location_txt=0x7f0a0475;

		public static final int condition_m1000_btn=0x7f0a047e;

		public static final int condition_m2000_btn=0x7f0a047f;

		public static final int condition_m500_btn=0x7f0a047d;

		public static final int condition_month_btn=0x7f0a047a;

		public static final int condition_sure_btn=0x7f0a0481;

		public static final int condition_time_layout=0x7f0a0476;

		public static final int condition_today_btn=0x7f0a0477;

		public static final int condition_tomorrow_btn=0x7f0a0478;

		public static final int condition_total_btn=0x7f0a047c;

		public static final int condition_week_btn=0x7f0a0479;

		public static final int control_hint=0x7f0a049f;

		public static final int control_layout=0x7f0a0028;

		public static final int couny=0x7f0a0033;

		public static final int crop_camera=0x7f0a04df;

		public static final int crop_gallery=0x7f0a04e0;

		public static final int date_picker_day=0x7f0a000f;

		public static final int date_picker_header=0x7f0a000b;

		public static final int date_picker_month=0x7f0a000e;

		public static final int date_picker_month_and_day=0x7f0a000d;

		public static final int date_picker_year=0x7f0a0010;

		public static final int day_picker_selected_date_layout=0x7f0a000c;

		public static final int deal_affiliation_select_listview=0x7f0a00ef;

		public static final int deal_classify_select_listview=0x7f0a00ee;

		public static final int deal_diagram_viewpager=0x7f0a00cd;

		public static final int deal_goods_authorHead_img=0x7f0a00f9;

		public static final int deal_goods_authorName_txt=0x7f0a00fa;

		public static final int deal_goods_check_txt=0x7f0a00f6;

		public static final int deal_goods_describe_txt=0x7f0a00fd;

		public static final int deal_goods_head_img=0x7f0a00f3;

		public static final int deal_goods_integral_txt=0x7f0a00f5;

		public static final int deal_goods_name_txt=0x7f0a00f4;

		public static final int deal_goods_price_txt=0x7f0a00f8;

		public static final int deal_goods_store_img=0x7f0a00f7;

		public static final int deal_goods_time_img=0x7f0a00fb;

		public static final int deal_goods_time_txt=0x7f0a00fc;

		public static final int deal_goodslist_layout=0x7f0a00cb;

		public static final int deal_goodslist_list=0x7f0a00d2;

		public static final int deal_no_deal_txt=0x7f0a00d3;

		public static final int deal_screen_img=0x7f0a00ce;

		public static final int deal_screen_search_txt=0x7f0a00cf;

		public static final int deal_scrollview=0x7f0a00cc;

		public static final int deal_search_img=0x7f0a00d0;

		public static final int deal_search_txt=0x7f0a00d1;

		public static final int deal_select_detail_img=0x7f0a00c8;

		public static final int deal_select_listitem_txt=0x7f0a00f2;

		public static final int deal_select_select_txt=0x7f0a00c9;

		public static final int deal_select_titel_txt=0x7f0a00c7;

		public static final int decode=0x7f0a0002;

		public static final int decode_failed=0x7f0a0003;

		public static final int decode_succeeded=0x7f0a0004;

		public static final int detail_describe_detail_txt=0x7f0a0162;

		public static final int detail_describe_name_txt=0x7f0a0161;

		public static final int detail_goods_affiliation_txt=0x7f0a0154;

		public static final int detail_goods_deal_layout=0x7f0a0155;

		public static final int detail_goods_describe_img=0x7f0a0160;

		public static final int detail_goods_describe_txt=0x7f0a015e;

		public static final int detail_goods_desrcibe_webview=0x7f0a015f;

		public static final int detail_goods_fromto_img=0x7f0a015a;

		public static final int detail_goods_fromto_txt=0x7f0a015c;

		public static final int detail_goods_integral_txt=0x7f0a0153;

		public static final int detail_goods_name_txt=0x7f0a0152;

		public static final int detail_goods_picture_img=0x7f0a0151;

		public static final int detail_goods_price_img=0x7f0a0159;

		public static final int detail_goods_price_txt=0x7f0a0157;

		public static final int detail_goods_quarry_img=0x7f0a0156;

		public static final int detail_goods_quarry_txt=0x7f0a0158;

		public static final int detail_goods_time_img=0x7f0a015d;

		public static final int detail_goods_time_txt=0x7f0a015b;

		public static final int diagram_webview=0x7f0a0427;

		public static final int dialog_cancel_txt=0x7f0a0058;

		public static final int dialog_content_txt=0x7f0a0057;

		public static final int dialog_delete_cancel=0x7f0a04dc;

		public static final int dialog_delete_content=0x7f0a04d8;

		public static final int dialog_delete_sure=0x7f0a04de;

		public static final int dialog_delete_view=0x7f0a04dd;

		public static final int dialog_edit=0x7f0a04db;

		public static final int dialog_line=0x7f0a04d9;

		public static final int dialog_sure_txt=0x7f0a0059;

		public static final int dialog_titel_txt=0x7f0a0056;

		public static final int dialog_title=0x7f0a04da;

		public static final int donate_cancel_txt=0x7f0a00d7;

		public static final int donate_content_txt=0x7f0a00d6;

		public static final int donate_sure_txt=0x7f0a00d8;

		public static final int donate_title_txt=0x7f0a00d4;

		public static final int donate_to_txt=0x7f0a00d5;

		public static final int done=0x7f0a000a;

		public static final int edtt_pwd_1=0x7f0a04f0;

		public static final int edtt_pwd_2=0x7f0a04f1;

		public static final int edtt_pwd_3=0x7f0a04f2;

		public static final int edtt_pwd_4=0x7f0a04f3;

		public static final int edtt_pwd_5=0x7f0a04f4;

		public static final int edtt_pwd_6=0x7f0a04f5;

		public static final int edtt_set_security_key=0x7f0a0551;

		public static final int edtt_set_security_key_again=0x7f0a0552;

		public static final int edtt_set_security_key_old=0x7f0a0550;

		public static final int edtt_set_security_phone=0x7f0a0555;

		public static final int edtt_set_security_vcode=0x7f0a0556;

		public static final int elsv_mime_myfortune=0x7f0a0271;

		public static final int exercise_all_edit_layout=0x7f0a030a;

		public static final int exercise_delect_layout=0x7f0a030b;

		public static final int exercise_delete_txt=0x7f0a030c;

		public static final int exercise_edit_layout=0x7f0a030f;

		public static final int exercise_edit_txt=0x7f0a0310;

		public static final int exercise_goodcount_txt=0x7f0a0309;

		public static final int exercise_head_img=0x7f0a0303;

		public static final int exercise_joincount_txt=0x7f0a0308;

		public static final int exercise_score_txt=0x7f0a0306;

		public static final int exercise_shake_layout=0x7f0a0311;

		public static final int exercise_shake_txt=0x7f0a0312;

		public static final int exercise_share_txt=0x7f0a0314;

		public static final int exercise_stop_layout=0x7f0a030d;

		public static final int exercise_stop_txt=0x7f0a030e;

		public static final int exercise_titel_txt=0x7f0a0304;

		public static final int exercise_titel_type=0x7f0a0305;

		public static final int exercise_vewcount_txt=0x7f0a0307;

		public static final int fast_back_img=0x7f0a005a;

		public static final int find_code_img=0x7f0a006c;

		public static final int find_code_txt=0x7f0a006d;

		public static final int find_complete_hint_txt=0x7f0a0071;

		public static final int find_complete_img=0x7f0a0067;

		public static final int find_getcode_btn=0x7f0a006a;

		public static final int find_identity_img=0x7f0a0065;

		public static final int find_identity_layout=0x7f0a0069;

		public static final int find_input_img=0x7f0a0064;

		public static final int find_input_layout=0x7f0a006e;

		public static final int find_layout=0x7f0a0063;

		public static final int find_mobil_txt=0x7f0a006b;

		public static final int find_newpword_txt=0x7f0a006f;

		public static final int find_next_btn=0x7f0a0072;

		public static final int find_surepword_txt=0x7f0a0070;

		public static final int flay_fragment_container=0x7f0a0090;

		public static final int fortune_expend=0x7f0a02a3;

		public static final int fortune_imcome=0x7f0a02a1;

		public static final int fortune_title=0x7f0a029b;

		public static final int found_1158store_layout=0x7f0a0205;

		public static final int found_1158store_name_txt=0x7f0a0208;

		public static final int found_1158store_title_img=0x7f0a0207;

		public static final int found_apply_fragment=0x7f0a00ca;

		public static final int found_deal_layout=0x7f0a0201;

		public static final int found_deal_name_txt=0x7f0a0204;

		public static final int found_deal_title_img=0x7f0a0203;

		public static final int found_history_layout=0x7f0a0125;

		public static final int found_join_img=0x7f0a01eb;

		public static final int found_join_layout=0x7f0a01e9;

		public static final int found_join_name_txt=0x7f0a01ec;

		public static final int found_next_img1=0x7f0a01ea;

		public static final int found_next_img2=0x7f0a01ee;

		public static final int found_next_img3=0x7f0a01f2;

		public static final int found_next_img4=0x7f0a01f6;

		public static final int found_next_img5=0x7f0a01fa;

		public static final int found_next_img6=0x7f0a01fe;

		public static final int found_next_img7=0x7f0a0202;

		public static final int found_next_img8=0x7f0a0206;

		public static final int found_next_img9=0x7f0a0209;

		public static final int found_pet_manor_img=0x7f0a01fb;

		public static final int found_pet_manor_layout=0x7f0a01f9;

		public static final int found_pet_manor_name_txt=0x7f0a01fc;

		public static final int found_record_img=0x7f0a01ef;

		public static final int found_record_layout=0x7f0a01ed;

		public static final int found_record_name_txt=0x7f0a01f0;

		public static final int found_scan_img=0x7f0a01f3;

		public static final int found_scan_layout=0x7f0a01f1;

		public static final int found_scanr_name_txt=0x7f0a01f4;

		public static final int found_shake_img=0x7f0a01f7;

		public static final int found_shake_layout=0x7f0a01f5;

		public static final int found_shake_name_txt=0x7f0a01f8;

		public static final int found_store_desc_txt=0x7f0a01e3;

		public static final int found_store_num_txt=0x7f0a01e2;

		public static final int found_store_number_img=0x7f0a01ff;

		public static final int found_store_number_layout=0x7f0a01fd;

		public static final int found_store_number_name_txt=0x7f0a0200;

		public static final int found_store_red_img=0x7f0a01e1;

		public static final int found_zhaopin_img=0x7f0a020a;

		public static final int found_zhaopin_layout=0x7f0a0126;

		public static final int found_zhaopin_name_txt=0x7f0a020b;

		public static final int fragment=0x7f0a03dd;

		public static final int frame_mainskip=0x7f0a04b3;

		public static final int free_care_img=0x7f0a01bb;

		public static final int free_goods_add_layout=0x7f0a01b7;

		public static final int free_goods_bottom_layout=0x7f0a01b5;

		public static final int free_goods_buy_layout=0x7f0a01b8;

		public static final int free_goods_donate_layout=0x7f0a01b6;

		public static final int free_grv=0x7f0a01ba;

		public static final int free_layout=0x7f0a01b9;

		public static final int free_linear=0x7f0a01bc;

		public static final int free_number_txt=0x7f0a01bd;

		public static final int free_price_txt=0x7f0a01be;

		public static final int free_screen_img=0x7f0a01b2;

		public static final int free_search_img=0x7f0a01b3;

		public static final int free_search_layout=0x7f0a01b1;

		public static final int free_search_txt=0x7f0a01b4;

		public static final int fullscreen=0x7f0a0015;

		public static final int gallery_delete=0x7f0a037e;

		public static final int gallery_grd=0x7f0a037b;

		public static final int gallery_iv_publish=0x7f0a037d;

		public static final int gallery_none=0x7f0a037c;

		public static final int gift_detail_call_layout=0x7f0a0430;

		public static final int gift_detail_call_txt=0x7f0a0431;

		public static final int gift_detail_describe_txt=0x7f0a042c;

		public static final int gift_detail_get_txt=0x7f0a0432;

		public static final int gift_detail_gift_desc=0x7f0a0433;

		public static final int gift_detail_introduce_txt=0x7f0a042b;

		public static final int gift_detail_location_layout=0x7f0a042e;

		public static final int gift_detail_location_txt=0x7f0a042f;

		public static final int gift_detail_num_txt=0x7f0a042a;

		public static final int gift_detail_pic_img=0x7f0a0428;

		public static final int gift_detail_provider_txt=0x7f0a042d;

		public static final int gift_detail_title_txt=0x7f0a0429;

		public static final int gift_list_get_sign_txt=0x7f0a027f;

		public static final int gift_list_head_img=0x7f0a027e;

		public static final int gift_list_name_txt=0x7f0a0282;

		public static final int gift_list_shop_img=0x7f0a0281;

		public static final int gift_list_title_txt=0x7f0a0280;

		public static final int gift_listview=0x7f0a027c;

		public static final int gift_none_txt=0x7f0a027d;

		public static final int gift_refresh_layout=0x7f0a027b;

		public static final int gift_store_get_sign_txt=0x7f0a0284;

		public static final int gift_store_head_img=0x7f0a0283;

		public static final int gift_store_look_txt=0x7f0a0286;

		public static final int gift_store_name_txt=0x7f0a0287;

		public static final int gift_store_time_txt=0x7f0a0288;

		public static final int gift_store_title_txt=0x7f0a0285;

		public static final int gift_sure_cancel_img=0x7f0a0434;

		public static final int gird_number=0x7f0a0039;

		public static final int good_deal_price_img=0x7f0a0106;

		public static final int good_deal_time_img=0x7f0a010a;

		public static final int goods_affiliation_txt=0x7f0a0101;

		public static final int goods_deal_author_img=0x7f0a0107;

		public static final int goods_deal_authorname_txt=0x7f0a0109;

		public static final int goods_deal_layout=0x7f0a0102;

		public static final int goods_deal_price_txt=0x7f0a0104;

		public static final int goods_deal_quarry_img=0x7f0a0103;

		public static final int goods_deal_quarry_txt=0x7f0a0105;

		public static final int goods_deal_time_txt=0x7f0a0108;

		public static final int goods_describe_detail_img=0x7f0a0114;

		public static final int goods_describe_name_txt=0x7f0a0115;

		public static final int goods_describe_txt=0x7f0a0112;

		public static final int goods_desrcibe_webview=0x7f0a0113;

		public static final int goods_integral_txt=0x7f0a0100;

		public static final int goods_manor_download_img=0x7f0a0110;

		public static final int goods_manor_download_txt=0x7f0a0111;

		public static final int goods_manor_layout=0x7f0a010b;

		public static final int goods_manor_name_txt=0x7f0a010e;

		public static final int goods_manor_quarry_img=0x7f0a010c;

		public static final int goods_manor_time_img=0x7f0a010f;

		public static final int goods_manor_time_txt=0x7f0a010d;

		public static final int goods_name_txt=0x7f0a00ff;

		public static final int goods_picture_img=0x7f0a00fe;

		public static final int grdv_web_share=0x7f0a04f7;

		public static final int gridview=0x7f0a0000;

		public static final int group_textView=0x7f0a0248;

		public static final int gv_upload=0x7f0a02ed;

		public static final int help_webview=0x7f0a035c;

		public static final int history_delect_layout=0x7f0a011a;

		public static final int history_delect_select_img=0x7f0a011b;

		public static final int history_delect_txt=0x7f0a011c;

		public static final int history_goodslist_layout=0x7f0a011e;

		public static final int history_goodslist_listview=0x7f0a011f;

		public static final int history_total_txt=0x7f0a011d;

		public static final int hobby_back_img=0x7f0a0073;

		public static final int hobby_grid=0x7f0a0075;

		public static final int hobby_item_re=0x7f0a0041;

		public static final int hobby_next=0x7f0a0074;

		public static final int hobby_sure=0x7f0a0076;

		public static final int iden_iden_layout=0x7f0a028e;

		public static final int iden_iden_sign_txt=0x7f0a028f;

		public static final int iden_iden_txt=0x7f0a0291;

		public static final int iden_name_layout=0x7f0a028a;

		public static final int iden_name_sign_txt=0x7f0a028b;

		public static final int iden_name_txt=0x7f0a028d;

		public static final int iden_next1_img=0x7f0a028c;

		public static final int iden_next2_img=0x7f0a0290;

		public static final int iden_remind_txt=0x7f0a0289;

		public static final int imageView1=0x7f0a0523;

		public static final int imgv_carousel_diagram_img=0x7f0a04c1;

		public static final int imgv_custom_spinner=0x7f0a04d3;

		public static final int imgv_main_logo_girdview_item=0x7f0a0020;

		public static final int imgv_mine_fortune_score_change_icon=0x7f0a0277;

		public static final int imgv_my_show_panel_img=0x7f0a0024;

		public static final int imgv_persional_head_arrow=0x7f0a02cf;

		public static final int imgv_persional_info_qr_userqr=0x7f0a02de;

		public static final int imgv_persional_info_qr_usersex=0x7f0a02dc;

		public static final int imgv_persional_mypet_head_arrow=0x7f0a02e7;

		public static final int imgv_persional_qrnum_arrow=0x7f0a02d4;

		public static final int imgv_security_settingicon=0x7f0a04a7;

		public static final int imgv_share_item=0x7f0a0025;

		public static final int imgv_ttv_arrow=0x7f0a04fd;

		public static final int imgv_web_share=0x7f0a04f6;

		public static final int imgv_xlayout_footer_arrow=0x7f0a0569;
	}
}
