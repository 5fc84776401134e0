/*
 * Fills one component registry with mappers, keyers, fetchers and a decoder, then runs each image
 * request through a coroutine pipeline. enqueue launches executeMain on a main-thread scope.
 * executeMain ties the request to its lifecycle and job, applies the loader's defaults and shows
 * the placeholder. It then passes the request down an interceptor list that ends with
 * EngineInterceptor and hands the result to onSuccess or onError. The request service, system
 * callbacks and final interceptor list are built once in init and shared by every request.
 */
package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import coil.ComponentRegistry.Builder
import collections.toImmutableList
import decoders.BitmapFactoryDecoderFactory
import fetchers.BuiltInFetcherFactory
import fetchers.HttpUriFetcherFactory
import intercept.EngineInterceptor
import intercept.Interceptor
import intercept.RealInterceptorChain
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import keyers.FileKeyer
import keyers.UriKeyer
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycles.awaitStarted
import mappers.BuiltInMapper
import memory.MemoryCache
import okhttp3.HttpUrl
import requests.BaseRequestDelegate
import requests.Disposable
import requests.ErrorResult
import requests.ImageDefaults
import requests.ImageRequest
import requests.ImageRequestBuilder
import requests.ImageResult
import requests.NullRequestDataException
import requests.RequestDelegate
import requests.RequestSentinel
import requests.SuccessResult
import requests.ViewTargetRequestDelegate
import services.RequestService
import targets.ViewTarget
import transitions.NoneTransition
import utils.ImageOptions
import utils.RequestDrawables
import utils.SystemCallbacks
import utils.ViewRequestManagers

