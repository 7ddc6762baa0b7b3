package com.norterel.routercontroller;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f040000;
        public static final int selected=0x7f040001;
        public static final int white=0x7f040002;
        public static final int red=0x7f040003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
    }
    public static final class drawable {
        public static final int battery=0x7f020000;
        public static final int battery_background=0x7f020001;
        public static final int button_background=0x7f020002;
        public static final int client=0x7f020003;
        public static final int green_fill=0x7f020004;
        public static final int green_highlight=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int login_input_background=0x7f020007;
        public static final int network=0x7f020008;
        public static final int rc_0003=0x7f020009;
        public static final int red_fill=0x7f02000a;
        public static final int red_highlight=0x7f02000b;
        public static final int selector=0x7f02000c;
        public static final int selector_button=0x7f02000d;
        public static final int setting=0x7f02000e;
        public static final int user=0x7f02000f;
        public static final int yellow_fill=0x7f020010;
        public static final int yellow_highlight=0x7f020011;
    }
    public static final class id {
        public static final int battery_frame_layout=0x7f080000;
        public static final int battery_highlight_image=0x7f080002;
        public static final int battery_image=0x7f080001;
        public static final int battery_layout=0x7f080004;
        public static final int battery_textView=0x7f080005;
        public static final int charging_textView=0x7f080003;
        public static final int network_linear_layout=0x7f080006;
        public static final int connected_state_textview=0x7f080007;
        public static final int connecting_client_textview=0x7f080009;
        public static final int client_linear_layout=0x7f080008;
        public static final int router_settting_linear_layout=0x7f08000a;
        public static final int client_textView=0x7f08000b;
        public static final int client_listView=0x7f08000c;
        public static final int machinename_textView=0x7f08000d;
        public static final int ip_address_textView=0x7f08000e;
        public static final int mac_address_textView=0x7f08000f;
        public static final int failure_time_textView=0x7f080010;
        public static final int login_username_text=0x7f080011;
        public static final int login_password_text=0x7f080012;
        public static final int remember_checkBox=0x7f080013;
        public static final int login_button=0x7f080014;
        public static final int network_textView=0x7f080015;
        public static final int router_ip_textView=0x7f080016;
        public static final int subnet_mask_textView=0x7f080017;
        public static final int gateway_textView=0x7f080018;
        public static final int dns_textView1=0x7f080019;
        public static final int dns_textView2=0x7f08001a;
        public static final int wifikey_editText=0x7f08001c;
        public static final int progress=0x7f08001b;
        public static final int wifikey_checkBox=0x7f08001d;
        public static final int ssid_editText=0x7f08001e;
        public static final int username_editText=0x7f08001f;
        public static final int password_editText=0x7f080020;
        public static final int password_checkBox=0x7f080021;
        public static final int save_button=0x7f080022;
        public static final int item_text=0x7f080023;
        public static final int item_radio=0x7f080024;
        public static final int wifi_listview=0x7f080025;
        public static final int default_open_checkbox=0x7f080026;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int client_detail=0x7f030001;
        public static final int client_item=0x7f030002;
        public static final int login=0x7f030003;
        public static final int network_detail=0x7f030004;
        public static final int progress=0x7f030005;
        public static final int router_setting=0x7f030006;
        public static final int wifi_item=0x7f030007;
        public static final int wifi_setting=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int connected_state=0x7f060001;
        public static final int connecting_client=0x7f060002;
        public static final int setting_router_parameters=0x7f060003;
        public static final int router_ip=0x7f060004;
        public static final int subnet_mask=0x7f060005;
        public static final int gateway=0x7f060006;
        public static final int dns=0x7f060007;
        public static final int machinename=0x7f060008;
        public static final int ip_address=0x7f060009;
        public static final int mac_address=0x7f06000a;
        public static final int failure_time=0x7f06000b;
        public static final int cancel=0x7f06001a;
        public static final int confirm=0x7f060019;
        public static final int exit=0x7f060018;
        public static final int confirm_exit=0x7f060017;
        public static final int message=0x7f060016;
        public static final int login_message=0x7f060015;
        public static final int username_message=0x7f06001b;
        public static final int password_message=0x7f06001c;
        public static final int wifikey_is_required=0x7f06001f;
        public static final int ssid_is_required=0x7f060020;
        public static final int username_is_required=0x7f060021;
        public static final int password_is_required=0x7f060022;
        public static final int password_less=0x7f060024;
        public static final int not_connected=0x7f060025;
        public static final int connected=0x7f060026;
        public static final int modifySuccess=0x7f060027;
        public static final int modifyFail=0x7f060028;
        public static final int wifi_fail=0x7f060029;
        public static final int wifi_update_message=0x7f06002a;
        public static final int get_wifi_fail=0x7f06002b;
        public static final int get_ssid_fail=0x7f06002c;
        public static final int mac_address_=0x7f06001d;
        public static final int connection_fail=0x7f06001e;
        public static final int login_username=0x7f060013;
        public static final int login_password=0x7f060014;
        public static final int username=0x7f06000e;
        public static final int password=0x7f06000f;
        public static final int display_password=0x7f060010;
        public static final int wifikey=0x7f06000c;
        public static final int ssid=0x7f06000d;
        public static final int save=0x7f060011;
        public static final int login=0x7f060012;
        public static final int battery=0x7f060023;
        public static final int version_update=0x7f060031;
        public static final int charging=0x7f060030;
        public static final int battery_tip=0x7f06002f;
        public static final int batterying=0x7f06002e;
        public static final int battery_is_low=0x7f06002d;
        public static final int update_message=0x7f060032;
        public static final int download=0x7f060033;
        public static final int later=0x7f060034;
        public static final int remember_password=0x7f060035;
        public static final int wifi_opening=0x7f060036;
        public static final int wifi_closing=0x7f060037;
        public static final int wifi_choice=0x7f060038;
        public static final int wifi_connecting=0x7f060039;
        public static final int wifi_scan=0x7f06003a;
        public static final int wifi_default_connected=0x7f06003b;
        public static final int wifi_clean_connected=0x7f06003c;
        public static final int operation_success=0x7f06003d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
