/*
 * Integer result codes. Zero means success, negative values are failures found on the client, and
 * positive values come from the server, grouped as 10–12 and 40–44.
 */
package cn.drabevex.android.util;

public class ErrCodeUtils {

    public static final int CODE_SUCCESS = 0;

    //客户端错误码
    public static final int CODE_ERROR = -1;
    public static final int CODE_NO_NETWORK = -2;

    //服务器错误码
    public static final int CODE_SYSTEM_ERROR = 10;
    public static final int CODE_PERMISSION_ERROR = 11;
    public static final int CODE_DATABASE_ERROR = 12;

    public static final int CODE_NO_PARAM_ERROR = 40;
    public static final int CODE_EMPTY_PARAM_ERROR = 41;
    public static final int CODE_PARAM_VALUE_ERROR = 42;
    public static final int CODE_PARAM_LIMITS_ERROR = 43;
    public static final int CODE_FIND_NO_PARAM_ERROR = 44;
}
