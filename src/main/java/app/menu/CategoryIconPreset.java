/*
 * Immutable value holder for one category icon choice: an id and label, a vector drawable
 * resource, a boxed illustration resource and two tint strings, with equality, hashing and a
 * readable string form all built from those six fields.
 */
package app.menu;

import app.billing.HashHelper;
import outline.HashCombiner;
import java.util.Objects;

/** Icon preset for a category. */
public final class CategoryIconPreset {
    public final String id;
    public final String label;
    public final int vectorResId;
    public final Integer illustrationResId;
    public final String bgTintHex;
    public final String iconTintHex;

    public CategoryIconPreset(String id, String label, int vectorResId, Integer illustrationResId, String bgTintHex, String iconTintHex) {
        this.id = id; this.label = label; this.vectorResId = vectorResId;
        this.illustrationResId = illustrationResId; this.bgTintHex = bgTintHex; this.iconTintHex = iconTintHex;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CategoryIconPreset) {
                CategoryIconPreset other = (CategoryIconPreset) o;
                // All six fields take part: ids and strings compare by content and vectorResId by
                // value, so two presets built from the same arguments are equal.
                if (id.equals(other.id) && label.equals(other.label) && vectorResId == other.vectorResId
                        && Objects.equals(illustrationResId, other.illustrationResId) && bgTintHex.equals(other.bgTintHex)
                        && iconTintHex.equals(other.iconTintHex)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields through HashHelper in declaration order, multiplying by 31 between
        // steps, so every field that equals compares also affects the hash and equal presets hash
        // alike.
        int result = HashHelper.mixString(id.hashCode() * 31, 31, label);
        int withVector = HashHelper.mixInt(this.vectorResId, result, 31);
        int withTint = HashHelper.mixString((Objects.hashCode(this.illustrationResId) + withVector) * 31, 31, bgTintHex);
        return iconTintHex.hashCode() + withTint;
    }

    @Override
    public final String toString() {
        // Builds the form CategoryIconPreset(id=..., label=..., vectorResId=...,
        // illustrationResId=..., bgTintHex=..., iconTintHex=...), fields in declaration order.
        return HashCombiner.finishToString(HashHelper.beginToString("CategoryIconPreset(id=", id, ", label=", label, ", vectorResId=").append(vectorResId)
                .append(", illustrationResId=").append(illustrationResId).append(", bgTintHex="), bgTintHex, ", iconTintHex=", iconTintHex, ")");
    }
}
