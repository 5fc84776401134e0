/*
 * Urgency of a recommendation card, from most to least urgent.
 */
package app.model

enum class RecommendationPriority {
    HIGH,
    MEDIUM,
    LOW,
    INFO
}
