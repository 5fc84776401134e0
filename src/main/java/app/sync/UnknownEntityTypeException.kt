/*
 * IllegalArgumentException whose message names the unrecognized sync entity type.
 */
package app.sync

public class UnknownEntityTypeException(
    entityType: String) : IllegalArgumentException("Unknown sync entity type: " + entityType)
