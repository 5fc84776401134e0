/*
 * Holds the suspended state of PipelineHost.execute between suspension points. invokeSuspend
 * re-enters execute with only outer and this, so execute has to read everything else back from
 * these fields, and label records where it stopped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.printing.pipeline

import android.content.pm.PackageManager
import coil.request.ImageRequest
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParserException

// Estado de reanudación de PipelineHost.execute
class StepContinuation(
    @JvmField val outer: PipelineHost,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    @JvmField var host: PipelineHost? = null

    @JvmField var request: ImageRequest? = null
    /**
     * stateA through refD keep values across a suspension. This class writes none of them and
     * reads none of them, so their meaning depends entirely on execute.
     */
    @JvmField var stateA: Any? = null
    @JvmField var stateB: Any? = null
    @JvmField var refA: Ref.ObjectRef<*>? = null
    @JvmField var refB: Ref.ObjectRef<*>? = null
    @JvmField var refC: Ref.ObjectRef<*>? = null
    @JvmField var refD: Ref.ObjectRef<*>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    @Throws(PackageManager.NameNotFoundException::class, IOException::class, XmlPullParserException::class)
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // se guarda el valor sin envolver, tal como lo lee execute
        this.result = result.value
        // Sets the top bit of label and keeps the low bits that mark the resume point, then hands
        // control straight back to execute.
        this.label = this.label or Integer.MIN_VALUE
        return PipelineHost.execute(outer, null, null, null, null, this)
    }
}
