package unnamed;

/**
 * Outcome of the last server call that reports a session result.
 */
public class SessionState {
    public enum ResultStatus {
        SUCCESS, FAILED, ERROR, LOGOUT, SUSPEND, SYSERROR, ERRORMSG, BINDERROR
    }

    public static ResultStatus status;
}
