/*
 * An IllegalArgumentException subtype that carries only a message describing the invalid input.
 */
package app.settings

class InvalidInputException(message: String) : IllegalArgumentException(message)
