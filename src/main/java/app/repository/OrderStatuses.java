/*
 * Holds the four order status strings as one shared constant Set.
 */
package app.repository;

import java.util.Set;

public abstract class OrderStatuses {

    public static final Set<String> ORDER_STATUSES = kotlin.collections.ArraysKt.toSet(new String[]{"IN_PROGRESS", "ACCEPTED", "COMPLETED", "REJECTED"});
}
