package unnamed;

/**
 * The base action object
 */
public abstract class Action {
    /**
     * Performs the action; does nothing by default.
     */
    public void execute() {
    }
}
