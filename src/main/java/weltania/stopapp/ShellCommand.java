package weltania.stopapp;

/**
 * A command of this app that app_process runs (as the shell or root) through a class's main;
 * what it prints goes to whoever ran it.
 */
public abstract class ShellCommand {

    public static class Console {

        public static void print(String text) {
            System.out.println(text);
        }
    }
}
