package cn.drabevex.android.taotoken;

/**
 * A token text that opens the linked page once it is pasted into the Taobao app.
 */
public class TaoToken {
    private String tokenContent;

    public String getTokenContent() {
        return tokenContent;
    }
}
