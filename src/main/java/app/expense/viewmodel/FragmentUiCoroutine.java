/*
 * Renders UI state for three fragments from one coroutine class, with the branch fixed by which
 * constructor ran. All three constructors pack their views into the same six generic fields, so
 * every cast in create and invokeSuspend must follow the matching constructor's slot layout.
 * invoke builds a fresh instance through create, puts the incoming value into input, and runs that
 * instance's invokeSuspend once with Unit. Every branch ends by returning Unit.
 */
package app.expense.viewmodel;

import app.auth.SuspendedTask;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.about.AboutUiState;
import app.support.SupportUiState;

import com.oblelin.datafleepos.ui.expenses.ExpensesFragment;
import com.oblelin.datafleepos.ui.support.SupportFragment;
import com.oblelin.pos.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import coil.ImageLoader;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlin.Unit;
import coil.Coil;
import coil.request.ImageRequest;
import coil.transform.RoundedCornersTransformation;
import coil.transform.Transformation;

/**
 * Collects UI state for one of three screens: kind 0 starts the expenses
 * observers, kind 1 renders the support form and kind 2 renders the about
 * screen.
 */
public final class FragmentUiCoroutine extends SuspendLambda implements Function2 {
    /**
     * Set only by create: a CoroutineScope for kind 0, a SupportUiState for kind 1, an
     * AboutUiState for kind 2; it stays null on an instance made directly by a constructor.
     */
    public Object input;
    /**
     * Always 0, 1 or 2; the switches treat 2 as their default branch.
     */
    public final int kind;
    /**
     * Slot meaning changes with kind: firstText is the version line in kind 2, the first label in
     * kind 0 and the attachment label in kind 1. The Object- and View-typed slots let fragments,
     * buttons and chips share fields.
     */
    public final TextView firstText;
    public final TextView secondText;
    public final View firstView;
    public final Object firstItem;
    public final Object secondItem;
    public final View secondView;

    /**
     * Kind 2: the beta marker goes into firstView, the update button into firstItem, and the
     * status title and description into secondItem and secondView.
     */
    public FragmentUiCoroutine(TextView appVersionText, TextView buildChannelText, TextView buildChannelValue,
            MaterialButton checkUpdateButton, TextView statusTitle, TextView statusDesc, Continuation continuation) {
        super(2, continuation);
        this.kind = 2;
        this.firstText = appVersionText;
        this.secondText = buildChannelText;
        this.firstView = buildChannelValue;
        this.firstItem = checkUpdateButton;
        this.secondItem = statusTitle;
        this.secondView = statusDesc;
    }

    /**
     * Kind 0: the fragment goes into firstItem and the root view into secondItem, with the
     * RecyclerView in secondView and the third label in firstView.
     */
    public FragmentUiCoroutine(ExpensesFragment fragment, View view, RecyclerView recyclerView, TextView firstLabel,
            TextView secondLabel, TextView thirdLabel, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.firstItem = fragment;
        this.secondItem = view;
        this.secondView = recyclerView;
        this.firstText = firstLabel;
        this.secondText = secondLabel;
        this.firstView = thirdLabel;
    }

