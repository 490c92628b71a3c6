/*
 * Text fragment that supplies fixed title and summary string resources.
 */
package weltania.stopapp;

public class ThemeResources extends BaseTextFragment {

    @Override
    public int getTitleResId() {
        return 2131755106;
    }

    @Override
    public int getSummaryResId() {
        return 2131755107;
    }

}
