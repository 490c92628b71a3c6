/*
 * Gives the about list's Contributor row its own type; all four values are passed straight to
 * Contributor.
 */
package weltania.stopapp;

import me.drakeet.support.about.Contributor;

/** The developer's row of the about list; a tap opens the url. */
public class DeveloperItem extends Contributor {

    public DeveloperItem(int avatarResId, String name, String desc, String url) {
        super(avatarResId, name, desc, url);
    }
}
