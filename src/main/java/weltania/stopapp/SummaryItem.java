/*
 * Plain text card: the content goes to Card unchanged.
 */
package weltania.stopapp;

import me.drakeet.support.about.Card;

/** A block of text of the about list. */
public class SummaryItem extends Card {

    public SummaryItem(String content) {
        super(content);
    }
}
