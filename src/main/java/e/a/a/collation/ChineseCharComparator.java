/*
 * Orders two characters with the China-locale collator, negating a nonzero result when ascending
 * is false.
 */
package e.a.a.collation;

import java.text.Collator;
import java.util.Locale;

public class ChineseCharComparator {
    public int compare(Character lhs, Character rhs, boolean ascending) {
        int result = Collator.getInstance(Locale.CHINA).compare(String.valueOf(lhs), String.valueOf(rhs));
        if (result == 0) {
            return 0;
        }
        if (!ascending) {
            return -result;
        }
        return result;
    }
}
