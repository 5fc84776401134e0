/*
 * The bug-report data source handed to SupportViewModel; the DI graph names it
 * PasswordResetDialogListener. Nothing is called on it.
 */
package app.remote

class BugReportRemoteDataSource

typealias PasswordResetDialogListener = BugReportRemoteDataSource
