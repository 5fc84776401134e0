/*
 * Keeps typed references to one form's views so callers can reach them without repeated lookups:
 * four MaterialButtons, a TextInputEditText with its TextInputLayout, and a footer LinearLayout.
 * The constructor copies each argument into a final field and does no inflation or view search, so
 * every view must already be found and non-null. The four buttons share one type, so swapping two
 * of those arguments still compiles but binds the wrong button.
 */
package app.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FormBinding {
  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final MaterialButton thirdButton;

  @NonNull
  public final MaterialButton fourthButton;

  @NonNull
  public final TextInputEditText textInput;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final LinearLayout footerLayout;

  public FormBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton firstButton,
      @NonNull MaterialButton secondButton, @NonNull MaterialButton thirdButton,
      @NonNull MaterialButton fourthButton, @NonNull TextInputEditText textInput,
      @NonNull TextInputLayout textInputLayout, @NonNull LinearLayout footerLayout) {
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.textInput = textInput;
    this.textInputLayout = textInputLayout;
    this.footerLayout = footerLayout;
  }
}
