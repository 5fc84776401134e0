/*
 * Refuses a local data reset while sales or customer records of the shop still wait for upload;
 * the message tells the user how many and what to do.
 */
package app.error

class UnsyncedDataException(message: String) : IllegalStateException(message)
