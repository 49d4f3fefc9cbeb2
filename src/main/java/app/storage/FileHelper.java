/*
 * Builds file names and streams bytes between a content Uri and a local File. getExtension and
 * buildFileName together give timestamped names that keep a source's extension. copyUriToFile and
 * copyFileToUri open a descriptor through the application's ContentResolver, copy in 512 KB
 * chunks, and close the output stream, then the input stream, then the descriptor in finally
 * blocks. Both copy methods report success as a boolean and print exceptions instead of throwing
 * them.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

    @Nullable
    public static String getExtension(@NonNull File file){
        String fileName = file.getName();
        // indexOf finds the first dot, so "clip.final.mp4" gives "final.mp4". A name with no dot,
        // or one ending in its first dot, gives null.
        int dot = fileName.indexOf('.');
        if(dot != -1 && dot+1 != fileName.length()){
            return fileName.substring(dot+1);
        }

        return null;
    }

    @NonNull
    public static String buildFileName(@NonNull String extension){
        // Produces a timestamp of the form yyyyMMdd_HHmmss, a dot and the extension. Resolution is
        // one second, so two calls within the same second give the same name, and a null extension
        // is formatted as the text "null".
        return String.format("%s.%s", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), extension);
    }

    public static boolean copyUriToFile(@NonNull Context context, @NonNull Uri uri,@NonNull File dest)  {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor srcFd = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try  {
            // Opens the source read-only, and the copy then reads through that descriptor rather
            // than through a path.
            srcFd = resolver.openFileDescriptor(uri, "r");
            inputStream = new FileInputStream(srcFd.getFileDescriptor());
            outputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024 * 512];
            int bytesLength;

            while ((bytesLength = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, bytesLength);
            }
            // True is returned only after read reports end of stream, and the finally block still
            // closes everything.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (srcFd != null) srcFd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This line is reached only after one of the catch blocks has run.
        return false;
    }

    public static boolean copyFileToUri(@NonNull Context context,@NonNull File src, @NonNull Uri uri){
        // A missing source fails at once, before any descriptor is opened.
        if (!src.exists())
            return false;
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor outFD = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try  {
            // "w" opens the target for writing.
            outFD = resolver.openFileDescriptor(uri, "w");
            // A null descriptor skips the copy and falls through to return false.
            if(outFD != null){
                inputStream = new FileInputStream(src);
                outputStream = new FileOutputStream(outFD.getFileDescriptor());

                byte[] buffer = new byte[1024 * 512];
                int bytesLength;

                while ((bytesLength = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, bytesLength);
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (outFD != null) outFD.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
