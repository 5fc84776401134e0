/*
 * SettingsRepository and SettingsManager are one class, the shop settings repository: most callers
 * name it SettingsRepository, the Java callers SettingsManager.
 */
package app.repository

typealias SettingsRepository = SettingsManager
