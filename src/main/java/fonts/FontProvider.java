/*
 * Looks up the content provider that a FontRequest names, checks that the provider's package
 * carries one of the request's certificates, then queries the provider for the fonts that match
 * the request's query. fetchFamily resolves the authority and verifies signatures through
 * isSignedWith. It then turns each cursor row into a FontInfo whose uri is the provider uri with
 * the row id appended. The caller gets a FontFamilyResult that holds a status code and the fonts.
 */
package fonts;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.FontsContract.Columns;

import fonts.FontsContract.FontFamilyResult;
import fonts.FontsContract.FontInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the font provider that a FontRequest names for its fonts.
 */
public abstract class FontProvider {

    /**
     * Status 1 when the provider is not signed with any of the request's certificates, else
     * status 0 with the fonts that the provider lists for the query.
     */
    public static FontFamilyResult fetchFamily(Context context, FontRequest request, CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo provider = packageManager.resolveContentProvider(request.providerAuthority, 0);
        // The authority must resolve and belong to exactly the package that the request names.
        // Either kind of miss throws rather than returning a status code.
        if (provider == null || !provider.packageName.equals(request.providerPackage)) {
            throw new PackageManager.NameNotFoundException("No provider " + request.providerAuthority + " in " + request.providerPackage);
        }
        if (!isSignedWith(packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures, request)) {
            return new FontFamilyResult(1, null);
        }
        Uri uri = new Uri.Builder().scheme("content").authority(request.providerAuthority).build();
        // Values are read from the cursor by position below, so this order is the contract: 0 is
        // the id, 1 the ttc index, 2 the weight, 3 the italic flag and 4 the result code.
        String[] columns = {Columns._ID, Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE};
        ArrayList<FontInfo> fonts = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, columns, "query = ?", new String[]{request.query}, null, cancellationSignal)) {
            // A null cursor leaves the list empty, which gives status 0 with no fonts.
            while (cursor != null && cursor.moveToNext()) {
                // Only an italic value of 1 counts as italic; any other integer reads as upright.
                fonts.add(new FontInfo(ContentUris.withAppendedId(uri, cursor.getLong(0)), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) == 1, cursor.getInt(4)));
            }
        }
        return new FontFamilyResult(0, fonts.toArray(new FontInfo[0]));
    }

    public static boolean isSignedWith(Signature[] signatures, FontRequest request) {
        // One match between any package signature and any request certificate is enough. An empty
        // list on either side gives false.
        for (Signature signature : signatures) {
            for (byte[] certificate : request.certificates) {
                if (Arrays.equals(signature.toByteArray(), certificate)) {
                    return true;
                }
            }
        }
        return false;
    }
}
