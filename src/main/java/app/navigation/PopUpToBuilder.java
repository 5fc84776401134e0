/*
 * Mutable flags that a popUpTo action sets and NavOptionsDsl reads back afterwards.
 */
package app.navigation;

public final class PopUpToBuilder {
    public boolean inclusive;
    public boolean saveState;
}
