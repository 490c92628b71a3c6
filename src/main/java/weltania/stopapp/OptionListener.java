/*
 * Marker interface that adds no members to Startable.
 */
package weltania.stopapp;

public interface OptionListener extends Startable {

}
