/*
 * Builds request URLs for the app's account, search and page endpoints by appending query
 * parameters to fixed base addresses. Parameters use form-style UTF-8 encoding. It also converts
 * file sizes between byte counts and short text such as "1.50KB". Nothing here performs a request.
 * searchBaseUrl is the only mutable shared state and affects every later searchUrl call.
 */
package app.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUrls {
    public static String searchBaseUrl = "https://api3.portal.example/installer/search";
    /**
     * Group 1 is the number and group 2 the unit; the unit must follow the number directly, so
     * "12.5 MB" with a space does not match.
     */
    public static final Pattern sizePattern = Pattern.compile("([\\d.]+)([KMG]?B)");

    /**
     * Returns null for null input, which string concatenation turns into the text "null" in the
     * URL. URLEncoder turns spaces into "+". The catch cannot fire because every Java runtime
     * supports UTF-8.
     */
    private static String encode(String value) {
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
            return "";
        }
    }

    public static final String bindMobileUrl(String token, String phone, String mobileCode) {
        String encodedToken = "";
        try {
            // Only UnsupportedEncodingException is caught, so a null token throws
            // NullPointerException here rather than yielding an empty value.
            encodedToken = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return "https://api3.portal.example/feedearn/bindmobile?token=" + encodedToken
                + "&phone=" + encode(phone) + "&mobilecode=" + encode(mobileCode);
    }

    public static final String userInfoUrl(String token, String nickname, int gender, String birth) {
        String encodedToken = "";
        String encodedNickname = "";
        try {
            encodedToken = URLEncoder.encode(token, "utf-8");
            // The nickname is encoded directly like the token, so it must not be null either.
            encodedNickname = URLEncoder.encode(nickname, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return "https://api3.portal.example/feedearn/edituserinfo?token=" + encodedToken
                + "&nickname=" + encodedNickname
                + "&gender=" + gender
                + "&birth=" + encode(birth);
    }

    public static final String usernameUrl(String token, String username) {
        String encodedToken = "";
        String encodedUsername = "";
        try {
            encodedToken = URLEncoder.encode(token, "utf-8");
            encodedUsername = URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return "https://api3.portal.example/feedearn/editusername?token=" + encodedToken + "&username=" + encodedUsername;
    }

    public static String searchUrl(String keyword, int page, String by) {
        String encodedKeyword = "";
        try {
            encodedKeyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // Page size is fixed at 20, and the channel parameter is added only when by is non-null.
        // searchUrl("a b", 2, null) appends "?v=1&keyword=a+b&length=20&page=2" to the base
        // address.
        return searchBaseUrl + "?v=1&keyword=" + encodedKeyword
                + "&length=20&page=" + page
                + (by != null ? "&channel=" + encode(by) : "");
    }

    public static final String mobileCodeUrl(String token, String phone, int type) {
        String encodedToken = "";
        try {
            encodedToken = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return "https://api3.portal.example/feedearn/mobilecode?token=" + encodedToken
                + "&phone=" + encode(phone) + "&type=" + type;
    }

    public static final String appPageUrl(String pageId) {
        // pageId is inserted without encoding, so it must already be URL-safe.
        return "https://app.portal.example/android/" + pageId + ".html";
    }

    public static final String untieMobileUrl(String token, String phone, String mobileCode) {
        String encodedToken = "";
        try {
            encodedToken = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return "https://api3.portal.example/feedearn/untiemobile?token=" + encodedToken + "&mobilecode=" + encode(mobileCode);
    }

    public static final String forgotPasswordUrl(String time, String identity, String password, String yzm, String from, String signature) {
        // The signature is passed in ready-made and is not computed here; parameters are appended
        // in a fixed order.
        return "https://i.portal.example/api.html?action=forgotpasswd"
                + "&time=" + encode(time)
                + "&identity=" + encode(identity)
                + "&yzm=" + encode(yzm)
                + "&from=" + encode(from)
                + "&passwd=" + encode(password)
                + "&signature=" + encode(signature);
    }

    public static final String updateInfoUrl(String password, String code, String phone, String token) {
        String encodedToken = "";
        try {
            encodedToken = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return "https://3g.portal.example/app/api/updateinfo?token=" + encodedToken
                + "&tel=" + encode(phone) + "&code=" + encode(code) + "&pwd=" + encode(password);
    }

    public static final String mobileEmailUrl(String time, String identity, int way, String operation, String from, int type, String signature) {
        return "https://i.portal.example/api.html?action=mobileEmailInterface"
                + "&time=" + encode(time)
                + "&identity=" + encode(identity)
                + "&way=" + way
                + "&operate=" + encode(operation)
                + "&from=" + encode(from)
                + "&type=" + type
                + "&signature=" + encode(signature);
    }

    public static final String registerUrl(String time, String identity, String username, String password, int way, String yzm, String from, String signature) {
        return "https://i.portal.example/api.html?action=registerWithYzmAndUserName"
                + "&time=" + encode(time)
                + "&identity=" + encode(identity)
                + "&way=" + way
                + "&username=" + encode(username)
                + "&yzm=" + encode(yzm)
                + "&from=" + encode(from)
                + "&passwd=" + encode(password)
                + "&signature=" + encode(signature);
    }

    /**
     * The "#.00" pattern always prints two decimals and drops a leading zero: 1536 gives "1.50KB",
     * 500 gives "500.00B" and 0.5 gives ".50B". Zero is special-cased as "0B", and negative sizes
     * fall into the byte branch.
     */
    public static String formatSize(double size) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else {
            return size < 1024 ? decimalFormat.format(size) + "B" : (size < 1024 * 1024 ? decimalFormat.format(size / 1024) + "KB" : (size < 1024 * 1024 * 1024 ? decimalFormat.format(size / (1024 * 1024)) + "MB" : decimalFormat.format(size / (1024 * 1024 * 1024)) + "GB"));
        }
    }

    /**
     * Converts the first number-unit pair found into bytes using powers of 1024, so "12.5MB" gives
     * 12.5 × 1048576 = 13107200. Empty text, text with no match, lowercase units and numbers
     * Double cannot parse, such as "1.2.3MB", all give 0.
     */
    public static double parseSize(String text) {
        if (TextUtils.isEmpty(text)) return 0;
        double size = 0;
        Matcher matcher = sizePattern.matcher(text);
        if (matcher.find()) {
            String sizeText = matcher.group(1);
            String unitStr = matcher.group(2);
            if (sizeText == null || unitStr == null) return 0;
            try {
                switch (unitStr) {
                    case "B": {
                        size = Double.parseDouble(sizeText);
                        break;
                    }
                    case "KB": {
                        size = Double.parseDouble(sizeText) * 1024;
                        break;
                    }
                    case "MB": {
                        size = Double.parseDouble(sizeText) * 1024 * 1024;
                        break;
                    }
                    case "GB": {
                        size = Double.parseDouble(sizeText) * 1024 * 1024 * 1024;
                        break;
                    }
                }
            } catch (NumberFormatException ignore) {
            }
        }

        return size;
    }

    public static final String feedbackUrl() {
        return "https://3g.portal.example/feedback.html";
    }
}
