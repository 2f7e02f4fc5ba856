package com.dalviria.easyandroid.util.file;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    /**
     * Sets the file as the intent's data through the app's FileProvider
     * (authority packageName.fileprovider), granting read and, when writable, write permission.
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writable) {
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
