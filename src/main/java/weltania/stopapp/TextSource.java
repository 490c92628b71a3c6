/*
 * Declares one call that supplies a CharSequence of text.
 */
package weltania.stopapp;

public interface TextSource {

    CharSequence getText();
}
