// Stand-in for androidx.core's FileProvider, as far as the app uses it: the roots named in the
// provider's android.support.FILE_PROVIDER_PATHS meta-data (files-path entries), and openFile,
// which serves the file a content://<authority>/<root>/<path> URI names.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import compat.PathStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FileProvider extends ContentProvider {

    /**
     * Only files-path entries become roots, and the strategy is rebuilt on every call. androidx
     * FileProvider also reads cache, external and root path entries, and caches one strategy per
     * authority.
     */
    public static PathStrategy getPathStrategy(Context context, String authority) {
        PathStrategy strategy = new PathStrategy(authority);
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(),
                "android.support.FILE_PROVIDER_PATHS")) {
            if (parser == null) {
                throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
            }
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "files-path".equals(parser.getName())) {
                    String path = parser.getAttributeValue(null, "path");
                    File root = new File(context.getFilesDir(), path == null ? "." : path);
                    strategy.roots.put(parser.getAttributeValue(null, "name"), root.getCanonicalFile());
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return strategy;
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : (File) getPathStrategy(getContext(), uri.getAuthority()).roots.get(segments.get(0));
        if (root == null) {
            throw new FileNotFoundException("No root for " + uri);
        }
        String relative = uri.getPath().substring(segments.get(0).length() + 2);
        // androidx FileProvider canonicalizes this file and throws SecurityException when it lies
        // outside the root. This stub returns the joined path without that check.
        return new File(root, relative);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored, so files always open read-only. androidx FileProvider maps
        // the mode string to open flags.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // androidx FileProvider answers with a one-row cursor of display name and size, where this
        // stub gives null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
