package weltania.stopapp;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared holder of a key, with a helper for prefixing keys.
 */
public class ConfigStore
{
    public static ConfigStore instance;
    public String key;

    public ConfigStore()
    {
        // The created set is not kept.
        Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Creates the shared instance on first call; being synchronized, concurrent first calls still
     * create only one.
     */
    public static synchronized ConfigStore getInstance()
    {
        if (instance == null)
        {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Prefixes a key with "c:" unless it already contains a colon.
     *
     * @param key key that may require prefixing
     * @return the prefixed key, or the key itself
     */
    public static String prefixKey(String key)
    {
        // A null key passes through unchanged. Example: "abc" becomes "c:abc", while "x:abc" stays
        // as it is.
        if ((key != null) && (!key.contains(":")))
        {
            return "c:" + key;
        }

        return key;
    }

    /**
     * Returns the stored key.
     */
    public synchronized String getKey()
    {
        return this.key;
    }
}
