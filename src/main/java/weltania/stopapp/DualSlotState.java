/*
 * Holds two int slots, A and B, filled from defaults or from a saved pair, and aActive decides
 * which slot getCurrent() returns. Integer.MIN_VALUE marks an unset value throughout. While A is
 * active, saved values land crosswise: savedB fills valueA and savedA fills valueB.
 */
package weltania.stopapp;

public class DualSlotState {
    public int valueA = 0;
    public int valueB = 0;
    
    public int savedA = Integer.MIN_VALUE;
    public int savedB = Integer.MIN_VALUE;
    public int defaultA = 0;
    public int defaultB = 0;

    public boolean aActive = false;
    public boolean hasSaved = false;

    public void setDefaults(int a, int b) {
        hasSaved = false;
        // Passing MIN_VALUE leaves that slot's default and value unchanged, and any earlier save
        // is forgotten.
        if (a != Integer.MIN_VALUE) {
            defaultA = a;
            valueA = a;
        }
        if (b != Integer.MIN_VALUE) {
            defaultB = b;
            valueB = b;
        }
    }

    public int getCurrent() {
        return aActive ? valueA : valueB;
    }

    public int getValueB() {
        return valueB;
    }

    public int getValueA() {
        return valueA;
    }

    public int getAlternate() {
        return aActive ? valueB : valueA;
    }

    public void setAActive(boolean active) {
        if (active == aActive) return;
        aActive = active;

        // Example: saveValues(5, 7) with aActive false gives A=5 and B=7, and setAActive(true)
        // then gives A=7 and B=5. Without a save, both slots reset to their defaults.
        if (hasSaved) {
            if (aActive) {
                valueA = savedB != Integer.MIN_VALUE ? savedB : defaultA;
                valueB = savedA != Integer.MIN_VALUE ? savedA : defaultB;
            } else {
                valueA = savedA != Integer.MIN_VALUE ? savedA : defaultA;
                valueB = savedB != Integer.MIN_VALUE ? savedB : defaultB;
            }
        } else {
            valueA = defaultA;
            valueB = defaultB;
        }
    }

    public void saveValues(int a, int b) {
        savedA = a;
        savedB = b;
        hasSaved = true;
        if (aActive) {
            if (b != Integer.MIN_VALUE) valueA = b;
            if (a != Integer.MIN_VALUE) valueB = a;
        } else {
            if (a != Integer.MIN_VALUE) valueA = a;
            if (b != Integer.MIN_VALUE) valueB = b;
        }
    }
}
