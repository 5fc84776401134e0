/*
 * Immutable value pairing a drawable with its enabled flag, the IconSource it came from and a text
 * label, all set once in the constructor and never changed.
 */
package app.printing.pipeline;

import android.graphics.drawable.Drawable;

import app.session.IconSource;

public final class ResolvedIcon {
    public final Drawable icon;
    public final boolean enabled;
    public final IconSource source;
    public final String label;

    public ResolvedIcon(Drawable icon, boolean enabled, IconSource source, String label) {
        this.icon = icon;
        this.enabled = enabled;
        this.source = source;
        this.label = label;
    }

}
