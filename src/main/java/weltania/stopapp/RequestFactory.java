/*
 * Static helpers: create wraps the features in a PendingTask, and createNamed builds a
 * ShellProcess, which may throw IOException.
 */
package weltania.stopapp;

import java.io.IOException;

public final class RequestFactory {

    public static CommandShell.Task create(boolean includeEmptyAuth, String... features) {
        BaseTask request = new PendingTask(includeEmptyAuth);
        request.add(features);
        return request;
    }

    public static ShellProcess createNamed(String... features) throws IOException {
        return new ShellProcess(features);
    }

}
