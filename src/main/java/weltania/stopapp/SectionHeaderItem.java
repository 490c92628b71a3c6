package weltania.stopapp;

import me.drakeet.support.about.Category;

/** A section title of the about list. */
public class SectionHeaderItem extends Category {

    public SectionHeaderItem(String title) {
        super(title);
    }
}
