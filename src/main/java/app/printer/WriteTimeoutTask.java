/*
 * A timer task that logs a warning and closes the network printer socket it was given. Closing the
 * socket makes a write blocked on it in another thread fail instead of hanging.
 */
package app.printer;

import app.logging.Logger2;

import java.net.Socket;
import java.util.TimerTask;

public final class WriteTimeoutTask extends TimerTask {
    public final PrinterManager printer;
    public final Socket socket;

    public WriteTimeoutTask(PrinterManager printerManager, Socket socket) {
        this.printer = printerManager;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            Logger2.Companion.logWarning("PrinterManager", "Network printer write timed out after 10000ms; force-closing socket.", null);
            // Any exception from close is swallowed, because an exception thrown out of run would
            // end the Timer's thread and cancel its other tasks.
            this.socket.close();
        } catch (Exception ignored) {
        }
    }
}
