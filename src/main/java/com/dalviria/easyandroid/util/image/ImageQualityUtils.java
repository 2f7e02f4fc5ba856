/*
 * Rewrites image URLs so that known image hosts serve a size chosen from a stored quality level,
 * or blanks them when images are switched off. The level is kept as a string preference under
 * "IMAGE_QUALITY" and parsed back to an int, and the two-argument getImageQualityUrl reads it and
 * delegates to the three-argument form. For img.drabevex.cn URLs the level picks a "!img-..."
 * suffix or swaps "-normal" for another size. For the listed Alibaba CDN paths a second
 * preference, "IMAGE_QUALITY_WEBP", chooses between a fixed WebP suffix and a JPEG size suffix
 * from 300x300 to 1800x1800.
 */
package com.dalviria.easyandroid.util.image;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;

import java.util.regex.Pattern;

public class ImageQualityUtils {
    /**
     * Levels 1 to 6 each select one size variant in getImageQualityUrl, and 0 makes it return an
     * empty string.
     */
    public static final int IMAGE_QUALITY_NONE = 0;
    public static final int IMAGE_QUALITY_SMALL = 1;
    public static final int IMAGE_QUALITY_NORMAL = 2;
    public static final int IMAGE_QUALITY_LARGE = 3;
    public static final int IMAGE_QUALITY_XLARGE = 4;
    public static final int IMAGE_QUALITY_XXLARGE = 5;
    public static final int IMAGE_QUALITY_XXXLARGE = 6;


    /**
     * 获取图片质量，默认为2.
     *
     * @param context
     * @return 0,关闭图片;1,低质量,加载快,比较省流量;2,普通(默认);3及以上,高质量
     */
    public static int getImageQuality(Context context) {
        // Integer.parseInt throws NumberFormatException if the stored value is not a decimal
        // integer string. Values written through setImageQuality always parse, and the fallback
        // passed is "2", which parses to IMAGE_QUALITY_NORMAL.
        return Integer.parseInt(PreferencesUtils.get(context, "IMAGE_QUALITY", IMAGE_QUALITY_NORMAL + ""));
    }

    /**
     * 设置图片质量.
     *
     * @param context
     * @param quality 0,关闭图片;1,低质量,加载快,比较省流量;2,普通(默认);3及以上,高质量
     */
    public static void setImageQuality(Context context, int quality) {
        // The level is stored as a string so that getImageQuality's parseInt reads it back. No
        // range check is made, so values outside 0..6 are kept as given.
        PreferencesUtils.set(context, "IMAGE_QUALITY", quality + "");
    }

    public static String getImageQualityUrl(Context context, String url) {
        // The level is read on every call, so a change made through setImageQuality applies to the
        // next URL built.
        return getImageQualityUrl(context, url, getImageQuality(context));
    }

