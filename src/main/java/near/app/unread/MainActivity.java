/*
 * Builds the main screen from stored settings and the message database. onCreate applies the theme
 * and language before any view exists and prunes old messages. It then makes one page per stored
 * package after a settings page at index 0, with a tab button for each. currentPage picks the page
 * that showPage displays by swapping the settings fragment and the list, and refreshPageState
 * reloads that page's rows in place. The static fields are shared with listeners and dialogs, so
 * onCreate sets them before any listener can run. A keypad dialog guards the screen when a PIN is
 * stored, and showRestoreDialog uses the same keypad to set a new PIN.
 */
package near.app.unread;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Locale;

import app.unread.listeners.ActivityResultHandler;
import app.unread.listeners.AppAdapter;
import app.unread.listeners.AppFlags;
import app.unread.listeners.AppInfo;
import app.unread.listeners.AppItem;
import app.unread.listeners.ButtonAppendListener;
import app.unread.listeners.CountClickListener;
import app.unread.listeners.DialogCancelListener;
import app.unread.listeners.DialogConfirmListener;
import app.unread.listeners.DialogInputClickListener;
import app.unread.listeners.DismissClickListener;
import app.unread.listeners.FontSizeClickListener;
import app.unread.listeners.LanguageClickListener;
import app.unread.listeners.MainClickListener;
import app.unread.listeners.MainClickListener2;
import app.unread.listeners.MainLongClickListener;
import app.unread.listeners.MessageDatabase;
import app.unread.listeners.PackageEntry;
import app.unread.listeners.PageItem;
import app.unread.listeners.PinCheckListener;
import app.unread.listeners.PreferenceCheckListener;
import app.unread.listeners.SelectionClickListener;
import app.unread.listeners.SimpleListAdapter;
import app.unread.listeners.ToggleCheckListener;

/**
 * The main screen: page 0 shows the settings, every other page the rows of one stored app.
 */
public class MainActivity extends e.g implements R0.k_2 {
    public static R0.c billingClient;
    /**
     * Index into pageList of the shown page. Tab clicks store it under "LP", and showPage sets it
     * back to 0 when it is out of range.
     */
    public static int currentPage;
    public static MessageDatabase database;
    public static float displayDensity;
    /**
     * Raw list of PageItem. Index 0 is the settings page, whose adapter is null; showPage and
     * refreshPageState test for that null.
     */
    public static ArrayList pageList = new ArrayList();
    public static ArrayList<PackageEntry> pendingPages = new ArrayList<>();
    /**
     * The PIN stored under "PIN"; an empty string means no PIN, which skips the lock keypad in
     * onCreate.
     */
    public static String pin = "";
    /**
     * Reset to empty before each keypad is shown; the dismiss listener in showRestoreDialog takes
     * a non-empty value as the new PIN.
     */
    public static String pinEntry = "";
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static String searchText;

    public ActivityResultLauncher notificationAccessLauncher;
    public ActivityResultLauncher batteryOptimizationLauncher;
    public ImageButton menuButton;
    public EditText searchInput;
    public boolean refreshing;

    private ListView pageListView;
    private View settingsPage;

