/*
 * Holds the state of ShiftRepository.buildShiftSummary across suspensions. It keeps the shifts
 * and summaries collections, the current shiftId and index, and cash, UPI, card, other and expense
 * totals. It also holds the opening float, expected, counted and difference figures.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DailyReportContinuation extends ContinuationImpl {
    public Object shifts;
    public Object summaries;
    public Double cashSales;
    public String shiftId;

    public double openingFloat;
    public double expectedCash;
    public double countedCash;
    public double difference;
    public double cashSalesTotal;
    public double expenses;
    public double upiTotal;
    public double cardTotal;
    public double otherTotal;

    public long openedAt;
    public long closedAt;
    public int index;

    public int label;
    public Object result;
    public final ShiftRepository outer;

    public DailyReportContinuation(ShiftRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters buildShiftSummary with this frame, so the values stored here are available to
        // the resumed call.
        return this.outer.buildShiftSummary(null, null, 0L, this);
    }
}
