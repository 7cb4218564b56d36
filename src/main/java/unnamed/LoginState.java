package unnamed;

/**
 * Superclass of DefaultSettings, the login that LoginTask saves to the settings file and
 * AutoLoginTask reads back. It holds nothing of its own; the saved values are DefaultSettings'
 * fields.
 */
public class LoginState {
}
