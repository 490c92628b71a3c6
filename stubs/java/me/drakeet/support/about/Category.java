package me.drakeet.support.about;

/** STAND-IN (about-page library): a section title in the about list. */
public class Category {

    public final String title;

    public Category(String title) {
        this.title = title;
    }
}
