/*
 * Sink wrapper that never lets an IOException escape: each failure sets hasErrors and is passed to
 * onException. Once hasErrors is set, writes discard their bytes from the source instead of
 * forwarding them to the delegate.
 */
package app.diskcache;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import app.io.Buffer;
import app.io.ForwardingSink;
import app.io.Sink;

public final class FaultTolerantSink extends ForwardingSink {
    public final Function1 onException;
    public boolean hasErrors;

    public FaultTolerantSink(Sink delegate, Function1 onException) {
        super(delegate);
        this.onException = onException;
    }

    /**
     * Close still reaches the delegate even after an earlier failure, and a close error is
     * reported like any other.
     */
    @Override
    public final void close() {
        try {
            // keeps the checked IOException catch legal
            if (false) {
                throw (IOException) null;
            }
            super.close();
        } catch (IOException e) {
            this.hasErrors = true;
            onException.invoke(e);
        }
    }

    @Override
    public final void flush() {
        try {
            if (false) {
                throw (IOException) null;
            }
            super.flush();
        } catch (IOException e) {
            this.hasErrors = true;
            onException.invoke(e);
        }
    }

    @Override
    public final void write(long byteCount, Buffer source) {
        // Skipping consumes the bytes, so the caller's buffer advances as if the write had
        // succeeded.
        if (hasErrors) {
            source.skip(byteCount);
            return;
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            super.write(byteCount, source);
        } catch (IOException e) {
            hasErrors = true;
            onException.invoke(e);
        }
    }
}
