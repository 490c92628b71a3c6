package weltania.stopapp;

/**
 * A Sink of StoragePresenter that additionally receives int values through onValue.
 */
public interface IndexCallback extends Sink<StoragePresenter>{
    void onValue(int value);
}
