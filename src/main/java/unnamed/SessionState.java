package unnamed;

/**
 * Outcome of the last server call that reports a session result.
 */
public class SessionState {
    /** The enum is DefectReportUtil's own (DefectReportUtil extends this class). */
    public static DefectReportUtil.ResultStatus status;
}
