/*
 * Process-wide checker whose isEnabled answer comes from whichever checker activeChecker holds,
 * which starts as a DefaultChecker. getInstance creates the single instance lazily with
 * double-checked locking on the volatile field.
 */
package weltania.stopapp;

public class DelegatingChecker extends BaseChecker {
    public static volatile DelegatingChecker instance;
    public BaseChecker defaultChecker = new DefaultChecker();
    public BaseChecker activeChecker = defaultChecker;

    public static DelegatingChecker getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DelegatingChecker.class) {
            if (instance == null) {
                instance = new DelegatingChecker();
            }
        }
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return activeChecker.isEnabled();
    }
}
