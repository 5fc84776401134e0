/*
 * Combines five values (settings, a list, a string, a map and a boolean) into one
 * PosUiConfigBundle, with the continuation as a sixth argument. Each invoke creates a new instance
 * that holds the values and runs it immediately. Instances therefore share no state, and the body
 * returns the bundle without suspending.
 */
package app.pos.ui;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;

import app.util2.ResultKt;
import coroutines.Continuation;
import core.Unit;
import functions.SixArgFunction;
import suspending.SuspendLambda;

import java.util.List;
import java.util.Map;

public final class SettingsCombineSuspendLambda extends SuspendLambda implements SixArgFunction {
    public SettingsEntity settings;
    public List list;
    public String label;
    public Map map;
    public boolean flag;

    public SettingsCombineSuspendLambda(Continuation continuation) {
        super(6, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        SettingsEntity settingsEntity = (SettingsEntity) obj;
        List list = (List) obj2;
        String str = (String) obj3;
        Map map = (Map) obj4;
        // The fifth value is unboxed, so a null Boolean throws here instead of becoming false.
        boolean zBooleanValue = (Boolean) obj5;
        Continuation continuation = (Continuation) obj6;
        SettingsCombineSuspendLambda mVar = new SettingsCombineSuspendLambda(continuation);
        mVar.settings = settingsEntity;
        mVar.list = list;
        mVar.label = str;
        mVar.map = map;
        mVar.flag = zBooleanValue;
        return mVar.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The bundle's constructor takes the boolean before the map, the reverse of the invoke
        // argument order.
        return new PosUiConfigBundle(this.settings, this.list, this.label, this.flag, this.map);
    }
}
