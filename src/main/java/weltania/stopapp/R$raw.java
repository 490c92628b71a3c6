/*
 * Holds constant integer IDs for two raw resources, distinguished by arm and x86 suffixes.
 */
package weltania.stopapp;

public final class R$raw {
  public static final int busybox_arm = 0x7f0f0000;
  public static final int busybox_x86 = 0x7f0f0001;
}
