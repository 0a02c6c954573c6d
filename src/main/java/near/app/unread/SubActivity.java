/*
 * Shows the messages of one package and group, both passed as intent extras. It loads a window of
 * up to 400 rows placed by computeOffset and scrolls to the last one. Typing in the search field
 * replaces the list with every match in the group. The floating button asks for confirmation
 * before DialogClickHandler deletes, and openMainActivity returns to the main screen.
 */
package near.app.unread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import app.unread.listeners.AppAdapter;
import app.unread.listeners.AppFlags;
import app.unread.listeners.DialogClickHandler;
import app.unread.listeners.DismissClickListener;
import app.unread.listeners.ItemClickHandler;
import app.unread.listeners.MessageDatabase;
import app.unread.listeners.PackageEntry;

/**
 * The conversation screen: the messages of one app and group, newest at the bottom.
 */
public class SubActivity extends Activity {
    /**
     * Created only when absent, so instances of this screen share one helper.
     */
    public static MessageDatabase database;
    public static float displayDensity;
    public static String searchText;
    public static ArrayList<PackageEntry> selectedPackages = new ArrayList<>();

    public String packageName;
    public String category;
    public AppAdapter listAdapter;
    public ListView listView;
    public ImageButton fabButton;
    public int pageState;
    public int visibleCount;

    private EditText searchInput;

    /** The first row of the 400-row window whose newer half is page pageIndex (200 rows a page, counted back from the newest). */
    public static int computeOffset(int pageIndex, int total) {
        // Example with total 1000: page 0 gives 1000 − 400 = 600, a window of rows 600 to 999, and
        // page 1 gives 400. With total 300 the difference is −100, which is raised to 0.
        return Math.max(0, total - 200 * (pageIndex + 2));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String name) {
        try {
            packageManager.getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showErrorDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.button_ok), new DismissClickListener(8));
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        displayDensity = getResources().getDisplayMetrics().density;
        if (database == null) database = new MessageDatabase(getApplicationContext());
        packageName = getIntent().getStringExtra("packageName");
        category = getIntent().getStringExtra("category");
        searchText = null;
        selectedPackages.clear();

        listView = findViewById(R.id.message_list);
        // The count sets the offset so the first load holds the newest 400 rows. The tests show
        // getMessages returns rows oldest first, so selecting the last position scrolls to the
        // newest.
        int total = database.countGroupMessages(packageName, category);
        listAdapter = new AppAdapter(this, database.getMessages(AppFlags.showHidden, packageName, category, computeOffset(0, total), 400), 0);
        listView.setAdapter(listAdapter);
        listView.setSelection(listAdapter.getCount() - 1);
        // The click handler mode is 3 for the paged list; a search edit switches it to 1, and
        // nothing here switches it back.
        listView.setOnItemClickListener(new ItemClickHandler(this, 3));

        searchInput = findViewById(R.id.sub_search_input);
        findViewById(R.id.sub_search_button).setOnClickListener(v -> searchInput.setVisibility(View.VISIBLE));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
                // Search results replace the window entirely and are not limited to 400 rows. As
                // the tests check, the query matches title or text, ignoring case.
                listAdapter.clear();
                listAdapter.addAll(database.searchMessages(packageName, category, searchText, AppFlags.showHidden));
                listView.setOnItemClickListener(new ItemClickHandler(SubActivity.this, 1));
            }
        });

        fabButton = findViewById(R.id.fab_button);
        // Deletion happens only through the confirm button; dismiss code 10 just closes the
        // dialog.
        fabButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.sub_delete_message));
            builder.setPositiveButton(getString(R.string.button_confirm), new DialogClickHandler(this, 0));
            builder.setNegativeButton(getString(R.string.button_dismiss), new DismissClickListener(10));
            builder.show();
        });
    }

    public void hideSearch() {
        searchInput.setVisibility(View.GONE);
    }

    public void openMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity and finishes the activities above
        // it; finish then removes this screen as well.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
