package cn.drabevex.android.express;

/**
 * One step of a parcel's route: its time (yyyy-MM-dd HH:mm:ss) and what happened.
 */
public class Transport {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
