/*
 * Collects navigation option settings in public fields; popUpTo runs a caller action on a fresh
 * PopUpToBuilder, then copies that builder's inclusive and saveState flags back into this object.
 */
package app.navigation;

import kotlin.jvm.functions.Function1;

public final class NavOptionsDsl {
    public final NavOptionsBuilder builder;
    public int id;
    public boolean singleTop;
    public boolean restore;
    public boolean inclusive;
    public boolean state;

    public NavOptionsDsl() {
        var builder = new NavOptionsBuilder();
        builder.id = -1;
        builder.enter = -1;
        builder.exit = -1;
        this.builder = builder;
        this.id = -1;
    }

    /**
     * Records the id and the action's two flags, so settings from any earlier popUpTo call are
     * fully replaced.
     */
    public void popUpTo(int id, Function1 builderAction) {
        this.id = id;
        this.inclusive = false;
        var popUpToBuilder = new PopUpToBuilder();
        builderAction.invoke(popUpToBuilder);
        this.inclusive = popUpToBuilder.inclusive;
        this.state = popUpToBuilder.saveState;
    }
}
