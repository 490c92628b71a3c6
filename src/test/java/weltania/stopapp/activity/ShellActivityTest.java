/*
 * Drives the shell screen the way a user does: a command is typed into the input field, the run
 * button is clicked, and the result view is read once the button is enabled again. A marker file
 * under target exists only while this class runs, because it is created before the first test and
 * deleted after the last. JUnit makes a new instance for each test, so each test gets a new
 * activity and no screen text carries over.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import weltania.stopapp.FreezingTest;
import weltania.stopapp.R;

/** Commands run in the root shell, on a phone whose su grants root (stubs/bin/su). */
@RunWith(RobolectricTestRunner.class)
public class ShellActivityTest {

    @BeforeClass
    public static void grantRoot() throws IOException {
        // createNewFile returns false without throwing if the file is already there, for example
        // after an aborted run, so setup still succeeds.
        new File("target/su-granted").createNewFile();
    }

    @AfterClass
    public static void takeRootBack() {
        // delete also returns false quietly when the file is gone, so the marker never outlives
        // the class either way.
        new File("target/su-granted").delete();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and menu are ready
     * to use.
     */
    private final ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();

    private String run(String command) throws InterruptedException {
        ((EditText) shell.findViewById(R.id.et_shellinput)).setText(command);
        shell.findViewById(R.id.bn_run_shell).performClick();
        // Polling isEnabled is the only signal that output is in place, so the click must leave
        // the button disabled while the command runs; otherwise the wait ends at once and stale
        // text is read.
        FreezingTest.waitFor(shell.findViewById(R.id.bn_run_shell)::isEnabled);
        // The whole view text is returned, so only the latest command's output counts: two echoes
        // give "two\nthree" with no trailing newline.
        return ((TextView) shell.findViewById(R.id.tv_shellresult)).getText().toString();
    }

    @Test
    public void runsCommandsAndShowsTheirOutput() throws InterruptedException {
        // The menu item only fills the input with the device-owner command and runs nothing, so
        // the later run calls still start from an empty result.
        shadowOf(shell).clickMenuItem(R.id.menu_shell_set_dpm);
        assertEquals("dpm set-device-owner weltania.stopapp/.receiver.AdminReceiver",
                ((EditText) shell.findViewById(R.id.et_shellinput)).getText().toString());

        assertEquals("one", run("echo one"));
        assertEquals("two\nthree", run("echo two; echo three"));
    }

    @Test
    public void anEmptyCommandRunsNothing() throws InterruptedException {
        // Leaves "one" in the result view, so the test can tell that the blank command did not
        // overwrite it.
        run("echo one");
        ((EditText) shell.findViewById(R.id.et_shellinput)).setText("  ");
        // The click is made directly, not through run, because a blank input leaves the button
        // enabled and the test checks that right after.
        shell.findViewById(R.id.bn_run_shell).performClick();
        assertTrue(shell.findViewById(R.id.bn_run_shell).isEnabled());
        assertEquals("one", ((TextView) shell.findViewById(R.id.tv_shellresult)).getText().toString());
    }

    @Test
    public void aFailingCommandShowsItsErrorAndExitCode() throws InterruptedException {
        String result = run("ls /nonexistent-dir");
        assertTrue(result, result.contains("No such file or directory"));
        // For ls on a missing path the expected exit code here is 2. The result text is the
        // assertion message, so a failure shows what actually came back.
        assertTrue(result, result.endsWith(shell.getString(R.string.shellactivity_exit_code, 2)));
    }
}
