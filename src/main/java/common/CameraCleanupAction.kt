/*
 * Cleanup after a camera launch on the product edit screen fails (kind 6): deletes the temporary
 * photo file that the launch may already have created and forgets the pending capture.
 */
package common

import com.oblelin.datafleepos.ui.products.ProductEditFragment
import java.io.File
import kotlin.jvm.internal.Ref

class CameraCleanupAction(
    private val kind: Int,
    private val fragment: ProductEditFragment,
    private val photoFile: Ref.ObjectRef<File>,
) : () -> Unit {
    override fun invoke() {
        photoFile.element?.delete()
        fragment.pendingPhotoFile = null
        fragment.pendingPhotoUri = null
    }
}
