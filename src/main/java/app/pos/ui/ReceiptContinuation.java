package app.pos.ui;

import suspending.ContinuationImpl;

/**
 * Holds the state of PrinterViewModel.resolveLicense between suspensions: a saved view model and
 * text, the last result and the label. On resume it saves the result, flags label and calls
 * resolveLicense again with itself.
 */
public final class ReceiptContinuation extends ContinuationImpl {
    public PrinterViewModel savedViewModel;
    public String savedText;
    public Object result;
    public int label;
    public final PrinterViewModel owner;

    public ReceiptContinuation(PrinterViewModel printerViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.owner = printerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PrinterViewModel.resolveLicense(this.owner, null, this);
    }
}
