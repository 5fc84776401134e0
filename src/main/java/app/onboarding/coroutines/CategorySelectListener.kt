/*
 * Forwards a chosen business type to the wizard fragment's selection method; both kinds make the
 * identical call, so kind does not change the result.
 */
package app.onboarding.coroutines

import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment

class CategorySelectListener(private val fragment: OnboardingWizardFragment, private val kind: Int) : (BusinessType) -> Unit {
    override fun invoke(category: BusinessType) {
        val f0 = fragment
        when (kind) {
            0 -> {
                f0.selectBusinessType(category)
            }
            else -> {
                f0.selectBusinessType(category)
            }
        }
    }
}
