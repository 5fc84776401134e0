/*
 * A view model that keeps the handle it is constructed with.
 */
package app.state

import androidx.lifecycle.c1_2
import androidx.lifecycle.t0_2

class SavedStateViewModel(val handle: t0_2) : c1_2()
