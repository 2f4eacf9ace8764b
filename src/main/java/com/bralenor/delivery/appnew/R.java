package com.bralenor.delivery.appnew;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary=0x7f050042;
    public static int ic_launcher_background=0x7f0500a8;
    public static int primary_dark=0x7f050139;
    public static int splashBacground=0x7f050158;
  }

  public static final class drawable {
    private drawable() {}

    public static int delivery_icon3=0x7f070075;
    public static int delivery_logo1=0x7f070076;
    public static int delivery_logo2=0x7f070077;
    public static int dominos_logo=0x7f07007d;
    public static int dominos_logo2=0x7f07007e;
    public static int dominos_logo3=0x7f07007f;
    public static int dominos_logo5=0x7f070080;
    public static int img_alert=0x7f070090;
    public static int img_clock_in=0x7f070091;
    public static int img_clock_out=0x7f070092;
    public static int img_dominos_logo=0x7f070093;
    public static int img_dominoslogo=0x7f070094;
    public static int img_home=0x7f070095;
    public static int img_work_end=0x7f070096;
    public static int img_work_start=0x7f070097;
    public static int node_modules_reactnativepaper_lib_module_assets_backchevron=0x7f0700ad;
    public static int node_modules_reactnativepaper_src_assets_backchevron=0x7f0700ae;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f0700af;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f0700b0;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f0700b1;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f0700b2;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f0700b3;
    public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backicon=0x7f0700b4;
    public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backiconmask=0x7f0700b5;
    public static int splash_background=0x7f0700c7;
    public static int src_img_ikon_iugo_yesil=0x7f0700c8;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f09001b;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen=0x7f0b0035;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0c0000;
    public static int ic_launcher_foreground=0x7f0c0001;
    public static int ic_launcher_round=0x7f0c0002;
  }

  public static final class raw {
    private raw() {}

    public static int app=0x7f0e0000;
    public static int data_courierorders=0x7f0e0001;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_entypo=0x7f0e0004;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_evilicons=0x7f0e0005;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_feather=0x7f0e0006;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_fontawesome=0x7f0e0007;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_foundation=0x7f0e0008;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_ionicons=0x7f0e0009;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_materialcommunityicons=0x7f0e000a;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_materialicons=0x7f0e000b;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_octicons=0x7f0e000c;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_simplelineicons=0x7f0e000d;
    public static int node_modules_reactnativestarrating_node_modules_reactnativevectoricons_glyphmaps_zocial=0x7f0e000e;
    public static int node_modules_reactnativevectoricons_glyphmaps_ionicons=0x7f0e000f;
    public static int node_modules_reactnativevectoricons_glyphmaps_materialcommunityicons=0x7f0e0010;
    public static int node_modules_reactnativevectoricons_materialdesignicons_fonts_materialdesignicons=0x7f0e0011;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0f001d;
    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f0f0047;
    public static int com_google_firebase_crashlytics_version_control_info=0x7f0f0048;
    public static int default_web_client_id=0x7f0f005c;
    public static int gcm_defaultSenderId=0x7f0f0062;
    public static int google_api_key=0x7f0f0063;
    public static int google_app_id=0x7f0f0064;
    public static int google_crash_reporting_api_key=0x7f0f0065;
    public static int google_storage_bucket=0x7f0f0066;
    public static int project_id=0x7f0f00b4;
    public static int splash_screen_desc=0x7f0f00ba;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f10000a;
    public static int SplashTheme=0x7f100134;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config=0x7f120000;
  }
}