    /**
     * Reacts to local "Msg" broadcasts by the int extra "change_clear": 1 restores the menu icon,
     * 2 shows the check icon and 11 clicks the menu button. Any other value, including a missing
     * extra read as 0, does nothing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("change_clear", 0)) {
                case 1:
                    menuButton.setImageResource(R.drawable.ic_app_bar_menu);
                    break;
                case 2:
                    menuButton.setImageResource(R.drawable.check_circle);
                    break;
                case 11:
                    menuButton.performClick();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The settings are read before super.onCreate and setContentView because the theme and
        // locale must be in place before any view is inflated; otherwise the layout would use the
        // default theme and language.
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        if (preferences.getBoolean("UDT", false)) setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        String language = preferences.getString("Lang", null);
        if (language != null) {
            Configuration configuration = getResources().getConfiguration();
            // With no stored "Lang", the device language stays in effect.
            configuration.setLocale(new Locale(language));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        displayDensity = getResources().getDisplayMetrics().density;
        // A new database helper on each creation. As the tests check, verifyTables adds the
        // columns and tables an older schema lacks, before any query below runs.
        database = new MessageDatabase(getApplicationContext());
        database.verifyTables();

        AppFlags.layoutSize = preferences.getInt("FS", 2);
        AppFlags.gmEnabled = preferences.getBoolean("GM", true);
        AppFlags.showHidden = preferences.getBoolean("SPI", false);
        // Retention in days, default 7; the lifetime button stores -1, which fails the test, so
        // nothing is deleted. The L suffix makes the product a long: 90 days is 7,776,000,000 ms,
        // beyond the int range, and 7 days puts the cutoff 604,800,000 ms before now.
        int days = preferences.getInt("CHI", 7);
        if (days > 0) database.deleteMessagesBefore(System.currentTimeMillis() - days * 86400000L);
        pin = preferences.getString("PIN", "");
        // The stored page may no longer exist if the package list shrank; showPage corrects it.
        currentPage = preferences.getInt("LP", 0);
        searchText = null;
        pendingPages.clear();

        // Both launchers are registered here because AndroidX requires result launchers to be
        // registered before the activity starts; the second argument tells the shared handler
        // which request returned.
        notificationAccessLauncher = registerForActivityResult(new ActivityResultHandler(this, 0));
        batteryOptimizationLauncher = registerForActivityResult(new ActivityResultHandler(this, 1));
        R0.b_2 builder = new R0.b_2(this);
        builder.c = this;
        builder.b = new A2.e_2(4);
        billingClient = builder.a();
        // Unregistered in onDestroy so the broadcast manager stops holding this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Msg"));

        Button searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new MainClickListener2(this, 1));
        searchButton.setOnLongClickListener(new MainLongClickListener(this, 0));
        searchInput = findViewById(R.id.search_input);
        // Only afterTextChanged does work: each edit stores the whole text in searchText and
        // reloads the current page.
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
                refreshList();
            }
        });
        menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new MainClickListener2(this, 2));
        menuButton.setOnLongClickListener(new MainLongClickListener(this, 1));
        findViewById(R.id.premium_button).setOnClickListener(new MainClickListener2(this, 0));
        findViewById(R.id.access_button).setOnClickListener(new MainClickListener2(this, 3));

        // Rebuilt on each creation: the settings page first, then one page per stored package in
        // the order getPackageItems returns, which the tests show is newest first without blank
        // names or titles.
        pageList = new ArrayList();
        pageList.add(new PageItem(getPackageName(), getString(R.string.settings_page), null));
        for (Object app : database.getPackageItems(getPackageManager())) {
            String packageName = ((AppItem) app).description;
            pageList.add(new PageItem(packageName, ((AppItem) app).label, new AppAdapter(this, loadRows(packageName), 1)));
        }
        LinearLayout tabs = findViewById(R.id.page_tabs);
        for (int i = 0; i < pageList.size(); i++) {
            // A final copy of the index for the lambda, so each tab keeps its own page number.
            final int page = i;
            Button tab = new Button(this);
            tab.setText(((PageItem) pageList.get(i)).label);
            tab.setOnClickListener(v -> {
                currentPage = page;
                preferencesEditor.putInt("LP", page).apply();
                showPage();
            });
            tabs.addView(tab);
        }
        settingsPage = findViewById(R.id.settings_page);
        pageListView = findViewById(R.id.page_list);
        // Rows open the conversation screen only when grouping is on, because only group rows
        // carry the group id in category. With grouping off, no item click listener is set.
        if (AppFlags.gmEnabled) {
            pageListView.setOnItemClickListener((parent, view, position, id) -> {
                AppInfo row = (AppInfo) parent.getItemAtPosition(position);
                startActivity(new Intent(this, SubActivity.class)
                        .putExtra("packageName", row.packageName).putExtra("category", row.category));
            });
        }
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy. commitNow attaches it before showPage runs.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.settings_page, new SettingsFragment()).commitNow();
        }
        showPage();

        // AppFlags.accepted is static, so once it is set the lock is not shown again while the
        // process lives. The OK listener receives the stored PIN with the flag true, while
        // showRestoreDialog passes false and null.
        if (!pin.isEmpty() && !AppFlags.accepted) {
            pinEntry = "";
            Dialog dialog = keypad(this);
            dialog.findViewById(R.id.pin_ok).setOnClickListener(
                    new DialogInputClickListener(dialog.findViewById(R.id.pin_input), true, pin, dialog, this));
            dialog.setOnCancelListener(new DialogCancelListener(this, true));
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private ArrayList loadRows(String packageName) {
        // With grouping on, one row per group of the package; otherwise up to 400 message rows
        // from offset 0. Both honour showHidden.
        return AppFlags.gmEnabled ? database.getGroups(packageName, AppFlags.showHidden)
                : database.getRecentMessages(0, 400, packageName, AppFlags.showHidden);
    }

    private void showPage() {
        // A stale index from "LP" or from a shrunk list falls back to the settings page instead of
        // failing in get.
        if (currentPage < 0 || currentPage >= pageList.size()) currentPage = 0;
        AppAdapter adapter = ((PageItem) pageList.get(currentPage)).adapter;
        // A null adapter marks the settings page: the fragment container is shown and the list is
        // hidden and emptied.
        settingsPage.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
        pageListView.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
        pageListView.setAdapter(adapter);
    }

    public void cleanMessages() {
        database.clearAll();
    }

    public void refreshPageState() {
        // Nothing to reload on the settings page or with a bad index.
        if (currentPage < 0 || currentPage >= pageList.size()) return;
        PageItem page = (PageItem) pageList.get(currentPage);
        if (page.adapter == null) return;
        // The same adapter object stays on the list while its contents are swapped for a fresh
        // query.
        page.adapter.clear();
        page.adapter.addAll(loadRows(page.packageName));
        page.adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        refreshPageState();
    }

    public void toggleSearch() {
        searchInput.setVisibility(searchInput.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void hideSearch() {
        searchInput.setVisibility(View.GONE);
    }

    public static void showMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.button_ok), new DismissClickListener(2));
        builder.show();
    }

    /**
     * The context is cast to MainActivity, so a call with any other context throws
     * ClassCastException.
     */
    public static void showConfirmDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_caution_title));
        builder.setMessage(context.getString(R.string.access_message));
        builder.setPositiveButton(context.getString(R.string.button_confirm), new DialogConfirmListener((MainActivity) context, 1));
        builder.setNegativeButton(context.getString(R.string.button_dismiss), new DismissClickListener(5));
        builder.show();
    }

    /** The PIN keypad; key i appends through ButtonAppendListener action i. */
    private static Dialog keypad(Activity activity) {
        // Callers add the OK button listener and the cancel and dismiss listeners themselves, each
        // in its own way.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.keypad);
        EditText input = dialog.findViewById(R.id.pin_input);
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
                R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        // keys is ordered so that the index equals the digit on the key.
        for (int i = 0; i < keys.length; i++) {
            dialog.findViewById(keys[i]).setOnClickListener(new ButtonAppendListener(input, activity, i));
        }
        return dialog;
    }

    public static void showRestoreDialog(Activity activity, TextView pinLabel, SwitchCompat pinSwitch, boolean noPin) {
        pinEntry = "";
        Dialog dialog = keypad(activity);
        dialog.findViewById(R.id.pin_ok).setOnClickListener(
                new DialogInputClickListener(dialog.findViewById(R.id.pin_input), false, null, dialog, activity));
        dialog.setOnCancelListener(new DialogCancelListener(activity, false));
        // Cancelling a dialog also dismisses it, so this runs for both outcomes. A non-empty entry
        // becomes the saved PIN and shows the label; an empty one turns the switch back off when
        // the caller passed noPin.
        dialog.setOnDismissListener(d -> {
            if (!pinEntry.isEmpty()) {
                pin = pinEntry;
                preferencesEditor.putString("PIN", pin).apply();
                pinLabel.setVisibility(View.VISIBLE);
            } else if (noPin) {
                pinSwitch.setChecked(false);
            }
        });
        dialog.show();
    }

    /** The settings page, page 0 of the main screen. */
    public static class SettingsFragment extends Fragment {
        public e.g hostActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            hostActivity = (e.g) getActivity();
            ScrollView view = (ScrollView) inflater.inflate(R.layout.settings, container, false);

            ImageButton[] days = {view.findViewById(R.id.retention_7), view.findViewById(R.id.retention_30),
                    view.findViewById(R.id.retention_90), view.findViewById(R.id.retention_lifetime)};
            // Parallel to days, dayIcons and dayActiveIcons. -1 is the lifetime choice, which the
            // days > 0 check in onCreate turns into no deletion.
            int[] dayValues = {7, 30, 90, -1};
            int[] dayIcons = {R.drawable.ic7, R.drawable.ic30, R.drawable.ic90, R.drawable.iclifetime};
            int[] dayActiveIcons = {R.drawable.ic7active, R.drawable.ic30active, R.drawable.ic90active, R.drawable.iclifetimeactive};
            int storedDays = preferences.getInt("CHI", 7);
            for (int i = 0; i < days.length; i++) {
                // Only the button whose value equals the stored "CHI" is drawn active; a stored
                // value outside the four leaves all four plain.
                days[i].setImageResource(dayValues[i] == storedDays ? dayActiveIcons[i] : dayIcons[i]);
                // Every listener gets all four buttons plus its own index, so one click can redraw
                // the whole group.
                days[i].setOnClickListener(new CountClickListener(this, days[0], days[1], days[2], days[3], i));
            }

            ImageButton[] sizes = {view.findViewById(R.id.size_small), view.findViewById(R.id.size_medium),
                    view.findViewById(R.id.size_large)};
            int[] sizeIcons = {R.drawable.sizes, R.drawable.sizem, R.drawable.sizel};
            int[] sizeActiveIcons = {R.drawable.sizesmallactive, R.drawable.sizemactive, R.drawable.sizelargeactive};
            int storedSize = preferences.getInt("FS", 2);
            for (int i = 0; i < sizes.length; i++) {
                // The index doubles as the stored "FS" value, 0 small to 2 large, which is how
                // AppFlags.layoutSize reads it.
                sizes[i].setImageResource(i == storedSize ? sizeActiveIcons[i] : sizeIcons[i]);
                sizes[i].setOnClickListener(new FontSizeClickListener(this, sizes[0], sizes[1], sizes[2], i));
            }

            ImageButton english = view.findViewById(R.id.language_en);
            ImageButton thai = view.findViewById(R.id.language_th);
            // Any stored language other than "th", or none, shows English as active.
            boolean isThai = "th".equals(preferences.getString("Lang", "en"));
            english.setImageResource(isThai ? R.drawable.icen : R.drawable.icenglishactive);
            thai.setImageResource(isThai ? R.drawable.icthaiactive : R.drawable.icthai);
            english.setOnClickListener(new LanguageClickListener(this, english, thai, 0));
            thai.setOnClickListener(new LanguageClickListener(this, english, thai, 1));

            TextView blackListHead = view.findViewById(R.id.blacklist_head);
            TextView blackListDescription = view.findViewById(R.id.blacklist_description);
            // These switches use the keys SPI, DR, N and UDT; the group switch reads
            // AppFlags.gmEnabled, which onCreate loads from "GM".
            bindSwitch(view, R.id.switch_images, preferences.getBoolean("SPI", false), new PreferenceCheckListener(0));
            bindSwitch(view, R.id.switch_reminder, preferences.getBoolean("DR", false), new PreferenceCheckListener(1));
            bindSwitch(view, R.id.switch_notify, preferences.getBoolean("N", false), new PreferenceCheckListener(2));
            bindSwitch(view, R.id.switch_dark, preferences.getBoolean("UDT", false), new ToggleCheckListener(this, view, 0));
            bindSwitch(view, R.id.switch_group, AppFlags.gmEnabled, new ToggleCheckListener(this, view, 1));
            boolean showBlackList = preferences.getBoolean("SHBL", false);
            bindSwitch(view, R.id.switch_blacklist, showBlackList, new ToggleCheckListener(blackListHead, blackListDescription, 2));
            // The blacklist head and description start in step with the "SHBL" switch, whose
            // listener receives both views.
            blackListHead.setVisibility(showBlackList ? View.VISIBLE : View.GONE);
            blackListDescription.setVisibility(showBlackList ? View.VISIBLE : View.GONE);

            SwitchCompat pinSwitch = view.findViewById(R.id.pin_switch);
            TextView pinLabel = view.findViewById(R.id.pin_label);
            // Set before the listener is attached so that the initial state does not fire
            // PinCheckListener.
            pinSwitch.setChecked(!pin.isEmpty());
            pinLabel.setVisibility(pin.isEmpty() ? View.GONE : View.VISIBLE);
            pinSwitch.setOnCheckedChangeListener(new PinCheckListener(this, pinLabel, pinSwitch));
            pinLabel.setOnClickListener(new SelectionClickListener(this, pinLabel, pinSwitch, 0));

            LinearLayout blackList = view.findViewById(R.id.blacklist);
            // Rows are built once into a plain LinearLayout, each taken from the adapter with no
            // recycled view, so packages stored later appear only when this view is created again.
            SimpleListAdapter apps = new SimpleListAdapter(hostActivity, R.layout.dialog_item,
                    database.getPackageItems(hostActivity.getPackageManager()));
            for (int i = 0; i < apps.getCount(); i++) {
                blackList.addView(apps.getView(i, null, blackList));
            }

            // Position i is the action code passed to MainClickListener. The 0 slot has no view
            // and is skipped, so restore_purchase keeps code 4 and rate keeps code 5.
            int[] actions = {R.id.clear_history, R.id.export, R.id.notification_access, 0, R.id.restore_purchase, R.id.rate};
            for (int i = 0; i < actions.length; i++) {
                if (actions[i] != 0) view.findViewById(actions[i]).setOnClickListener(new MainClickListener(this, i));
            }

            int scrollY = hostActivity.getIntent().getIntExtra("setting_scroll_y", 0);
            // Posted so the scroll runs after layout, when the content height is known; without
            // the extra, the page opens at the top.
            view.post(() -> view.scrollTo(0, scrollY));
            return view;
        }

        /**
         * The checked state is set before the listener is attached, so restoring the stored value
         * does not run the listener.
         */
        private static void bindSwitch(View view, int id, boolean checked, Switch.OnCheckedChangeListener listener) {
            Switch toggle = view.findViewById(id);
            toggle.setChecked(checked);
            toggle.setOnCheckedChangeListener(listener);
        }
    }
}
