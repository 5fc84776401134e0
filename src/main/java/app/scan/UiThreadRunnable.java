/*
 * When invoked, posts a ScanTask for the held request onto the activity's UI thread and returns
 * Unit.
 */
package app.scan;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UiThreadRunnable implements Function0<Unit> {
    public final FragmentActivity activity;
    public final int index;
    public final ScanRequest request;

    public UiThreadRunnable(FragmentActivity activity, ScanRequest scanRequest, int kind) {
        this.index = kind;
        this.activity = activity;
        this.request = scanRequest;
    }

    @Override
    public final Unit invoke() {
        // Index 0 builds the task with the activity first and any other index with the request
        // first, so kind selects which ScanTask constructor runs.
        switch (this.index) {
            case 0: {
                FragmentActivity host = this.activity;
                ScanRequest scanRequest = this.request;
                host.runOnUiThread(new ScanTask(host, scanRequest));
                break;
            }
            default: {
                ScanRequest scanRequest = this.request;
                FragmentActivity host = this.activity;
                host.runOnUiThread(new ScanTask(scanRequest, host));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
