/*
 * A Startable that can also report a package name as a String.
 */
package weltania.stopapp;

public interface PackageNameProvider extends Startable {
    String getPackageName();
}
