/*
 * Runs one command to completion on the calling thread and returns what it printed. Standard
 * output is read line by line here while a second thread drains standard error, and the exit code
 * and error text are collected only after both streams end.
 */
package weltania.stopapp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command line with {@code sh -c} as the current process's user (shell or root for the
 * starter and the daemon) and waits for it to end.
 */
public class ShellRunner {

    public static final ShellRunner instance = new ShellRunner();

    public ShellResult run(String command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder("sh", "-c", command).start();
            // Closing standard input at once means a command that reads input gets end of input
            // instead of waiting.
            process.getOutputStream().close();
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            // Standard error is drained in parallel so that a command filling that pipe cannot
            // block while this thread waits on standard output.
            Thread errorReader = new Thread(() -> {
                try (InputStream in = process.getErrorStream()) {
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = in.read(buffer)) >= 0) {
                        error.write(buffer, 0, size);
                    }
                } catch (IOException ignored) {
                }
            });
            errorReader.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            int exitCode = process.waitFor();
            // Joining before the buffer is read means it holds all of standard error.
            errorReader.join();
            // Error text is kept only for a nonzero exit; a successful command's standard error is
            // dropped.
            return new ShellResult(exitCode, lines, exitCode == 0 ? null : error.toString("UTF-8").trim());
        } catch (IOException e) {
            // -1 marks a command that could not be started or read; lines gathered before the
            // failure are kept.
            return new ShellResult(-1, lines, e.toString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return new ShellResult(-1, lines, e.toString());
        }
    }
}
