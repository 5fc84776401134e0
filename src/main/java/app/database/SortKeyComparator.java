/*
 * Orders two kinds of values chosen by kind. Kind 0 sorts Files newest first by lastModified, and
 * every other kind sorts TableColumns by ascending primaryKeyPosition.
 */
package app.database;

import java.io.File;
import java.util.Comparator;

public final class SortKeyComparator implements Comparator {
    public final int kind;

    public SortKeyComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Most recently modified file first.
                return Long.compare(((File) obj2).lastModified(), ((File) obj).lastModified());
            default:
                // The arguments must be TableColumns here. A column at position 1 sorts before one
                // at position 2.
                return Integer.compare(((TableColumn) obj).getPrimaryKeyPosition(), ((TableColumn) obj2).getPrimaryKeyPosition());
        }
    }
}