class RealImageLoader(
    val context:         Context,
    val defaults:        ImageDefaults,
    val memoryCacheLazy: Lazy<MemoryCache?>,
    diskCacheLazy:       Lazy<*>,
    callFactoryLazy:     Lazy<*>,
    componentRegistry:   ComponentRegistry,
    val options:         ImageOptions
) : ImageLoader {

    /**
     * SupervisorJob keeps one failed request from cancelling the others, and the empty handler
     * drops any uncaught exception instead of passing it on. With Dispatchers.Main.immediate, a
     * launch made on the main thread starts running at once, up to its first suspension, instead
     * of being posted.
     */
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, _ -> }
    )
    val requestService: RequestService
    val components: ComponentRegistry
    val interceptors: List<Interceptor>

    /**
     * Construction order matters: the request service must exist before EngineInterceptor is built
     * from it, and components and interceptors are only assigned after every entry has been added.
     */
    init {
        val systemCallbacks = SystemCallbacks(this)
        requestService = RequestService(this, systemCallbacks)

        val builder = Builder(componentRegistry)

        // Mappers
        builder.add(BuiltInMapper(2), HttpUrl::class.java)
        builder.add(BuiltInMapper(5), String::class.java)
        builder.add(BuiltInMapper(1), Uri::class.java)
        builder.add(BuiltInMapper(4), Uri::class.java)
        builder.add(BuiltInMapper(3), Int::class.javaObjectType)
        builder.add(BuiltInMapper(0), ByteArray::class.java)

        // Keyers
        val keyers = builder.c
        keyers.add(UriKeyer() to Uri::class.java)
        keyers.add(FileKeyer(options.addLastModifiedToFileCacheKey) to File::class.java)

        // Fetchers
        builder.add(HttpUriFetcherFactory(callFactoryLazy, diskCacheLazy, options.respectCacheHeaders), Uri::class.java)
        builder.add(BuiltInFetcherFactory(5), File::class.java)
        builder.add(BuiltInFetcherFactory(0), Uri::class.java)
        builder.add(BuiltInFetcherFactory(3), Uri::class.java)
        builder.add(BuiltInFetcherFactory(6), Uri::class.java)
        builder.add(BuiltInFetcherFactory(4), Drawable::class.java)
        builder.add(BuiltInFetcherFactory(1), Bitmap::class.java)
        builder.add(BuiltInFetcherFactory(2), ByteBuffer::class.java)

        // Decoders
        val decoders = builder.e
        decoders.add(
            BitmapFactoryDecoderFactory(
                options.bitmapFactoryMaxParallelism,
                options.bitmapFactoryExifOrientationPolicy
            )
        )

        // The same registeredInterceptors list becomes both the first argument of components and
        // the head of interceptors.
        val registeredInterceptors = builder.a.toImmutableList()
        components = ComponentRegistry(
            registeredInterceptors,
            builder.b.toImmutableList(),
            keyers.toImmutableList(),
            builder.d.toImmutableList(),
            decoders.toImmutableList()
        )
        // EngineInterceptor is appended last, so it comes after every registered interceptor; the
        // chain in executeMain starts at index 0 of this combined list.
        interceptors = registeredInterceptors + EngineInterceptor(this, systemCallbacks, requestService)
        AtomicBoolean(false)
    }

    /**
     * Returns without waiting for the load: the work runs in scope with REQUEST_TYPE_ENQUEUE, so
     * it waits for the lifecycle to start. The disposable holds the launched job, so disposing it
     * cancels the load: a ViewTarget gets the one held by its view's request manager; any other
     * target gets a RequestSentinel.
     */
    override fun enqueue(request: ImageRequest): Disposable {
        val job = scope.launch {
            executeMain(request, REQUEST_TYPE_ENQUEUE)
        }
        val target = request.target
        return if (target is ViewTarget) {
            ViewRequestManagers.forView(target.view).getDisposable(job)
        } else {
            RequestSentinel(job)
        }
    }

    /**
     * Runs one request end to end and returns its result; every failure except cancellation
     * becomes an ErrorResult rather than being thrown. The delegate is asserted active before any
     * work and completed in finally, on success, error and cancellation alike.
     */
    suspend fun executeMain(initialRequest: ImageRequest, type: Int): ImageResult {
        // Create the delegate that ties this request to its lifecycle and job.
        val job = coroutineContext.job
        val lifecycle = initialRequest.lifecycle
        val initialTarget = initialRequest.target
        // A ViewTarget needs the view-aware delegate, which also receives the loader from
        // requestService; every other target, including none, uses the base delegate with only the
        // lifecycle and job.
        val requestDelegate: RequestDelegate = if (initialTarget is ViewTarget) {
            ViewTargetRequestDelegate(requestService.imageLoader, initialRequest, initialTarget, lifecycle, job)
        } else {
            BaseRequestDelegate(lifecycle, job)
        }
        requestDelegate.assertActive()

        // Apply this image loader's defaults to this request.
        val builder = ImageRequestBuilder(initialRequest, initialRequest.context)
        builder.defaults = defaults
        builder.resolvedScale = null
        val request = builder.build()
        val eventListener = EventListener.NONE

        try {
            // Identity check against the sentinel, not equality. The throw lands in the catch
            // below, so a request with null data still returns an ErrorResult and onError shows
            // its error drawable.
            if (request.data === RequestSentinel.nullData) {
                throw NullRequestDataException("The request's data is null.")
            }

            // start comes after the null-data check, so a request that fails that check never
            // reaches it, though complete in finally still runs.
            requestDelegate.start()

            // Enqueued requests wait until the lifecycle is started.
            if (type == REQUEST_TYPE_ENQUEUE) {
                request.lifecycle.awaitStarted()
            }

            // Initializes the memory cache before the placeholder is set.
            memoryCacheLazy.value
            // The placeholder goes onto the target before the size is resolved and before any
            // interceptor runs, so it stays visible for the whole load.
            val placeholder = RequestDrawables.load(request, request.placeholderResId)
            request.target?.setDrawable(placeholder)

            // Resolved before the dispatcher switch, so it runs in the caller's context, which is
            // the scope's main dispatcher for enqueued requests.
            val size = request.sizeResolver.size()
            val cachedPlaceholder: Bitmap? = null

            // Only the chain runs on interceptorDispatcher; withContext returns to the caller's
            // dispatcher before onSuccess or onError touch the target.
            val result: ImageResult = withContext(request.interceptorDispatcher) {
                RealInterceptorChain(
                    request,
                    interceptors,
                    0,
                    request,
                    size,
                    eventListener,
                    cachedPlaceholder != null
                ).proceed(request)
            }

            // Each result type shows its drawable and notifies the listener before the result is
            // returned.
            when (result) {
                is SuccessResult -> onSuccess(result, request.target, eventListener)
                is ErrorResult   -> onError(result, request.target, eventListener)
            }
            return result
        } catch (throwable: Throwable) {
            // Cancellation must propagate so the coroutine ends as cancelled; turning it into an
            // ErrorResult would show an error drawable for a cancelled request.
            if (throwable is CancellationException) {
                throw throwable
            }
            // Any other throwable, including the NullRequestDataException above, becomes an
            // ErrorResult through RequestService.errorResult and is shown like an error from the
            // chain.
            val result = RequestService.errorResult(request, throwable)
            onError(result, request.target, eventListener)
            return result
        } finally {
            requestDelegate.complete()
        }
    }

    /**
     * Shows the error drawable on [target], through the request's transition
     * where there is one, and notifies the request's listener.
     */
    fun onError(result: ErrorResult, target: ViewTarget?, eventListener: EventListener) {
        val request = result.request
        val drawable = result.drawable
        // target is typed ViewTarget?, so this branch runs only when it is null and nothing is
        // shown; the listener is still called.
        if (target !is ViewTarget) {
            target?.setDrawable(drawable)
        } else {
            // A NoneTransition means no animation, so the drawable is set directly; any other
            // transition is run instead of setting it here.
            val transition = request.transitionFactory.create(target, result)
            if (transition !is NoneTransition) {
                transition.transition()
            } else {
                target.setDrawable(drawable)
            }
        }
        request.listener?.onError()
    }

    /**
     * Shows the loaded drawable on [target], through the request's transition
     * where there is one, and notifies the request's listener.
     */
    fun onSuccess(result: SuccessResult, target: ViewTarget?, eventListener: EventListener) {
        val request = result.request
        val drawable = result.drawable
        if (target !is ViewTarget) {
            target?.setDrawable(drawable)
        } else {
            // Same choice as onError: the factory receives the success result, and the drawable is
            // set directly only for NoneTransition.
            val transition = request.transitionFactory.create(target, result)
            if (transition !is NoneTransition) {
                transition.transition()
            } else {
                target.setDrawable(drawable)
            }
        }
        request.listener?.onSuccess()
    }

    companion object {
        /**
         * The only request type used: enqueue passes it, and executeMain waits for the lifecycle
         * to start only for this value.
         */
        private const val REQUEST_TYPE_ENQUEUE = 0
    }
}
