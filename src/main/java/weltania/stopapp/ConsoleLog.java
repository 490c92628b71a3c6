/*
 * Prints to standard output: info and error add an I: or E: prefix and a newline, and print adds
 * nothing.
 */
package weltania.stopapp;

import java.util.Locale;

/**
 * The starter's messages, written to the console it runs in (adb shell or a root shell). A
 * message with arguments is a {@link String#format} pattern; one without is printed as it is.
 */
public class ConsoleLog {

    public static void info(String format, Object... args) {
        System.out.println("I: " + format(format, args));
    }

    public static void error(String format, Object... args) {
        System.out.println("E: " + format(format, args));
    }

    public static void print(String text) {
        // No newline, and flushed at once, so partial text appears before the next line is
        // printed.
        System.out.print(text);
        System.out.flush();
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is not formatted, so a % in it prints as it is; for example,
        // info("50%") prints I: 50%.
        return args.length == 0 ? format : String.format(Locale.ENGLISH, format, args);
    }
}
