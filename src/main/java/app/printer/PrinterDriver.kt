/*
 * What the view models that print are handed: the app's printer driver (PrinterManager).
 */
package app.printer

interface PrinterDriver
