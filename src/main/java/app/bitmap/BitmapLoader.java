/*
 * Decodes an image file into a Bitmap whose estimated memory stays within a byte budget. The
 * three-argument decodeFile reads only the image bounds first, estimates the pixel memory with
 * getByteCount, doubles the sample size until the estimate fits, then decodes for real with that
 * sample size. The shorter overloads pass a null config and a zero budget, which falls back to the
 * default budget.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapLoader {

    private static final int DEFAULT_MAX_BYTES = 48000000;

    public static Bitmap decodeFile(File file) {
        return decodeFile(file, null, 0);
    }

    public static Bitmap decodeFile(File file, Bitmap.Config config) {
        return decodeFile(file, config, 0);
    }


    public static Bitmap decodeFile(File file, Bitmap.Config config, int maxBytes) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            // A zero or negative budget means the default of 48000000 bytes.
            if (maxBytes <= 0) maxBytes = DEFAULT_MAX_BYTES;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                int inSampleSize = 1;
                if(config != null) {
                    options.inPreferredConfig = config;
                }

                // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                // allocates no pixels.
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int bitmapWidth = options.outWidth;
                int bitmapHeight = options.outHeight;
                int byteCount = getByteCount(bitmapWidth, bitmapHeight, config);

                // Halve the dimensions until the decoded size fits into maxBytes
                while (byteCount > maxBytes) {
                    // Example with 4 bytes per pixel: 5000x4000 is 80,000,000 bytes, so one pass
                    // gives sample size 2 at 2500x2000, which is 20,000,000 bytes and fits.
                    // 4000x3000 is exactly 48,000,000 bytes, which is not greater than the
                    // default, so the sample size stays 1.
                    inSampleSize *= 2;
                    bitmapWidth /= 2;
                    bitmapHeight /= 2;
                    byteCount = getByteCount(bitmapWidth, bitmapHeight, config);

                }

                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (Exception e) {
                // Any failure is printed and the method returns null.
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    public static int getByteCount(int width, int height, Bitmap.Config config) {
        int byteCount;
        // A null config or ARGB_8888 counts 4 bytes per pixel, and any other config counts 2.
        if (config != null && config != Bitmap.Config.ARGB_8888) {
            byteCount = width * height * 2;
        } else {
            byteCount = width * height * 4;
        }
        return byteCount;
    }


}
