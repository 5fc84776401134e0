/*
 * Supplies values lazily through Function0, with kind choosing what invoke returns. Most screen
 * kinds return owner cast to that fragment. Each is followed by a kind that calls a wrapped
 * FragmentProvider and casts its result to ViewModelStoreOwner, so two providers chain into a
 * deferred owner lookup. Kinds 6 and 7 run side effects and return Unit, and kind 14 checks and
 * returns a preferences file path.
 */
package app.auth

import androidx.lifecycle.ViewModelStoreOwner
import app.orders.QrOrdersBottomSheet
import app.pos.ui.MerchantQrPaymentFragment
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.auth.SplashFragment
import com.oblelin.datafleepos.ui.customers.CustomerAddFragment
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.datafleepos.ui.diagnostics.DiagnosticsFragment
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import java.io.File

/**
 * Depending on kind, owner is a fragment, another FragmentProvider, a File, a LazyValueProvider or
 * a DisposableHandle. A mismatch fails with ClassCastException only when invoke runs.
 */
class FragmentProvider(
    val owner: Any,
    val kind: Int,
) : kotlin.jvm.functions.Function0<Any> {
    /**
     * Nothing is cached, so every call re-evaluates and a side-effect kind repeats its work each
     * time.
     */
    override fun invoke(): Any = when (kind) {
        0 -> owner as LoginFragment
        // Odd kinds resolve the store owner from the wrapped provider.
        1 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        2 -> owner as RegisterFragment
        3 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        4 -> owner as SplashFragment
        5 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        6 -> {
            val file = owner as File
            // The removal holds this lock, so it does not interleave with other code synchronized
            // on the same object.
            synchronized(b1.l0_2.e) {
                b1.l0_2.d.remove(file.absolutePath)
            }
            // Returns Unit; removing the path is the only effect.
            Unit
        }
        7 -> {
            (owner as kotlinx.coroutines.DisposableHandle).dispose()
            // The result of the call is dropped and Unit is returned.
            Unit
        }
        8 -> owner as CustomerAddFragment
        9 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        10 -> owner as CustomerDetailFragment
        11 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        12 -> owner as DayEndFragment
        13 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        14 -> {
            // The file is resolved through the LazyValueProvider on every call.
            val file = (owner as LazyValueProvider).invoke() as File
            // Only the extension preferences_pb passes, and the check is case-sensitive. For
            // example, settings.preferences_pb is accepted, while settings.pb throws
            // IllegalStateException.
            if (file.extension != "preferences_pb") {
                throw IllegalStateException(
                    "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
                )
            }
            // The absolute form is returned, so a relative path is resolved against the working
            // directory.
            file.absoluteFile
        }
        15 -> owner as DiagnosticsFragment
        16 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        17 -> owner as ExpensesFragment
        18 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        19 -> owner as OrdersFragment
        20 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        21 -> owner as QrOrdersBottomSheet
        22 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        23 -> owner as MerchantQrPaymentFragment
        24 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        25 -> owner as ReceiptPreviewFragment
        26 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        27 -> owner as ProductEditFragment
        // Any kind above 28 falls through to the StockAuditFragment cast.
        28 -> (owner as FragmentProvider).invoke() as ViewModelStoreOwner
        else -> owner as StockAuditFragment
    }
}
