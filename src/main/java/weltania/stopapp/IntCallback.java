/*
 * Single-method callback that receives one int value when called.
 */
package weltania.stopapp;

public interface IntCallback {
    void onValue(int value);
}
