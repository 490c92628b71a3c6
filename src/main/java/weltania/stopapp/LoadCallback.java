/*
 * Receives either a loaded LoadResult chunk or the Exception that ended the load.
 */
package weltania.stopapp;

public interface LoadCallback {
    void onSuccess(LoadResult chunk);
    void onError(Exception e);
}
