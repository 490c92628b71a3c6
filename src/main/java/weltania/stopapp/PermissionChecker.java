/*
 * Three yes-or-no checks on a Disposable: whether it is allowed, whether it is restricted, and
 * whether it needs a prompt.
 */
package weltania.stopapp;

public interface PermissionChecker {
    public abstract boolean isAllowed(Disposable disposable);

    public abstract boolean isRestricted(Disposable disposable);

    public abstract boolean needsPrompt(Disposable disposable);
}
