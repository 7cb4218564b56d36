package unnamed;

/**
 * A report page that can redraw its content from the data it already holds.
 */
public interface ReportPageCallbacks {
    void refresh();
}
