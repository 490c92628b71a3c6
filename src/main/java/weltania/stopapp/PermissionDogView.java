package weltania.stopapp;

/**
 * The permission-dog screen: opens Permission Dog when it is installed, or recommends it when it
 * is not.
 */
public interface PermissionDogView extends Sink<PackageNameProvider> {

    void openPermissionDog();

    void recommendPermissionDog();

}
