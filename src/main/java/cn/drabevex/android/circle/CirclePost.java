/*
 * Plain holder for one post's fields as parsed from the server; the list adapter turns createTime
 * into a relative time and shows it next to nickName.
 */
package cn.drabevex.android.circle;

/**
 * One post of a circle; createTime is yyyy-MM-dd HH:mm:ss.
 */
public class CirclePost {
    private String title;
    private String content;
    private String nickName;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
