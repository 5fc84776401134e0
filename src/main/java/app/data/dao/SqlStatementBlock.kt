/*
 * Packs two unrelated SQLite operations into one function object that is handed a
 * SQLiteConnection. The constructor chosen sets mode, and invoke runs either a sum of payments or
 * a failure update on a sync_queue row. Mode 0 returns a Double and mode 1 returns Unit.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

class SqlStatementBlock : (SQLiteConnection) -> Any? {

  // 0: total paid with one payment method in a time range; 1: mark a sync queue entry as failed
  private var mode = 0

  private var shopId: String? = null
  private var method: String = ""
  private var fromTime: Long = 0L
  private var toTime: Long = 0L


  constructor (shopId: String, method: String, from: Long, to: Long) {
    this.mode = 0
    this.shopId = shopId
    this.method = method
    this.fromTime = from
    this.toTime = to
  }

  /**
   * Reuses the mode-0 fields: now goes to fromTime, errorMessage to shopId, now2 to toTime and id
   * to method.
   */
  constructor (now: Long, errorMessage: String?, now2: Long, id: String) {
    this.mode = 1
    this.fromTime = now
    this.shopId = errorMessage
    this.toTime = now2
    this.method = id
  }

  override fun invoke(connection: SQLiteConnection): Any? {

    if (mode == 0) {
      // method is bound three times, once to filter payments and twice to pick the status rule. As
      // a result, CASH totals still count REFUNDED sales while other methods exclude them. BETWEEN
      // includes both ends, and COALESCE makes an empty match sum to 0.0.
      val stmt = connection.prepare(
        """
        SELECT COALESCE(SUM(sale_payments.amount), 0.0)
        FROM sale_payments
        INNER JOIN sales ON sales.id = sale_payments.saleId AND sales.shopId = sale_payments.shopId
        WHERE sale_payments.shopId = ?
          AND sale_payments.method = ?
          AND sales.status = 'COMPLETED'
          AND (
            (? = 'CASH' AND sales.paymentStatus NOT IN ('CANCELLED', 'UNPAID'))
            OR
            (? != 'CASH' AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED', 'UNPAID'))
          )
          AND sales.createdAt BETWEEN ? AND ?
        """,
      )
      try {
        stmt.bindText(1, shopId!!)
        stmt.bindText(2, method)
        stmt.bindText(3, method)
        stmt.bindText(4, method)
        stmt.bindLong(5, fromTime)
        stmt.bindLong(6, toTime)
        return if (stmt.step()) stmt.getDouble(0) else 0.0
      } finally {
        stmt.close()
      }
    }


    val stmt = connection.prepare(
      """
        UPDATE sync_queue
        SET retryCount = retryCount + 1,
            status = ?,
            updatedAt = ?,
            errorMessage = ?,
            lastAttemptAt = ?
        WHERE id = ?
        """,
    )
    try {
      stmt.bindText(1, value = "FAILED")
      stmt.bindLong(2, value = fromTime)
      // A null errorMessage is bound as SQL NULL.
      if (shopId == null) {
        stmt.bindNull(3)
      } else {
        stmt.bindText(3, shopId as String)
      }
      stmt.bindLong(4, value = toTime)
      stmt.bindText(5, method)
      stmt.step()
    } finally {
      stmt.close()
    }
    return  Unit
  }
}
