package com.syvibex;

public final class R {
  public static final class animator {
    private animator() {
    }

    public static int rotate = 2130837538;
  }

  public static final class color {
    private color() {
    }

    public static int black = 2131034145;
    public static int primary = 2131034885;
    public static int white = 2131034908;
    public static int ic_launcher_background = 2131034223;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int button_background = 2131165315;
    public static int ic_launcher_background = 2131165355;
    public static int ic_launcher_foreground = 2131165356;
    public static int large_icon = 2131165371;
    public static int marina_logo = 2131165383;
    public static int offline = 2131165447;
    public static int small_icon = 2131165449;
    public static int splash_screen = 2131165450;
    public static int splash_screen_logo = 2131165451;
  }

  public static final class id {
    private id() {
    }

    public static int hideLayout = 2131230962;
    public static int icon = 2131230969;
    public static int message = 2131231029;
    public static int progressBar = 2131231122;
    public static int retry_button = 2131231130;
    public static int subtext = 2131231204;
    public static int swipeLayout = 2131231206;
    public static int textView2 = 2131231228;
    public static int webView = 2131231273;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_main = 2131427356;
    public static int activity_no_network = 2131427359;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131820574;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820594;
    public static int connection_off_icon = 2131820613;
    public static int gcm_defaultSenderId = 2131820624;
    public static int google_api_key = 2131820625;
    public static int google_app_id = 2131820626;
    public static int google_crash_reporting_api_key = 2131820627;
    public static int google_storage_bucket = 2131820628;
    public static int project_id = 2131820765;
  }

  public static final class style {
    private style() {
    }

    public static int Base_Theme_OfflineTheme = 2131886200;
    public static int Base_Theme_PWAmarina = 2131886201;
    public static int Theme_App = 2131886637;
    public static int Theme_App_Starting = 2131886638;
    public static int Theme_OfflineTheme = 2131886745;
    public static int Theme_PWAmarina = 2131886746;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2132017152;
    public static int data_extraction_rules = 2132017157;
  }

  private R() {
  }
}
