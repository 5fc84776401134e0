/*
 * The tender filter of the sales history list (SalesHistoryLoader tests each sale against it).
 */
package app.saledetail

enum class SaleFilter { ALL, CASH, UPI, CARD, SPLIT, CREDIT, PENDING }
