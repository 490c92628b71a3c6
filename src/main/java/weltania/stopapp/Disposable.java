/*
 * One-method contract for objects that release what they hold when dispose is called.
 */
package weltania.stopapp;

public interface Disposable {

    void dispose();

}
