package e.a.a.collation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringComparator {
    public static final Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Taken from the SortManager singleton, so all instances share one comparator.
     */
    public final ChineseCharComparator charComparator = SortManager.getInstance().getCharComparator();

    public static boolean isChinese(char c) {
        Matcher matcher = CHINESE_PATTERN.matcher(String.valueOf(c));
        return matcher.find();
    }

    public int compare(String lhs, String rhs, boolean ascending) {
        if (lhs != null && rhs != null) {
            int length = Math.min(lhs.length(), rhs.length());
            for (int i = 0; i < length; i++) {
                char a = lhs.charAt(i);
                char b = rhs.charAt(i);
                boolean aIsChinese = isChinese(a);
                boolean bIsChinese = isChinese(b);
                if (aIsChinese & bIsChinese) {
                    int result = this.charComparator.compare(Character.valueOf(a), Character.valueOf(b), ascending);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    // Exactly one side is Chinese: the Chinese character decides the order
                    if (aIsChinese | bIsChinese) {
                        // Ascending puts the Chinese side last: a Chinese a against a non-Chinese
                        // b gives 1, and the reverse gives -1. Descending flips this, so a Chinese
                        // b gives 1.
                        if (ascending) {
                            if (aIsChinese) {
                                return 1;
                            }
                        } else if (bIsChinese) {
                            return 1;
                        }
                        return -1;
                    }
                    int result = this.charComparator.compare(Character.valueOf(a), Character.valueOf(b), ascending);
                    if (result != 0) {
                        return result;
                    }
                }
            }
        }
        return 0;
    }
}
