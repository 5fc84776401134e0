/*
 * Gathers typed references to the point-of-sale screen's views into one immutable object: drawer
 * and frame containers, cart and payment panels, payment and action buttons, filter chips, header,
 * customer and order rows, discount and tax rows, a search group, a notes group and three lists.
 * Callers build it once, with every view already found, and then read the public final fields
 * instead of searching the hierarchy again. It holds no behaviour and no state beyond these
 * references, so after construction nothing depends on the order of calls.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

public final class PosLayoutBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @Nullable
  public final FrameLayout frameLayout;

  /**
   * cartView through changeView, and several fields below, are typed only as View, so code that
   * needs a narrower widget API must cast, and a wrong cast fails only at run time.
   */
  @NonNull
  public final View cartView;

  @Nullable
  public final View summaryView;

  @Nullable
  public final View itemsView;

  @NonNull
  public final View totalsView;

  @Nullable
  public final View paymentView;

  @Nullable
  public final View changeView;

  @NonNull
  public final MaterialButton holdButton;

  @Nullable
  public final View dividerView;

  @NonNull
  public final LinearLayout keypadLayout;

  /**
   * cashButton, cardButton, upiButton and payLaterButton are four MaterialButtons of one type;
   * which handler each one gets is decided by whoever attaches listeners, not by this class.
   */
  @NonNull
  public final MaterialButton cashButton;

  @NonNull
  public final MaterialButton cardButton;

  @NonNull
  public final MaterialButton upiButton;

  @Nullable
  public final View spacerView;

  @NonNull
  public final MaterialButton payLaterButton;

  @Nullable
  public final View headerView;

  @NonNull
  public final View footerView;

  @NonNull
  public final MaterialButton clearButton;

  @NonNull
  public final MaterialButton checkoutButton;

  @NonNull
  public final View emptyView;

  /**
   * Both chips are plain references; this class never reads or sets their checked state.
   */
  @NonNull
  public final Chip categoryChip;

  @NonNull
  public final Chip taxChip;

  @Nullable
  public final ImageView logoImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * productList, taxList and notesList show no rows until an adapter and a layout manager are set
   * on them, and this class sets neither.
   */
  @NonNull
  public final RecyclerView productList;

  @Nullable
  public final View searchDivider;

  @Nullable
  public final View cartDivider;

  @NonNull
  public final LinearLayout customerLayout;

  @NonNull
  public final TextView customerText;

  @NonNull
  public final LinearLayout orderLayout;

  @NonNull
  public final TextView orderText;

  @NonNull
  public final TextView orderNumberText;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemText;

  /**
   * This is a second DrawerLayout reference, distinct from drawerLayout, so code that opens or
   * closes a drawer must pick the right one of the two.
   */
  @NonNull
  public final DrawerLayout sideDrawer;

  @NonNull
  public final TextView sideText;

  @NonNull
  public final TextView sideSubtitle;

  @NonNull
  public final LinearLayout discountLayout;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final LinearLayout taxLayout;

  @NonNull
  public final RecyclerView taxList;

  /**
   * No text listener is attached to the search field here, so any filtering on typed text depends
   * on listeners the caller adds.
   */
  @NonNull
  public final TextInputEditText searchInput;

  @Nullable
  public final TextView searchHint;

  @Nullable
  public final LinearLayout searchLayout;

  @Nullable
  public final MaterialCardView searchCard;

  @Nullable
  public final TextView searchResultText;

  @Nullable
  public final TextView searchCountText;

  @Nullable
  public final TextView searchStatusText;

  @Nullable
  public final MaterialButton searchButton;

  @NonNull
  public final TextView searchIconText;

  @NonNull
  public final TextView notesText;

  @NonNull
  public final LinearLayout notesLayout;

  @NonNull
  public final TextView notesSubtitle;

  @NonNull
  public final TextView notesCountText;

  @NonNull
  public final RecyclerView notesList;

  @Nullable
  public final TextView totalLabelText;

  @NonNull
  public final TextView taxLabelText;

  @Nullable
  public final TextView discountLabelText;

  /**
   * The constructor takes sixty arguments in a fixed order, and many share a type (View, TextView,
   * LinearLayout, MaterialButton), so two arguments passed in swapped positions still compile but
   * wire each field to the wrong widget. When adding a view, add the parameter and its field
   * together and update every call site in the same order.
   */
  public PosLayoutBinding(@NonNull DrawerLayout drawerLayout, @Nullable FrameLayout frameLayout,
      @NonNull View cartView, @Nullable View summaryView, @Nullable View itemsView,
      @NonNull View totalsView, @Nullable View paymentView, @Nullable View changeView,
      @NonNull MaterialButton holdButton, @Nullable View dividerView,
      @NonNull LinearLayout keypadLayout, @NonNull MaterialButton cashButton,
      @NonNull MaterialButton cardButton, @NonNull MaterialButton upiButton,
      @Nullable View spacerView, @NonNull MaterialButton payLaterButton, @Nullable View headerView,
      @NonNull View footerView, @NonNull MaterialButton clearButton,
      @NonNull MaterialButton checkoutButton, @NonNull View emptyView,
      @NonNull Chip categoryChip, @NonNull Chip taxChip, @Nullable ImageView logoImage,
      @NonNull TextView titleText, @NonNull LinearLayout headerLayout,
      @NonNull RecyclerView productList, @Nullable View searchDivider,
      @Nullable View cartDivider, @NonNull LinearLayout customerLayout,
      @NonNull TextView customerText, @NonNull LinearLayout orderLayout,
      @NonNull TextView orderText, @NonNull TextView orderNumberText,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemText,
      @NonNull DrawerLayout sideDrawer, @NonNull TextView sideText,
      @NonNull TextView sideSubtitle, @NonNull LinearLayout discountLayout,
      @NonNull TextView discountText, @NonNull LinearLayout taxLayout,
      @NonNull RecyclerView taxList, @NonNull TextInputEditText searchInput,
      @Nullable TextView searchHint, @Nullable LinearLayout searchLayout,
      @Nullable MaterialCardView searchCard, @Nullable TextView searchResultText,
      @Nullable TextView searchCountText, @Nullable TextView searchStatusText,
      @Nullable MaterialButton searchButton, @NonNull TextView searchIconText,
      @NonNull TextView notesText, @NonNull LinearLayout notesLayout,
      @NonNull TextView notesSubtitle, @NonNull TextView notesCountText,
      @NonNull RecyclerView notesList, @Nullable TextView totalLabelText,
      @NonNull TextView taxLabelText, @Nullable TextView discountLabelText) {
    // Each assignment is a plain copy with no validation, so a wrong widget passed in is stored as
    // given and shows up only when a caller uses that field.
    this.drawerLayout = drawerLayout;
    this.frameLayout = frameLayout;
    this.cartView = cartView;
    this.summaryView = summaryView;
    this.itemsView = itemsView;
    this.totalsView = totalsView;
    this.paymentView = paymentView;
    this.changeView = changeView;
    this.holdButton = holdButton;
    this.dividerView = dividerView;
    this.keypadLayout = keypadLayout;
    this.cashButton = cashButton;
    this.cardButton = cardButton;
    this.upiButton = upiButton;
    this.spacerView = spacerView;
    this.payLaterButton = payLaterButton;
    this.headerView = headerView;
    this.footerView = footerView;
    this.clearButton = clearButton;
    this.checkoutButton = checkoutButton;
    this.emptyView = emptyView;
    this.categoryChip = categoryChip;
    this.taxChip = taxChip;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.headerLayout = headerLayout;
    this.productList = productList;
    this.searchDivider = searchDivider;
    this.cartDivider = cartDivider;
    this.customerLayout = customerLayout;
    this.customerText = customerText;
    this.orderLayout = orderLayout;
    this.orderText = orderText;
    this.orderNumberText = orderNumberText;
    this.itemLayout = itemLayout;
    this.itemText = itemText;
    this.sideDrawer = sideDrawer;
    this.sideText = sideText;
    this.sideSubtitle = sideSubtitle;
    this.discountLayout = discountLayout;
    this.discountText = discountText;
    this.taxLayout = taxLayout;
    this.taxList = taxList;
    this.searchInput = searchInput;
    this.searchHint = searchHint;
    this.searchLayout = searchLayout;
    this.searchCard = searchCard;
    this.searchResultText = searchResultText;
    this.searchCountText = searchCountText;
    this.searchStatusText = searchStatusText;
    this.searchButton = searchButton;
    this.searchIconText = searchIconText;
    this.notesText = notesText;
    this.notesLayout = notesLayout;
    this.notesSubtitle = notesSubtitle;
    this.notesCountText = notesCountText;
    this.notesList = notesList;
    this.totalLabelText = totalLabelText;
    this.taxLabelText = taxLabelText;
    this.discountLabelText = discountLabelText;
  }

}
