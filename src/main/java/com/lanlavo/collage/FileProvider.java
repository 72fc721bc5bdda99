/*
 * A content provider that exposes files as content URIs whose path is the URL-safe, unpadded,
 * unwrapped Base64 of the absolute file path, under the authority package name plus ".provider".
 * URIs built here on API 23 and above are recorded in a static map, so they resolve straight back
 * to their path. A URI not in the map is decoded and accepted only if its canonical path lies
 * under the save directory. delete, getType, openFile and query all resolve URIs this way; an
 * unresolved URI gives 0, null or FileNotFoundException, and inserts and updates are refused.
 */
package com.lanlavo.collage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.lanlavo.base.AppContext;

import unnamed.SaveDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    /**
     * Default columns used when a query passes no projection.
     */
    private static final String[] PROJECTION = new String[]{"_display_name", "_size"};

    /**
     * Static and never persisted, so after a process restart earlier URIs resolve by decoding
     * instead.
     */
    private static Map<String, String> uriToPath = new HashMap<>();

    /**
     * Trims an array to the first len entries the query actually filled.
     */
    private static Object[] copyObjects(Object[] arr, int len) {
        Object[] result = new Object[len];
        System.arraycopy(arr, 0, result, 0, len);
        return result;
    }

    private static String[] copyStrings(String[] arr, int len) {
        String[] result = new String[len];
        System.arraycopy(arr, 0, result, 0, len);
        return result;
    }

    private static File uriToFile(Uri uri) {
        if (uri != null) {
            String encodedPath = uri.getPath();
            if (encodedPath != null) {
                // The lookup key is the URI path as built, leading slash included, which is
                // exactly what registerUri stored.
                String path = uriToPath.get(encodedPath);
                if (path == null) {
                    if (encodedPath.startsWith("/")) {
                        // The encoded text is the URI path minus its leading slash.
                        encodedPath = encodedPath.substring(1);
                    }
                    byte[] decoded;
                    try {
                        decoded = Base64.decode(encodedPath, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    } catch (IllegalArgumentException e) {
                        // Malformed Base64 resolves to no file.
                        return null;
                    }
                    // Decoded with the platform default charset, the same one getBytes used when
                    // encoding.
                    File file = new File(new String(decoded));
                    return isInsideSaveDirectory(file) ? file : null;
                }
                return new File(path);
            }
        }
        return null;
    }

    private static boolean isInsideSaveDirectory(File file) {
        String base = SaveDirectory.getPath(AppContext.getAppContext());
        if (base == null) {
            return false;
        }
        try {
            String dir = new File(base).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Canonical paths resolve ".." segments and symbolic links before the prefix test. The
            // trailing separator stops a sibling such as "<base>2" from counting as inside
            // "<base>".
            return target.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static Uri getUriForFile(File file) {
        // Below API 23 a file URI is returned and nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return registerUri(file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private static Uri registerUri(File file) {
        Uri uri = buildUri(file);
        if (uri != null) {
            uriToPath.put(uri.getPath(), file.getAbsolutePath());
        }
        return uri;
    }

    private static Uri buildUri(File file) {
        if (file != null) {
            byte[] encoded = Base64.encode(file.getAbsolutePath().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String encodedPath = new String(encoded);
            return new Uri.Builder().scheme("content").authority(AppContext.getAppContext().getPackageName() + ".provider").encodedPath(encodedPath).build();
        }
        return null;
    }

    private static int parseMode(String mode) {
        // Maps the standard ContentProvider mode strings; "wt" truncates, "wa" appends, and any
        // other string throws.
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_APPEND;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_TRUNCATE;
        }
        throw new IllegalArgumentException("Invalid mode: " + mode);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = uriToFile(uri);
        if (file == null) {
            return 0;
        }
        // Returns 1 when the file was deleted, and 0 when the URI is unresolved or the delete
        // fails.
        return file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        File file = uriToFile(uri);
        if (file == null) {
            return null;
        }
        // The type comes from the text after the last dot; a missing or unknown extension falls
        // back to image/jpeg, while photo.png, for example, gives image/png.
        int dotIndex = file.getName().lastIndexOf('.');
        if (dotIndex >= 0) {
            String extension = file.getName().substring(dotIndex + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                return type;
            }
        }
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = uriToFile(uri);
        if (file == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return ParcelFileDescriptor.open(file, parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = uriToFile(uri);
        if (file == null) {
            return null;
        }
        // Only the name and size columns, plus "_data" matched case-insensitively, are kept; for
        // example, ["_size", "title"] yields one column.
        if (projection == null) {
            projection = PROJECTION;
        }
        String[] fieldNames = new String[projection.length];
        Object[] fieldValues = new Object[projection.length];
        int index = 0;
        for (String field : projection) {
            if ("_display_name".equals(field)) {
                fieldNames[index] = "_display_name";
                fieldValues[index++] = file.getName();
            } else if ("_size".equals(field)) {
                fieldNames[index] = "_size";
                fieldValues[index++] = file.length();
            } else if ("_data".equalsIgnoreCase(field)) {
                fieldNames[index] = "_data";
                fieldValues[index++] = file.getAbsolutePath();
            }
        }
        fieldNames = copyStrings(fieldNames, index);
        fieldValues = copyObjects(fieldValues, index);
        // Always exactly one row, describing the resolved file.
        MatrixCursor cursor = new MatrixCursor(fieldNames, 1);
        cursor.addRow(fieldValues);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
