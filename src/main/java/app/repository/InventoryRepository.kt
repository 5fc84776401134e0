/*
 * Inventory repository of the DI graph (built with no dependencies and handed to SalesRepository).
 * It holds no state of its own yet: members come as its callers need them.
 */
package app.repository

class InventoryRepository
