/*
 * Mutable option fields that build turns into a NavOptions; the last two constructor arguments are
 * always passed as -1.
 */
package app.navigation;

import androidx.navigation.NavOptions;

public final class NavOptionsBuilder {
    public int enter;
    public int exit;
    public int id;

    public boolean restore;
    public boolean singleTop;
    public boolean inclusive;
    public boolean state;

    public final NavOptions build() {
        return new NavOptions(this.singleTop, this.restore, this.id, this.inclusive, this.state, this.enter, this.exit, -1, -1);
    }
}
