/*
 * Finds a MIME type for a Uri: content Uris ask the app's ContentResolver, and any other Uri is
 * looked up by its file extension in MimeTypeMap. Either path may return null.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

public class MimeHelper {

    @Nullable
    public static String getMimeType(@NonNull Context context, @NonNull Uri uri){
        if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())){
            return context.getApplicationContext().getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Lower-casing lets an upper-case extension such as JPG find the same entry as jpg.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
