/*
 * Generic over the row type, so each list gets its own items back.
 */
package weltania.stopapp;

/**
 * Taps on a list's rows, and the retry tap on its empty view.
 */
public interface AppClickListener<T> {

    void onItemClick(T item, int position);

    void onItemLongClick(T item, int position);

    void onRetry();
}
