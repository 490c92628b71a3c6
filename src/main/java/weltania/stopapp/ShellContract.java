package weltania.stopapp;

/** The shell screen and its presenter. */
public interface ShellContract {

    interface View {
        void showResult(String text);

        void clearResult();

        /** The command typed in; null when there's no input field. */
        String getShellInput();

        /** Locks the input while a command runs. */
        void setRunning(boolean running);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        /** Runs the typed command in the root shell and shows its output and errors. */
        void runShell();
    }
}
