package app.unread.listeners;

/**
 * One page of the main screen; page 0 is the app's own page and has no adapter.
 */
public final class PageItem {
    public final String packageName;
    public final String label;
    public final AppAdapter adapter;

    public PageItem(String packageName, String label, AppAdapter adapter) {
        this.packageName = packageName;
        this.label = label;
        this.adapter = adapter;
    }
}
