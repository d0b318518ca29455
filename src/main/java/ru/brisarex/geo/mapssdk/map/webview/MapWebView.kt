/*
 * Hosts a JavaScript map page in a WebView and drives it from Kotlin. initialize loads the page,
 * registers the JS bridges and reads MapController.js in the background. Page events reach
 * onMapEvent: a DisabledRule before load injects the map script and the controller, and an
 * InactiveRule marks the map ready and starts the command queue. runJsCommand merges commands
 * through CommandsReducer into a queue that runs one script at a time, each started from the
 * previous callback. Lazy dependencies come from a parent that must be a DependencyContainerOwner,
 * and most callbacks return early once onDestroy sets isDestroyed.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.util.Base64
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import app.map.DisabledRule
import app.map.InactiveRule
import app.map.Rule

import bg.HeadersProvider

import app.zoom.ControllerCommand
import app.zoom.JsCommand
import app.zoom.LoggingBridge
import app.zoom.MapMessageHandler

import dg.CommandsReducer
import execution.JsExecutionMode

import app.pairs.AssetReader

import java.util.LinkedList
import java.util.Queue

import app.map.view.DependencyContainer
import app.map.view.DependencyContainerOwner
import app.map.view.MapDefaultsHolder
import app.map.view.UrlResolver

open class MapWebView : WebView {
    private val asyncRunner by lazy {
        depsContainer()!!.asyncRunner.value
    }
    private var urlResolver: UrlResolver? = null

    constructor(context: Context, attrs: AttributeSet, urlResolver: UrlResolver) : super(context, attrs) {
        setUrlResolver(urlResolver)
    }
    constructor(context: Context, urlResolver: UrlResolver) : super(context) {
        setUrlResolver(urlResolver)
    }

    /**
     * Returns null when the view has no parent or the parent is not an owner; the lazy fields call
     * this with !!, so they must first be touched only after the view is attached to such a
     * parent.
     */
    internal fun depsContainer(): DependencyContainer? {
        val parent = parent
        val owner = if (parent is DependencyContainerOwner) parent else null

        return owner?.depsContainer
    }

    private val assetReader by lazy {
        AssetReader(
            context,
            depsContainer()!!.errorDispatcher,
        )
    }

    private val errorDispatcher by lazy {
        depsContainer()!!.errorDispatcher
    }

    private fun setUrlResolver(urlResolver: UrlResolver) {
        this.urlResolver = urlResolver
    }

    private val webViewEventBus by lazy(MapWebViewWebViewEventBusClosure2(this))

    /**
     * Holds the MapController.js text once read; initializeController sets it back to empty after
     * injection, so later calls find nothing to run.
     */
    private var controller = ""

    internal val logger by lazy {
        depsContainer()!!.createLogger(context)
    }

    private val jsLogger by lazy { LoggingBridge(logger) }

    private val headersProvider by lazy { HeadersProvider() }

    private val requestRunner by lazy(MapWebViewRequestRunnerClosure2(this))

    private val mapCommandsReducer by lazy { CommandsReducer() }

    private var isLoaded = false
    /**
     * Set only in the callback of the map-script evaluation; onResult uses it to decide whether
     * the controller can be injected straight away.
     */
    private var isMapCreated = false
    private var isDestroyed = false

    val schemeHandler: SchemeHandler by lazy(MapWebViewSchemeHandlerClosure2(this))

    private var onMapReady: (() -> Unit)? = null

    private var queue: Queue<ControllerCommand> = LinkedList()
    /**
     * True from the first poll until a callback finds the queue empty; runJsCommand uses it to
     * avoid starting a second chain while one is in flight.
     */
    private var queueRunning = false

    /**
     * Runs the controller only if its text is already present, so it is harmless when called
     * before the asset has been read.
     */
    private fun initializeController() {
        if (controller.isNotEmpty()) {
            runJsSingleCommand(
                JsCommand(
                    jsText = controller,
                    mode = JsExecutionMode(1),
                    callback = null
                )
            ) {
                if (isDestroyed) return@runJsSingleCommand
                logger.log("InitializeController: " + controller)
                controller = ""
            }
        }
    }

    /**
     * On a load failure this still releases the onMapReady callback so the caller is not left
     * waiting; the isLoaded check makes the callback fire at most once between this and the
     * InactiveRule path.
     */
    private fun mapReadyWithError() {
        if (isLoaded) return

        isLoaded = true

        onMapReady?.invoke()
        onMapReady = null
    }

    /**
     * Any other rule type is ignored, and a DisabledRule arriving after load does nothing.
     */
    internal fun onMapEvent(event: Rule) {
        if (event is DisabledRule && !isLoaded) {
            val script = urlResolver!!.resolveMapScript(config = MapDefaultsHolder.config)
            runJsSingleCommand(
                JsCommand(
                    jsText = script,
                    mode = JsExecutionMode(1),
                    callback = null
                )
            ) {
                if (isDestroyed) return@runJsSingleCommand
                isMapCreated = true
            }
            // Called right away: if the asset was read first, the controller is injected now;
            // otherwise it is still empty here and onResult injects it once isMapCreated is true.
            initializeController()
            return
        }

        if (event is InactiveRule) {
            onMapReady?.invoke()
            onMapReady = null

            webViewEventBus.unsubscribe(MapWebViewOnMapEventClosure2(this))

            // Must be set before runQueue, which returns immediately while isLoaded is false, so
            // commands queued before readiness are only drained from here.
            isLoaded = true

            runQueue()

            logger.log("MapReady")
            return
        }
    }

    /**
     * Applies only in system night mode; algorithmic darkening and force dark are each enabled
     * only where the installed WebView reports the feature.
     */
    private fun prepareDarkModeSettings() {
        val isNightModeActive = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        if (!isNightModeActive) return

        if(WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
        }
        if(WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)){
            if(WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY)
            }

            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)

            setBackgroundColor(Color.BLACK)
        }

    }

    /**
     * Bypasses the queue and isLoaded; onDone runs before the command's own callback.
     */
    private fun runJsSingleCommand(
        command: ControllerCommand,
        onDone: () -> Unit
    ) {
        evaluateJavascript(
            command.script,
        ) {
            if (isDestroyed) return@evaluateJavascript
            onDone.invoke()
            command.callback?.invoke(it)
        }
    }

    /**
     * Chains through callbacks rather than a loop. With A, B, C queued: A is polled and evaluated,
     * its callback sees two left and polls B, and after C's callback the queue is empty, so
     * queueRunning becomes false. An empty queue leaves queueRunning as it was.
     */
    private fun runQueue() {
        if (!isLoaded) {
            return
        }
        val command = queue.poll()
        if (command != null) {
            queueRunning = true
            logger.log("runQueue, command: ${command::class.java.name}")
            evaluateJavascript(
                command.script
            ) {
                if (isDestroyed) return@evaluateJavascript
                command.callback?.invoke(it)
                if(queue.isNotEmpty()) {
                    runQueue()
                } else {
                    queueRunning = false
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initialize(onMapReady: () -> Unit) {
        // Subscribed before loadUrl so page events raised during loading reach onMapEvent.
        webViewEventBus.subscribe(::onMapEvent)
        settings.javaScriptEnabled = true
        prepareDarkModeSettings()

        // Exposed to page scripts as MapsMessageHandler, the same name onDestroy removes.
        addJavascriptInterface(webViewEventBus as MapMessageHandler, "MapsMessageHandler")

        loadUrl(urlResolver!!.resolveMapUrl(), headersProvider.headers())

        webViewClient = MapsWebViewClient()
        addJavascriptInterface(jsLogger, "LoggerHandler")
        this.onMapReady = onMapReady

        // Reading the asset races with page loading; whichever finishes second triggers the
        // controller injection.
        asyncRunner.execute(
            work = {
                assetReader.readAsset(file = "MapController.js")
            },
            onResult = { it: String ->
                if (isDestroyed) return@execute
                controller = it
                if (isMapCreated) {
                    initializeController()
                }
            },
            onError = { it: Exception ->
                errorDispatcher.dispatch("MapWebView: $it")
                logger.log("MapWebView: $it")
            }
        )
    }

    /**
     * Each error hook reports through mapReadyWithError so initialize's callback still fires on a
     * failed load.
     */
    inner class MapsWebViewClient : WebViewClient() {
        // Replaces the failed page with an empty placeholder page
        private fun loadErrorPage(view: WebView) {
            // Encoded as Base64 without padding and loaded as a data URL; shouldInterceptRequest
            // lets such data:text/html;base64 URLs through untouched.
            val bytes = "<html><body><div style=\"display: table; width: 100%; height: 100%\"><div style=\"display: table-cell; vertical-align: middle; height: 100px; border: 1px solid white\"></div></div></body></html>"
                .toByteArray(Charsets.UTF_8)
            view.loadData(Base64.encodeToString(bytes, Base64.NO_PADDING), "text/html", "base64")
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            if (isDestroyed) return

            // Only this hook swaps in the placeholder page; HTTP, SSL and redirect errors leave
            // the current content.
            if (view != null) loadErrorPage(view)
            mapReadyWithError()
            errorDispatcher.dispatch("WebView.onReceivedError: $failingUrl, $description, $errorCode")
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            if (isDestroyed) return

            mapReadyWithError()
            errorDispatcher
                .dispatch("WebView.onReceivedHttpError")
        }


        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Cancelled before the isDestroyed check, so an SSL error always aborts that load,
            // even after destroy.
            handler?.cancel()
            if (isDestroyed) return

            mapReadyWithError()
            errorDispatcher.dispatch("WebView.onReceivedSslError")
        }

        override fun onTooManyRedirects(
            view: WebView?,
            cancelMsg: Message?,
            continueMsg: Message?
        ) {
            if (isDestroyed) return

            mapReadyWithError()
            errorDispatcher.dispatch("WebView.onTooManyRedirects")
        }

        /**
         * A null return lets the WebView load the request itself. Data pages pass through, any URL
         * containing "mapssdk" is answered by schemeHandler, and everything else goes to
         * requestRunner.
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (isDestroyed || request == null) return null
            val requestUrl = request.url.toString()
            if (requestUrl.startsWith("data:text/html;base64"))
                return null

            if(requestUrl.contains("mapssdk")) {
                return schemeHandler.createResponse(request.url)
            }

            val response = requestRunner.runRequest(request)

            return response
        }
    }

    /**
     * The reducer returns a new queue that replaces the field, so one command may change or drop
     * ones already waiting. Before the map is loaded runQueue returns at once and the commands
     * stay queued.
     */
    fun runJsCommand(vararg command: ControllerCommand) {
        command.forEach {
            queue = mapCommandsReducer.reduce(
                queue = queue,
                newCommand = it,
            )
        }
        if (!queueRunning) {
            runQueue()
        }
    }

    open fun onDestroy() {
        // Set first so evaluations and asset reads still in flight return early instead of
        // touching a torn-down view.
        isDestroyed = true
        removeJavascriptInterface("MapsMessageHandler")
        webViewEventBus.unsubscribe(MapWebViewOnDestroyClosure(this))
        asyncRunner.cancel()
    }
}
