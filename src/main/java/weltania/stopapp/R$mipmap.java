/*
 * Maps each mipmap icon name to a constant integer resource ID, so code can refer to an icon image
 * by ID rather than by file.
 */
package weltania.stopapp;

public final class R$mipmap {
  /**
   * Every ID here shares the 0x7f0e upper half and differs only in the low index, which rises by
   * one per entry in alphabetical name order.
   */
  public static final int ic_default_placeholder = 0x7f0e0000;
  public static final int ic_freeze_all = 0x7f0e0001;
  public static final int ic_freeze_all_foreground = 0x7f0e0002;
  public static final int ic_launch_appops = 0x7f0e0003;
  public static final int ic_launcher = 0x7f0e0004;
  public static final int ic_launcher_foreground = 0x7f0e0005;
  public static final int ic_launcher_round = 0x7f0e0006;
  public static final int ic_lockscreen = 0x7f0e0007;
  public static final int ic_lockscreen_foreground = 0x7f0e0008;
  public static final int ic_shortcut_install = 0x7f0e0009;
  public static final int ic_shortcut_install_foreground = 0x7f0e000a;
  public static final int ic_shortcut_open = 0x7f0e000b;
  public static final int ic_unfreeze_all = 0x7f0e000c;
  public static final int ic_unfreeze_all_foreground = 0x7f0e000d;
}
