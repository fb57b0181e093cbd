package com.garreto.blood;

public final class R {

  private R() { }

  public static final class color {
    public static int launcher_background=0x7f030013;
    public static int window_background=0x7f030018;

    private color() { }
  }

  public static final class drawable {
    public static int ic_accessibility_new=0x7f050018;
    public static int ic_add=0x7f050019;
    public static int ic_admin_panel_settings=0x7f05001a;
    public static int ic_ambulance=0x7f05001b;
    public static int ic_arrow_back=0x7f05001c;
    public static int ic_attach_file=0x7f05001d;
    public static int ic_badge=0x7f05001e;
    public static int ic_barcode_scan=0x7f05001f;
    public static int ic_bloodtype=0x7f050020;
    public static int ic_calendar_month=0x7f050021;
    public static int ic_call=0x7f050022;
    public static int ic_call_end=0x7f050029;
    public static int ic_call_made=0x7f05002a;
    public static int ic_call_missed=0x7f05002b;
    public static int ic_call_received=0x7f05002c;
    public static int ic_chat=0x7f05002d;
    public static int ic_chat_bubble=0x7f05002e;
    public static int ic_chat_bubble_outline=0x7f05002f;
    public static int ic_check_circle=0x7f050030;
    public static int ic_chevron_right=0x7f050031;
    public static int ic_close=0x7f050032;
    public static int ic_cloud_off=0x7f050033;
    public static int ic_content_copy=0x7f050034;
    public static int ic_dark_mode=0x7f050035;
    public static int ic_delete=0x7f050036;
    public static int ic_directions_run=0x7f050037;
    public static int ic_done=0x7f050038;
    public static int ic_done_all=0x7f050039;
    public static int ic_edit=0x7f05003a;
    public static int ic_edit_note=0x7f05003b;
    public static int ic_event_filled=0x7f05003c;
    public static int ic_event_outline=0x7f05003d;
    public static int ic_expand_more_round=0x7f05003e;
    public static int ic_favorite=0x7f05003f;
    public static int ic_fitness_center=0x7f050040;
    public static int ic_flag=0x7f050041;
    public static int ic_forum_filled=0x7f050042;
    public static int ic_forum_outline=0x7f050043;
    public static int ic_group_round=0x7f050044;
    public static int ic_headset=0x7f050045;
    public static int ic_health_and_safety_filled=0x7f050046;
    public static int ic_help=0x7f050047;
    public static int ic_history=0x7f050048;
    public static int ic_home_health=0x7f050049;
    public static int ic_image=0x7f05004a;
    public static int ic_info=0x7f05004b;
    public static int ic_lab_report=0x7f05004c;
    public static int ic_language=0x7f05004d;
    public static int ic_launcher=0x7f05004e;
    public static int ic_launcher_foreground=0x7f05004f;
    public static int ic_lightbulb_filled=0x7f050050;
    public static int ic_lightbulb_outline=0x7f050051;
    public static int ic_list_alt=0x7f050052;
    public static int ic_local_hospital=0x7f050053;
    public static int ic_local_shipping=0x7f050054;
    public static int ic_location_on=0x7f050055;
    public static int ic_lock=0x7f050056;
    public static int ic_logout=0x7f050057;
    public static int ic_mail=0x7f050058;
    public static int ic_map=0x7f050059;
    public static int ic_medical_services=0x7f05005a;
    public static int ic_medication=0x7f05005b;
    public static int ic_menu_round=0x7f050060;
    public static int ic_mic=0x7f050061;
    public static int ic_mic_off=0x7f050062;
    public static int ic_more_vert=0x7f050063;
    public static int ic_nav_event=0x7f050064;
    public static int ic_nav_event_fill=0x7f050065;
    public static int ic_nav_health=0x7f050066;
    public static int ic_nav_health_fill=0x7f050067;
    public static int ic_nav_home=0x7f050068;
    public static int ic_nav_home_fill=0x7f050069;
    public static int ic_nav_services=0x7f05006a;
    public static int ic_nav_services_fill=0x7f05006b;
    public static int ic_nav_work=0x7f05006c;
    public static int ic_nav_work_fill=0x7f05006d;
    public static int ic_notifications=0x7f05006e;
    public static int ic_notifications_active=0x7f05006f;
    public static int ic_notifications_round=0x7f050070;
    public static int ic_notifications_round_fill=0x7f050071;
    public static int ic_online_video=0x7f050072;
    public static int ic_payments=0x7f050076;
    public static int ic_person_filled=0x7f050077;
    public static int ic_person_outline=0x7f050078;
    public static int ic_phone_in_talk=0x7f050079;
    public static int ic_photo_camera=0x7f05007a;
    public static int ic_print=0x7f05007b;
    public static int ic_privacy_tip=0x7f05007c;
    public static int ic_psychology=0x7f05007d;
    public static int ic_qr_scan=0x7f05007e;
    public static int ic_refresh=0x7f05007f;
    public static int ic_restaurant=0x7f050080;
    public static int ic_schedule=0x7f050081;
    public static int ic_school=0x7f050082;
    public static int ic_search=0x7f050083;
    public static int ic_send=0x7f050084;
    public static int ic_settings_outline=0x7f050085;
    public static int ic_share=0x7f050086;
    public static int ic_star=0x7f050087;
    public static int ic_star_fill=0x7f050088;
    public static int ic_stat_blood=0x7f050089;
    public static int ic_stethoscope=0x7f05008a;
    public static int ic_storefront=0x7f05008b;
    public static int ic_sync=0x7f05008c;
    public static int ic_tune=0x7f05008d;
    public static int ic_verified=0x7f05008e;
    public static int ic_videocam=0x7f05008f;
    public static int ic_videocam_off=0x7f050090;
    public static int ic_visibility_off=0x7f050091;
    public static int ic_volume_up=0x7f050092;
    public static int ic_volunteer_activism=0x7f050093;
    public static int ic_wallet=0x7f050094;
    public static int ic_warning=0x7f050095;
    public static int ic_water_drop=0x7f050096;
    public static int ic_workspace_premium=0x7f050097;

    private drawable() { }
  }

  public static final class font {
    public static int lifolo_sans_bold=0x7f060000;
    public static int lifolo_sans_medium=0x7f060001;
    public static int lifolo_sans_regular=0x7f060002;
    public static int lifolo_sans_semibold=0x7f060003;

    private font() { }
  }

  public static final class raw {
    public static int amb_call_ring=0x7f0a0000;

    private raw() { }
  }

  public static final class string {
    public static int app_name=0x7f0b0005;
    public static int default_web_client_id=0x7f0b0033;
    public static int gcm_defaultSenderId=0x7f0b0046;
    public static int google_api_key=0x7f0b0047;
    public static int google_app_id=0x7f0b0048;
    public static int google_crash_reporting_api_key=0x7f0b0049;
    public static int google_storage_bucket=0x7f0b004a;
    public static int project_id=0x7f0b0090;

    private string() { }
  }

  public static final class style {
    public static int Theme_GetBlood=0x7f0c000a;

    private style() { }
  }

  public static final class xml {
    public static int backup_rules=0x7f0e0001;
    public static int data_extraction_rules=0x7f0e0002;
    public static int file_paths=0x7f0e0003;

    private xml() { }
  }
}
