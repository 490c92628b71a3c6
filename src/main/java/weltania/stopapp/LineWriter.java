/*
 * Writes each string as UTF-8 with a trailing newline and flushes after every line, so a reader on
 * the other end gets each line as it is written. An empty array writes nothing. wrap passes the
 * command on to ShellFactory.
 */
package weltania.stopapp;

import java.io.IOException;
import java.io.OutputStream;

public class LineWriter {

    public static void writeLines(String[] command, OutputStream out) throws IOException {
        for (String line : command) {
            out.write(line.getBytes("UTF-8"));
            out.write('\n');
            out.flush();
        }
    }

    public static ShellProcess wrap(String... command) {
        return ShellFactory.create(command);
    }

}
