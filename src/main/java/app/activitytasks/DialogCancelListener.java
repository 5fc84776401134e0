/*
 * Dialog cancel listener that reports cancellation by invoking its stored callback with false. The
 * callback is fixed at construction and is invoked once on each onCancel call.
 */
package app.activitytasks;

import android.content.DialogInterface;

import com.oblelin.datafleepos.MainActivity;

import functions.ConnectionAction;

public final class DialogCancelListener
            implements DialogInterface.OnCancelListener {
        public final ConnectionAction onCancelCallback;

        public DialogCancelListener(ConnectionAction onCancelCallback) {
            this.onCancelCallback = onCancelCallback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            int mode = MainActivity.launchMode;
            onCancelCallback.invoke(false);
        }
    }
