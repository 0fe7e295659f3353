package com.seldelia.app;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int black_242424 = 2131034146;
        public static int black_666 = 2131034147;
        public static int blue_1067E0 = 2131034148;
        public static int blue_f1f8ff = 2131034149;
        public static int blue_ff2488ee = 2131034150;
        public static int colorAccent = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int color_002E6C = 2131034166;
        public static int color_009C96 = 2131034167;
        public static int color_0C7CC1 = 2131034168;
        public static int color_14f75c3d = 2131034169;
        public static int color_14ffb000 = 2131034170;
        public static int color_1D2087 = 2131034171;
        public static int color_1F4BA7 = 2131034172;
        public static int color_3A66BF = 2131034173;
        public static int color_3C6DAF = 2131034174;
        public static int color_4145CB = 2131034175;
        public static int color_41C070 = 2131034176;
        public static int color_42BCB7 = 2131034177;
        public static int color_42C272 = 2131034178;
        public static int color_43C372 = 2131034179;
        public static int color_4589DC = 2131034180;
        public static int color_6B1685 = 2131034181;
        public static int color_6CAAED = 2131034182;
        public static int color_8ff75c3d = 2131034183;
        public static int color_91A9DB = 2131034184;
        public static int color_9692a9 = 2131034185;
        public static int color_999 = 2131034186;
        public static int color_99cc00 = 2131034187;
        public static int color_9F3CBE = 2131034188;
        public static int color_B11E23 = 2131034189;
        public static int color_BE1422 = 2131034190;
        public static int color_CB1A20 = 2131034191;
        public static int color_CF434E = 2131034192;
        public static int color_D36165 = 2131034193;
        public static int color_D4AB44 = 2131034194;
        public static int color_D7000F = 2131034195;
        public static int color_D8494E = 2131034196;
        public static int color_DB525B = 2131034197;
        public static int color_DD873E = 2131034198;
        public static int color_E1BC60 = 2131034199;
        public static int color_E66B0F = 2131034200;
        public static int color_EDF1E1 = 2131034201;
        public static int color_EDF2E3 = 2131034202;
        public static int color_EFF3FA = 2131034203;
        public static int color_F0B35E = 2131034204;
        public static int color_F1E1E5 = 2131034205;
        public static int color_b91d22 = 2131034206;
        public static int color_c44a4c = 2131034207;
        public static int color_cc0033 = 2131034208;
        public static int color_d36a6b = 2131034209;
        public static int color_d8d8d8 = 2131034210;
        public static int color_dedede = 2131034211;
        public static int color_e84e53 = 2131034212;
        public static int color_ebf4fa = 2131034213;
        public static int color_eef2e2 = 2131034214;
        public static int color_f2f6fe = 2131034215;
        public static int color_f6fbea = 2131034216;
        public static int color_f75c3d = 2131034217;
        public static int color_fef0e0 = 2131034218;
        public static int color_fef2ef = 2131034219;
        public static int color_ffb000 = 2131034220;
        public static int color_fff1f1 = 2131034221;
        public static int color_fff2f0 = 2131034222;
        public static int color_fff8ea = 2131034223;
        public static int green_03a71e = 2131034245;
        public static int grey = 2131034246;
        public static int grey_66242424 = 2131034247;
        public static int grey_999 = 2131034248;
        public static int grey_f5f5f5 = 2131034249;
        public static int main_color = 2131034252;
        public static int main_orange_color = 2131034253;
        public static int red = 2131034306;
        public static int white = 2131034323;
        public static int yellow_F8A23A = 2131034324;

        private color() {
        }
    }

    private R() {
    }

    public static final class anim {
        public static int dialog_enter_anim = 2130771996;
        public static int dialog_exit_anim = 2130771997;

        private anim() {
        }
    }

    public static final class drawable {
        public static int baseline_arrow_back_ios_new_24 = 2131165272;
        public static int baseline_close_24 = 2131165273;
        public static int baseline_share_24 = 2131165274;
        public static int bg_80242424_r_8 = 2131165275;
        public static int bg_80f5f5f5_r_12 = 2131165276;
        public static int bg_white_r_16 = 2131165277;
        public static int btn_bg = 2131165278;
        public static int custom_progress_bar = 2131165287;
        public static int ic_agree = 2131165294;
        public static int ic_launcher_background = 2131165295;
        public static int ic_launcher_foreground = 2131165296;
        public static int ic_unagree = 2131165300;

        private drawable() {
        }
    }

    public static final class id {
        public static int bg_view = 2131230808;
        public static int btn_back = 2131230815;
        public static int btn_confirm = 2131230816;
        public static int btn_except = 2131230817;
        public static int btn_exit = 2131230818;
        public static int btn_out = 2131230819;
        public static int btn_reject = 2131230820;
        public static int frame_layout = 2131230907;
        public static int giv_intro_3 = 2131230910;
        public static int giv_light = 2131230911;
        public static int iv_adv = 2131230937;
        public static int iv_back = 2131230938;
        public static int iv_biaozhi = 2131230939;
        public static int iv_bottom = 2131230940;
        public static int iv_close = 2131230941;
        public static int iv_continue = 2131230942;
        public static int iv_get_it = 2131230943;
        public static int iv_intro_1 = 2131230944;
        public static int iv_intro_2 = 2131230945;
        public static int iv_intro_bottom = 2131230946;
        public static int iv_jbff = 2131230947;
        public static int iv_jieshao = 2131230948;
        public static int iv_light = 2131230949;
        public static int iv_ma_1 = 2131230950;
        public static int iv_ma_2 = 2131230951;
        public static int iv_ma_3 = 2131230952;
        public static int iv_ma_4 = 2131230953;
        public static int iv_ma_5 = 2131230954;
        public static int iv_ma_6 = 2131230955;
        public static int iv_mid = 2131230956;
        public static int iv_no = 2131230957;
        public static int iv_out = 2131230958;
        public static int iv_pic = 2131230959;
        public static int iv_res_1 = 2131230960;
        public static int iv_res_2 = 2131230961;
        public static int iv_result = 2131230962;
        public static int iv_result_tip = 2131230963;
        public static int iv_share = 2131230964;
        public static int iv_slt = 2131230965;
        public static int iv_timeOut = 2131230966;
        public static int iv_title = 2131230967;
        public static int iv_top = 2131230968;
        public static int iv_yes = 2131230969;
        public static int iv_yy = 2131230970;
        public static int maskView = 2131230983;
        public static int mask_view = 2131230984;
        public static int not_tag_tv = 2131231007;
        public static int pb_load = 2131231025;
        public static int pb_progress = 2131231026;
        public static int pb_wait = 2131231027;
        public static int preview = 2131231039;
        public static int progressBar = 2131231040;
        public static int progress_bar = 2131231041;
        public static int rb = 2131231047;
        public static int riv_magnify = 2131231055;
        public static int rl_main = 2131231056;
        public static int rl_term = 2131231057;
        public static int rl_title = 2131231058;
        public static int rl_top = 2131231059;
        public static int tv_accept = 2131231161;
        public static int tv_adv_title = 2131231162;
        public static int tv_cancel = 2131231163;
        public static int tv_chinese = 2131231164;
        public static int tv_confirm = 2131231165;
        public static int tv_english = 2131231166;
        public static int tv_error_tip = 2131231167;
        public static int tv_gs_call = 2131231168;
        public static int tv_install = 2131231169;
        public static int tv_japan = 2131231170;
        public static int tv_ko = 2131231171;
        public static int tv_lang_set = 2131231172;
        public static int tv_message = 2131231173;
        public static int tv_mid = 2131231174;
        public static int tv_policy = 2131231175;
        public static int tv_refuse = 2131231176;
        public static int tv_result = 2131231177;
        public static int tv_service = 2131231178;
        public static int tv_text = 2131231179;
        public static int tv_title = 2131231180;
        public static int tv_update = 2131231181;
        public static int tv_update_msg = 2131231182;
        public static int type_text = 2131231183;
        public static int view_finder = 2131231204;
        public static int webView = 2131231213;
        public static int webview = 2131231214;
        public static int wv_adv = 2131231221;
        public static int wv_policy = 2131231222;
        public static int wv_result = 2131231223;
        public static int wv_service = 2131231224;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_adv = 2131427356;
        public static int activity_code_scan = 2131427357;
        public static int activity_main = 2131427358;
        public static int dialog_choose_lang = 2131427374;
        public static int dialog_download_progress = 2131427375;
        public static int dialog_exit = 2131427376;
        public static int dialog_loading = 2131427377;
        public static int dialog_policy = 2131427378;
        public static int dialog_qr = 2131427379;
        public static int dialog_request_permission = 2131427380;
        public static int dialog_service_policy = 2131427381;
        public static int dialog_update = 2131427382;
        public static int fragment_instructions = 2131427383;
        public static int fragment_magnify = 2131427384;
        public static int fragment_no_tag = 2131427385;
        public static int fragment_result = 2131427386;
        public static int fragment_scan = 2131427387;
        public static int fragment_time_out = 2131427388;
        public static int fragment_web_show = 2131427389;
        public static int fragment_welcome = 2131427390;
        public static int layout_backgroun = 2131427391;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int a1 = 2131492864;
        public static int a10 = 2131492865;
        public static int a11 = 2131492866;
        public static int a12 = 2131492867;
        public static int a13 = 2131492868;
        public static int a16 = 2131492869;
        public static int a17 = 2131492870;
        public static int a18 = 2131492871;
        public static int a19 = 2131492872;
        public static int a2 = 2131492873;
        public static int a20 = 2131492874;
        public static int a21 = 2131492875;
        public static int a22 = 2131492876;
        public static int a23 = 2131492877;
        public static int a24 = 2131492878;
        public static int a25 = 2131492879;
        public static int a26 = 2131492880;
        public static int a27 = 2131492881;
        public static int a28 = 2131492882;
        public static int a29 = 2131492883;
        public static int a2_1 = 2131492884;
        public static int a2_2 = 2131492885;
        public static int a2_3 = 2131492886;
        public static int a3 = 2131492887;
        public static int a30 = 2131492888;
        public static int a31 = 2131492889;
        public static int a32 = 2131492890;
        public static int a33 = 2131492891;
        public static int a34 = 2131492892;
        public static int a35 = 2131492893;
        public static int a36 = 2131492894;
        public static int a37 = 2131492895;
        public static int a38 = 2131492896;
        public static int a39 = 2131492897;
        public static int a4 = 2131492898;
        public static int a5 = 2131492899;
        public static int a6 = 2131492900;
        public static int a7 = 2131492901;
        public static int a8 = 2131492902;
        public static int a9 = 2131492903;
        public static int adverback = 2131492904;
        public static int anniu = 2131492905;
        public static int anniuleft = 2131492906;
        public static int b1 = 2131492907;
        public static int b10 = 2131492908;
        public static int b11 = 2131492909;
        public static int b12 = 2131492910;
        public static int b13 = 2131492911;
        public static int b16 = 2131492912;
        public static int b17 = 2131492913;
        public static int b18 = 2131492914;
        public static int b19 = 2131492915;
        public static int b2 = 2131492916;
        public static int b20 = 2131492917;
        public static int b21 = 2131492918;
        public static int b22 = 2131492919;
        public static int b23 = 2131492920;
        public static int b24 = 2131492921;
        public static int b25 = 2131492922;
        public static int b26 = 2131492923;
        public static int b27 = 2131492924;
        public static int b28 = 2131492925;
        public static int b29 = 2131492926;
        public static int b2_1 = 2131492927;
        public static int b2_2 = 2131492928;
        public static int b3 = 2131492929;
        public static int b30 = 2131492930;
        public static int b33 = 2131492931;
        public static int b34 = 2131492932;
        public static int b35 = 2131492933;
        public static int b36 = 2131492934;
        public static int b37 = 2131492935;
        public static int b4 = 2131492936;
        public static int b5 = 2131492937;
        public static int b6 = 2131492938;
        public static int b7 = 2131492939;
        public static int b8 = 2131492940;
        public static int b9 = 2131492941;
        public static int bg_pic = 2131492942;
        public static int bg_pic_1 = 2131492943;
        public static int c1 = 2131492944;
        public static int c10 = 2131492945;
        public static int c11 = 2131492946;
        public static int c12 = 2131492947;
        public static int c13 = 2131492948;
        public static int c16 = 2131492949;
        public static int c17 = 2131492950;
        public static int c18 = 2131492951;
        public static int c19 = 2131492952;
        public static int c2 = 2131492953;
        public static int c20 = 2131492954;
        public static int c21 = 2131492955;
        public static int c22 = 2131492956;
        public static int c23 = 2131492957;
        public static int c24 = 2131492958;
        public static int c25 = 2131492959;
        public static int c26 = 2131492960;
        public static int c27 = 2131492961;
        public static int c28 = 2131492962;
        public static int c29 = 2131492963;
        public static int c2_1 = 2131492964;
        public static int c2_2 = 2131492965;
        public static int c3 = 2131492966;
        public static int c30 = 2131492967;
        public static int c33 = 2131492968;
        public static int c34 = 2131492969;
        public static int c35 = 2131492970;
        public static int c36 = 2131492971;
        public static int c37 = 2131492972;
        public static int c4 = 2131492973;
        public static int c5 = 2131492974;
        public static int c6 = 2131492975;
        public static int c7 = 2131492976;
        public static int c8 = 2131492977;
        public static int c9 = 2131492978;
        public static int cam = 2131492979;
        public static int code = 2131492980;
        public static int d1 = 2131492981;
        public static int d10 = 2131492982;
        public static int d11 = 2131492983;
        public static int d12 = 2131492984;
        public static int d13 = 2131492985;
        public static int d16 = 2131492986;
        public static int d17 = 2131492987;
        public static int d18 = 2131492988;
        public static int d19 = 2131492989;
        public static int d2 = 2131492990;
        public static int d20 = 2131492991;
        public static int d21 = 2131492992;
        public static int d22 = 2131492993;
        public static int d23 = 2131492994;
        public static int d24 = 2131492995;
        public static int d25 = 2131492996;
        public static int d26 = 2131492997;
        public static int d27 = 2131492998;
        public static int d28 = 2131492999;
        public static int d29 = 2131493000;
        public static int d2_1 = 2131493001;
        public static int d2_2 = 2131493002;
        public static int d3 = 2131493003;
        public static int d30 = 2131493004;
        public static int d33 = 2131493005;
        public static int d34 = 2131493006;
        public static int d35 = 2131493007;
        public static int d36 = 2131493008;
        public static int d37 = 2131493009;
        public static int d4 = 2131493010;
        public static int d5 = 2131493011;
        public static int d6 = 2131493012;
        public static int d7 = 2131493013;
        public static int d8 = 2131493014;
        public static int d9 = 2131493015;
        public static int dialog_loading_img = 2131493016;
        public static int ic_launcher = 2131493017;
        public static int ic_launcher_round = 2131493018;
        public static int icon = 2131493019;
        public static int img = 2131493020;
        public static int particles = 2131493021;
        public static int share = 2131493022;
        public static int seldelia = 2131493023;
        public static int yystart = 2131493024;
        public static int yystop = 2131493025;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int kaojin = 2131558400;
        public static int loading = 2131558401;
        public static int start = 2131558402;

        private raw() {
        }
    }

    public static final class string {
        public static int agree_tip = 2131623963;
        public static int app_name = 2131623965;
        public static int biaoqianshili = 2131623968;
        public static int btn_back = 2131623970;
        public static int btn_backhome = 2131623971;
        public static int btn_enter = 2131623972;
        public static int btn_except = 2131623973;
        public static int btn_exit = 2131623974;
        public static int btn_next = 2131623975;
        public static int btn_quit = 2131623976;
        public static int btn_repeat = 2131623977;
        public static int camera_close = 2131623978;
        public static int capturemode1 = 2131623979;
        public static int capturemode2 = 2131623980;
        public static int changeLan = 2131623981;
        public static int choose_language = 2131623984;
        public static int choosemode = 2131623985;
        public static int client_feedback = 2131623986;
        public static int downloadfailed = 2131623995;
        public static int emptytishi = 2131623997;
        public static int error8300 = 2131623998;
        public static int fangdaxiaoguo = 2131624002;
        public static int fanguang = 2131624003;
        public static int identification = 2131624005;
        public static int install = 2131624008;
        public static int installfailed = 2131624009;
        public static int isOut = 2131624010;
        public static int kaojin = 2131624011;
        public static int location_close = 2131624030;
        public static int mid = 2131624031;
        public static int mingliang = 2131624032;
        public static int mydialogno = 2131624034;
        public static int mydialogtitle = 2131624035;
        public static int mydialogyes = 2131624036;
        public static int mywx_ercode_cancel = 2131624037;
        public static int mywx_ercode_deny = 2131624038;
        public static int mywx_ercode_ok = 2131624039;
        public static int network_not_connected = 2131624041;
        public static int noStore = 2131624042;
        public static int no_SD_card = 2131624043;
        public static int openCall = 2131624047;
        public static int open_failed = 2131624048;
        public static int policy_alert = 2131624061;
        public static int policy_title = 2131624062;
        public static int privacy_policy = 2131624063;
        public static int quanxian1 = 2131624064;
        public static int queding = 2131624065;
        public static int read_first = 2131624068;
        public static int scan_text = 2131624069;
        public static int sendtofirend = 2131624072;
        public static int server_exception = 2131624073;
        public static int share_cancel = 2131624074;
        public static int share_failed = 2131624075;
        public static int share_success = 2131624076;
        public static int shoudongshouquan = 2131624077;
        public static int soft_update_cancel = 2131624078;
        public static int soft_update_later = 2131624079;
        public static int soft_update_title = 2131624080;
        public static int soft_update_updatebtn = 2131624081;
        public static int soft_updating = 2131624082;
        public static int start_wating = 2131624083;
        public static int terms_of_service = 2131624088;
        public static int texttishi = 2131624089;
        public static int tezhen = 2131624090;
        public static int tishi = 2131624091;
        public static int tishi1 = 2131624092;
        public static int txt_intro = 2131624093;
        public static int umeng_socialize_sharetodouban = 2131624094;
        public static int umeng_socialize_sharetolinkin = 2131624095;
        public static int umeng_socialize_sharetorenren = 2131624096;
        public static int umeng_socialize_sharetosina = 2131624097;
        public static int umeng_socialize_sharetotencent = 2131624098;
        public static int umeng_socialize_sharetotwitter = 2131624099;
        public static int up_down_phone = 2131624100;
        public static int updating = 2131624101;
        public static int usbduqu = 2131624102;
        public static int wechatquan = 2131624103;
        public static int wx_share = 2131624104;
        public static int zhongjian = 2131624105;

        private string() {
        }
    }

    public static final class style {
        public static int MainTheme = 2131689673;
        public static int SeldeliaKt = 2131689706;
        public static int common_dialog = 2131689979;
        public static int dialogAnim = 2131689980;
        public static int tab_layout_14 = 2131689981;
        public static int tab_layout_16 = 2131689982;
        public static int tab_layout_18 = 2131689983;
        public static int tab_layout_20 = 2131689984;
        public static int wrap_black_12 = 2131689986;
        public static int wrap_black_14 = 2131689987;
        public static int wrap_black_16 = 2131689988;
        public static int wrap_black_16_bold = 2131689989;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int file_paths = 2131820546;
        public static int network_security_config = 2131820547;

        private xml() {
        }
    }
}
