/*
 * Error callback whose behaviour depends on kind. The constructor taking a de.g_2 key sets kind 0,
 * which logs failures under the CategoryRepository tag; the constructor taking x3.l_2 sets kind 1,
 * which drops them.
 */
package app.repository;

import android.util.Log;

public final class CategoryHealingJob extends de.a_2 implements ze.z_2 {
    // 0: logs category auto-healing failures, 1: ignores the error
    public final int kind;

    public CategoryHealingJob(de.g_2 key) {
        super(key);
        this.kind = 0;
    }

    private final void ignoreError(Throwable th) {
    }

    @Override
    public final void l(Throwable th) {
        switch (this.kind) {
            case 0:
                Log.e("CategoryRepository", "Error in category auto-healing job", th);
                return;
            default:
                return;
        }
    }

    public CategoryHealingJob(x3.l_2 owner) {
        super(ze.y_2.a);
        this.kind = 1;
    }
}
