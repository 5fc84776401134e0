/*
 * OUT OF THE BUILD (README names it): DispatchingFunction kind 23, moved verbatim out of
 * app/dispatch/DispatchingFunction.kt. No file builds kind 23, and app.state.ProviderFactory, which
 * it invokes, does not compile (R8-merged library internals).
 */
package app.dispatch

import app.state.ProviderFactory

// Branch of DispatchingFunction.invoke(p1), inside `when (kind)`:
            23 -> return (this.receiver as ProviderFactory).invoke()
