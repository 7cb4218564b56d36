package unnamed;

/**
 * Receives the result of CreateDefectFormTask: the new defect form, or null when it could not be
 * created.
 */
public interface CreateDefectCallback {
    void onCreateDefectResult(NewDefectFormResponse response);
}
