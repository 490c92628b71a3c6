package me.drakeet.support.about;

/** STAND-IN (about-page library): a block of text in the about list. */
public class Card {

    public final CharSequence content;

    public Card(CharSequence content) {
        this.content = content;
    }
}
