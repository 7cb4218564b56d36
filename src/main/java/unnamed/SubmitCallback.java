package unnamed;

/**
 * Receives the result of DefectSubmitTask, which uploads the pending defects to the form.
 */
public interface SubmitCallback {
    /** Every pending defect was accepted: the form itself is submitted next. */
    void submitDefectForm();

    /** The upload stopped; the result is null when it failed. */
    void onSubmitFailure(Integer response);

    /** Clean-up hook of the implementer; no task calls it. */
    void onCleanup();
}
