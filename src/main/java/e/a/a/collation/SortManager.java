/*
 * Provides one process-wide SortManager that creates each of its three comparators on first
 * request and returns the same object afterwards. The instance lives in Holder and is built when
 * Holder is first used. Each getter uses a null check, a lock on the class and a second null
 * check, so two threads cannot both create a comparator.
 */
package e.a.a.collation;

public class SortManager {
    private ChineseCharComparator charComparator;
    private FileTimeComparator fileComparator;
    private StringComparator stringComparator;

    public static class Holder {
        public static final SortManager instance = new SortManager();

        public static SortManager getInstance() {
            return instance;
        }
    }

    public static SortManager getInstance() {
        return Holder.getInstance();
    }

    public ChineseCharComparator getCharComparator() {
        if (this.charComparator == null) {
            synchronized (SortManager.class) {
                if (this.charComparator == null) {
                    this.charComparator = new ChineseCharComparator();
                }
            }
        }
        return this.charComparator;
    }

    public FileTimeComparator getFileComparator() {
        if (this.fileComparator == null) {
            synchronized (SortManager.class) {
                if (this.fileComparator == null) {
                    this.fileComparator = new FileTimeComparator();
                }
            }
        }
        return this.fileComparator;
    }

    public StringComparator getStringComparator() {
        if (this.stringComparator == null) {
            synchronized (SortManager.class) {
                if (this.stringComparator == null) {
                    // A new StringComparator calls getCharComparator from its field initializer;
                    // the class lock is reentrant, so that nested call does not block.
                    this.stringComparator = new StringComparator();
                }
            }
        }
        return this.stringComparator;
    }

    public SortManager() {
    }
}
