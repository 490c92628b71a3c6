/*
 * Provides a screen where the user types a shell command, runs it through a presenter and reads
 * the output. The view side follows ShellContract.View. The presenter calls back to show or clear
 * results, read the input and toggle the running state. Menu items only fill the input box with a
 * preset command, so the user still has to run it. Every view method looks up its widgets by id
 * each time and returns quietly if they are absent.
 */
package weltania.stopapp.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import weltania.stopapp.R;
import weltania.stopapp.ShellContract;
import weltania.stopapp.ShellPresenter;
import weltania.stopapp.base.BaseActivity;

public class ShellActivity extends BaseActivity implements ShellContract.View {

    private ShellContract.Presenter presenter;

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        EditText et_shellInput = findViewById(R.id.et_shellinput);
        // The preset entries replace the input text and return true to mark the item as handled.
        switch (menuItem.getItemId()) {
            case R.id.menu_shell_reboot_daemon:
                et_shellInput.setText("kill -HUP `pidof stopapp_root_daemon`");
                return true;
            case R.id.menu_shell_captive_manage:
                // On Android 7.1 (N_MR1) and newer, a different setting key is written than on
                // older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    et_shellInput.setText("settings put global captive_portal_https_url " +
                            "https://https.gs/generate_204");
                } else {
                    et_shellInput.setText("settings put global captive_portal_server " +
                            "https.gs");
                }
                return true;
            case R.id.menu_shell_set_dpm:
                et_shellInput.setText("dpm set-device-owner " +
                        "weltania.stopapp/.receiver.AdminReceiver");
                return true;
            // The toolbar's up button simply finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shell;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shell, menu);
        return true;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.shellactivity_title));
        // The new presenter is not stored here; the field is only assigned through setPresenter.
        new ShellPresenter(this, this);
        // Running a command goes through the presenter stored by setPresenter.
        findViewById(R.id.bn_run_shell).setOnClickListener(
                v -> presenter.runShell());
        ((EditText) findViewById(R.id.et_shellinput)).setOnEditorActionListener(
                (v, actionId, event) -> {
                    // The keyboard's Done action triggers the same button click, so both paths run
                    // identical code.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        findViewById(R.id.bn_run_shell).callOnClick();
                        return true;
                    }
                    return false;
                }
        );
    }

    @Override
    public void showResult(String text) {
        TextView tv_result = findViewById(R.id.tv_shellresult);
        if (tv_result == null) {
            return;
        }
        // The first result goes in as is, and later results are appended after a newline so the
        // output builds up in order.
        if (tv_result.getText() == null || tv_result.getText().toString().isEmpty()) {
            tv_result.setText(text);
        } else {
            tv_result.setText(tv_result.getText() + "\n" + text);
        }
    }

    @Override
    public void clearResult() {
        TextView tv_result = findViewById(R.id.tv_shellresult);
        if (tv_result == null) {
            return;
        }
        // Clearing to null empties the view, so the next showResult takes the first-result branch.
        tv_result.setText(null);
    }

    @Override
    public String getShellInput() {
        EditText et_input = findViewById(R.id.et_shellinput);
        if (et_input == null) {
            // When the input view is missing, null is returned instead of an empty string.
            return null;
        }
        return et_input.getText().toString();
    }

    @Override
    public void setRunning(boolean running) {
        Button bn_runShell = findViewById(R.id.bn_run_shell);
        EditText et_shellInput = findViewById(R.id.et_shellinput);
        if (bn_runShell == null || et_shellInput == null) {
            return;
        }
        // Both the button and the input are disabled while a command is running, so no second run
        // can start and the input cannot be edited.
        bn_runShell.setEnabled(!running);
        et_shellInput.setEnabled(!running);
    }

    @Override
    public void setPresenter(ShellContract.Presenter presenter) {
        // A null presenter is ignored, so any earlier presenter stays in place.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }
}
