package me.drakeet.support.about;

/** STAND-IN (about-page library): a person with an avatar; a tap opens the url. */
public class Contributor {

    public final int avatarResId;
    public final String name;
    public final String desc;
    public final String url;

    public Contributor(int avatarResId, String name, String desc, String url) {
        this.avatarResId = avatarResId;
        this.name = name;
        this.desc = desc;
        this.url = url;
    }
}
