/*
 * Runnable that applies a fixed max and progress to the widget's progress bar when run; max is set
 * first so the progress is measured against the new range.
 */
package unnamed;

import com.syralio.homeEasy.handover.widget.MyDefectReportWidget;

public class ProgressUpdater implements Runnable
{
    public final MyDefectReportWidget widget;
    public final int max;
    public final int progress;

    public ProgressUpdater(MyDefectReportWidget widget, int max, int progress)
    {
        this.widget = widget;
        this.max = max;
        this.progress = progress;
    }

    @Override
    public void run()
    {
        widget.progressBar.setMax(max);
        widget.progressBar.setProgress(progress);
    }
}
