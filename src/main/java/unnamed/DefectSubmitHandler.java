package unnamed;

/**
 * Posted by DefectSubmitTask to the UI thread after each accepted defect: shows the task's
 * current progress in its dialog.
 */
public class DefectSubmitHandler implements Runnable {
    public final DefectSubmitTask task;

    public DefectSubmitHandler(DefectSubmitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.progressDialog != null) {
            task.progressDialog.setProgress(task.progress);
        }
    }
}
