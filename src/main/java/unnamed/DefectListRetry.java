package unnamed;

/**
 * Runs on its own thread when DefectLookUpTask keeps the stored lookup rows (no newer list, or no
 * answer while rows are stored): closes the task's progress dialog on the UI thread and tells the
 * callback the data is ready.
 */
public class DefectListRetry implements Runnable {
    public final DefectLookUpTask task;

    public DefectListRetry(DefectLookUpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.handler.post(new Runnable() {
            @Override
            public void run() {
                if (task.progressDialog != null && task.progressDialog.isShowing()) {
                    task.progressDialog.dismiss();
                }
            }
        });
        task.callback.onDataReady();
    }
}
