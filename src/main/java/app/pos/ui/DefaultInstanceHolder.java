/*
 * Exposes one shared NavigationHelper instance through INSTANCE and adds no behaviour.
 */
package app.pos.ui;

import navigation.NavigationHelper;

public final class DefaultInstanceHolder extends NavigationHelper {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
