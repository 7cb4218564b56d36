package unnamed;

/**
 * Receives the result of SubmitDefectFormTask, which sends the contact form.
 */
public interface DefectFormActionListener {
    /** The form was accepted; the message is the server's successMessage. */
    void onSaveOwnerAndFinish(String responseMessage);

    /** The form was not accepted; the result is null when the request failed. */
    void onFailure(Integer response);
}
