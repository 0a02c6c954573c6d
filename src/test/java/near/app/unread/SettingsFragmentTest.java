package near.app.unread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.unread.listeners.AppFlags;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    private MainActivity activity;

    @Before
    public void setUp() {
        AppFlags.accepted = false;
        AppFlags.gmEnabled = true;
        AppFlags.layoutSize = 2;
        AppFlags.showHidden = false;
        MainActivity.pin = "";
        MainActivity.pinEntry = "";
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage();
    }

    private int iconOf(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent assertRestarted() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String type(Dialog keypad, int... keys) {
        StringBuilder typed = new StringBuilder();
        for (int key : keys) {
            Button button = keypad.findViewById(KEYS[key]);
            typed.append(button.getText());
            button.performClick();
        }
        keypad.findViewById(R.id.pin_ok).performClick();
        idle();
        return typed.toString();
    }

    @Test
    public void retentionSevenIsFreeLongerPeriodsNeedTheLicence() {
        prefs().edit().putInt("CHI", 30).commit();
        start();
        assertEquals(R.drawable.ic30active, iconOf(R.id.retention_30));
        String licenceRequired = activity.getString(R.string.license_req);
        for (int id : new int[]{R.id.retention_30, R.id.retention_90, R.id.retention_lifetime}) {
            click(id);
            assertEquals(licenceRequired, alertMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertEquals(30, prefs().getInt("CHI", 0));
        }

        click(R.id.retention_7);
        assertEquals(7, prefs().getInt("CHI", 0));
        assertEquals(R.drawable.ic7active, iconOf(R.id.retention_7));
        assertEquals(R.drawable.ic30, iconOf(R.id.retention_30));

        prefs().edit().putBoolean("License_Flag", true).commit();
        click(R.id.retention_30);
        assertEquals(30, prefs().getInt("CHI", 0));
        assertEquals(R.drawable.ic30active, iconOf(R.id.retention_30));
    }

    @Test
    public void smallFontStoresSizeAndRestarts() {
        start();
        click(R.id.size_small);
        assertEquals(0, prefs().getInt("FS", 2));
        assertEquals(0, AppFlags.layoutSize);
        assertRestarted();
    }

    @Test
    public void thaiStoresLanguageAndRestartsInThai() {
        start();
        click(R.id.language_th);
        assertEquals("th", prefs().getString("Lang", null));
        assertRestarted();

        start();
        Button settingsTab = (Button) ((LinearLayout) activity.findViewById(R.id.page_tabs)).getChildAt(0);
        assertEquals("การตั้งค่า", settingsTab.getText().toString());
    }

    @Test
    public void plainSwitchesStoreTheirValuesAndBlacklistSwitchShowsItsSection() {
        start();
        click(R.id.switch_images);
        click(R.id.switch_reminder);
        click(R.id.switch_notify);
        assertTrue(prefs().getBoolean("SPI", false));
        assertTrue(prefs().getBoolean("DR", false));
        assertTrue(prefs().getLong("DRL", 0) > 0);
        assertTrue(prefs().getBoolean("N", false));
        click(R.id.switch_reminder);
        assertFalse(prefs().getBoolean("DR", true));

        View head = activity.findViewById(R.id.blacklist_head);
        View description = activity.findViewById(R.id.blacklist_description);
        assertEquals(View.GONE, head.getVisibility());
        click(R.id.switch_blacklist);
        assertTrue(prefs().getBoolean("SHBL", false));
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals(View.VISIBLE, description.getVisibility());
        click(R.id.switch_blacklist);
        assertFalse(prefs().getBoolean("SHBL", true));
        assertEquals(View.GONE, head.getVisibility());
        assertEquals(View.GONE, description.getVisibility());
    }

    @Test
    public void darkThemeAndGroupingRestartAtTheSameScrollPosition() {
        start();
        ScrollView scroll = activity.findViewById(R.id.settings_scroll);
        scroll.scrollTo(0, 40);
        int y = scroll.getScrollY();
        assertTrue(y > 0);
        click(R.id.switch_dark);
        assertTrue(prefs().getBoolean("UDT", false));
        Intent next = assertRestarted();
        assertEquals(y, next.getIntExtra("setting_scroll_y", -1));

        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals(y, ((ScrollView) activity.findViewById(R.id.settings_scroll)).getScrollY());
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_group)).isChecked());
        click(R.id.switch_group);
        assertFalse(prefs().getBoolean("GM", true));
        assertFalse(AppFlags.gmEnabled);
        assertEquals(y, assertRestarted().getIntExtra("setting_scroll_y", -1));
    }

    @Test
    public void pinSwitchAsksForSixKeysStoresThePinAndOffClearsIt() {
        start();
        View label = activity.findViewById(R.id.pin_label);
        click(R.id.pin_switch);
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad.isShowing());
        EditText input = keypad.findViewById(R.id.pin_input);

        String typed = type(keypad, 1, 2, 3, 4, 5);
        assertEquals(activity.getString(R.string.preference_message_length), alertMessage().toString());
        assertTrue(keypad.isShowing());
        assertFalse(prefs().contains("PIN"));

        typed += type(keypad, 6);
        assertEquals(typed, input.getText().toString());
        assertFalse(keypad.isShowing());
        assertEquals(typed, prefs().getString("PIN", ""));
        assertEquals(View.VISIBLE, label.getVisibility());

        click(R.id.pin_switch);
        assertEquals("", prefs().getString("PIN", null));
        assertEquals("", MainActivity.pin);
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void cancellingTheFirstPinTurnsTheSwitchBackOff() {
        start();
        click(R.id.pin_switch);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(((CompoundButton) activity.findViewById(R.id.pin_switch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.pin_label).getVisibility());
        assertEquals("", prefs().getString("PIN", ""));
    }

    @Test
    public void exportSharesTheDatabaseEncryptedWithTheUsersPassphrase() throws Exception {
        start();
        click(R.id.export);
        assertEquals(activity.getString(R.string.export_pass_missing), alertMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.export_pass)).setText("my secret");
        click(R.id.export);
        File exported = new File(activity.getFilesDir(), "unread_chat.asc");
        byte[] bytes = Files.readAllBytes(exported.toPath());
        byte[] database = Files.readAllBytes(activity.getDatabasePath("messages.db").toPath());
        assertFalse(Arrays.equals(database, bytes));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.KeyUtils.fromText("my secret"),
                new IvParameterSpec(bytes, 0, 16));
        assertArrayEquals(database, cipher.doFinal(bytes, 16, bytes.length - 16));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://near.app.unread.files/files/unread_chat.asc", uri.toString());

        Robolectric.setupContentProvider(androidx.core.content.FileProvider.class, "near.app.unread.files");
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("unread_chat.asc", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void restorePurchaseLeavesTheAppUnpaid() {
        start();
        click(R.id.restore_purchase);
        assertFalse(prefs().getBoolean("License_Flag", false));
        assertNotNull(MainActivity.billingClient);
        assertFalse(MainActivity.billingClient.b());
    }

    @Test
    public void rateOpensTheStorePage() {
        start();
        click(R.id.rate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=near.app.unread", intent.getDataString());
    }
}
