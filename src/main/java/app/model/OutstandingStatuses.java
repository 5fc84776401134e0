/*
 * Holds the two status strings, PAY_LATER and PENDING, as one set.
 */
package app.model;

import java.util.Set;

public abstract class OutstandingStatuses {
    public static final Set outstandingStatuses = kotlin.collections.ArraysKt.toSet(new String[]{"PAY_LATER", "PENDING"});
}
