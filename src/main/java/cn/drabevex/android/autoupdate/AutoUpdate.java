package cn.drabevex.android.autoupdate;

/**
 * The newest version the app's server offers: its version code and name, release notes and the
 * apk download url.
 */
public class AutoUpdate {
    private int versionCode;
    private String versionName;
    private String notes;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getNotes() {
        return notes;
    }

    public String getUrl() {
        return url;
    }
}
