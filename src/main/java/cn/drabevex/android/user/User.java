package cn.drabevex.android.user;

/**
 * The signed-in user as the sign-in service leaves it on the device.
 */
public class User {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
