package com.dalviria.easyandroid.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalviria.easyandroid.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes JPEG copies of images into the cache folder.
 */
public class Compressor {
    private final Context context;
    private int quality = 80;

    private Compressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Compressor with(Context context) {
        return new Compressor(context);
    }

    /**
     * JPEG quality, 0 to 100.
     */
    public Compressor quality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * Returns a JPEG copy of the image at the set quality, or the file itself when it cannot be
     * decoded or the copy cannot be written.
     */
    public File compressToFile(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            LogUtils.e("Compressor cannot decode " + file.getAbsolutePath());
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File result = new File(context.getCacheDir(), "compressed_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(result);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return result;
        } catch (IOException e) {
            LogUtils.e(e, "Compressor cannot write " + result.getAbsolutePath());
            return file;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
