/*
 * ReportsRepository and SalesRepository2 are one class, the sales report repository (the DI graph
 * builds SalesRepository2).
 */
package app.repository

typealias ReportsRepository = SalesRepository2
