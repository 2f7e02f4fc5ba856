package com.dalviria.easyandroid.util.file;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadManagerUtils {

    public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;

    /**
     * Shows the progress notification by default; the overload below also restricts the download
     * to Wi-Fi and saves it in the public Downloads directory.
     */
    public static long enqueue(Context context, String downloadUrl, String notificationTitle, String notificationDescription) {
        return enqueue(context, downloadUrl, notificationTitle, notificationDescription, DownloadManager.Request.VISIBILITY_VISIBLE);
    }

    public static long enqueue(Context context, String downloadUrl, String notificationTitle, String notificationDescription, int notificationVisibility) {
        // The file name is the last path segment of the URL
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        // A URL ending in "/" gives an empty file name, and a query string stays in the name, e.g.
        // ".../a.apk?v=2" saves as "a.apk?v=2". With only Wi-Fi allowed, the request will not run
        // over mobile data.
        return enqueue(context, downloadUrl, DOWNLOAD_DIR, filename, notificationTitle, notificationDescription, notificationVisibility, DownloadManager.Request.NETWORK_WIFI, null);
    }

    /**
     * Returns the DownloadManager ID for this request. A null contentType leaves the MIME type
     * unset.
     */
    public static long enqueue(Context context, String downloadUrl, String destinationDirectory, String filename, String notificationTitle, String notificationDescription, int notificationVisibility, int allowedNetworkTypes, String contentType) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDestinationInExternalPublicDir(destinationDirectory, filename);
        request.setNotificationVisibility(notificationVisibility);
        request.setAllowedNetworkTypes(allowedNetworkTypes);
        request.setTitle(notificationTitle);
        request.setDescription(notificationDescription);

        if (contentType != null)
            request.setMimeType(contentType);

        return downloadManager.enqueue(request);
    }
}
