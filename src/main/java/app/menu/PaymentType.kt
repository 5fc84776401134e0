/*
 * The kind of payment content a merchant stored, as PaymentUtils.classifyPaymentContent sorts it.
 */
package app.menu

enum class PaymentType { UPI, PAYPAL, REVOLUT, GENERIC_URL, RAW_STAND_EE }
