/*
 * Pairs a product id with a stock change; the public constructor takes the delta first.
 */
package app.data.dao

data class ProductStockDelta private constructor(val productId: String, val delta: Double) {
    constructor(delta: Double, productId: String) : this(productId, delta)
}
