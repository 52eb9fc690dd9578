package tr.com.lorvonia;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int iconBackground = 2131099847;
    public static int splashprimary = 2131100414;
  }
  public static final class drawable {
    private drawable() {}
    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 2131231042;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231043;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231044;
    public static int node_modules_rnframeworkshop_shop__components_checkout_payment_options_masterpass_images_mp_masterpasslogo = 2131231045;
    public static int rn_edit_text_material = 2131231063;
    public static int splash_image = 2131231069;
    public static int splashscreen = 2131231070;
    public static int src_assets_images_loader = 2131231071;
    public static int src_assets_images_logo = 2131231072;
    public static int src_assets_images_marker = 2131231073;
    public static int src_assets_images_noimage = 2131231074;
    public static int src_components_success_assets_success = 2131231075;
    public static int src_containers_product_colorspreviewimage_colorspreview = 2131231076;
    public static int src_pages_account_assets_special = 2131231077;
    public static int src_pages_anonymizeuser_assets_info = 2131231078;
    public static int src_pages_basket_assets_degisimkarti = 2131231079;
    public static int src_pages_basket_assets_hediyepaketi = 2131231080;
    public static int src_pages_contact_views_assets_success = 2131231081;
    public static int src_pages_custompage_images_banner = 2131231082;
    public static int src_pages_custompage_images_chip = 2131231083;
    public static int src_pages_custompage_images_headbg = 2131231084;
    public static int src_pages_custompage_images_logo = 2131231085;
    public static int src_pages_tickets_assets_info = 2131231086;
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port = 2131427383;
  }
  public static final class layout {
    private layout() {}
    public static int launch_screen = 2131558499;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131623936;
    public static int ic_notification = 2131623937;
  }
  public static final class raw {
    private raw() {}
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131755010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131755011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131755012;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131755013;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131755014;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131755015;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131755016;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131755017;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131755018;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131755019;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131755020;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131755021;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131755022;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131755023;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131755024;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131755025;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131755026;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131755027;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131755028;
    public static int notification_android_sound = 2131755029;
    public static int src_assets_fonts_icomoon_icomoon = 2131755030;
    public static int src_assets_fonts_opensansbold = 2131755031;
    public static int src_assets_fonts_opensansregular = 2131755032;
    public static int src_assets_fonts_opensanssemibold = 2131755033;
    public static int src_assets_fonts_storm__triviaslabregularboldwebfont = 2131755034;
  }
  public static final class string {
    private string() {}
    public static int CODE_PUSH_APK_BUILD_TIME = 2131820544;
    public static int CodePushDeploymentKey = 2131820545;
    public static int appCenterAnalytics_whenToEnableAnalytics = 2131820578;
    public static int appCenterCrashes_whenToSendCrashes = 2131820579;
    public static int app_name = 2131820580;
    public static int com_crashlytics_android_build_id = 2131820626;
    public static int default_web_client_id = 2131820679;
    public static int facebook_app_id = 2131820739;
    public static int facebook_client_token = 2131820740;
    public static int fb_login_protocol_scheme = 2131820744;
    public static int firebase_database_url = 2131820754;
    public static int gcm_defaultSenderId = 2131820755;
    public static int google_api_key = 2131820759;
    public static int google_app_id = 2131820760;
    public static int google_crash_reporting_api_key = 2131820761;
    public static int google_storage_bucket = 2131820762;
    public static int project_id = 2131820858;
  }
  public static final class style {
    private style() {}
    public static int AppTheme = 2131886091;
    public static int SplashScreenTheme = 2131886514;
  }
}
