/*
 * Dialog cancel listener that reports cancellation by invoking its stored callback with false. The
 * callback is fixed at construction and is invoked once on each onCancel call.
 */
package app.activitytasks;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogCancelListener
            implements DialogInterface.OnCancelListener {
        public final Function1<Boolean, Unit> onCancelCallback;

        public DialogCancelListener(Function1<Boolean, Unit> onCancelCallback) {
            this.onCancelCallback = onCancelCallback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            onCancelCallback.invoke(false);
        }
    }
