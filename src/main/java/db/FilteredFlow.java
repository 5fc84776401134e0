/*
 * Wraps an upstream flow so that every collection goes through a FilteredCollector. Each
 * FilteredCollector is built from the downstream collector, the connection manager, the
 * transaction flag and the mapper. The upstream is collected only when a caller collects this
 * flow, and its outcome is passed back to that caller.
 */
package db;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import androidx.room.RoomDatabase;

public final class FilteredFlow implements Flow {
    public final Function1 mapper;
    public final RoomDatabase dao;
    public final Flow upstream;
    public final boolean inTransaction;

    public FilteredFlow(Flow upstream, RoomDatabase dao, boolean inTransaction, Function1 mapper) {
        this.upstream = upstream;
        this.dao = dao;
        this.inTransaction = inTransaction;
        this.mapper = mapper;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        boolean inTransaction = this.inTransaction;
        Function1 mapper = this.mapper;
        RoomDatabase dao = this.dao;
        // A new FilteredCollector is built for each collect call, so two concurrent collectors
        // never share one.
        FilteredCollector filtered = new FilteredCollector(collector, dao, inTransaction, mapper);
        Object outcome = this.upstream.collect(filtered, continuation);
        // COROUTINE_SUSPENDED must be returned unchanged so the caller suspends too; any completed
        // result is reported as Unit.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
    }
}
