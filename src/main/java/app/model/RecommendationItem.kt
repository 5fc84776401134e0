package app.model

/**
 * Recommendation card item.
 */
data class RecommendationItem(
    val id: String,
    val category: RecommendationCategory,
    val title: String,
    val priority: RecommendationPriority,
    val badgeText: String,
    val badgeColor: Int,
    val iconRes: Int,
    val edgeColor: Int,
    val evidence: String,
    val suggestedAction: String,
    val actionLabel: String?,
    val actionValue: String?,
    val primaryCtaText: String,
    val targetDestinationId: Int?,
    val targetBundleArgs: Map<String, Any> = emptyMap(),
    val dismissed: Boolean = false,
    val generatedAt: Long = System.currentTimeMillis()
)
