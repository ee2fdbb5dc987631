package com.dalderex.tls;

public final class R {
  public static final class attr {
  }
  public static final class color {
    public static final int colorPrimary=0x7f040000;
  }
  public static final class mipmap {
    public static final int ic_launcher_tls=0x7f020000;
  }
  public static final class string {
    public static final int app_name=0x7f030000;
  }
}
