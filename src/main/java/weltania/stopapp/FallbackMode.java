package weltania.stopapp;

/**
 * What a stored mode that no handler knows (or none, "no") falls back to: the setup state, so the
 * user chooses again.
 */
public class FallbackMode extends SetupState {
}
