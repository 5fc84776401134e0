/*
 * What the app learned about the device once per process: whether it is low-end (SignInCoroutine
 * case 17 detects it before starting ads; null until then).
 */
package app.menu

object DeviceProfile {
    @Volatile
    var lowEndDevice: Boolean? = null
}
