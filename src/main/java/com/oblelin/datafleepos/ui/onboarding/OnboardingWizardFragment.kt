/*
 * Shows business types in a grid as an onboarding step and tracks which one is selected. Both
 * RecyclerViews share one grid span from resources and use MultiModeAdapter, and
 * selectBusinessType sets selectedKey on both adapters to the chosen kind. The selection starts at
 * restaurant and is replaced when the first settings value arrives with a non-blank type. The
 * back, skip and continue buttons get their listeners last.
 */
package com.oblelin.datafleepos.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.HiltFragmentBase
import app.onboarding.coroutines.BusinessType
import app.repository.ProductRepository
import app.repository.SettingsRepository
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OnboardingWizardFragment : HiltFragmentBase(3) {

    @Inject lateinit var repository: ProductRepository
    @Inject lateinit var settingsRepository: SettingsRepository

    lateinit var btnBack: ImageButton
    lateinit var btnSkip: MaterialButton
    lateinit var btnContinue: MaterialButton
    lateinit var progressBar: ProgressBar
    private lateinit var recyclerPopular: RecyclerView
    private lateinit var recyclerOther: RecyclerView
    private lateinit var popularAdapter: app.dayend.MultiModeAdapter
    private lateinit var otherAdapter: app.dayend.MultiModeAdapter

    /**
     * This is set from the companion list, so a "restaurant" entry must stay in businessTypes, or
     * first throws NoSuchElementException.
     */
    var selectedType = businessTypes.first { it.key == "restaurant" }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnBack = view.findViewById(R.id.btn_back)
        btnSkip = view.findViewById(R.id.btn_skip)
        btnContinue = view.findViewById(R.id.btn_continue)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerPopular = view.findViewById(R.id.recycler_popular)
        recyclerOther = view.findViewById(R.id.recycler_other)

        // One span value from resources drives both grids, so their columns line up.
        val span = resources.getInteger(R.integer.business_type_grid_span)
        recyclerPopular.layoutManager = GridLayoutManager(requireContext(), span)
        // With nested scrolling turned off, scroll gestures go to the parent rather than to each
        // grid.
        recyclerPopular.isNestedScrollingEnabled = false

        recyclerOther.layoutManager = GridLayoutManager(requireContext(), span)
        recyclerOther.isNestedScrollingEnabled = false

        // Every business type is listed as popular; the other list starts empty
        popularAdapter = app.dayend.MultiModeAdapter(
            ArrayList(businessTypes),
            app.onboarding.coroutines.CategorySelectListener(this, 0)
        )

        // This list starts empty, but selectBusinessType still sets its selectedKey so that both
        // adapters agree on the chosen kind.
        otherAdapter = app.dayend.MultiModeAdapter(
            ArrayList<BusinessType>(),
            app.onboarding.coroutines.CategorySelectListener(this, 1)
        )

        recyclerPopular.adapter = popularAdapter
        recyclerOther.adapter = otherAdapter

        // This must run after both adapters exist because selectBusinessType writes to both. It
        // shows the default restaurant choice before settings load.
        selectBusinessType(selectedType)

        viewLifecycleOwner.lifecycleScope.launch {
            // Only the first emission is used. A null result or a blank stored type keeps the
            // default.
            val existingSettings = settingsRepository.settings.firstOrNull()
            if (existingSettings != null) {
                if (existingSettings.businessType.isNotBlank()) {
                    // This maps the stored value onto a kind in businessTypes. For example,
                    // "retail" becomes "other" and any unknown value becomes "restaurant". Every
                    // kind produced here exists in the list, so find succeeds unless an entry is
                    // removed.
                    val existingKind = when (existingSettings.businessType) {
                        "food_truck" -> "food_truck"
                        "grocery" -> "grocery"
                        "retail" -> "other"
                        "general_retail" -> "general_retail"
                        "services_hardware" -> "services_hardware"
                        "other" -> "other"
                        else -> "restaurant"
                    }
                    businessTypes.find { it.key == existingKind }?.let { selectBusinessType(it) }
                }
            }
        }

        btnBack.setOnClickListener(app.onboarding.coroutines.WizardClickListener(this, 0))
        btnSkip.setOnClickListener(app.onboarding.coroutines.WizardClickListener(this, 1))
        btnContinue.setOnClickListener(app.onboarding.coroutines.WizardClickListener(this, 2))
    }

    /**
     * This keeps selectedType and the selectedKey of both adapters on the same kind, whether the
     * choice comes from a tap, the default or the stored settings.
     */
    fun selectBusinessType(type: BusinessType) {
        selectedType = type
        popularAdapter.selectedKey = type.key
        popularAdapter.notifyDataSetChanged()
        otherAdapter.selectedKey = type.key
        otherAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * List order sets the grid order. kind is the key matched against stored settings and
         * adapter selection, so each kind must be unique for find and first to pick the intended
         * entry.
         */
        val businessTypes = listOf(
            BusinessType(
                R.drawable.cat_restaurant,
                "restaurant",
                "Restaurant / Cafe / Hotel",
                "Dine-in, cafe, bakery, room service"
            ),
            BusinessType(
                R.drawable.cat_food_truck,
                "food_truck",
                "Food Truck",
                "Quick-serve, street food, high turnover"
            ),
            BusinessType(
                R.drawable.cat_grocery,
                "grocery",
                "Grocery",
                "Supermarket, kirana, daily essentials"
            ),
            BusinessType(
                R.drawable.cat_clothing,
                "general_retail",
                "General Retail",
                "Stationery, clothes, pharmacy, electronics, gift shop"
            ),
            BusinessType(
                R.drawable.cat_hardware,
                "services_hardware",
                "Services & Hardware",
                "Salons, repairs, hardware, tools, services"
            ),
            BusinessType(
                R.drawable.cat_general_retail,
                "other",
                "Any Other Store",
                "General or custom store setup"
            )
        )
    }
}
