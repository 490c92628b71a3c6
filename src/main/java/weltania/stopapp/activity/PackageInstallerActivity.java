/*
 * Shows InstallErrorFragment as the whole content of the screen and offers a lookup from install
 * failure codes to user-facing messages.
 */
package weltania.stopapp.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import weltania.stopapp.InstallErrorFragment;

public class PackageInstallerActivity extends FragmentActivity {

    /**
     * Unknown codes return null. A null argument throws NullPointerException, because a switch on
     * a String dereferences it.
     */
    public static String translateInstallError(String error) {
        switch (error) {
            case "INSTALL_FAILED_VERSION_DOWNGRADE":
                return "无法覆盖安装旧版本的应用程序";
            case "INSTALL_FAILED_INSUFFICIENT_STORAGE":
                return "没有足够的存储空间";
            case "INSTALL_FAILED_DUPLICATE_PACKAGE":
                return "已存在同名应用程序";
            case "INSTALL_FAILED_MISSING_SHARED_LIBRARY":
                return "需要的共享库已丢失";
            case "INSTALL_FAILED_CONFLICTING_PROVIDER":
                return "存在同名的内容提供者";
            case "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE":
                return "CPU ABI 不兼容";
            case "INSTALL_FAILED_MISSING_FEATURE":
                return "该应用与你的手机不兼容";
            case "INSTALL_FAILED_INTERNAL_ERROR":
                return "系统问题导致安装失败";
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction switcher = getSupportFragmentManager().beginTransaction();
        switcher.replace(android.R.id.content, new InstallErrorFragment());
        // The state-loss variant lets the commit go ahead even if instance state has already been
        // saved.
        switcher.commitAllowingStateLoss();
    }

}
