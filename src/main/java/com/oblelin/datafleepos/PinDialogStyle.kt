/*
 * How MainActivity's owner-PIN dialog is worded: KIOSK asks for the owner PIN to leave or switch
 * out of kiosk mode (the product list's offline staff check uses it).
 */
package com.oblelin.datafleepos

enum class PinDialogStyle {
    KIOSK,
}
