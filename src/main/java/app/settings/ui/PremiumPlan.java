/*
 * Immutable value holding one premium plan's display data: product id, name, subtitle, price line
 * and its color, icon, and badge text and background. equals compares exactly the eight stored
 * fields. hashCode and toString also fold in fixed resources and text that are the same for every
 * instance.
 */
package app.settings.ui;

import app.billing.HashHelper;
import com.oblelin.pos.R;

public final class PremiumPlan {
    public final String badgeText;
    public final int badgeBgRes;
    public final String displayName;
    public final int iconRes;
    public final String priceSub;
    public final String priceSubColor;
    public final String productId;
    public final String subtitle;

    /**
     * equals dereferences all six string fields of the receiver and hashCode dereferences
     * productId, so a null string argument can make those calls throw NullPointerException.
     */
    public PremiumPlan(String productId, String displayName, String subtitle, String priceSub, String priceSubColor, int iconRes, String badgeText, int badgeBgRes) {
        this.productId = productId;
        this.displayName = displayName;
        this.subtitle = subtitle;
        this.priceSub = priceSub;
        this.priceSubColor = priceSubColor;
        this.iconRes = iconRes;
        this.badgeText = badgeText;
        this.badgeBgRes = badgeBgRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PremiumPlan)) {
            return false;
        }
        PremiumPlan premiumPlan = (PremiumPlan) obj;
        // Fields are compared in constructor order and the comparison stops at the first mismatch;
        // the two resource ints use == and the strings use equals.
        return this.productId.equals(premiumPlan.productId) && this.displayName.equals(premiumPlan.displayName) && this.subtitle.equals(premiumPlan.subtitle) && this.priceSub.equals(premiumPlan.priceSub) && this.priceSubColor.equals(premiumPlan.priceSubColor) && this.iconRes == premiumPlan.iconRes && this.badgeText.equals(premiumPlan.badgeText) && this.badgeBgRes == premiumPlan.badgeBgRes;
    }

    @Override
    public final int hashCode() {
        // R.drawable.bg_orange_light_rounded, R.drawable.ic_cloud_restore and the integer constant
        // are the same for every instance, so only the eight fields that equals compares vary
        // between plans.
        return ((Integer.hashCode(this.badgeBgRes) + HashHelper.d(HashHelper.c(R.drawable.bg_orange_light_rounded, HashHelper.c(this.iconRes, HashHelper.d(HashHelper.d(HashHelper.d(HashHelper.d(this.productId.hashCode() * 31, 31, this.displayName), 31, this.subtitle), 31, this.priceSub), 31, this.priceSubColor), 31), 31, this.badgeText)) * 31) - 1842423897) * 961 + Integer.hashCode(R.drawable.ic_cloud_restore);
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashHelper.l("PremiumPlan(productId=", this.productId, ", displayName=", this.displayName, ", subtitle=");
        HashHelper.n(builder, this.subtitle, ", priceSub=", this.priceSub, ", priceSubColor=");
        builder.append(this.priceSubColor);
        builder.append(", iconRes=");
        builder.append(this.iconRes);
        // iconBgRes is printed as a fixed number, not a field. badgeTextColor, badgeSubText and
        // subtitleIconRes on the last append are fixed the same way.
        builder.append(", iconBgRes=2131230979, badgeText=");
        builder.append(this.badgeText);
        builder.append(", badgeBgRes=");
        builder.append(this.badgeBgRes);
        builder.append(", badgeTextColor=#16A34A, badgeSubText=, subtitleIconRes=2131231218)");
        return builder.toString();
    }
}
