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
    val topItems: List<TopSellingItem> = emptyList(),
    val lowPerformingItems: List<TopSellingItem> = emptyList(),
    val inventoryPredictions: List<InventoryPrediction> = emptyList(),
    val bestSalesHours: List<HourlySalesTotal> = emptyList(),
    val salesTrend: List<DailySalesTotal> = emptyList(),
    val overdueCreditors: List<CustomerBalance> = emptyList(),
    val generatedAt: Long = System.currentTimeMillis(),
    val period: InsightsPeriod = InsightsPeriod.LAST_30_DAYS,
    val topItemsByRevenue: List<TopSellingItem> = emptyList(),
    val recommendations: List<RecommendationItem> = emptyList(),
    val storeAdvisorBulletPoints: List<String> = emptyList(),
    val salesChangePercent: Double? = null,
    val salesDeclineExplanation: String? = null
)
