package app.model

/**
 * Sales, inventory and credit insights computed for a [period].
 */
data class AiInsightsSummary(
    val totalSales: Double = 0.0,
    val totalProfit: Double = 0.0,
    val profitCoverage: ProfitCoverage = ProfitCoverage.EMPTY,
    val saleCount: Int = 0,
    val averageSale: Double = 0.0,
    val previousPeriodSales: Double = 0.0,
    val previousPeriodSaleCount: Int = 0,
    val projectedNextPeriodSales: Double = 0.0,
    val projectionLowerBound: Double = 0.0,
    val projectionUpperBound: Double = 0.0,
    val activeProductCount: Int = 0,
    val lowStockCount: Int = 0,
    val topItems: List<ItemSalesInsight> = emptyList(),
    val lowPerformingItems: List<ItemSalesInsight> = emptyList(),
    val inventoryPredictions: List<InventoryPrediction> = emptyList(),
    val bestSalesHours: List<HourlySales> = emptyList(),
    val salesTrend: List<DailySales> = emptyList(),
    val overdueCreditors: List<CreditorInsight> = emptyList(),
    val generatedAt: Long = System.currentTimeMillis(),
    val period: InsightsPeriod = InsightsPeriod.LAST_30_DAYS,
    val topItemsByRevenue: List<ItemSalesInsight> = emptyList(),
    val recommendations: List<AiRecommendation> = emptyList(),
    val storeAdvisorBulletPoints: List<String> = emptyList(),
    val salesChangePercent: Double? = null,
    val salesDeclineExplanation: String? = null
)
