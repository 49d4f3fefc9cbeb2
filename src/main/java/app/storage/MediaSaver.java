/*
 * Publishes images and videos to the shared media collections through MediaStore. insertImage and
 * insertVideo insert a row named after the file, with a MIME type from MimeHelper, then copy the
 * bytes into the new Uri with FileHelper.copyFileToUri, and delete the row if the copy fails. The
 * FromUri variants first check that the Uri opens, read its file path to borrow the extension,
 * copy its content into a timestamped file in the cache temp directory, and publish that copy.
 * saveBitmap compresses a Bitmap as JPEG straight into a new image row. The insert and save
 * methods return the new Uri, or null on failure.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;

public class MediaSaver {

    @Nullable
    public static Uri insertImage(@NonNull Context context, @NonNull File file){

        if(!file.exists()){
            return null;
        }

        try{
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
            cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, MimeHelper.getMimeType(context, Uri.fromFile(file)));
            // The row is created first, with no content, and the bytes are written into its Uri
            // afterwards.
            Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

            if(!FileHelper.copyFileToUri(context, file, uri)){
                // Removing the row means a failed copy leaves no empty media entry behind.
                context.getApplicationContext().getContentResolver().delete(uri, null, null);
                return null;
            }

            return uri;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public static Uri insertImageFromUri(@NonNull Context context, @NonNull Uri uri){
        try{
            // Opening and at once closing the descriptor checks that the Uri can be read, and a
            // failure here ends in the catch block with null.
            ParcelFileDescriptor pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if(pfd != null){
                pfd.close();
                // The path is used only for its extension, and the bytes themselves are copied
                // from the Uri.
                File srcFile = getFileFromUri(context, uri);
                if(srcFile != null){
                    String extension = FileHelper.getExtension(srcFile);
                    // A source named "a.png" gives a temp file named with the current timestamp
                    // and ".png".
                    File dstFile = new File(StorageManager.getInstance(context).cacheSubDir(StorageManager.TEMP_DIR).getDir(), FileHelper.buildFileName(extension));
                    if(FileHelper.copyUriToFile(context, uri, dstFile)){
                        return MediaSaver.insertImage(context, dstFile);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static Uri insertVideoFromUri(@NonNull Context context, @NonNull Uri uri){
        try{
            ParcelFileDescriptor pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if(pfd != null){
                pfd.close();
                // Follows the same steps as insertImageFromUri but publishes the copy to the video
                // collection.
                File srcFile = getFileFromUri(context, uri);
                if(srcFile != null){
                    String extension = FileHelper.getExtension(srcFile);
                    File dstFile = new File(StorageManager.getInstance(context).cacheSubDir(StorageManager.TEMP_DIR).getDir(), FileHelper.buildFileName(extension));
                    if(FileHelper.copyUriToFile(context, uri, dstFile)){
                        return MediaSaver.insertVideo(context, dstFile);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    @Nullable
    public static Uri insertVideo(@NonNull Context context, @NonNull File file){
        if(!file.exists()){
            return null;
        }

        try{
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
            cv.put(MediaStore.Video.VideoColumns.MIME_TYPE, MimeHelper.getMimeType(context, Uri.fromFile(file)));
            Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);

            if(!FileHelper.copyFileToUri(context, file, uri)){
                context.getApplicationContext().getContentResolver().delete(uri, null, null);
                return null;
            }

            return uri;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    @Nullable
    public static Uri saveBitmap(@NonNull Context context, @NonNull Bitmap bitmap){
        try {
            ContentValues cv = new ContentValues();
            // Each saved bitmap gets a timestamped name ending in ".jpg".
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, FileHelper.buildFileName("jpg"));
            cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            ParcelFileDescriptor outFD = resolver.openFileDescriptor(uri, "w");
            FileOutputStream outputStream = new FileOutputStream(outFD.getFileDescriptor());

            // Quality 100 is the highest JPEG quality, and compress reports false if encoding
            // failed.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            // The stream and descriptor are closed before the result is checked, so both the
            // success path and the failure path release them.
            try {
                outputStream.close();
                outFD.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!written){
                // Deleting the row means a failed encode leaves no empty image entry behind.
                resolver.delete(uri, null, null);
                return null;
            }

            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    public static File getFileFromUri(Context context, Uri uri) {
        String fileName = null;
        // Asks only for the DATA column, which holds the file path of the item.
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            // Only the first row is read. No row, or a null value in the column, gives a null
            // result.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                fileName = cursor.getString(columnIndex);
            }
            cursor.close();
        }


        return fileName != null ? new File(fileName) : null;
    }
}
