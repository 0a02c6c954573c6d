// Stand-in for androidx.core's FileProvider (AndroidX is not on the class path here): serves the files
// under the roots named in the provider's paths XML (meta-data android.support.FILE_PROVIDER_PATHS).
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class FileProvider extends ContentProvider {
    private SimplePathStrategy strategy;

    /** The provider's path strategy: its authority and the named roots read from its paths XML. */
    public static class SimplePathStrategy {
        public final String authority;
        public final HashMap<String, File> roots = new HashMap<>();

        public SimplePathStrategy(String authority) {
            this.authority = authority;
        }

        public static boolean belongsToRoot(String path, String rootPath) {
            return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
        }
    }

    public static SimplePathStrategy getPathStrategy(Context context, String authority, int resId) {
        SimplePathStrategy strategy = new SimplePathStrategy(authority);
        if (resId == 0) {
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
            resId = info.metaData.getInt("android.support.FILE_PROVIDER_PATHS");
        }
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only files-path elements are read; the androidx class also maps cache-path,
                // external-path and the other root tags.
                if (type == XmlPullParser.START_TAG && parser.getName().equals("files-path")) {
                    String path = parser.getAttributeValue(null, "path");
                    File root = new File(context.getFilesDir(), path == null ? "" : path);
                    strategy.roots.put(parser.getAttributeValue(null, "name"), root.getCanonicalFile());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse the file provider paths", e);
        }
        return strategy;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        strategy = getPathStrategy(context, info.authority.split(";")[0], 0);
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        String path = uri.getEncodedPath().substring(1);
        int slash = path.indexOf('/');
        File root = slash < 0 ? null : strategy.roots.get(Uri.decode(path.substring(0, slash)));
        if (root == null) throw new FileNotFoundException("No configured root for " + uri);
        File file = new File(root, Uri.decode(path.substring(slash + 1)));
        try {
            if (!SimplePathStrategy.belongsToRoot(file.getCanonicalPath(), root.getPath())) throw new SecurityException("Outside of the configured roots: " + uri);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always a binary type in this stub; androidx derives the type from the file extension and
        // uses this only as a fallback.
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Both columns are returned whatever projection is asked for; androidx returns only the
        // requested ones.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub always refuses, while androidx deletes the file and returns 1 or 0.
        throw new UnsupportedOperationException("No external deletes");
    }
}
