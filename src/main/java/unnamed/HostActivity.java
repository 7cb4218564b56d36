package unnamed;

/**
 * The activity that holds the tab pages (HandoverMain): after a tab's page is shown it refreshes
 * its own content (PageHost.refreshContent) and reloads its tab bar.
 */
public interface HostActivity extends PageHost {

    /** Shows the tab bar again to match the page that is shown. */
    void reloadTabs();
}
