package weltania.stopapp;

/**
 * Has no methods; implementing it adds nothing to a class's contract.
 */
public interface Marker {
}
