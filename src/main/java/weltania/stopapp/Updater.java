/*
 * Receives update callbacks with two floats and a Screen but does nothing with them.
 */
package weltania.stopapp;

public class Updater {

    public void onUpdate(float ratio, float text, Screen screen) {
    }

}
