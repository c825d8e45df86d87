package com.dradenix.bus;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int app_name = 0x7f0e00b6;

    private string() {
    }
  }
}
