package unnamed;

/**
 * What Base and its pages call on a page: its texts in the current language and its content.
 * Base calls refreshContent on every resume; a page that builds all its views once with fixed
 * content keeps the defaults.
 */
public interface PageHost {

    /** Sets the page's texts in the current language. */
    default void updateTexts() {
    }

    /** Refreshes the page; by default its texts. */
    default void refreshContent() {
        updateTexts();
    }
}
