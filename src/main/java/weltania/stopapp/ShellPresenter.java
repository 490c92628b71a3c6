/*
 * Bridges the shell screen's view and RootShell. runShell reads the input, clears the old output,
 * marks the view busy, runs the command on a background thread and posts all result lines back to
 * the main thread in one batch, which ends by clearing the busy mark.
 */
package weltania.stopapp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weltania.stopapp.activity.ShellActivity;

/**
 * Runs the typed command in {@link RootShell#DEFAULT} off the main thread, then shows its output
 * lines, its error lines and, when it fails, its exit code. An empty command runs nothing.
 * Registers itself with the view.
 */
public class ShellPresenter implements ShellContract.Presenter {

    /**
     * One thread shared by every presenter, so commands run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final ShellActivity activity;
    private final ShellContract.View view;
    /**
     * View calls must come back to the main thread, so the background block posts through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShellPresenter(ShellActivity activity, ShellContract.View view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void runShell() {
        String command = view.getShellInput();
        // Blank or whitespace-only input returns before clearResult, so the previous output stays
        // on screen.
        if (command == null || command.trim().isEmpty()) {
            return;
        }
        view.clearResult();
        view.setRunning(true);
        EXECUTOR.execute(() -> {
            RootShell.Result result = RootShell.DEFAULT.run(new String[]{command});
            mainHandler.post(() -> {
                // Standard output is shown in full before standard error, so the two are not
                // interleaved as the command wrote them.
                for (String line : result.output) {
                    view.showResult(line);
                }
                for (String line : result.error) {
                    view.showResult(line);
                }
                if (!result.isSuccess()) {
                    view.showResult(activity.getString(R.string.shellactivity_exit_code, result.exitCode));
                }
                view.setRunning(false);
            });
        });
    }
}
