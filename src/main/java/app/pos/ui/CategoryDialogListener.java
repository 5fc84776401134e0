/*
 * Dialog button handler that, for one CategoryEntity, launches a CategoryStateUpdater coroutine
 * for the fragment on Dispatchers.IO. The which value set at construction
 * picks the updater's last argument: 0 passes 0, and any other value passes 1.
 */
package app.pos.ui;

import android.content.DialogInterface;

import com.oblelin.datafleepos.data.local.entity.CategoryEntity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CategoryDialogListener implements DialogInterface.OnClickListener {

    public final int which;
    public final CategoryFragment fragment;
    public final CategoryEntity category;

    public CategoryDialogListener(CategoryFragment fragment, CategoryEntity category, int which) {
        this.which = which;
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The dialog's own id argument is ignored, and only which from the constructor decides the
        // branch, so a which of 5 behaves like 1.
        var lifecycle = androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment);
        var dispatcher = Dispatchers.getDefault();
        switch (this.which) {
            case 0 -> BuildersKt.launch(
                    lifecycle, Dispatchers.getIO(), CoroutineStart.DEFAULT, new CategoryStateUpdater(this.fragment, this.category, 0)
            );
            default -> BuildersKt.launch(
                    lifecycle, Dispatchers.getIO(), CoroutineStart.DEFAULT, new CategoryStateUpdater(this.fragment, this.category, 1)
            );
        }
    }
}
