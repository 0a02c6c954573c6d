package app.unread.listeners;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import crypto.FileCipher;
import keys.KeyUtils;
import near.app.unread.MainActivity;
import near.app.unread.R;

public final class MainClickListener implements View.OnClickListener {

    public final int adapterPosition;
    public final MainActivity.SettingsFragment activity;

    public MainClickListener(MainActivity.SettingsFragment activity, int adapterPosition){
        this.adapterPosition = adapterPosition;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (adapterPosition) {
            case 0:
                Intent intent = new Intent("Msg");
                intent.putExtra("change_clear", 11);
                LocalBroadcastManager.getInstance(activity.hostActivity).sendBroadcast(intent);
                break;
            case 1:
                String message = "UnRead export file at " + AppFlags.dateTimeFormat.format(System.currentTimeMillis());
                String subj = AppFlags.fileNameFormat.format(System.currentTimeMillis()) + "_unread_chat.asc";
                File file = new File(activity.hostActivity.getFilesDir(), "unread_chat.asc");
                String pass = ((EditText) activity.getView().findViewById(R.id.export_pass)).getText().toString();
                if (pass.isEmpty()) {
                    MainActivity.showMessage(activity.hostActivity, activity.hostActivity.getString(R.string.export_pass_missing));
                    break;
                }
                try {
                    file.toString();
                    String path = activity.hostActivity.getDatabasePath("messages.db").getPath();
                    FileCipher.encryptFile(path, KeyUtils.fromText(pass), file.getPath());
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IOException | InvalidKeyException e) {
                    if (AppFlags.gmEnabled) e.getMessage();
                    // A failed export leaves no file, so an older one is not shared instead.
                    file.delete();
                    MainActivity.showMessage(activity.hostActivity, activity.hostActivity.getString(R.string.export_failed));
                }
                if (file.exists()) {
                    final String authority = "near.app.unread.files";

                    Uri phoneUri = null;

                    // Builds the content URI for the exported file from the provider's configured roots.
                    final FileProvider.SimplePathStrategy pathStrategy = FileProvider.getPathStrategy(activity.hostActivity, authority, 0);

                    String path;
                    try {
                        path = file.getCanonicalPath();
                    } catch (IOException e) {
                        throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
                    }
                    Map.Entry<String, File> bestRoot = null;
                    for (Map.Entry<String, File> currentRoot : pathStrategy.roots.entrySet()) {
                        final String rootPath = currentRoot.getValue().getPath();
                        if (FileProvider.SimplePathStrategy.belongsToRoot(path, rootPath) && (bestRoot == null || rootPath.length() > bestRoot.getValue().getPath().length())) {
                            bestRoot = currentRoot;
                        }
                    }

                    if (bestRoot == null) {
                        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
                    }

                    final String root = bestRoot.getValue().getPath();
                    final String subPath;
                    if (root.endsWith("/")) {
                        subPath = path.substring(root.length());
                    } else {
                        subPath = path.substring(root.length() + 1); // Chop off the '/'
                    }
                    final String rootEncoded = Uri.encode(bestRoot.getKey());
                    final String subPathEncoded = Uri.encode(subPath, "/");
                    final String fullPathEncoded = rootEncoded + '/' + subPathEncoded;
                    phoneUri = new Uri.Builder().scheme("content").authority(pathStrategy.authority).encodedPath(fullPathEncoded).build();
                    Uri emailUri = phoneUri;

                    if (emailUri != null) {
                        Intent launchExportIntent = new Intent(Intent.ACTION_SEND);
                        launchExportIntent.setType("vnd.android.cursor.dir/email");
                        launchExportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchExportIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        launchExportIntent.setClipData(ClipData.newRawUri("unread_chat.asc", emailUri));
                        launchExportIntent.putExtra(Intent.EXTRA_STREAM, emailUri);
                        launchExportIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
                        launchExportIntent.putExtra(Intent.EXTRA_TITLE, "Export file ");
                        launchExportIntent.putExtra(Intent.EXTRA_TEXT, message);
                        activity.startActivity(Intent.createChooser(launchExportIntent, "Choose app to process your export file"));
                    }
                }
                break;
            case 2:
                if (!activity.hostActivity.isFinishing())
                    MainActivity.showConfirmDialog(activity.hostActivity);
                break;
            case 3:
                break;
            case 4:
                final e.g host = this.activity.hostActivity;
                if (!MainActivity.billingClient.b()) {
                    R0.b_2 builder = new R0.b_2(host);
                    builder.c = (R0.k_2) host;
                    builder.b = new A2.e_2(4);
                    MainActivity.billingClient = builder.a();
                }
                MainActivity.billingClient.f(new E0.g(host, 2, false));
                break;
            default:
                Uri uri = Uri.parse("market://details?id=" + activity.hostActivity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    if (AppFlags.gmEnabled) {
                        goToMarket.toString();
                        e.getMessage();
                    }
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.hostActivity.getPackageName())));
                }
        }
    }
}
