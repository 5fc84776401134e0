/*
 * Finds where the device is, for the sign-up form's auto-fill: the last known position from the
 * platform's location providers (only with a location permission), turned into a city, region and
 * country by the platform geocoder. Returns null when there is no permission, no position or no
 * address for it.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import java.util.Locale

object LocationHelper {

    data class DetectedLocation(val city: String?, val region: String?, val country: String?) {
        val summary: String get() = listOfNotNull(city, region, country).filter { it.isNotBlank() }.joinToString(", ")
    }

    fun detectLocation(context: Context): DetectedLocation? {
        val coarseGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
        val fineGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
        if (!coarseGranted && !fineGranted) return null
        val location = getLastLocation(context) ?: return null
        return reverseGeocode(context, location.latitude, location.longitude)
    }

    /** The newest last-known fix among the enabled providers. */
    @SuppressLint("MissingPermission")
    fun getLastLocation(context: Context): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return manager.getProviders(true)
            .mapNotNull { provider -> runCatching { manager.getLastKnownLocation(provider) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    @Suppress("DEPRECATION")
    fun reverseGeocode(context: Context, latitude: Double, longitude: Double): DetectedLocation? {
        if (!Geocoder.isPresent()) return null
        val address = runCatching { Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1) }
            .getOrNull()?.firstOrNull() ?: return null
        return DetectedLocation(
            city = address.locality ?: address.subAdminArea,
            region = address.adminArea,
            country = address.countryName
        )
    }
}
