/*
 * Declares one call that hands out a TransitionImpl instance.
 */
package weltania.stopapp;

public interface TransitionProvider {
    TransitionImpl getTransitionImpl();
}
