/*
 * Keeps StoragePresenter free of widget code: the screen takes its presenter and displays outcomes
 * given only as resource ids.
 */
package weltania.stopapp;

/**
 * The data screen: a Sink of its StoragePresenter that also shows the presenter's results as
 * string ids through showMessage.
 */
public interface StorageView extends Sink<StoragePresenter>{
    void showMessage(int strId);
}
