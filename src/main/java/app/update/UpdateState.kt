/*
 * State of the in-app update check: UpdateIdle, UpdateAvailable, Downloading or Downloaded.
 */
package app.update

abstract class UpdateState
