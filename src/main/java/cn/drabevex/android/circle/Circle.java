package cn.drabevex.android.circle;

/**
 * A circle (a topic group): its logo, name, heat count, description and id.
 */
public class Circle {
    private String circleId;
    private String circleLogo;
    private String circleName;
    private String circleDesc;
    private int hotQty;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleLogo() {
        return circleLogo;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCircleDesc() {
        return circleDesc;
    }

    public int getHotQty() {
        return hotQty;
    }
}
