/*
 * The launcher of the support screen's screenshot picker.
 */
package app.result

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest

typealias ResultLauncher = ActivityResultLauncher<PickVisualMediaRequest>
