/*
 * The balance filter of the customer list: every customer, those who owe something, or those whose
 * balance is clear.
 */
package app.customers

enum class FilterType { ALL, WITH_BALANCE, CLEAR }
