/*
 * Suspending combine step with two modes chosen by variant. b receives five values and a
 * completion, copies them into a fresh instance of the same variant and runs it at once;
 * invokeSuspend then builds the output from those fields without suspending. Variant 0 packs
 * products, settings, the two flags and categories into a list, and variant 1 builds a
 * CatalogueDraftState from products, categories, the flags and a filter string.
 */
package app.repository;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.catalogue.CatalogueDraftState;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;

import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

public final class SettingsSelectionContinuation extends SuspendLambda implements Function6 {
    public List products;
    public List categories;
    public boolean includeInactive;
    public boolean includeDeleted;
    /**
     * Shared by both variants: it holds a SettingsEntity in variant 0 and a String in variant 1.
     */
    public Object filter;

    // 0 combines the settings inputs into a list, 1 builds the catalogue draft state
    public final int variant;

    public SettingsSelectionContinuation(int variant, Continuation completion) {
        // The 6 passed to the superclass equals the number of parameters b takes.
        super(6, completion);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object products, Object settings, Object includeInactive, Object includeDeleted, Object categories, Object completion) {
        return b(products, settings, includeInactive, includeDeleted, categories, completion);
    }

    public final Object b(Object products, Object settings, Object includeInactive, Object includeDeleted, Object categories, Object completion) {
        int variant = this.variant;
        List list1 = (List) products;
        // Each call fills a fresh instance rather than this one, so the fields of the receiving
        // object are never overwritten.
        if (variant == 0) {
            SettingsEntity settingsEntity = (SettingsEntity) settings;
            boolean bIncludeInactive = (Boolean) includeInactive;
            boolean bIncludeDeleted = (Boolean) includeDeleted;
            List list2 = (List) categories;
            Continuation continuation = (Continuation) completion;
            SettingsSelectionContinuation settingsSelectionContinuation = new SettingsSelectionContinuation(0, continuation);
            settingsSelectionContinuation.products = list1;
            settingsSelectionContinuation.filter = settingsEntity;
            settingsSelectionContinuation.includeInactive = bIncludeInactive;
            settingsSelectionContinuation.includeDeleted = bIncludeDeleted;
            settingsSelectionContinuation.categories = list2;
            return settingsSelectionContinuation.invokeSuspend(Unit.INSTANCE);
        }
        // In variant 1 the argument slots mean different things: the second argument is a category
        // list and the fifth a filter String, so the casts differ from variant 0.
        List list2 = (List) settings;
        boolean bIncludeInactive = (Boolean) includeInactive;
        boolean bIncludeDeleted = (Boolean) includeDeleted;
        String str = (String) categories;
        Continuation continuation = (Continuation) completion;
        SettingsSelectionContinuation settingsSelectionContinuation = new SettingsSelectionContinuation(1, continuation);
        settingsSelectionContinuation.products = list1;
        settingsSelectionContinuation.categories = list2;
        settingsSelectionContinuation.includeInactive = bIncludeInactive;
        settingsSelectionContinuation.includeDeleted = bIncludeDeleted;
        settingsSelectionContinuation.filter = str;
        return settingsSelectionContinuation.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (this.variant != 0) {
            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            ResultKt.throwOnFailure(result);
            return new CatalogueDraftState(this.products, this.categories, this.includeInactive, this.includeDeleted, (String) this.filter);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // Element order mirrors the argument order of b (products, settings, includeInactive,
        // includeDeleted, categories), so index 0 to 4 returns them in the order they arrived.
        Object[] values = new Object[5];
        values[0] = this.products;
        values[1] = (SettingsEntity) this.filter;
        values[2] = this.includeInactive;
        values[3] = this.includeDeleted;
        values[4] = this.categories;
        return CollectionsKt.listOf(values);
    }
}
