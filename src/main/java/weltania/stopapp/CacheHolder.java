/*
 * Holds no fields; its constructor only creates a ConcurrentHashMap locally.
 */
package weltania.stopapp;

import java.util.concurrent.ConcurrentHashMap;

public class CacheHolder {

    public CacheHolder() {
        new ConcurrentHashMap<>();
    }

}
