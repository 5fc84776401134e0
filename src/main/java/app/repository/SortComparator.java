/*
 * One comparator with five orderings, chosen by kind. Kind 0 sorts by a Long value ascending. Kind
 * 1 sorts files newest first, and kind 2 sorts SAF documents newest first. Kind 3 puts unread
 * notifications before read ones, and any other kind sorts payment breakdowns by total, largest
 * first.
 */
package app.repository;

import app.compat.DocumentQueries;
import app.model.AppNotification;
import app.model.PaymentBreakdown;
import documents.SafDocument;
import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;
import kotlin.Pair;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // The a fields are cast to Long. compareValues puts a null before any non-null
                // value.
                return ComparisonsKt.compareValues((Long) ((Pair) obj).getFirst(), (Long) ((Pair) obj2).getFirst());
            case 1:
                // The arguments are swapped, which gives descending order. Files changed at 200
                // and 100 give compareValues(100, 200) < 0 for (f200, f100), so the newer file
                // comes first.
                File file = (File) obj2;
                File file2 = (File) obj;
                return ComparisonsKt.compareValues(Long.valueOf(file.lastModified()), Long.valueOf(file2.lastModified()));
            case 2:
                {
                    SafDocument document = (SafDocument) obj2;
                    // Each comparison runs two content queries, and a missing last_modified counts
                    // as 0. Sorting many documents therefore queries the content provider many
                    // times.
                    Long lastModified = DocumentQueries.queryLong(document.context, document.uri, "last_modified", 0L);
                    SafDocument document2 = (SafDocument) obj;
                    return ComparisonsKt.compareValues(lastModified, DocumentQueries.queryLong(document2.context, document2.uri, "last_modified", 0L));
                }
            case 3:
                // false sorts before true, so unread notifications come first.
                return ComparisonsKt.compareValues(((AppNotification) obj).isRead, ((AppNotification) obj2).isRead);
            default:
                // Swapped arguments give descending order: totals 50 and 80 put 80 first.
                return ComparisonsKt.compareValues(((PaymentBreakdown) obj2).totalAmount, ((PaymentBreakdown) obj).totalAmount);
        }
    }
}