    /**
     * Returns "" for level 0, and an empty url unchanged. URLs from unrecognised hosts are
     * returned unchanged, as are img.drabevex.cn URLs at levels outside 1..6.
     */
    public static String getImageQualityUrl(Context context, String url, int imageQuality) {
        if (imageQuality == IMAGE_QUALITY_NONE) {
            return "";//当前图片质量为0映射到无图模式
        } else {
            if (TextUtils.isEmpty(url)) {
                return url;
            } else if (url.contains("img.drabevex.cn")) {
                // A URL with neither "_" nor "!" is treated as having no variant yet and gets one
                // appended, e.g. ".../a.png" at level 3 becomes ".../a.png!img-large". Otherwise
                // every occurrence of "-normal" is replaced. A URL that already carries
                // "!img-large", or any suffix other than "-normal", therefore stays unchanged
                // whatever the level.
                if (!url.contains("_") && !url.contains("!")) {
                    if (imageQuality == IMAGE_QUALITY_SMALL) {
                        url += "!img-small";
                    } else if (imageQuality == IMAGE_QUALITY_NORMAL) {
                        url += "!img-normal";
                    } else if (imageQuality == IMAGE_QUALITY_LARGE) {
                        url += "!img-large";
                    } else if (imageQuality == IMAGE_QUALITY_XLARGE) {
                        url += "!img-xlarge";
                    } else if (imageQuality == IMAGE_QUALITY_XXLARGE) {
                        url += "!img-xxlarge";
                    } else if (imageQuality == IMAGE_QUALITY_XXXLARGE) {
                        url += "!img-xxxlarge";
                    }
                } else {
                    if (imageQuality == IMAGE_QUALITY_SMALL) {
                        url = url.replace("-normal", "-small");
                    } else if (imageQuality == IMAGE_QUALITY_NORMAL) {
                        url = url.replace("-normal", "-normal");
                    } else if (imageQuality == IMAGE_QUALITY_LARGE) {
                        url = url.replace("-normal", "-large");
                    } else if (imageQuality == IMAGE_QUALITY_XLARGE) {
                        url = url.replace("-normal", "-xlarge");
                    } else if (imageQuality == IMAGE_QUALITY_XXLARGE) {
                        url = url.replace("-normal", "-xxlarge");
                    } else if (imageQuality == IMAGE_QUALITY_XXXLARGE) {
                        url = url.replace("-normal", "-xxxlarge");
                    }
                }

            } else if (url.contains("alicdn.com/imgextra")
                    || url.contains("alicdn.com/bao/uploaded")
                    || url.contains("alicdn.com/img/bao/uploaded")
                    || url.contains("alicdn.com/img/ibank")
                    || url.contains("taobaocdn.com/bao/uploaded")
                    || url.contains("taobao.com/bao/uploaded")
                    || url.contains("tbcdn.cn/tfscom")) {
                // With the WebP preference on (the fallback is "1"), the level is not consulted
                // here. For example, ".../p.jpg_600x600.jpg" becomes ".../p.jpg_q90_.webp". A URL
                // with no size suffix gets "_q90_.webp" appended unless it already ends in
                // ".webp".
                if (TextUtils.equals(PreferencesUtils.get(context, "IMAGE_QUALITY_WEBP", "1"), "1")) {//1为默认为开启，0为关闭
                    if (Pattern.compile("_[1-9][0-9]*x[1-9][0-9]*.jpg").matcher(url).find()) {
                        url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_q90_.webp");
                    } else if (!url.endsWith(".webp")) {
                        url += "_q90_.webp";
                    }
                } else {
                    // The pattern needs positive dimensions without leading zeros, and replaceAll
                    // rewrites every match. For example, "_600x600.jpg" at IMAGE_QUALITY_XLARGE
                    // becomes "_1200x1200.jpg".
                    if (Pattern.compile("_[1-9][0-9]*x[1-9][0-9]*.jpg").matcher(url).find()) {
                        if (imageQuality == IMAGE_QUALITY_SMALL) {
                            url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_300x300.jpg");
                        } else if (imageQuality == IMAGE_QUALITY_NORMAL) {
                            url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_600x600.jpg");
                        } else if (imageQuality == IMAGE_QUALITY_LARGE) {
                            url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_900x900.jpg");
                        } else if (imageQuality == IMAGE_QUALITY_XLARGE) {
                            url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_1200x1200.jpg");
                        } else if (imageQuality == IMAGE_QUALITY_XXLARGE) {
                            url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_1500x1500.jpg");
                        } else if (imageQuality == IMAGE_QUALITY_XXXLARGE) {
                            url = url.replaceAll("_[1-9][0-9]*x[1-9][0-9]*.jpg", "_1800x1800.jpg");
                        }
                    } else {
                        // Without a size suffix one is appended, e.g. ".../p.png" at
                        // IMAGE_QUALITY_SMALL becomes ".../p.png_300x300.jpg". A level outside
                        // 1..6 appends nothing.
                        if (imageQuality == IMAGE_QUALITY_SMALL) {
                            url += "_300x300.jpg";
                        } else if (imageQuality == IMAGE_QUALITY_NORMAL) {
                            url += "_600x600.jpg";
                        } else if (imageQuality == IMAGE_QUALITY_LARGE) {
                            url += "_900x900.jpg";
                        } else if (imageQuality == IMAGE_QUALITY_XLARGE) {
                            url += "_1200x1200.jpg";
                        } else if (imageQuality == IMAGE_QUALITY_XXLARGE) {
                            url += "_1500x1500.jpg";
                        } else if (imageQuality == IMAGE_QUALITY_XXXLARGE) {
                            url += "_1800x1800.jpg";
                        }
                    }
                }
            }
            return url;
        }
    }
}
