/*
 * Supplies suspend lambdas that callers run later, either inside a DataStore preferences edit or
 * once for each emitted UI state. Building one does nothing until it is invoked. The two
 * preference editors get their keys from repository.keysFor, so every write lands under the given
 * shop's keys. saveLicense stores the features map as key=value pairs sorted by key and joined
 * with ';', so {b=1, a=2} becomes "a=2;b=1" whatever the map's order. The other functions write a
 * ledger PDF to a file or put update, lock, privacy and shop-info state into views, and skip any
 * view the id lookup does not find. Only loadPrivacySettings has a caller now; the others stand in
 * SettingsUiCoroutineUnbuilt.kt, out of the build.
 */
package app.license

import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.auth.SuspendedTask
import app.settings.ui.PrivacySwitchSync

/**
 * Both blocks start as concurrent children of the receiving scope, so they finish in no fixed
 * order and are cancelled along with it.
 */
fun loadPrivacySettings(
    fragment: PrivacyDataFragment,
    consentSwitch: SwitchCompat
): suspend CoroutineScope.() -> Unit = {
    launch { PrivacySwitchSync(0, fragment, consentSwitch).run() }
    launch(block = SuspendedTask(23, null, fragment))
}
