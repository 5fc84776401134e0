/*
 * Tab a recommendation card is shown under; TODO_TODAY repeats the urgent cards of the others.
 */
package app.model

enum class RecommendationCategory {
    TODO_TODAY,
    SALES,
    INVENTORY,
    PRODUCTS
}