    /**
     * Kind 1: the send button goes into firstItem and the fragment into secondItem; the message
     * input goes into secondText, which works because EditText extends TextView, and it is cast
     * back later.
     */
    public FragmentUiCoroutine(MaterialButton sendButton, SupportFragment fragment, Chip categoryChip,
            EditText messageInput, ImageView attachmentPreview, TextView attachmentLabel, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.firstItem = sendButton;
        this.secondItem = fragment;
        this.secondView = categoryChip;
        this.secondText = messageInput;
        this.firstView = attachmentPreview;
        this.firstText = attachmentLabel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (kind) {
            case 0: {
                FragmentUiCoroutine coroutine = new FragmentUiCoroutine((ExpensesFragment) this.firstItem,
                        (View) this.secondItem, (RecyclerView) this.secondView, this.firstText, this.secondText,
                        (TextView) this.firstView, continuation);
                coroutine.input = value;
                return coroutine;
            }
            case 1: {
                FragmentUiCoroutine coroutine = new FragmentUiCoroutine((MaterialButton) this.firstItem,
                        (SupportFragment) this.secondItem, (Chip) this.secondView, (EditText) this.secondText,
                        (ImageView) this.firstView, this.firstText, continuation);
                coroutine.input = value;
                return coroutine;
            }
            default: {
                FragmentUiCoroutine coroutine = new FragmentUiCoroutine(this.firstText, this.secondText,
                        (TextView) this.firstView, (MaterialButton) this.firstItem, (TextView) this.secondItem,
                        (TextView) this.secondView, continuation);
                coroutine.input = value;
                return coroutine;
            }
        }
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        switch (kind) {
            case 0: {
                FragmentUiCoroutine coroutine =
                        (FragmentUiCoroutine) create((CoroutineScope) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                FragmentUiCoroutine coroutine =
                        (FragmentUiCoroutine) create((SupportUiState) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                FragmentUiCoroutine coroutine =
                        (FragmentUiCoroutine) create((AboutUiState) value, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0: {
                kotlin.ResultKt.throwOnFailure(obj);
                CoroutineScope scope = (CoroutineScope) this.input;
                ExpensesFragment fragment = (ExpensesFragment) this.firstItem;
                View view = (View) this.secondItem;
                RecyclerView recyclerView = (RecyclerView) this.secondView;
                TextView thirdLabel = (TextView) this.firstView;
                // Passes the same scope to launch twice: once with an ExpensesObserverCoroutine
                // holding every stored view, and once with a SuspendedTask built from 5 and the
                // fragment.
                BuildersKt.launch(scope, null, null, new ExpensesObserverCoroutine(fragment, view, recyclerView, this.firstText,
                        this.secondText, thirdLabel, null, 0), 3);
                BuildersKt.launch(scope, null, null, new SuspendedTask(5, null, fragment), 3);
                return Unit.INSTANCE;
            }
            case 1: {
                Chip chip = (Chip) this.secondView;
                EditText messageInput = (EditText) this.secondText;
                ImageView preview = (ImageView) this.firstView;
                kotlin.ResultKt.throwOnFailure(obj);
                SupportUiState state = (SupportUiState) this.input;
                MaterialButton button = (MaterialButton) this.firstItem;
                // isSending both disables the button and switches its label, so a disabled button
                // never shows the idle text.
                boolean isSending = state.isSending;
                String category = state.category;
                button.setEnabled(!isSending);
                SupportFragment fragment = (SupportFragment) this.secondItem;
                button.setText(fragment.getString(state.isSending ? R.string.sending_support_request
                        : R.string.send_support_request));
                String message = state.message;
                // A non-null message is shown once as a short toast (duration 0 is
                // Toast.LENGTH_SHORT). On success, the typed text and the view model's attachment
                // are also reset, so the form is empty for the next request.
                if (message != null) {
                    Toast.makeText(fragment.requireContext(), message, 0).show();
                    if (state.isSuccess) {
                        Editable text = messageInput.getText();
                        if (text != null) {
                            text.clear();
                        }
                        fragment.getViewModel().setAttachment(null);
                    }
                    // The message has been shown, so clear it from the state.
                    kotlinx.coroutines.flow.StateFlow uiState = fragment.getViewModel().uiState;
                    uiState.j(null, SupportUiState.copy$default((SupportUiState) uiState.h(), false, null, false,
                            null, null, 25));
                }
                // Fallback hint, kept for any category other than the three matched below; such a
                // category still shows the chip.
                String hint = "Describe your problem or question...";
                if (category != null) {
                    // 0 is View.VISIBLE and 8 below is View.GONE, so without a category the chip
                    // takes no space and the generic hint returns.
                    chip.setVisibility(0);
                    chip.setText(category);
                    switch (category) {
                        case "Printer":
                            hint = "Describe your printer issue...";
                            break;
                        case "POS & Billing":
                            hint = "Tell us what went wrong with billing, checkout, receipts, or sales...";
                            break;
                        case "Creditors":
                            hint = "Describe the customer credit or payment issue...";
                            break;
                        default:
                            break;
                    }
                    messageInput.setHint(hint);
                } else {
                    chip.setVisibility(8);
                    messageInput.setHint("Describe your problem or question...");
                }
                Uri attachment = state.attachmentUri;
                if (attachment != null) {
                    ImageLoader loader = Coil.imageLoader(preview.getContext());
                    Context context = preview.getContext();
                    ImageRequest.Builder request = new ImageRequest.Builder(context);
                    request.data(attachment);
                    request.target(preview);
                    request.transformations(kotlin.collections.CollectionsKt.toList(kotlin.collections.ArraysKt.toList(new Transformation[]{new RoundedCornersTransformation(8.0F)})));
                    loader.enqueue(request.build());
                    // Clearing the tint undoes the grey tint that the no-attachment branch puts on
                    // the icon, so the preview is not drawn tinted once an attachment exists.
                    preview.setImageTintList(null);
                    // The label's text and color are set in both branches because the same views
                    // are reused across states, and either direction must fully replace the
                    // earlier rendering.
                    this.firstText.setText("Remove attachment");
                    this.firstText.setTextColor(Color.parseColor("#EF4444"));
                } else {
                    preview.setImageResource(R.drawable.ic_attach_file);
                    preview.setImageTintList(ColorStateList.valueOf(Color.parseColor("#64748B")));
                    this.firstText.setText("Attach screenshot or photo (optional)");
                    this.firstText.setTextColor(Color.parseColor("#64748B"));
                }
                return Unit.INSTANCE;
            }
            default: {
                TextView statusDesc = (TextView) this.secondView;
                TextView statusTitle = (TextView) this.secondItem;
                MaterialButton checkUpdateButton = (MaterialButton) this.firstItem;
                kotlin.ResultKt.throwOnFailure(obj);
                AboutUiState aboutUiState = (AboutUiState) this.input;
                // The result of removeSuffix on versionName and "-debug" is shown alone in secondText
                // and inside the summary line.
                String version = StringsKt.removeSuffix(aboutUiState.versionName, "-debug");
                StringBuilder builder = new StringBuilder();
                // With that version string v and versionCode 17, the line reads "Version v • Build
                // 17".
                builder.append("Version ").append(version).append(" \u2022 Build ").append(aboutUiState.versionCode);
                this.firstText.setText(builder.toString());
                this.secondText.setText(version);
                // The comparison ignores case, so "Beta" or "BETA" also shows the marker, and any
                // other channel hides it with GONE; a null channel would throw here.
                boolean isBetaBuild = aboutUiState.channel.equalsIgnoreCase("beta");
                ((TextView) this.firstView).setVisibility(isBetaBuild ? 0 : 8);
                // Enabled for every state, so the button works both as Update Now and as Check.
                checkUpdateButton.setEnabled(true);
                if (aboutUiState.hasUpdateAvailable) {
                    statusTitle.setText("Update Available");
                    statusDesc.setText("A new version of Northwind Checkout is ready.");
                    checkUpdateButton.setText("Update Now");
                } else {
                    statusTitle.setText("App is up to date");
                    statusDesc.setText("No updates available");
                    checkUpdateButton.setText("Check");
                }
                return Unit.INSTANCE;
            }
        }
    }
}
