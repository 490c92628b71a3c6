/*
 * An immutable pair of a help row's title and content; the class leaves it to the code that shows
 * a row to read the content as a link or as text.
 */
package weltania.stopapp.bean;

/**
 * A row of the help screen: its title and its content, which is either a link to open
 * (http, https or an app's scheme) or the text itself.
 */
public class HelpArticle {

    private final String title;
    private final String content;

    public HelpArticle(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
