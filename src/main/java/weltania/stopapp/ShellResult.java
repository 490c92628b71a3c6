/*
 * Immutable record of one ShellRunner call; the list is kept as given, not copied.
 */
package weltania.stopapp;

import java.util.List;

/**
 * What a command run by {@link ShellRunner} left: its exit code, its standard output a line an
 * entry, and its standard error when it failed.
 */
public class ShellResult {

    public final int exitCode;
    public final List<String> lines;
    public final String error;

    public ShellResult(int exitCode, List<String> lines, String error) {
        this.exitCode = exitCode;
        this.lines = lines;
        this.error = error;
    }

    /** Standard output, lines joined by newlines. */
    public String getOutput() {
        // Example: lines "a" and "b" give a, a newline and b, with no trailing newline.
        return String.join("\n", lines);
    }

    /** Null when the command succeeded; otherwise its standard error (or why it could not run). */
    public String getError() {
        return error;
    }
}
