/*
 * View binding of res/layout/bottom_sheet_delivery_charge.xml (DeliveryChargeBottomSheet), written
 * in the form the view binding generator gives, since no generator runs in this build.
 */
package com.oblelin.pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblelin.pos.R;

/**
 * Holds typed references to the delivery-charge sheet's root and its seven child views, each
 * looked up once by bind. inflate creates the layout and then delegates to bind. bind fails at
 * once, naming the first missing view, so every field is non-null once an instance exists.
 */
public final class BottomSheetDeliveryChargeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot.
   */
  @NonNull private final LinearLayout rootView;
  @NonNull public final MaterialButton buttonApply;
  @NonNull public final MaterialButton buttonCancel;
  @NonNull public final MaterialButton buttonClose;
  @NonNull public final MaterialButton buttonRemove;
  @NonNull public final TextInputEditText inputAmount;
  @NonNull public final TextInputLayout inputLayoutAmount;
  @NonNull public final LinearLayout quickAmountsContainer;

  /**
   * Private, so instances only come from bind, which has already checked every view.
   */
  private BottomSheetDeliveryChargeBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton buttonApply,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonClose, @NonNull MaterialButton buttonRemove,
      @NonNull TextInputEditText inputAmount, @NonNull TextInputLayout inputLayoutAmount,
      @NonNull LinearLayout quickAmountsContainer) {
    this.rootView = rootView;
    this.buttonApply = buttonApply;
    this.buttonCancel = buttonCancel;
    this.buttonClose = buttonClose;
    this.buttonRemove = buttonRemove;
    this.inputAmount = inputAmount;
    this.inputLayoutAmount = inputLayoutAmount;
    this.quickAmountsContainer = quickAmountsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDeliveryChargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params without adding the view.
    // When attachToParent is true, the view is added by hand below, and a null parent then throws.
    View root = inflater.inflate(R.layout.bottom_sheet_delivery_charge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDeliveryChargeBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up. When a lookup fails, the error reports that view, so
    // the lookup order decides which missing view is named.
    int id = R.id.button_apply;
    // findChildViewById searches the root's children, not the root itself.
    MaterialButton buttonApply = ViewBindings.findChildViewById(rootView, id);
    if (buttonApply != null) {
      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel != null) {
        id = R.id.button_close;
        MaterialButton buttonClose = ViewBindings.findChildViewById(rootView, id);
        if (buttonClose != null) {
          id = R.id.button_remove;
          MaterialButton buttonRemove = ViewBindings.findChildViewById(rootView, id);
          if (buttonRemove != null) {
            id = R.id.input_amount;
            TextInputEditText inputAmount = ViewBindings.findChildViewById(rootView, id);
            if (inputAmount != null) {
              id = R.id.input_layout_amount;
              TextInputLayout inputLayoutAmount = ViewBindings.findChildViewById(rootView, id);
              if (inputLayoutAmount != null) {
                id = R.id.quick_amounts_container;
                LinearLayout quickAmountsContainer = ViewBindings.findChildViewById(rootView, id);
                if (quickAmountsContainer != null) {
                  // The root must be a LinearLayout; any other root type fails this cast.
                  return new BottomSheetDeliveryChargeBinding((LinearLayout) rootView, buttonApply, buttonCancel,
                      buttonClose, buttonRemove, inputAmount, inputLayoutAmount, quickAmountsContainer);
                }
              }
            }
          }
        }
      }
    }
    // getResourceName gives the full "package:id/name" form, which makes the error identify the
    // layout's missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
