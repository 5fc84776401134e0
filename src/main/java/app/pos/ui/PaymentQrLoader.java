/*
 * Renders the merchant QR payment screen from each MerchantQrPaymentUiState it receives. A state
 * with a message shows it as a toast and closes the dialog. A state with settings formats the
 * amount, picks a display name and builds the payment QR and its bitmap; on success it shows them
 * and enables confirm, and on failure it hides the image and disables confirm. A state with
 * neither a message nor settings does nothing. create copies every captured view and value into a
 * new instance and stores the incoming state, which invokeSuspend then reads.
 */
package app.pos.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;

import app.currency.CurrencyFormatter;
import app.menu.PaymentType;
import app.menu.PaymentQrResult;
import app.menu.PaymentUtils;
import app.menu.QrCodeGenerator;
import app.util2.ResultKt;
import coroutines.Continuation;
import core.KeyValuePair;
import core.Result;
import core.Unit;
import functions.Function2;
import scope.CoroutineScope;
import strings.StringConcatKt;
import suspending.SuspendLambda;
import text.StringUtils;

public final class PaymentQrLoader extends SuspendLambda implements Function2 {
    public Object state;
    public final MerchantQrPaymentFragment this$0;
    public final TextView $amountText;
    public final double $amount;
    public final CoroutineScope $viewLifecycleScope;
    public final String $reference;
    public final String $note;
    public final TextView $statusText;
    public final TextView $instructionText;
    public final ImageView $qrImage;
    public final View $confirmButton;

    public PaymentQrLoader(MerchantQrPaymentFragment merchantQrPaymentFragment, TextView textView, double d, CoroutineScope coroutineScope, String str, String str2, TextView textView2, TextView textView3, ImageView imageView, View view, Continuation continuation) {
        super(2, continuation);
        this.this$0 = merchantQrPaymentFragment;
        this.$amountText = textView;
        this.$amount = d;
        this.$viewLifecycleScope = coroutineScope;
        this.$reference = str;
        this.$note = str2;
        this.$statusText = textView2;
        this.$instructionText = textView3;
        this.$qrImage = imageView;
        this.$confirmButton = view;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PaymentQrLoader mVar = new PaymentQrLoader(this.this$0, this.$amountText, this.$amount, this.$viewLifecycleScope, this.$reference, this.$note, this.$statusText, this.$instructionText, this.$qrImage, this.$confirmButton, continuation);
        mVar.state = obj;
        return mVar;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the state to render; each call renders on a fresh copy and always
        // returns Unit, whatever the body returns.
        PaymentQrLoader loader = (PaymentQrLoader) create((MerchantQrPaymentUiState) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        loader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MerchantQrPaymentUiState merchantQrPaymentUiState = (MerchantQrPaymentUiState) this.state;
        // A message takes precedence: when messageResId is set, the dialog is dismissed and
        // settings are not read at all.
        if (merchantQrPaymentUiState.messageResId != null) {
            Toast.makeText(this.this$0.requireContext(), merchantQrPaymentUiState.messageResId.intValue(), 0).show();
            this.this$0.dismissInternal(false, false);
        } else {
            SettingsEntity settings = merchantQrPaymentUiState.settings;
            // Without settings nothing is drawn, and the views keep whatever they last showed
            // until a later state carries settings.
            if (settings == null) {
                return Unit.INSTANCE;
            }
            // The amount is formatted with the currency code and country taken from settings.
            String str = CurrencyFormatter.formatMoney(this.$amount, settings.currencyCode, settings.country);
            this.$amountText.setText("Amount: " + str);
            String merchantPaymentDisplayName = settings.merchantPaymentDisplayName;
            // A blank merchant display name falls back to the shop name. That name may also be
            // blank, and the status text below handles that case.
            if (StringUtils.isBlank(merchantPaymentDisplayName)) {
                merchantPaymentDisplayName = settings.shopName;
            }
            String str2 = this.$reference;
            String str3 = this.$note;
            Object outcome;
            // Building the QR data and rendering its bitmap are wrapped together, so an exception
            // from either becomes a failure value instead of escaping the coroutine.
            try {
                PaymentQrResult paymentQrResultBuildPaymentQr = PaymentUtils.buildPaymentQr(settings, this.$amount, str2, str3);
                outcome = new KeyValuePair(paymentQrResultBuildPaymentQr, QrCodeGenerator.createQrBitmap(640, paymentQrResultBuildPaymentQr.payload));
            } catch (Throwable th) {
                outcome = ResultKt.createFailure(th);
            }
            // With no exception, outcome holds the pair of the QR result and its bitmap.
            if (Result.exceptionOrNull(outcome) == null) {
                KeyValuePair keyValuePair = (KeyValuePair) outcome;
                PaymentQrResult paymentQrResult = (PaymentQrResult) keyValuePair.first;
                Bitmap qrBitmap = (Bitmap) keyValuePair.second;
                PaymentType paymentProvider = paymentQrResult.getType();
                String instruction = paymentQrResult.getDisplayLabel();
                String providerLabel = paymentProvider.name();
                this.$statusText.setVisibility(0);
                // The status shows the provider name, a bullet and the display name, or only the
                // provider name when the display name is blank.
                this.$statusText.setText(!StringUtils.isBlank(merchantPaymentDisplayName) ? StringConcatKt.concat(providerLabel, " • ", merchantPaymentDisplayName) : providerLabel);
                // A blank instruction leaves the instruction text as it was; the instruction view
                // itself may be null, hence the check.
                if (!StringUtils.isBlank(instruction)) {
                    TextView textView2 = this.$instructionText;
                    if (textView2 != null) {
                        textView2.setText(instruction);
                    }
                }
                this.$qrImage.setVisibility(0);
                this.$qrImage.setImageBitmap(qrBitmap);
                // Confirm is enabled only after a QR image is on screen.
                this.$confirmButton.setEnabled(true);
            } else {
                // On failure the status falls back to a generic label with the same display-name
                // rule. The previous image is cleared and hidden so no earlier code stays visible,
                // and confirm is disabled.
                this.$statusText.setVisibility(0);
                TextView textView3 = this.$statusText;
                textView3.setText(!StringUtils.isBlank(merchantPaymentDisplayName) ? "Payment QR • ".concat(merchantPaymentDisplayName) : "Payment QR");
                this.$qrImage.setImageDrawable(null);
                this.$qrImage.setVisibility(8);
                TextView textView4 = this.$instructionText;
                if (textView4 != null) {
                    textView4.setText("Unable to generate payment QR code. Please dismiss and choose another payment method.");
                }
                this.$confirmButton.setEnabled(false);
            }
        }
        return Unit.INSTANCE;
    }
}
