/*
 * Handles a category pick on the POS screen: it records the pick, highlights it, optionally
 * refreshes the sticky cart and may collapse the category panel.
 */
package app.pos.ui

import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.oblelin.datafleepos.ui.pos.PosFragment

class CategorySelectListener(
    private val fragment: PosFragment,
    private val refreshOnSelect: Boolean,
    private val drawerLayout: DrawerLayout?,
    private val categoryPanel: LinearLayout,
    private val menuPanel: LinearLayout,
    private val categoryHeader: View?) : Function1<CategoryItemUiModel, Unit> {
        override fun invoke(item: CategoryItemUiModel) {
            // The all-categories item saves null as the selected category, while other items save
            // their name.
            val categoryName = if (item.isAllFilter) null else item.name
            fragment.viewModel.savedStateHandle["selected_category"] = categoryName
            fragment.categoryAdapter.setSelectedCategoryId(item.id)
            if (refreshOnSelect) {
                fragment.stickyCartController?.handleBackPress()
            }
            // The panel stays shown unless pref_pin_category_tablet is off, and it defaults to
            // true. When it is off, the panel is hidden and c(false) is called on the drawer if
            // one is present.
            if (!(fragment.accessibilityPrefs.prefs as SharedPreferences).getBoolean("pref_pin_category_tablet", true)) {
                PosFragment.applyCategoryPin(categoryPanel, menuPanel, categoryHeader, false)
                drawerLayout?.closeDrawers()
            }
        }
}
