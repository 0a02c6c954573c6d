package app.unread.listeners;

import android.view.View;

/**
 * Fixed record of one selected row; messages are deleted by key (m_id), groups by packageName
 * and category.
 */
public final class PackageEntry {
    public final String label;
    public final int position;
    public final View view;
	
	public final String category;
	public final String packageName;
	public final String key;
	
	public PackageEntry(String str, int pos, View v, String cat, String pkg, String key) {
		this.label = str;
		this.position = pos;
		this.view = v;
		
		this.category = cat;
		this.packageName = pkg;
		this.key = key;
	}

}
