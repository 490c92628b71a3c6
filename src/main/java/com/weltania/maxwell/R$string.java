/*
 * Holds integer resource ids for string resources; each is compared or passed by value and must
 * match the app's compiled resources.
 */
package com.weltania.maxwell;

public final class R$string {
    public static final int app_name = 2131755047;
    public static final int copy_adb_shell_succcess = 2131755073;
    public static final int maxwell_service_copy_adb_shell = 2131755150;
    public static final int maxwell_service_run_via_root = 2131755151;
    public static final int maxwell_service_start_help_message = 2131755152;
    public static final int maxwell_service_start_title = 2131755153;
}
