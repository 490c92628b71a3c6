/*
 * Static string lookup; get returns null for any key never put into the mutable CONSTANTS map.
 */
package weltania.stopapp;

import java.util.HashMap;
import java.util.Map;

public class ConstantMap {

    public static final Map<String, String> CONSTANTS = new HashMap<>();

    public static String get(String str) {
        return CONSTANTS.get(str);
    }

}
