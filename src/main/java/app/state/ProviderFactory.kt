/*
 * Builds a fresh value on every invoke, choosing the branch by the kind fixed at construction:
 * factories, worker handles, a serial descriptor, timestamps, identifier sets, a country list or
 * reflected SQLite methods. Nothing is kept between calls, so each invoke repeats its work.
 */
package app.state

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import androidx.lifecycle.SavedStateViewModelFactory
import app.compat.CompatUtils
import app.coroutine.CountryCatalog
import app.db.modifier.ModifierFactory
import app.factory.ObjectFactory
import app.lifecycle.ViewModelCreator
import app.scanner.ScannerSupplier
import app.viewmodel.ViewModelFactoryBuilder
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import java.lang.reflect.Method
import java.util.Locale
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.StructureKind

/**
 * Zero-argument callback whose result is selected by [kind].
 */
class ProviderFactory(val kind: Int) : Function0<Any?> {
    /**
     * The owner argument is dropped and only kind is kept, so this behaves exactly like the
     * primary constructor.
     */
    constructor(owner: Any?, kind: Int) : this(kind)

    override operator fun invoke(): Any? = when (kind) {
        0 -> SavedStateViewModelFactory()

        // SavedStateViewModel is registered with its creator before build, so the built factory
        // can create that class.
        1 -> ViewModelFactoryBuilder(11).apply {
            add(SavedStateViewModel::class, ViewModelCreator(4))
        }.build()

        2 -> ObjectFactory(28)
        3 -> ModifierFactory(28)
        4 -> CrashlyticsWorkers.c()
        5 -> CrashlyticsWorkers.a()
        6 -> CrashlyticsWorkers.b()
        7 -> kotlin.random.Random.Default.nextInt(0x7FFF0000) + 0x10000
        8 -> Unit
        9 -> System.currentTimeMillis()
        10 -> true

        // Descriptor for the "kotlin.Unit" object.
        11 -> {
            val descriptorKind = StructureKind.OBJECT
            val typeParameters = arrayOf<SerialDescriptor>()
            if ("kotlin.Unit".isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (descriptorKind == StructureKind.CLASS) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val builder = ClassSerialDescriptorBuilder("kotlin.Unit")
            // The element count comes from the builder's b list, and the empty type-parameter
            // array becomes an empty list.
            SerialDescriptorImpl("kotlin.Unit", descriptorKind, builder.b.size, typeParameters.toList(), builder)
        }

        // Kind 12 returns two of the identifiers that kind 13 lists, and both are read-only sets.
        12 -> setOf("sub_cloud_sync_pro_monthly", "cloud_1year")
        13 -> setOf(
            "cloud_1year",
            "sub_cloud_sync_pro_monthly",
            "cloud_2year",
            "local_lifetime",
            "sub_cloud_sync_pro_yearly",
            "inapp_local_pro_lifetime",
        )

        14 -> kotlinx.serialization.json.JsonPrimitive.serializer().descriptor
        15 -> kotlinx.serialization.json.JsonNull.serializer().descriptor
        16 -> qf.n_2.b
        17 -> kotlinx.serialization.json.JsonObject.serializer().descriptor
        18 -> kotlinx.serialization.json.JsonArray.serializer().descriptor
        19 -> CompatUtils.createBarcodeScanner(ScannerSupplier(0))

        // English country names, sorted and without duplicates; the pinned
        // entries follow them, then "Other".
        20 -> {
            val pinned = CountryCatalog.pinnedCountries
            // Codes whose display-name lookup throws are dropped instead of failing the whole
            // list.
            val names = Locale.getISOCountries().mapNotNull { code ->
                runCatching { Locale("", code).getDisplayCountry(Locale.ENGLISH) }.getOrNull()
            }.filter { !it.isBlank() }
                .distinct()
                .sorted()
                .filter { !pinned.contains(it) }
            names + pinned + "Other"
        }

        // A missing method or denied access makes this branch, and the one after it, return null.
        21 -> runCatching {
            SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                .apply { isAccessible = true }
        }.getOrNull()

        // Looks up beginTransaction on the return type of the cached
        // getThreadSession method.
        else -> runCatching {
            ((y2.b_2.d as Lazy<*>).value as Method?)?.returnType?.getDeclaredMethod(
                "beginTransaction",
                Int::class.javaPrimitiveType,
                SQLiteTransactionListener::class.java,
                Int::class.javaPrimitiveType,
                CancellationSignal::class.java,
            )
        }.getOrNull()
    }
}
