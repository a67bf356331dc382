package com.example;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f050057;

    public static int purple_500 = 0x7f050058;

    public static int purple_700 = 0x7f050059;

    public static int teal_200 = 0x7f050066;

    public static int teal_700 = 0x7f050067;

    public static int white = 0x7f05006c;
  }

  public static final class drawable {
    private drawable() {}

    public static int btcw_banner_promo_1789305117498 = 0x7f070050;

    public static int btcw_offer_banner_1789552239167 = 0x7f070051;

    public static int btcw_promo_banner_1789467125043 = 0x7f070052;

    public static int foreign_country_ui_preview_1789294551284 = 0x7f07006e;

    public static int ic_btcw_launcher_1788874117435 = 0x7f070071;

    public static int ic_launcher_background = 0x7f070078;

    public static int ic_launcher_foreground = 0x7f070079;

    public static int img_btcw_logo_1788946236843 = 0x7f07007a;

    public static int market_bullrun_bg = 0x7f07007b;

    public static int market_bullrun_bg_1790675805925 = 0x7f07007c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int admin_app_name = 0x7f0e001b;

    public static int app_name = 0x7f0e001d;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication = 0x7f0f010f;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;

    public static int file_paths = 0x7f110002;
  }
}
