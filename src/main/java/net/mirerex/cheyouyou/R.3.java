package net.mirerex.cheyouyou;

public final class R {
	public static final class dimen {
		public static final int y774=0x7f0706d6;
		public static final int y775=0x7f0706d7;
		public static final int y776=0x7f0706d8;
		public static final int y777=0x7f0706d9;
		public static final int y778=0x7f0706da;
		public static final int y779=0x7f0706db;
		public static final int y78=0x7f0706dc;
		public static final int y780=0x7f0706dd;
		public static final int y781=0x7f0706de;
		public static final int y782=0x7f0706df;
		public static final int y783=0x7f0706e0;
		public static final int y784=0x7f0706e1;
		public static final int y785=0x7f0706e2;
		public static final int y786=0x7f0706e3;
		public static final int y787=0x7f0706e4;
		public static final int y788=0x7f0706e5;
		public static final int y789=0x7f0706e6;
		public static final int y79=0x7f0706e7;
		public static final int y790=0x7f0706e8;
		public static final int y791=0x7f0706e9;
		public static final int y792=0x7f0706ea;
		public static final int y793=0x7f0706eb;
		public static final int y794=0x7f0706ec;
		public static final int y795=0x7f0706ed;
		public static final int y796=0x7f0706ee;
		public static final int y797=0x7f0706ef;
		public static final int y798=0x7f0706f0;
		public static final int y799=0x7f0706f1;
		public static final int y8=0x7f0706f2;
		public static final int y80=0x7f0706f3;
		public static final int y800=0x7f0706f4;
		public static final int y801=0x7f0706f5;
		public static final int y802=0x7f0706f6;
		public static final int y803=0x7f0706f7;
		public static final int y804=0x7f0706f8;
		public static final int y805=0x7f0706f9;
		public static final int y806=0x7f0706fa;
		public static final int y807=0x7f0706fb;
		public static final int y808=0x7f0706fc;
		public static final int y809=0x7f0706fd;
		public static final int y81=0x7f0706fe;
		public static final int y810=0x7f0706ff;
		public static final int y811=0x7f070700;
		public static final int y812=0x7f070701;
		public static final int y813=0x7f070702;
		public static final int y814=0x7f070703;
		public static final int y815=0x7f070704;
		public static final int y816=0x7f070705;
		public static final int y817=0x7f070706;
		public static final int y818=0x7f070707;
		public static final int y819=0x7f070708;
		public static final int y82=0x7f070709;
		public static final int y820=0x7f07070a;
		public static final int y821=0x7f07070b;
		public static final int y822=0x7f07070c;
		public static final int y823=0x7f07070d;
		public static final int y824=0x7f07070e;
		public static final int y825=0x7f07070f;
		public static final int y826=0x7f070710;
		public static final int y827=0x7f070711;
		public static final int y828=0x7f070712;
		public static final int y829=0x7f070713;
		public static final int y83=0x7f070714;
		public static final int y830=0x7f070715;
		public static final int y831=0x7f070716;
		public static final int y832=0x7f070717;
		public static final int y833=0x7f070718;
		public static final int y834=0x7f070719;
		public static final int y835=0x7f07071a;
		public static final int y836=0x7f07071b;
		public static final int y837=0x7f07071c;
		public static final int y838=0x7f07071d;
		public static final int y839=0x7f07071e;
		public static final int y84=0x7f07071f;
		public static final int y840=0x7f070720;
		public static final int y841=0x7f070721;
		public static final int y842=0x7f070722;
		public static final int y843=0x7f070723;
		public static final int y844=0x7f070724;
		public static final int y845=0x7f070725;
		public static final int y846=0x7f070726;
		public static final int y847=0x7f070727;
		public static final int y848=0x7f070728;
		public static final int y849=0x7f070729;
		public static final int y85=0x7f07072a;
		public static final int y850=0x7f07072b;
		public static final int y851=0x7f07072c;
		public static final int y852=0x7f07072d;
		public static final int y853=0x7f07072e;
		public static final int y854=0x7f07072f;
		public static final int y855=0x7f070730;
		public static final int y856=0x7f070731;
		public static final int y857=0x7f070732;
		public static final int y858=0x7f070733;
		public static final int y859=0x7f070734;
		public static final int y86=0x7f070735;
		public static final int y860=0x7f070736;
		public static final int y861=0x7f070737;
		public static final int y862=0x7f070738;
		public static final int y863=0x7f070739;
		public static final int y864=0x7f07073a;
		public static final int y865=0x7f07073b;
		public static final int y866=0x7f07073c;
		public static final int y867=0x7f07073d;
		public static final int y868=0x7f07073e;
		public static final int y869=0x7f07073f;
		public static final int y87=0x7f070740;
		public static final int y870=0x7f070741;
		public static final int y871=0x7f070742;
		public static final int y872=0x7f070743;
		public static final int y873=0x7f070744;
		public static final int y874=0x7f070745;
		public static final int y875=0x7f070746;
		public static final int y876=0x7f070747;
		public static final int y877=0x7f070748;
		public static final int y878=0x7f070749;
		public static final int y879=0x7f07074a;
		public static final int y88=0x7f07074b;
		public static final int y880=0x7f07074c;
		public static final int y881=0x7f07074d;
		public static final int y882=0x7f07074e;
		public static final int y883=0x7f07074f;
		public static final int y884=0x7f070750;
		public static final int y885=0x7f070751;
		public static final int y886=0x7f070752;
		public static final int y887=0x7f070753;
		public static final int y888=0x7f070754;
		public static final int y889=0x7f070755;
		public static final int y89=0x7f070756;
		public static final int y890=0x7f070757;
		public static final int y891=0x7f070758;
		public static final int y892=0x7f070759;
		public static final int y893=0x7f07075a;
		public static final int y894=0x7f07075b;
		public static final int y895=0x7f07075c;
		public static final int y896=0x7f07075d;
		public static final int y897=0x7f07075e;
		public static final int y898=0x7f07075f;
		public static final int y899=0x7f070760;
		public static final int y9=0x7f070761;
		public static final int y90=0x7f070762;
		public static final int y900=0x7f070763;
		public static final int y901=0x7f070764;
		public static final int y902=0x7f070765;
		public static final int y903=0x7f070766;
		public static final int y904=0x7f070767;
		public static final int y905=0x7f070768;
		public static final int y906=0x7f070769;
		public static final int y907=0x7f07076a;
		public static final int y908=0x7f07076b;
		public static final int y909=0x7f07076c;
		public static final int y91=0x7f07076d;
		public static final int y910=0x7f07076e;
		public static final int y911=0x7f07076f;
		public static final int y912=0x7f070770;
		public static final int y913=0x7f070771;
		public static final int y914=0x7f070772;
		public static final int y915=0x7f070773;
		public static final int y916=0x7f070774;
		public static final int y917=0x7f070775;
		public static final int y918=0x7f070776;
		public static final int y919=0x7f070777;
		public static final int y92=0x7f070778;
		public static final int y920=0x7f070779;
		public static final int y921=0x7f07077a;
		public static final int y922=0x7f07077b;
		public static final int y923=0x7f07077c;
		public static final int y924=0x7f07077d;
		public static final int y925=0x7f07077e;
		public static final int y926=0x7f07077f;
		public static final int y927=0x7f070780;
		public static final int y928=0x7f070781;
		public static final int y929=0x7f070782;
		public static final int y93=0x7f070783;
		public static final int y930=0x7f070784;
		public static final int y931=0x7f070785;
		public static final int y932=0x7f070786;
		public static final int y933=0x7f070787;
		public static final int y934=0x7f070788;
		public static final int y935=0x7f070789;
		public static final int y936=0x7f07078a;
		public static final int y937=0x7f07078b;
		public static final int y938=0x7f07078c;
		public static final int y939=0x7f07078d;
		public static final int y94=0x7f07078e;
		public static final int y940=0x7f07078f;
		public static final int y941=0x7f070790;
		public static final int y942=0x7f070791;
		public static final int y943=0x7f070792;
		public static final int y944=0x7f070793;
		public static final int y945=0x7f070794;
		public static final int y946=0x7f070795;
		public static final int y947=0x7f070796;
		public static final int y948=0x7f070797;
		public static final int y949=0x7f070798;
		public static final int y95=0x7f070799;
		public static final int y950=0x7f07079a;
		public static final int y951=0x7f07079b;
		public static final int y952=0x7f07079c;
		public static final int y953=0x7f07079d;
		public static final int y954=0x7f07079e;
		public static final int y955=0x7f07079f;
		public static final int y956=0x7f0707a0;
		public static final int y957=0x7f0707a1;
		public static final int y958=0x7f0707a2;
		public static final int y959=0x7f0707a3;
		public static final int y96=0x7f0707a4;
		public static final int y960=0x7f0707a5;
		public static final int y961=0x7f0707a6;
		public static final int y962=0x7f0707a7;
		public static final int y963=0x7f0707a8;
		public static final int y964=0x7f0707a9;
		public static final int y965=0x7f0707aa;
		public static final int y966=0x7f0707ab;
		public static final int y967=0x7f0707ac;
		public static final int y968=0x7f0707ad;
		public static final int y969=0x7f0707ae;
		public static final int y97=0x7f0707af;
		public static final int y970=0x7f0707b0;
		public static final int y971=0x7f0707b1;
		public static final int y972=0x7f0707b2;
		public static final int y973=0x7f0707b3;
		public static final int y974=0x7f0707b4;
		public static final int y975=0x7f0707b5;
		public static final int y976=0x7f0707b6;
		public static final int y977=0x7f0707b7;
		public static final int y978=0x7f0707b8;
		public static final int y979=0x7f0707b9;
		public static final int y98=0x7f0707ba;
		public static final int y980=0x7f0707bb;
		public static final int y981=0x7f0707bc;
		public static final int y982=0x7f0707bd;
		public static final int y983=0x7f0707be;
		public static final int y984=0x7f0707bf;
		public static final int y985=0x7f0707c0;
		public static final int y986=0x7f0707c1;
		public static final int y987=0x7f0707c2;
		public static final int y988=0x7f0707c3;
		public static final int y989=0x7f0707c4;
		public static final int y99=0x7f0707c5;
		public static final int y990=0x7f0707c6;
		public static final int y991=0x7f0707c7;
		public static final int y992=0x7f0707c8;
		public static final int y993=0x7f0707c9;
		public static final int y994=0x7f0707ca;
		public static final int y995=0x7f0707cb;
		public static final int y996=0x7f0707cc;
		public static final int y997=0x7f0707cd;
		public static final int y998=0x7f0707ce;
		public static final int y999=0x7f0707cf;
	}
	public static final class color {
		public static final int activity_record_card_bg=0x7f0b0000;
		public static final int address_detail=0x7f0b0001;
		public static final int arrived=0x7f0b0002;
		public static final int bg_buy_gasline=0x7f0b0003;
		public static final int bg_transparent=0x7f0b0004;
		public static final int black=0x7f0b0005;
		public static final int bottom_text_color=0x7f0b00ac;
		public static final int buy_text_color=0x7f0b00ad;
		public static final int buy_text_pressed=0x7f0b0006;
		public static final int cancel=0x7f0b0007;
		public static final int car_check_remind=0x7f0b0008;
		public static final int car_check_remind_default=0x7f0b0009;
		public static final int car_check_remind_pressed=0x7f0b000a;
		public static final int car_number_default=0x7f0b000b;
		public static final int car_number_pressed=0x7f0b000c;
		public static final int car_number_query=0x7f0b000d;
		public static final int car_type=0x7f0b000e;
		public static final int car_type_bg=0x7f0b000f;
		public static final int car_type_info=0x7f0b0010;
		public static final int car_type_text_big=0x7f0b0011;
		public static final int car_type_text_small=0x7f0b0012;
		public static final int card_background=0x7f0b0013;
		public static final int card_shadow=0x7f0b0014;
		public static final int choose_shop=0x7f0b00ae;
		public static final int coupons_bg=0x7f0b0015;
		public static final int coupons_color_unused=0x7f0b0016;
		public static final int coupons_color_used=0x7f0b0017;
		public static final int coupons_date_text=0x7f0b0018;
		public static final int coupons_guide=0x7f0b0019;
		public static final int coupons_guide_button_default=0x7f0b001a;
		public static final int coupons_text=0x7f0b001b;
		public static final int cube_holo_blue_bright=0x7f0b001c;
		public static final int cube_holo_blue_dark=0x7f0b001d;
		public static final int cube_holo_blue_light=0x7f0b001e;
		public static final int cube_holo_green_dark=0x7f0b001f;
		public static final int cube_holo_green_light=0x7f0b0020;
		public static final int cube_holo_orange_dark=0x7f0b0021;
		public static final int cube_holo_orange_light=0x7f0b0022;
		public static final int cube_holo_purple=0x7f0b0023;
		public static final int cube_holo_red_dark=0x7f0b0024;
		public static final int cube_holo_red_light=0x7f0b0025;
		public static final int cube_mints_333333=0x7f0b0026;
		public static final int cube_mints_4d90fe=0x7f0b0027;
		public static final int cube_mints_666666=0x7f0b0028;
		public static final int cube_mints_999999=0x7f0b0029;
		public static final int cube_mints_app_base_background=0x7f0b002a;
		public static final int cube_mints_base_font_color=0x7f0b002b;
		public static final int cube_mints_black=0x7f0b002c;
		public static final int cube_mints_cccccc=0x7f0b002d;
		public static final int cube_mints_f1f1f1=0x7f0b002e;
		public static final int cube_mints_main_color=0x7f0b002f;
		public static final int cube_mints_white=0x7f0b0030;
		public static final int delete_bg=0x7f0b0031;
		public static final int designated_driving_default=0x7f0b0032;
		public static final int designated_driving_pressed=0x7f0b0033;
		public static final int dialog_text=0x7f0b0034;
		public static final int dialog_text_select=0x7f0b0035;
		public static final int divider=0x7f0b0036;
		public static final int divider2=0x7f0b0037;
		public static final int divider_register=0x7f0b0038;
		public static final int dot_color=0x7f0b0039;
		public static final int drivding_license_expire_remind_default=0x7f0b003a;
		public static final int drivding_license_expire_remind_pressed=0x7f0b003b;
		public static final int driving_license_expire=0x7f0b003c;
		public static final int edit_info_submit=0x7f0b003d;
		public static final int edit_info_text=0x7f0b003e;
		public static final int edit_info_text_gray=0x7f0b003f;
		public static final int edit_info_tv_bg=0x7f0b0040;
		public static final int et_cursor=0x7f0b0041;
		public static final int feedback_hint_text=0x7f0b0042;
		public static final int handle=0x7f0b0043;
		public static final int input_oilcard_bg=0x7f0b0044;
		public static final int input_oilcard_text=0x7f0b0045;
		public static final int insurance_expire=0x7f0b0046;
		public static final int insurance_expire_default=0x7f0b0047;
		public static final int insurance_expire_pressed=0x7f0b0048;
		public static final int largess_gasoline=0x7f0b0049;
		public static final int largess_gasoline_default=0x7f0b004a;
		public static final int largess_gasoline_pressed=0x7f0b004b;
		public static final int largess_u_icon=0x7f0b004c;
		public static final int left_u_coin_count=0x7f0b004d;
		public static final int lite_blue=0x7f0b004e;
		public static final int maintain_address_small_text=0x7f0b004f;
		public static final int maintain_appointment=0x7f0b0050;
		public static final int maintain_appointment_location_text_color=0x7f0b0051;
		public static final int maintain_mile_text=0x7f0b0052;
		public static final int maintain_oppintment_default=0x7f0b0053;
		public static final int maintain_oppintment_pressed=0x7f0b0054;
		public static final int maintain_remind=0x7f0b0055;
		public static final int maintain_remind_default=0x7f0b0056;
		public static final int maintain_remind_pressed=0x7f0b0057;
		public static final int navigation_search=0x7f0b0058;
		public static final int navigation_search_default=0x7f0b0059;
		public static final int navigation_search_pressed=0x7f0b005a;
		public static final int nearby_gas_station_default=0x7f0b005b;
		public static final int nearby_gas_station_pressed=0x7f0b005c;
		public static final int nearby_gas_station_title_background=0x7f0b005d;
		public static final int nearby_gas_station_title_text_color=0x7f0b005e;
		public static final int oilcard_text_color=0x7f0b005f;
		public static final int order_text_bg=0x7f0b0060;
		public static final int overlay_divider_color=0x7f0b0061;
		public static final int overlay_text_color=0x7f0b0062;
		public static final int pay_ways=0x7f0b0063;
		public static final int peccancy_query=0x7f0b0064;
		public static final int peccancy_query_bg=0x7f0b0065;
		public static final int peccancy_query_default=0x7f0b0066;
		public static final int peccancy_query_item_bg=0x7f0b0067;
		public static final int peccancy_query_pressed=0x7f0b0068;
		public static final int peccancy_query_text=0x7f0b0069;
		public static final int peccancy_query_texthint=0x7f0b006a;
		public static final int probability_text_color=0x7f0b006b;
		public static final int province_line_border=0x7f0b006c;
		public static final int purchase_goods_border=0x7f0b006d;
		public static final int purchase_info_text=0x7f0b006e;
		public static final int purchase_record_price_total=0x7f0b006f;
		public static final int purchase_record_text_gray=0x7f0b0070;
		public static final int purchase_reocrd_divider=0x7f0b0071;
		public static final int recommended_divider_=0x7f0b0072;
		public static final int recommended_text=0x7f0b0073;
		public static final int recommended_text_bg=0x7f0b0074;
		public static final int record_background=0x7f0b0075;
		public static final int record_background_pressed=0x7f0b0076;
		public static final int record_card_bg=0x7f0b0077;
		public static final int record_card_text_first=0x7f0b0078;
		public static final int record_card_text_second=0x7f0b0079;
		public static final int record_divider=0x7f0b007a;
		public static final int record_text_color_primary=0x7f0b007b;
		public static final int record_text_darker=0x7f0b007c;
		public static final int record_text_gray=0x7f0b007d;
		public static final int red=0x7f0b007e;
		public static final int register_count_time=0x7f0b007f;
		public static final int register_hint_text=0x7f0b0080;
		public static final int return_home_default=0x7f0b0081;
		public static final int return_home_pressed=0x7f0b0082;
		public static final int road_rescue_default=0x7f0b0083;
		public static final int road_rescue_pressed=0x7f0b0084;
		public static final int scan_pay_result_bg=0x7f0b0085;
		public static final int scan_pay_result_text=0x7f0b0086;
		public static final int scan_topay_reminder=0x7f0b0087;
		public static final int search_bg=0x7f0b0088;
		public static final int self_center_item_pressed=0x7f0b0089;
		public static final int service_text_color_darker=0x7f0b008a;
		public static final int set_defalut=0x7f0b008b;
		public static final int share_color_default=0x7f0b008c;
		public static final int share_color_pressed=0x7f0b008d;
		public static final int text_color_darker=0x7f0b008e;
		public static final int text_color_gasoline=0x7f0b008f;
		public static final int text_color_machine_oil=0x7f0b0090;
		public static final int text_color_maintain=0x7f0b0091;
		public static final int text_color_unused=0x7f0b0092;
		public static final int text_color_used=0x7f0b0093;
		public static final int text_default_bg=0x7f0b0094;
		public static final int text_hint=0x7f0b0095;
		public static final int text_selected=0x7f0b0096;
		public static final int transparent=0x7f0b0097;
		public static final int umeng_socialize_color_group=0x7f0b0098;
		public static final int umeng_socialize_comments_bg=0x7f0b0099;
		public static final int umeng_socialize_divider=0x7f0b009a;
		public static final int umeng_socialize_edit_bg=0x7f0b009b;
		public static final int umeng_socialize_grid_divider_line=0x7f0b009c;
		public static final int umeng_socialize_list_item_bgcolor=0x7f0b009d;
		public static final int umeng_socialize_list_item_textcolor=0x7f0b009e;
		public static final int umeng_socialize_text_friends_list=0x7f0b009f;
		public static final int umeng_socialize_text_share_content=0x7f0b00a0;
		public static final int umeng_socialize_text_time=0x7f0b00a1;
		public static final int umeng_socialize_text_title=0x7f0b00a2;
		public static final int umeng_socialize_text_ucenter=0x7f0b00a3;
		public static final int umeng_socialize_ucenter_bg=0x7f0b00a4;
		public static final int unarrived=0x7f0b00a5;
		public static final int unhandle=0x7f0b00a6;
		public static final int unopen=0x7f0b00a7;
		public static final int warn=0x7f0b00a8;
		public static final int white=0x7f0b00a9;
		public static final int white_pressed=0x7f0b00aa;
		public static final int window_background=0x7f0b00ab;
	}
	public static final class attr {
		/**  圆角半径 
         */
		public static final int borderRadius=0x7f010000;
		/**  外部小圆点半径 
         */
		public static final int dot_radius=0x7f010002;
		/**  小圆点之间的距离 
         */
		public static final int dot_span=0x7f010003;
		/**  选中的颜色 
         */
		public static final int dot_selected_color=0x7f010005;
		/**  外部小圆点颜色 
         */
		public static final int dot_unselected_color=0x7f010004;
		public static final int headimage=0x7f010006;
		/**  小点的半径 
         */
		public static final int more_action_dot_radius=0x7f010007;
		/**  小圆点之间的距离 
         */
		public static final int more_action_dot_span=0x7f010008;
		public static final int more_action_dot_color=0x7f010009;
		/**  header的旋转时间 
         */
		public static final int ptr_rotate_ani_time=0x7f01000a;
		/**  头部视图 
         */
		public static final int ptr_header=0x7f01000b;
		/**  内容视图 
         */
		public static final int ptr_content=0x7f01000c;
		/**  阻力系数 
         */
		public static final int ptr_resistance=0x7f01000d;
		public static final int ptr_duration_to_close=0x7f01000f;
		/**  头部隐藏所用的时间 
         */
		public static final int ptr_duration_to_close_header=0x7f010010;
		public static final int ptr_ratio_of_header_height_to_refresh=0x7f01000e;
		/**  是否可以被下拉刷新 
         */
		public static final int ptr_pull_to_fresh=0x7f010011;
		public static final int ptr_keep_header_when_refresh=0x7f010012;
		/**  头部布局id 
         */
		public static final int scrollheaderframe_header=0x7f010013;
		/**  内容布局id 
         */
		public static final int scrollheaderframe_conent_container=0x7f010014;
		/**  底部布局id 
         */
		public static final int scrollheaderframe_footer=0x7f010015;
		/**  是否禁用头部自动隐藏效果 
         */
		public static final int scrollheaderframe_disable=0x7f010016;
		/**  指示器布局id 
         */
		public static final int slider_banner_indicator=0x7f010017;
		/**  分页控件id 
         */
		public static final int slider_banner_pager=0x7f010018;
		/**  图片滚动时间间隔 
         */
		public static final int slider_banner_time_interval=0x7f010019;
		public static final int lineColor=0x7f01001a;
		public static final int type=0x7f010001;
	}
	public static final class array {
		public static final int cube_photo_pick_options=0x7f090000;
		public static final int car_types=0x7f090001;
		public static final int driving_license_types=0x7f090002;
		public static final int gender=0x7f090003;
		public static final int self_center_items=0x7f090004;
		public static final int service_items=0x7f090005;
	}
	public static final class animator {
		public static final int rotate_by_y=0x7f050000;
		public static final int select_shop_cast_in=0x7f050001;
		public static final int select_shop_cast_out=0x7f050002;
	}
	public static final class anim {
		public static final int anim_add_zero_point_five=0x7f040000;
		public static final int animin=0x7f040001;
		public static final int animout=0x7f040002;
		public static final int check_in_anim=0x7f040003;
		public static final int dialog_enter=0x7f040004;
		public static final int dialog_exit=0x7f040005;
		public static final int rotate_arrow=0x7f040006;
		public static final int rotate_reverse_arrow=0x7f040007;
		public static final int service_img_in_alpha=0x7f040008;
		public static final int service_in_1=0x7f040009;
		public static final int service_in_2=0x7f04000a;
		public static final int umeng_socialize_fade_in=0x7f04000b;
		public static final int umeng_socialize_fade_out=0x7f04000c;
		public static final int umeng_socialize_shareboard_animation_in=0x7f04000d;
		public static final int umeng_socialize_shareboard_animation_out=0x7f04000e;
		public static final int umeng_socialize_slide_in_from_bottom=0x7f04000f;
		public static final int umeng_socialize_slide_out_from_bottom=0x7f040010;
	}
}
