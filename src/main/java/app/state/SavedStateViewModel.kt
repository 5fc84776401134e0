/*
 * A view model that keeps the handle it is constructed with.
 */
package app.state

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class SavedStateViewModel(val handle: SavedStateHandle) : ViewModel()
