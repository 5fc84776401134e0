/*
 * The status filter chosen on the support requests list.
 */
package app.support

enum class RequestFilter { ALL, OPEN, IN_PROGRESS, RESOLVED }
