package weltania.stopapp;

/**
 * A Sink of ListItem2 that additionally receives int values through onValue.
 */
public interface IndexCallback extends Sink<ListItem2>{
    void onValue(int value);
}
