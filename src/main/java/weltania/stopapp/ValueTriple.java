/*
 * Immutable holder pairing an int index with horizontal and vertical scale factors.
 */
package weltania.stopapp;

public class ValueTriple {
    public final int index;
    public final float scaleX;
    public final float scaleY;

    public ValueTriple(int index, float scaleX, float scaleY) {
        this.index = index;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
