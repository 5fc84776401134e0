/*
 * InsightsRepository and SalesForecaster are one class, the AI insights repository (the DI graph
 * builds SalesForecaster).
 */
package app.repository

typealias InsightsRepository = SalesForecaster
