/*
 * A StateFactory whose createState always returns a new, plain State.
 */
package weltania.stopapp;

public class DefaultFactory extends StateFactory {

	@Override
	public State createState() {
		return new State();
	}
}
