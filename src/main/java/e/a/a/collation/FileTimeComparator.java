/*
 * Orders files by last-modified time, oldest first when ascending and newest first otherwise; if
 * either file does not exist it returns 0.
 */
package e.a.a.collation;

import java.io.File;

public class FileTimeComparator {
    public int compare(File lhs, File rhs, boolean ascending) {
        if (lhs.exists() & rhs.exists()) {
            long ltime = lhs.lastModified();
            long rtime = rhs.lastModified();
            if (ltime > rtime) {
                return !ascending ? -1 : 1;
            } else if (ltime < rtime) {
                return !ascending ? 1 : -1;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
