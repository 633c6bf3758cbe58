/*
 * Input checks: a color normalizer plus pattern tests for ID numbers, passwords, URLs and one
 * fixed identifier. Every check except checkColor throws on null input.
 */
package nornetro.fit.booking.Util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static CheckUtil getInstance() {
        if (instance == null) {
            instance = new CheckUtil();
        }
        return instance;
    }

    private static CheckUtil instance;

    /**
     * Keeps 6 or 8 hex digits, with or without '#' (a missing '#' is added, as Color.parseColor needs it). Anything else gets the default color.
     */
    public static String checkColor(String color) {
        if (TextUtils.isEmpty(color)) {
            color = "#FF00CACA";
        } else if (color.matches("#?[0-9A-Fa-f]{8}$") || color.matches("#?[0-9A-Fa-f]{6}$")) {
            if (!color.startsWith("#")) color = "#" + color;
        } else {
            color = "#FF00CACA";
        }
        return color;
    }

    public Boolean checkIDNo(String savedIDNo) {
        // Accepts one letter, then 1 or 2, then eight digits, or two letters and eight digits;
        // A123456789 passes.
        Pattern NewId = Pattern.compile("^[a-zA-Z]{1}(1|2)[0-9]{8}$");
        Pattern OldId = Pattern.compile("^[a-zA-Z]{2}[0-9]{8}$");
        Matcher newM = NewId.matcher(savedIDNo);
        Matcher oldM = OldId.matcher(savedIDNo);
        return newM.matches() || oldM.matches();
    }

    public boolean checkNornetroUUID(String uuid) {
        uuid = uuid.replaceAll("-", "");
        return uuid.equals("69d9fdd724fa4987aa3f43b5f4cabcbf");
    }

    public boolean checkPW(String pwString) {
        // Needs 8 to 15 letters or digits, not all digits and not all letters: "abc12345" passes,
        // while "12345678" fails.
        Pattern pwPattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{8,15}");
        return pwString.matches(pwPattern.toString());
    }

    public boolean checkURL(String url) {
        // The whole string must match, and the last character cannot be '.', '?' or ',', so a
        // trailing period fails.
        Pattern urlPattern = Pattern.compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
        return url.matches(urlPattern.toString());
    }
}
