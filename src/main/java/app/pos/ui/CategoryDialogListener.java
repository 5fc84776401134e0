/*
 * Dialog button handler that, for one CategoryEntity, launches a CategoryStateUpdater coroutine
 * for the fragment on DefaultDispatcherHolder.dispatcher. The which value set at construction
 * picks the updater's last argument: 0 passes 0, and any other value passes 1.
 */
package app.pos.ui;

import android.content.DialogInterface;

import com.oblelin.datafleepos.data.local.entity.CategoryEntity;

import concurrency.CoroutineLauncher;
import concurrency.DispatcherRegistry;
import scheduling.DefaultDispatcherHolder;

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
        var lifecycle = androidx.lifecycle.w0_2.d(fragment);
        var dispatcher = DispatcherRegistry.defaultDispatcher;
        switch (this.which) {
            case 0 -> CoroutineLauncher.launch(
                    lifecycle, DefaultDispatcherHolder.dispatcher, null, new CategoryStateUpdater(this.fragment, this.category, null, 0), 2
            );
            default -> CoroutineLauncher.launch(
                    lifecycle, DefaultDispatcherHolder.dispatcher, null, new CategoryStateUpdater(this.fragment, this.category, null, 1), 2
            );
        }
    }
}
