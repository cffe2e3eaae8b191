/*
 * Stand-in for a font provider, which is another app: serves the font files of one folder
 * (Debian's DejaVu fonts unless told another) by family name. "DejaVuSans" finds
 * DejaVuSans.ttf, DejaVuSans-Bold.ttf, DejaVuSans-Oblique.ttf and the like.
 */
package fontprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.regex.Pattern;

public class FontFileProvider extends ContentProvider {
    public File directory = new File("/usr/share/fonts/truetype/dejavu");

    @Override
    public boolean onCreate() {
        return true;
    }

    public File[] files() {
        File[] files = directory.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * One row a font of the family that the selection's argument names; a name that can't be a
     * family gets one row with the malformed-query code.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Takes the whole query string as a bare family name. The selection text is ignored, and
        // any weight or style terms in the query are not parsed.
        String family = selectionArgs[0];
        MatrixCursor cursor = new MatrixCursor(projection);
        if (family.isEmpty() || family.contains("/")) {
            cursor.newRow().add(Columns._ID, -1).add(Columns.RESULT_CODE, Columns.RESULT_CODE_MALFORMED_QUERY);
            return cursor;
        }
        File[] files = files();
        for (int id = 0; id < files.length; id++) {
            String name = files[id].getName();
            if (!name.matches(Pattern.quote(family) + "(-\\w+)?\\.tt[fc]")) {
                continue;
            }
            cursor.newRow()
                    .add(Columns._ID, id)
                    .add(Columns.TTC_INDEX, 0)
                    .add(Columns.WEIGHT, name.contains("ExtraLight") ? 200 : name.contains("Bold") ? 700 : 400)
                    .add(Columns.ITALIC, name.contains("Oblique") || name.contains("Italic") ? 1 : 0)
                    .add(Columns.RESULT_CODE, Columns.RESULT_CODE_OK);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File[] files = files();
        long id = ContentUris.parseId(uri);
        if (id < 0 || id >= files.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files[(int) id], ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
