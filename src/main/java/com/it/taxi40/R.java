package com.it.taxi40;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_out_right=0x7f040001;
    }
    public static final class attr {
        /** An ad size specifies the dimensions of an ad.
          */
        public static final int adSize=0x7f010000;
        /**  A comma-separated list of AdSizes. 
         */
        public static final int adSizes=0x7f010001;
        /**  The ad unit ID.
         */
        public static final int adUnitId=0x7f010002;
        /**  Specifies the type of map to display to the user. 
         */
        public static final int mapType=0x7f010003;
        /**  Specifies the camera target's bearing. 
         */
        public static final int cameraBearing=0x7f010004;
        /**  Specifies the camera target's latitude. 
         */
        public static final int cameraTargetLat=0x7f010005;
        /**  Specifies the camera target's longitude. 
         */
        public static final int cameraTargetLng=0x7f010006;
        /**  Specifies the camera's tilt. 
         */
        public static final int cameraTilt=0x7f010007;
        /**  Specifies the camera's zoom. 
         */
        public static final int cameraZoom=0x7f010008;
        /**  Specifies whether a compass should be shown. 
         */
        public static final int uiCompass=0x7f010009;
        /**  Specifies whether rotation gestures should be enabled. 
         */
        public static final int uiRotateGestures=0x7f01000a;
        /**  Specifies whether scrolling gestures should be enabled. 
         */
        public static final int uiScrollGestures=0x7f01000b;
        /**  Specifies whether tilt gestures should be enabled. 
         */
        public static final int uiTiltGestures=0x7f01000c;
        /**  Specifies whether zoom controls should be enabled. 
         */
        public static final int uiZoomControls=0x7f01000d;
        /**  Specifies whether zoom gestures should be enabled. 
         */
        public static final int uiZoomGestures=0x7f01000e;
        /**  Specifies whether to use the host Fragment or Activity lifecycle in the implementation of MapView. 
         */
        public static final int useViewLifecycle=0x7f01000f;
        /**  Specifies whether to render the surface behind the window's surface. 
         */
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f0a0000;
        public static final int ga_reportUncaughtExceptions=0x7f0a0001;
    }
    public static final class color {
        public static final int black=0x7f07000b;
        public static final int blue=0x7f07000f;
        public static final int border_yellow=0x7f070016;
        public static final int common_action_bar_splitter=0x7f070009;
        public static final int common_signin_btn_dark_text_default=0x7f070000;
        public static final int common_signin_btn_dark_text_disabled=0x7f070002;
        public static final int common_signin_btn_dark_text_focused=0x7f070003;
        public static final int common_signin_btn_dark_text_pressed=0x7f070001;
        public static final int common_signin_btn_default_background=0x7f070008;
        public static final int common_signin_btn_light_text_default=0x7f070004;
        public static final int common_signin_btn_light_text_disabled=0x7f070006;
        public static final int common_signin_btn_light_text_focused=0x7f070007;
        public static final int common_signin_btn_light_text_pressed=0x7f070005;
        public static final int common_signin_btn_text_dark=0x7f070018;
        public static final int common_signin_btn_text_light=0x7f070019;
        public static final int gray=0x7f070012;
        public static final int green=0x7f07000e;
        public static final int menu_bg=0x7f070013;
        public static final int orange=0x7f070011;
        public static final int red=0x7f07000d;
        public static final int text_color=0x7f070015;
        public static final int text_yellow=0x7f070014;
        public static final int toast_border=0x7f070017;
        public static final int transparent=0x7f07000a;
        public static final int white=0x7f07000c;
        public static final int yellow=0x7f070010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
        public static final int width_100=0x7f0b0002;
    }
    public static final class drawable {
        public static final int accept_btn=0x7f020000;
        public static final int accept_doc=0x7f020001;
        public static final int app_icon=0x7f020002;
        public static final int back_arrow=0x7f020003;
        public static final int bar_logo=0x7f020004;
        public static final int black_border=0x7f020005;
        public static final int border_round_gray=0x7f020006;
        public static final int border_round_gray_white_bg=0x7f020007;
        public static final int border_square_gray=0x7f020008;
        public static final int border_square_gray_white_bg=0x7f020009;
        public static final int border_toast=0x7f02000a;
        public static final int calender_icon=0x7f02000b;
        public static final int calender_input=0x7f02000c;
        public static final int call_icon=0x7f02000d;
        public static final int camera_icon=0x7f02000e;
        public static final int cancel_btn_txt=0x7f02000f;
        public static final int car_icon=0x7f020010;
        public static final int car_select_x=0x7f020011;
        public static final int car_unselect=0x7f020012;
        public static final int card_icon=0x7f020013;
        public static final int chat_icon_map=0x7f020014;
        public static final int check=0x7f020015;
        public static final int cj_american=0x7f020016;
        public static final int cj_dinersclub=0x7f020017;
        public static final int cj_discover=0x7f020018;
        public static final int cj_jcb=0x7f020019;
        public static final int cj_mastercrd=0x7f02001a;
        public static final int cj_visa=0x7f02001b;
        public static final int clock=0x7f02001c;
        public static final int common_signin_btn_icon_dark=0x7f02001d;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02001e;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02001f;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020020;
        public static final int common_signin_btn_icon_disabled_light=0x7f020021;
        public static final int common_signin_btn_icon_focus_dark=0x7f020022;
        public static final int common_signin_btn_icon_focus_light=0x7f020023;
        public static final int common_signin_btn_icon_light=0x7f020024;
        public static final int common_signin_btn_icon_normal_dark=0x7f020025;
        public static final int common_signin_btn_icon_normal_light=0x7f020026;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020027;
        public static final int common_signin_btn_icon_pressed_light=0x7f020028;
        public static final int common_signin_btn_text_dark=0x7f020029;
        public static final int common_signin_btn_text_disabled_dark=0x7f02002a;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02002b;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02002c;
        public static final int common_signin_btn_text_disabled_light=0x7f02002d;
        public static final int common_signin_btn_text_focus_dark=0x7f02002e;
        public static final int common_signin_btn_text_focus_light=0x7f02002f;
        public static final int common_signin_btn_text_light=0x7f020030;
        public static final int common_signin_btn_text_normal_dark=0x7f020031;
        public static final int common_signin_btn_text_normal_light=0x7f020032;
        public static final int common_signin_btn_text_pressed_dark=0x7f020033;
        public static final int common_signin_btn_text_pressed_light=0x7f020034;
        public static final int cross_icon=0x7f020035;
        public static final int default_licence=0x7f020036;
        public static final int default_profile_circle=0x7f020037;
        public static final int default_user=0x7f020038;
        public static final int default_vehicle=0x7f020039;
        public static final int divider=0x7f02003a;
        public static final int exiting_btn=0x7f02003b;
        public static final int feedback_icon=0x7f02003c;
        public static final int finish_icon_black=0x7f02003d;
        public static final int finish_icon_x=0x7f02003e;
        public static final int gray_bg=0x7f02003f;
        public static final int gray_btn=0x7f020040;
        public static final int gray_dark_bg=0x7f020041;
        public static final int green=0x7f020042;
        public static final int green_btn=0x7f020043;
        public static final int header_bg=0x7f020044;
        public static final int ic_launcher=0x7f020045;
        public static final int ic_plusone_medium_off_client=0x7f020046;
        public static final int ic_plusone_small_off_client=0x7f020047;
        public static final int ic_plusone_standard_off_client=0x7f020048;
        public static final int ic_plusone_tall_off_client=0x7f020049;
        public static final int info=0x7f02004a;
        public static final int large_input=0x7f02004b;
        public static final int left_chat=0x7f02004c;
        public static final int loading=0x7f02004d;
        public static final int location_icon=0x7f02004e;
        public static final int login_btn=0x7f02004f;
        public static final int logo_login=0x7f020050;
        public static final int logo_login_black=0x7f020051;
        public static final int logout_icon=0x7f020052;
        public static final int map_pin2=0x7f020053;
        public static final int map_target_icon=0x7f020054;
        public static final int map_user_pin=0x7f020055;
        public static final int map_user_pin_p=0x7f020056;
        public static final int maxico_flag=0x7f020057;
        public static final int menu=0x7f020058;
        public static final int movements_icon=0x7f020059;
        public static final int my_ride_icon=0x7f02005a;
        public static final int pay_now_btn=0x7f02005b;
        public static final int payment_icon=0x7f02005c;
        public static final int popup_bg=0x7f02005d;
        public static final int profile_icon=0x7f02005e;
        public static final int radio_check=0x7f02005f;
        public static final int radio_selector=0x7f020060;
        public static final int radio_unckeck=0x7f020061;
        public static final int ratebar_theme=0x7f020062;
        public static final int ratebar_theme_small=0x7f020063;
        public static final int receipt_bg=0x7f020064;
        public static final int red=0x7f020065;
        public static final int reject_btn=0x7f020066;
        public static final int reject_doc=0x7f020067;
        public static final int right=0x7f020068;
        public static final int right_chat=0x7f020069;
        public static final int scrollbar=0x7f02006a;
        public static final int select_field=0x7f02006b;
        public static final int select_field_yellow=0x7f02006c;
        public static final int selector_cash_card=0x7f02006d;
        public static final int selector_check=0x7f02006e;
        public static final int send_disable=0x7f02006f;
        public static final int send_enable=0x7f020070;
        public static final int signup_btn=0x7f020071;
        public static final int small_logo=0x7f020072;
        public static final int splash=0x7f020073;
        public static final int square_frame=0x7f020074;
        public static final int star_gray=0x7f020075;
        public static final int star_gray_small=0x7f020076;
        public static final int star_yellow=0x7f020077;
        public static final int star_yellow_small=0x7f020078;
        public static final int start_icon_black=0x7f020079;
        public static final int start_icon_x=0x7f02007a;
        public static final int status_icon=0x7f02007b;
        public static final int support_icon=0x7f02007c;
        public static final int top_popup_img=0x7f02007d;
        public static final int transparent=0x7f02007e;
        public static final int uncheck=0x7f02007f;
        public static final int usa_flag=0x7f020080;
        public static final int user_select_x=0x7f020081;
        public static final int user_unselect=0x7f020082;
        public static final int waiting=0x7f020083;
        public static final int yellow_bg=0x7f020084;
        public static final int yellow_bg_125_29=0x7f020085;
        public static final int yellow_bg_ractangle=0x7f020086;
        public static final int yellow_btn_small=0x7f020087;
        public static final int yellow_btn_small_2=0x7f020088;
    }
    public static final class id {
        public static final int action_settings=0x7f0800f7;
        public static final int bottum_layout=0x7f0800a6;
        public static final int btn_back=0x7f0800a2;
        public static final int btn_back_login=0x7f0800f5;
        public static final int btn_cancel=0x7f08005e;
        public static final int btn_card=0x7f0800b0;
        public static final int btn_cash=0x7f0800af;
        public static final int btn_close_paring_driver=0x7f0800ab;
        public static final int btn_done=0x7f08000d;
        public static final int btn_driver=0x7f080026;
        public static final int btn_edit_bank_information=0x7f080085;
        public static final int btn_login=0x7f080097;
        public static final int btn_next=0x7f0800f3;
        public static final int btn_ok=0x7f08003d;
        public static final int btn_pay_now=0x7f0800c3;
        public static final int btn_rerquest_ride=0x7f0800b1;
        public static final int btn_resend_verification_code=0x7f0800f4;
        public static final int btn_retry=0x7f0800c4;
        public static final int btn_save=0x7f080024;
        public static final int btn_send=0x7f0800a9;
        public static final int btn_signup=0x7f08009a;
        public static final int btn_skip=0x7f08000e;
        public static final int btn_submit=0x7f080034;
        public static final int btn_upload=0x7f0800a7;
        public static final int btn_upload_driver=0x7f080018;
        public static final int btn_upload_passenger=0x7f0800ba;
        public static final int btn_upload_vehicle=0x7f08001b;
        public static final int cancelBtn_popup=0x7f080049;
        public static final int et_address=0x7f080048;
        public static final int et_amount=0x7f080011;
        public static final int et_brand=0x7f08001f;
        public static final int et_cancel_ride=0x7f080045;
        public static final int et_card_holder_name=0x7f080007;
        public static final int et_card_number=0x7f080008;
        public static final int et_clabe=0x7f080029;
        public static final int et_coupon_code=0x7f080033;
        public static final int et_cvv_number=0x7f08000c;
        public static final int et_driver_licence=0x7f080023;
        public static final int et_email=0x7f080088;
        public static final int et_first_name=0x7f08001c;
        public static final int et_last_name=0x7f08001d;
        public static final int et_licence_plate=0x7f080022;
        public static final int et_login_id=0x7f080095;
        public static final int et_mobile=0x7f08001e;
        public static final int et_model=0x7f080020;
        public static final int et_name_account_holder=0x7f080027;
        public static final int et_name_bank=0x7f080028;
        public static final int et_new_password=0x7f08002b;
        public static final int et_old_password=0x7f08002a;
        public static final int et_password=0x7f080096;
        public static final int et_retype_email=0x7f0800bf;
        public static final int et_retype_password=0x7f08002c;
        public static final int et_telephone_no=0x7f080086;
        public static final int et_verification_code=0x7f0800f2;
        public static final int et_year=0x7f080021;
        public static final int header=0x7f08000f;
        public static final int header_layout=0x7f0800a0;
        public static final int hybrid=0x7f080004;
        public static final int i_menu=0x7f080039;
        public static final int iv_call=0x7f0800cb;
        public static final int iv_cancel=0x7f0800cc;
        public static final int iv_cancel2=0x7f0800cf;
        public static final int iv_card=0x7f080013;
        public static final int iv_card_circulation=0x7f0800f1;
        public static final int iv_card_circulation_ck=0x7f0800f0;
        public static final int iv_card_image=0x7f080009;
        public static final int iv_chat_image=0x7f0800a3;
        public static final int iv_cross=0x7f080094;
        public static final int iv_current_location=0x7f080063;
        public static final int iv_desitio=0x7f08008b;
        public static final int iv_driver=0x7f080017;
        public static final int iv_finish=0x7f0800d3;
        public static final int iv_liability_insurance=0x7f0800ef;
        public static final int iv_liability_insurance_ck=0x7f0800ee;
        public static final int iv_logo_login=0x7f08002d;
        public static final int iv_mappin=0x7f0800b2;
        public static final int iv_official_identification=0x7f0800e9;
        public static final int iv_official_identification_ck=0x7f0800e8;
        public static final int iv_passenger=0x7f0800b9;
        public static final int iv_profile=0x7f080075;
        public static final int iv_profile_menu=0x7f080068;
        public static final int iv_receipt=0x7f0800eb;
        public static final int iv_receipt_ck=0x7f0800ea;
        public static final int iv_start=0x7f0800d5;
        public static final int iv_status=0x7f080036;
        public static final int iv_tarjeton=0x7f0800ed;
        public static final int iv_tarjeton_ck=0x7f0800ec;
        public static final int iv_vehicle=0x7f08001a;
        public static final int layout_header=0x7f080089;
        public static final int listtv=0x7f0800e5;
        public static final int ll=0x7f0800ac;
        public static final int ll_address=0x7f080061;
        public static final int ll_blank=0x7f080071;
        public static final int ll_bottom=0x7f0800c7;
        public static final int ll_card=0x7f080050;
        public static final int ll_card_number=0x7f080051;
        public static final int ll_commission=0x7f080059;
        public static final int ll_credit_card=0x7f080056;
        public static final int ll_desitio_credit=0x7f080053;
        public static final int ll_driver=0x7f0800e0;
        public static final int ll_driver_image=0x7f080016;
        public static final int ll_enter_amount=0x7f080010;
        public static final int ll_finish=0x7f0800d2;
        public static final int ll_language=0x7f08009b;
        public static final int ll_layout=0x7f08003a;
        public static final int ll_left_item=0x7f0800db;
        public static final int ll_list_item=0x7f080093;
        public static final int ll_load_more=0x7f08009f;
        public static final int ll_menu=0x7f080066;
        public static final int ll_movements_item=0x7f08008f;
        public static final int ll_paired=0x7f0800ca;
        public static final int ll_passenger=0x7f0800de;
        public static final int ll_passenger_image=0x7f0800b8;
        public static final int ll_right_item=0x7f0800d8;
        public static final int ll_start=0x7f0800cd;
        public static final int ll_trip=0x7f08004c;
        public static final int ll_user=0x7f080067;
        public static final int ll_vehicle_image=0x7f080019;
        public static final int lv_card=0x7f0800b7;
        public static final int lv_movementes=0x7f08009e;
        public static final int lv_my_rides=0x7f0800aa;
        public static final int mapView=0x7f080064;
        public static final int msg_edt=0x7f0800a8;
        public static final int msg_txt1=0x7f0800d9;
        public static final int msg_txt2=0x7f0800dc;
        public static final int my_list_view=0x7f0800a5;
        public static final int none=0x7f080000;
        public static final int normal=0x7f080001;
        public static final int pb_address=0x7f080072;
        public static final int pb_image=0x7f08008e;
        public static final int ratingBar_CompletedRde=0x7f08002e;
        public static final int rb=0x7f080077;
        public static final int rb_change_plan=0x7f080041;
        public static final int rb_english=0x7f0800c2;
        public static final int rb_incorrect_address=0x7f080042;
        public static final int rb_long_wait=0x7f080040;
        public static final int rb_other=0x7f080044;
        public static final int rb_problem_app=0x7f080043;
        public static final int rb_spanish=0x7f0800c1;
        public static final int rb_testing_app=0x7f08003f;
        public static final int relativeLayout1=0x7f0800e3;
        public static final int remembars_me=0x7f080098;
        public static final int rg=0x7f08003e;
        public static final int rg_language=0x7f0800c0;
        public static final int rl_gif=0x7f0800ad;
        public static final int rl_profile=0x7f080074;
        public static final int rl_upload_images=0x7f080015;
        public static final int s_card=0x7f080012;
        public static final int s_city=0x7f080087;
        public static final int s_month=0x7f08000a;
        public static final int s_year=0x7f08000b;
        public static final int satellite=0x7f080002;
        public static final int scrollview=0x7f080005;
        public static final int sv=0x7f0800c5;
        public static final int terrain=0x7f080003;
        public static final int textView_spinner=0x7f0800e4;
        public static final int time_txt1=0x7f0800da;
        public static final int time_txt2=0x7f0800dd;
        public static final int title_dailog_box=0x7f08003b;
        public static final int tiv_image=0x7f08008d;
        public static final int tv_0=0x7f080054;
        public static final int tv_1=0x7f080057;
        public static final int tv_2=0x7f08005a;
        public static final int tv_3=0x7f08005c;
        public static final int tv_accept=0x7f08005f;
        public static final int tv_address=0x7f080073;
        public static final int tv_amount=0x7f080092;
        public static final int tv_arrived=0x7f0800d1;
        public static final int tv_back=0x7f08008a;
        public static final int tv_balance=0x7f08009c;
        public static final int tv_brand=0x7f080080;
        public static final int tv_camera=0x7f08004b;
        public static final int tv_cancel=0x7f0800d7;
        public static final int tv_cancel_trasaction=0x7f0800e7;
        public static final int tv_card=0x7f080058;
        public static final int tv_card_info=0x7f080006;
        public static final int tv_card_number=0x7f080052;
        public static final int tv_card_payment_2=0x7f080062;
        public static final int tv_change_password=0x7f080078;
        public static final int tv_chat_user_name=0x7f0800a4;
        public static final int tv_city=0x7f08007e;
        public static final int tv_commission=0x7f08005b;
        public static final int tv_completed_job=0x7f080038;
        public static final int tv_coupon_code=0x7f0800b5;
        public static final int tv_current_status=0x7f08006b;
        public static final int tv_date=0x7f08002f;
        public static final int tv_date_time=0x7f080091;
        public static final int tv_debit_credit=0x7f080090;
        public static final int tv_description=0x7f08009d;
        public static final int tv_desitio_credit=0x7f080055;
        public static final int tv_desitio_credit_add=0x7f0800b4;
        public static final int tv_destination=0x7f0800bd;
        public static final int tv_destination_address=0x7f08004e;
        public static final int tv_distance=0x7f0800be;
        public static final int tv_driver=0x7f0800e1;
        public static final int tv_driver_licence=0x7f080084;
        public static final int tv_edit=0x7f080079;
        public static final int tv_email=0x7f08007d;
        public static final int tv_eta=0x7f0800c8;
        public static final int tv_feedback=0x7f080032;
        public static final int tv_finish=0x7f0800d4;
        public static final int tv_first_name=0x7f08007a;
        public static final int tv_forgot_password=0x7f080099;
        public static final int tv_gallery=0x7f08004a;
        public static final int tv_get_me_here=0x7f0800d0;
        public static final int tv_group_name=0x7f0800c9;
        public static final int tv_help=0x7f08006f;
        public static final int tv_last_name=0x7f08007b;
        public static final int tv_licence_plate=0x7f080083;
        public static final int tv_location=0x7f08006a;
        public static final int tv_location_info=0x7f080065;
        public static final int tv_logout=0x7f080070;
        public static final int tv_menu=0x7f08008c;
        public static final int tv_message=0x7f08003c;
        public static final int tv_mobile=0x7f08007c;
        public static final int tv_model=0x7f080081;
        public static final int tv_movements=0x7f08006c;
        public static final int tv_my_cards=0x7f0800b6;
        public static final int tv_my_rides=0x7f0800b3;
        public static final int tv_name=0x7f080076;
        public static final int tv_name_menu=0x7f080069;
        public static final int tv_no=0x7f080047;
        public static final int tv_ok=0x7f080031;
        public static final int tv_paring_driver=0x7f0800ae;
        public static final int tv_passenger=0x7f0800df;
        public static final int tv_pay_now=0x7f080014;
        public static final int tv_payment=0x7f08006e;
        public static final int tv_payment_type=0x7f08004f;
        public static final int tv_pickup=0x7f0800bc;
        public static final int tv_pickup_address=0x7f08004d;
        public static final int tv_profile=0x7f08006d;
        public static final int tv_reject=0x7f080060;
        public static final int tv_rejected_string=0x7f0800c6;
        public static final int tv_ride_charges=0x7f080030;
        public static final int tv_start=0x7f0800d6;
        public static final int tv_status=0x7f080035;
        public static final int tv_tandc=0x7f0800e2;
        public static final int tv_telephone_no=0x7f08007f;
        public static final int tv_title=0x7f080025;
        public static final int tv_toast_message=0x7f0800e6;
        public static final int tv_todays_job=0x7f080037;
        public static final int tv_total_amount=0x7f08005d;
        public static final int tv_traveling=0x7f0800ce;
        public static final int tv_trip_info=0x7f0800bb;
        public static final int tv_year=0x7f080082;
        public static final int tv_yes=0x7f080046;
        public static final int v_top=0x7f0800a1;
        public static final int webView1=0x7f0800f6;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int add_credit_card=0x7f030000;
        public static final int add_desitio_credit=0x7f030001;
        public static final int add_driver_vehicle_info=0x7f030002;
        public static final int bank_information=0x7f030003;
        public static final int change_password=0x7f030004;
        public static final int complete_ride=0x7f030005;
        public static final int coupon_code=0x7f030006;
        public static final int current_status=0x7f030007;
        public static final int dialog_box_ok=0x7f030008;
        public static final int dialog_cancel_ride=0x7f030009;
        public static final int dialog_confirm=0x7f03000a;
        public static final int dialog_enter_address=0x7f03000b;
        public static final int dialog_image=0x7f03000c;
        public static final int dialog_movements=0x7f03000d;
        public static final int dialog_request_ride=0x7f03000e;
        public static final int driver_home=0x7f03000f;
        public static final int driver_menu=0x7f030010;
        public static final int driver_movements=0x7f030011;
        public static final int driver_profile=0x7f030012;
        public static final int edit_driver_vehicle_info=0x7f030013;
        public static final int forgot_password=0x7f030014;
        public static final int header_back=0x7f030015;
        public static final int header_menu=0x7f030016;
        public static final int image_fullview=0x7f030017;
        public static final int listitem_movements=0x7f030018;
        public static final int listitem_mycards=0x7f030019;
        public static final int login=0x7f03001a;
        public static final int movements=0x7f03001b;
        public static final int my_chat=0x7f03001c;
        public static final int my_rides=0x7f03001d;
        public static final int pairing_driver=0x7f03001e;
        public static final int pairing_passenger=0x7f03001f;
        public static final int passenger_home=0x7f030020;
        public static final int passenger_menu=0x7f030021;
        public static final int passenger_profile=0x7f030022;
        public static final int passenger_profile_edit=0x7f030023;
        public static final int payment_driver=0x7f030024;
        public static final int payment_driver_accept=0x7f030025;
        public static final int payment_passenger=0x7f030026;
        public static final int progressloader=0x7f030027;
        public static final int requested_driver=0x7f030028;
        public static final int requested_passenger=0x7f030029;
        public static final int ride_accepted=0x7f03002a;
        public static final int row_chat_item=0x7f03002b;
        public static final int singup=0x7f03002c;
        public static final int spinner=0x7f03002d;
        public static final int splash=0x7f03002e;
        public static final int text_layout=0x7f03002f;
        public static final int toast=0x7f030030;
        public static final int transaction=0x7f030031;
        public static final int upload_document=0x7f030032;
        public static final int verification_screen=0x7f030033;
        public static final int wait_to_verify=0x7f030034;
        public static final int webview=0x7f030035;
    }
    public static final class menu {
        public static final int splash=0x7f0d0000;
    }
    public static final class raw {
        public static final int car_honk2=0x7f050000;
        public static final int notification_sound=0x7f050001;
    }
    public static final class string {
        public static final int HI=0x7f06011d;
        public static final int ME=0x7f06011c;
        public static final int a_moment_ago=0x7f06011e;
        public static final int accept=0x7f0600d5;
        public static final int add=0x7f0600bd;
        public static final int add_driver_vehicle_string=0x7f060062;
        public static final int add_driver_vehicle_string2=0x7f060063;
        public static final int add_photo=0x7f06002d;
        public static final int address=0x7f0600a6;
        public static final int address_loading=0x7f0600ac;
        public static final int already_exists=0x7f06013a;
        public static final int amount=0x7f0600ef;
        public static final int amount_colon=0x7f0600f0;
        public static final int amount_confirm=0x7f060115;
        public static final int amount_valid_maximum=0x7f06010e;
        public static final int amount_valid_minimum=0x7f06010d;
        public static final int app_name=0x7f060000;
        public static final int appversion_validation=0x7f060045;
        public static final int arrived=0x7f0600e7;
        public static final int arrived_confirm_ride=0x7f0600e8;
        public static final int auth_client_needs_enabling_title=0x7f060016;
        public static final int auth_client_needs_installation_title=0x7f060017;
        public static final int auth_client_needs_update_title=0x7f060018;
        public static final int auth_client_play_services_err_notification_msg=0x7f060019;
        public static final int auth_client_requested_by_msg=0x7f06001a;
        public static final int auth_client_using_bad_version_title=0x7f060015;
        public static final int available=0x7f060118;
        public static final int back_to_login=0x7f060024;
        public static final int balance=0x7f0600ec;
        public static final int bank_information=0x7f060077;
        public static final int bank_information_string=0x7f060078;
        public static final int brand=0x7f060068;
        public static final int brand_enter=0x7f06006e;
        public static final int busy=0x7f060119;
        public static final int by_credit_card=0x7f0600f4;
        public static final int by_desitio_credit=0x7f0600f3;
        public static final int camera_capture_error=0x7f060035;
        public static final int cancel=0x7f060102;
        public static final int cancel_confirm_ride=0x7f0600fe;
        public static final int cancel_ride=0x7f0600ce;
        public static final int cancel_ride_reason=0x7f0600cf;
        public static final int cancel_transation=0x7f06015b;
        public static final int card=0x7f0600da;
        public static final int card_c=0x7f0600ab;
        public static final int card_circulation=0x7f0600a0;
        public static final int card_circulation_upload=0x7f0600a5;
        public static final int card_delete_confirm=0x7f0600c2;
        public static final int card_holder_name=0x7f060089;
        public static final int card_holder_name_enter=0x7f06008e;
        public static final int card_info=0x7f060097;
        public static final int card_number=0x7f06008a;
        public static final int card_number_enter=0x7f06008f;
        public static final int card_number_valid=0x7f060091;
        public static final int card_payment=0x7f0600a9;
        public static final int card_request_ride=0x7f0600b0;
        public static final int card_valid=0x7f060092;
        public static final int cash=0x7f0600d9;
        public static final int cash_c=0x7f0600aa;
        public static final int change_langauge=0x7f060029;
        public static final int change_of_plans=0x7f0600e0;
        public static final int change_password=0x7f060143;
        public static final int choose_existing=0x7f060030;
        public static final int city=0x7f0600c5;
        public static final int clabe=0x7f06007b;
        public static final int clabe_enter=0x7f06007e;
        public static final int clabe_valid=0x7f06007f;
        public static final int commission=0x7f0600f6;
        public static final int common_google_play_services_enable_button=0x7f060007;
        public static final int common_google_play_services_enable_text=0x7f060006;
        public static final int common_google_play_services_enable_title=0x7f060005;
        public static final int common_google_play_services_install_button=0x7f060004;
        public static final int common_google_play_services_install_text_phone=0x7f060002;
        public static final int common_google_play_services_install_text_tablet=0x7f060003;
        public static final int common_google_play_services_install_title=0x7f060001;
        public static final int common_google_play_services_invalid_account_text=0x7f06000d;
        public static final int common_google_play_services_invalid_account_title=0x7f06000c;
        public static final int common_google_play_services_network_error_text=0x7f06000b;
        public static final int common_google_play_services_network_error_title=0x7f06000a;
        public static final int common_google_play_services_unknown_issue=0x7f06000e;
        public static final int common_google_play_services_unsupported_date_text=0x7f060011;
        public static final int common_google_play_services_unsupported_text=0x7f060010;
        public static final int common_google_play_services_unsupported_title=0x7f06000f;
        public static final int common_google_play_services_update_button=0x7f060012;
        public static final int common_google_play_services_update_text=0x7f060009;
        public static final int common_google_play_services_update_title=0x7f060008;
        public static final int common_signin_button_text=0x7f060013;
        public static final int common_signin_button_text_long=0x7f060014;
        public static final int communication_error=0x7f060139;
        public static final int completed_jobs=0x7f06011b;
        public static final int connecting_server=0x7f06001f;
        public static final int contact_not_found=0x7f0600e6;
        public static final int coupon_code=0x7f0600bc;
        public static final int coupon_code_enter=0x7f060099;
        public static final int coupon_code_text=0x7f060098;
        public static final int coupon_code_valid=0x7f06009a;
        public static final int create_account=0x7f060050;
        public static final int create_account_for_driver=0x7f060060;
        public static final int create_account_for_passenger=0x7f06005f;
        public static final int credit_text=0x7f060088;
        public static final int crop_action_error=0x7f060033;
        public static final int crop_action_support=0x7f060032;
        public static final int current_status=0x7f0600b3;
        public static final int cvv=0x7f060157;
        public static final int cvv_no_valid=0x7f060096;
        public static final int cvv_number=0x7f06008d;
        public static final int cvv_number_enter=0x7f060090;
        public static final int date=0x7f0600ee;
        public static final int day_ago=0x7f060123;
        public static final int days_ago=0x7f060124;
        public static final int declined=0x7f060134;
        public static final int description=0x7f0600ed;
        public static final int desitio_credit=0x7f0600c9;
        public static final int desitio_credit_colon=0x7f0600f2;
        public static final int destination=0x7f060109;
        public static final int destination_address=0x7f0600d3;
        public static final int destination_address_dialog=0x7f0600d4;
        public static final int details=0x7f0600d7;
        public static final int deviceid_validation=0x7f060044;
        public static final int dialog_image_string1=0x7f06002e;
        public static final int dialog_image_string2=0x7f06002f;
        public static final int disable_mock_location=0x7f060140;
        public static final int distance=0x7f0600e4;
        public static final int distance_colon=0x7f06010a;
        public static final int doller=0x7f06002c;
        public static final int done_c=0x7f060093;
        public static final int driver=0x7f0600ba;
        public static final int driver_c=0x7f06004a;
        public static final int driver_email=0x7f06005c;
        public static final int driver_image=0x7f060064;
        public static final int driver_image_upload=0x7f060072;
        public static final int driver_licence_no=0x7f06006b;
        public static final int driver_licence_no_enter=0x7f060071;
        public static final int edit=0x7f0600bb;
        public static final int edit_bank_information=0x7f0600c7;
        public static final int edit_bank_information_c=0x7f0600c6;
        public static final int edit_driver_vehicle_string=0x7f0600c8;
        public static final int edit_passenger_profile=0x7f0600bf;
        public static final int email=0x7f06003c;
        public static final int email_client_error=0x7f060026;
        public static final int email_enter=0x7f06003f;
        public static final int email_not_match=0x7f06014d;
        public static final int email_valid=0x7f060041;
        public static final int english=0x7f06002b;
        public static final int enter_amount=0x7f06012d;
        public static final int enter_card_info=0x7f060154;
        public static final int enter_destination_address=0x7f0600dd;
        public static final int enter_pickup_address=0x7f0600dc;
        public static final int enter_ride_amount=0x7f06010c;
        public static final int error_creating_card=0x7f06013b;
        public static final int eta=0x7f0600e5;
        public static final int expiration_month=0x7f06008b;
        public static final int expiration_year=0x7f06008c;
        public static final int expired=0x7f060135;
        public static final int expiry_month_select=0x7f060094;
        public static final int expiry_year_select=0x7f060095;
        public static final int feedback=0x7f0600b6;
        public static final int finish=0x7f060101;
        public static final int finish_confirm_ride=0x7f0600fd;
        public static final int first_name=0x7f06004e;
        public static final int first_name_enter=0x7f06004c;
        public static final int forgot_password=0x7f06003a;
        public static final int forgot_password_string=0x7f060047;
        public static final int forgot_your_password=0x7f06003b;
        public static final int ga_trackingId=0x7f06001b;
        public static final int gallery_pick_error=0x7f060036;
        public static final int get_me_here=0x7f0600ea;
        public static final int guest_passenger=0x7f0600fb;
        public static final int help=0x7f0600b8;
        public static final int hour=0x7f060151;
        public static final int hour_ago=0x7f060125;
        public static final int hours=0x7f060152;
        public static final int hours_ago=0x7f060126;
        public static final int incorrect_address=0x7f0600e1;
        public static final int insufficient_funds=0x7f060136;
        public static final int invalid_card_number=0x7f060130;
        public static final int invalid_cvv=0x7f060132;
        public static final int invalid_expire_date=0x7f060133;
        public static final int invalid_holder_name=0x7f060131;
        public static final int invalid_value=0x7f060034;
        public static final int is_login_again=0x7f060046;
        public static final int last_name=0x7f06004f;
        public static final int last_name_enter=0x7f06004d;
        public static final int lat_long_null=0x7f060058;
        public static final int liability_insurance=0x7f06009f;
        public static final int liability_insurance_upload=0x7f0600a4;
        public static final int licence_plate_no=0x7f060069;
        public static final int licence_plate_no_enter=0x7f060070;
        public static final int loading=0x7f060020;
        public static final int location=0x7f0600b1;
        public static final int location_c=0x7f0600a7;
        public static final int location_info=0x7f060141;
        public static final int location_info_last=0x7f060142;
        public static final int login=0x7f060038;
        public static final int logout=0x7f0600b7;
        public static final int long_wait=0x7f0600df;
        public static final int make_payment=0x7f0600ca;
        public static final int message_has_been_sent_successfully=0x7f06012b;
        public static final int minute=0x7f06014f;
        public static final int minute_ago=0x7f06011f;
        public static final int minutes=0x7f060150;
        public static final int minutes_ago=0x7f060120;
        public static final int mm=0x7f060155;
        public static final int mobile_no=0x7f06004b;
        public static final int mobileno_enter=0x7f060053;
        public static final int mobileno_enter_ten_digit=0x7f060054;
        public static final int mobileno_prefix=0x7f060057;
        public static final int mobileno_text=0x7f060056;
        public static final int mobileno_valid=0x7f060055;
        public static final int model=0x7f060067;
        public static final int model_enter=0x7f06006d;
        public static final int movements=0x7f0600b4;
        public static final int my_cards=0x7f0600be;
        public static final int my_rides=0x7f0600b2;
        public static final int name_account_holder=0x7f060079;
        public static final int name_account_holder_enter=0x7f06007c;
        public static final int name_of_bank=0x7f06007a;
        public static final int name_of_bank_enter=0x7f06007d;
        public static final int negative_balance=0x7f06012e;
        public static final int network_error=0x7f06001d;
        public static final int new_desitio_credit=0x7f0600fa;
        public static final int new_messages=0x7f06012a;
        public static final int new_password=0x7f060145;
        public static final int new_password_not_match=0x7f06014a;
        public static final int next=0x7f060082;
        public static final int no=0x7f0600c4;
        public static final int no_taxi=0x7f0600cc;
        public static final int notificationid_info=0x7f060042;
        public static final int notificationid_validation=0x7f060043;
        public static final int official_identification=0x7f06009c;
        public static final int official_identification_upload=0x7f0600a1;
        public static final int ok=0x7f060105;
        public static final int old_desitio_credit=0x7f0600f9;
        public static final int old_password=0x7f060144;
        public static final int open_pay_info_missing=0x7f06013c;
        public static final int or=0x7f06003e;
        public static final int other=0x7f0600e3;
        public static final int pairing_driver=0x7f0600cb;
        public static final int pairing_passenger=0x7f060104;
        public static final int passenger=0x7f0600b9;
        public static final int passenger_c=0x7f060049;
        public static final int passenger_email=0x7f06005b;
        public static final int passenger_image_upload=0x7f0600c0;
        public static final int passenger_last_name=0x7f06005e;
        public static final int passenger_location=0x7f0600e9;
        public static final int passenger_name=0x7f06005d;
        public static final int passenger_request=0x7f0600d0;
        public static final int password=0x7f06003d;
        public static final int password_enter=0x7f060040;
        public static final int password_length=0x7f060052;
        public static final int password_not_match=0x7f06014e;
        public static final int pay_now=0x7f060106;
        public static final int payment_by_card=0x7f060112;
        public static final int payment_confirm_1=0x7f060159;
        public static final int payment_confirm_2=0x7f06015a;
        public static final int payment_receipt=0x7f060110;
        public static final int payment_type=0x7f0600f7;
        public static final int payment_type_colon=0x7f0600d8;
        public static final int pickup=0x7f060108;
        public static final int pickup_address=0x7f0600d1;
        public static final int pickup_address_dialog=0x7f0600d2;
        public static final int pickup_address_string=0x7f0600db;
        public static final int please_card_select=0x7f0600ae;
        public static final int please_scan_card=0x7f060158;
        public static final int please_select_city=0x7f060059;
        public static final int please_type_message=0x7f06012c;
        public static final int plz=0x7f06001e;
        public static final int plz_new_password=0x7f060148;
        public static final int plz_old_password=0x7f060147;
        public static final int plz_retype_email=0x7f06014c;
        public static final int plz_retype_password=0x7f060149;
        public static final int problems_app=0x7f0600e2;
        public static final int profile=0x7f0600b5;
        public static final int rat_your_ride=0x7f060113;
        public static final int rating_valid=0x7f060111;
        public static final int receipt=0x7f06009d;
        public static final int receipt_upload=0x7f0600a2;
        public static final int reject=0x7f0600d6;
        public static final int rejected=0x7f060116;
        public static final int rejected_string=0x7f060117;
        public static final int remembars_me=0x7f060039;
        public static final int remove_card_error=0x7f0600c1;
        public static final int request_payment=0x7f060107;
        public static final int request_ride=0x7f0600a8;
        public static final int resend_varification_code=0x7f060084;
        public static final int retry=0x7f060114;
        public static final int retype_email=0x7f06014b;
        public static final int retype_password=0x7f060146;
        public static final int ride_accepted=0x7f0600ff;
        public static final int ride_charges=0x7f06010f;
        public static final int ride_to_other_driver=0x7f06012f;
        public static final int save=0x7f06006c;
        public static final int scan_card=0x7f060153;
        public static final int second_ago=0x7f060121;
        public static final int seconds_ago=0x7f060122;
        public static final int select_city=0x7f06005a;
        public static final int select_langauge=0x7f060028;
        public static final int select_pickup_location=0x7f0600ad;
        public static final int server_error=0x7f06001c;
        public static final int signup=0x7f060037;
        public static final int skip_c=0x7f060061;
        public static final int spanish=0x7f06002a;
        public static final int start=0x7f060100;
        public static final int start_confirm_ride=0x7f0600fc;
        public static final int status=0x7f0600af;
        public static final int stolen_card=0x7f060137;
        public static final int submit=0x7f060048;
        public static final int suspected_fraud=0x7f060138;
        public static final int take_photo=0x7f060031;
        public static final int tandc=0x7f060051;
        public static final int tarjeton=0x7f06009e;
        public static final int tarjeton_upload=0x7f0600a3;
        public static final int taxi_on_way=0x7f0600cd;
        public static final int telephone_enter=0x7f060075;
        public static final int telephone_no=0x7f060074;
        public static final int telephone_valid=0x7f060076;
        public static final int testing_app=0x7f0600de;
        public static final int todays_job=0x7f06011a;
        public static final int token_id_missing=0x7f06013d;
        public static final int total_amount=0x7f0600f5;
        public static final int transfer_amount=0x7f0600f8;
        public static final int travel_distance=0x7f060103;
        public static final int traveling=0x7f0600eb;
        public static final int trip_information=0x7f06010b;
        public static final int tu_taxi_seguro=0x7f060025;
        public static final int turn_on_gps=0x7f06013f;
        public static final int type=0x7f0600f1;
        public static final int unknown_success=0x7f060022;
        public static final int upload=0x7f060066;
        public static final int uploading_documents=0x7f06009b;
        public static final int url_missing=0x7f060027;
        public static final int user_info_missing=0x7f060021;
        public static final int vehicle_image=0x7f060065;
        public static final int vehicle_image_upload=0x7f060073;
        public static final int verfication_enter=0x7f060085;
        public static final int verfication_valid=0x7f060086;
        public static final int verification_code=0x7f060081;
        public static final int verification_text=0x7f060080;
        public static final int verification_text_below_button=0x7f060083;
        public static final int verification_text_check=0x7f060087;
        public static final int wait_to_verify_string=0x7f060023;
        public static final int warning=0x7f06013e;
        public static final int year=0x7f06006a;
        public static final int year_ago=0x7f060127;
        public static final int year_enter=0x7f06006f;
        public static final int years_ago=0x7f060128;
        public static final int yes=0x7f0600c3;
        public static final int you_have_a_new_message_from=0x7f060129;
        public static final int yy=0x7f060156;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
        public static final int themeRatingBar=0x7f0c0002;
        public static final int themeRatingBarSmall=0x7f0c0003;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
        <p>Includes the following attributes:</p>
        <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #AdsAttrs_adSize com.it.taxi40:adSize}</code></td><td> An ad size specifies the dimensions of an ad.
          </td></tr>
<tr><td><code>{@link #AdsAttrs_adSizes com.it.taxi40:adSizes}</code></td><td> A comma-separated list of AdSizes. 
         </td></tr>
<tr><td><code>{@link #AdsAttrs_adUnitId com.it.taxi40:adUnitId}</code></td><td> The ad unit ID.
         </td></tr>
</table>
@see #AdsAttrs_adSize
@see #AdsAttrs_adSizes
@see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          An ad size specifies the dimensions of an ad.
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#adSize}
  attribute's value can be found in the {@link #AdsAttrs} array.


  @attr name com.it.taxi40:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          A comma-separated list of AdSizes. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#adSizes}
  attribute's value can be found in the {@link #AdsAttrs} array.


  @attr name com.it.taxi40:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          The ad unit ID.
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#adUnitId}
  attribute's value can be found in the {@link #AdsAttrs} array.


  @attr name com.it.taxi40:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a MapAttrs.
        <p>Includes the following attributes:</p>
        <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #MapAttrs_cameraBearing com.it.taxi40:cameraBearing}</code></td><td> Specifies the camera target's bearing. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_cameraTargetLat com.it.taxi40:cameraTargetLat}</code></td><td> Specifies the camera target's latitude. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_cameraTargetLng com.it.taxi40:cameraTargetLng}</code></td><td> Specifies the camera target's longitude. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_cameraTilt com.it.taxi40:cameraTilt}</code></td><td> Specifies the camera's tilt. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_cameraZoom com.it.taxi40:cameraZoom}</code></td><td> Specifies the camera's zoom. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_mapType com.it.taxi40:mapType}</code></td><td> Specifies the type of map to display to the user. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_uiCompass com.it.taxi40:uiCompass}</code></td><td> Specifies whether a compass should be shown. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_uiRotateGestures com.it.taxi40:uiRotateGestures}</code></td><td> Specifies whether rotation gestures should be enabled. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_uiScrollGestures com.it.taxi40:uiScrollGestures}</code></td><td> Specifies whether scrolling gestures should be enabled. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_uiTiltGestures com.it.taxi40:uiTiltGestures}</code></td><td> Specifies whether tilt gestures should be enabled. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_uiZoomControls com.it.taxi40:uiZoomControls}</code></td><td> Specifies whether zoom controls should be enabled. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_uiZoomGestures com.it.taxi40:uiZoomGestures}</code></td><td> Specifies whether zoom gestures should be enabled. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_useViewLifecycle com.it.taxi40:useViewLifecycle}</code></td><td> Specifies whether to use the host Fragment or Activity lifecycle in the implementation of MapView. 
         </td></tr>
<tr><td><code>{@link #MapAttrs_zOrderOnTop com.it.taxi40:zOrderOnTop}</code></td><td> Specifies whether to render the surface behind the window's surface. 
         </td></tr>
</table>
@see #MapAttrs_cameraBearing
@see #MapAttrs_cameraTargetLat
@see #MapAttrs_cameraTargetLng
@see #MapAttrs_cameraTilt
@see #MapAttrs_cameraZoom
@see #MapAttrs_mapType
@see #MapAttrs_uiCompass
@see #MapAttrs_uiRotateGestures
@see #MapAttrs_uiScrollGestures
@see #MapAttrs_uiTiltGestures
@see #MapAttrs_uiZoomControls
@see #MapAttrs_uiZoomGestures
@see #MapAttrs_useViewLifecycle
@see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**
          Specifies the type of map to display to the user. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#mapType}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          Specifies the camera target's bearing. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#cameraBearing}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          Specifies the camera target's latitude. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#cameraTargetLat}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          Specifies the camera target's longitude. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#cameraTargetLng}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          Specifies the camera's tilt. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#cameraTilt}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          Specifies the camera's zoom. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#cameraZoom}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          Specifies whether a compass should be shown. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#uiCompass}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          Specifies whether rotation gestures should be enabled. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#uiRotateGestures}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          Specifies whether scrolling gestures should be enabled. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#uiScrollGestures}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          Specifies whether tilt gestures should be enabled. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#uiTiltGestures}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          Specifies whether zoom controls should be enabled. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#uiZoomControls}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          Specifies whether zoom gestures should be enabled. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#uiZoomGestures}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          Specifies whether to use the host Fragment or Activity lifecycle in the implementation of MapView. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#useViewLifecycle}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          Specifies whether to render the surface behind the window's surface. 
             <p>This symbol is the offset where the {@link com.it.taxi40.R.attr#zOrderOnTop}
  attribute's value can be found in the {@link #MapAttrs} array.


  @attr name com.it.taxi40:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
