package androidx.activity

import app.adapter.ServiceAdapter
import android.app.Activity
import android.app.AlertDialog
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.os.Process
import android.os.StrictMode
import android.os.SystemClock
import callbacks.IpcRequestCallback
import cancellation.WorkCanceller
import com.app.mobile.App
import com.app.mobile.BackgroundExecutors
import com.app.mobile.CloseTask
import com.app.mobile.FrameBuffer
import com.app.mobile.ImageBuffer
import com.app.mobile.MediaSession
import com.app.mobile.MiuiPermissionClickListener
import com.app.mobile.NoOpClickListener
import com.app.mobile.TrustChainValidator
import com.app.mobile.UIRTCScreenRendererView
import com.app.mobile.Utils
import com.app.mobile.VideoFrameDispatcher
import com.e1c.mobile.videocalls.CallEngineImpl
import com.e1c.mobile.videocalls.CallMessage
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.location.HWLocation
import com.huawei.hms.locationSdk.c0_2
import com.vk.push.common.AppInfo
import com.vk.push.core.ipc.BaseIPCClient
import com.vk.push.core.remote.config.omicron.b_2
import com.vk.push.core.remote.config.omicron.retriever.DataQuery
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus
import components.DeferredProvider
import components.LazyProviderSet
import config.ConfigUpdater
import executors.ResourceIds
import fonts.FontCallback
import inject.ValueProvider
import listeners.StateListener
import messaging.IntentHandler
import messaging.TokenFetcher
import model.WorkId
import org.webrtc.VideoFrame
import scheduling.WorkScheduler
import service.BoundService
import tasks.CompletionSource
import threads.CompletableTask
import threads.PriorityThreadFactory
import trackers.StateTracker
import work.WorkExecutionListener
import work.WorkProcessor
import work.WorkRuntime
import work.WorkToken
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.Callable

class p_2(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : Runnable {

    constructor(client: BaseIPCClient, callback: (Any?) -> Any?) : this(9, client, callback)

    private fun notifyRunningRequests() {
        val client = this.target as BaseIPCClient
        @Suppress("UNCHECKED_CAST")
        val callback = this.payload as (Any?) -> Any?
        synchronized(client.runningRequests) {
            for (request in client.runningRequests) {
                callback(request)
            }
            client.runningRequests.clear()
        }
    }

    private fun provideOnce() {
        val provider = this.target as DeferredProvider
        val valueProvider = this.payload as ValueProvider
        if (provider.delegate !== DeferredProvider.NO_PROVIDER) {
            throw IllegalStateException("provide() can be called only once.")
        }
        val handler = synchronized(provider) {
            val current = provider.handler
            provider.handler = null
            provider.delegate = valueProvider
            current
        }
        // A provider may only be supplied while a handler is still waiting for it
        handler!!
    }

    private fun enqueueOrComplete() {
        val providerSet = this.target as LazyProviderSet
        val provider = this.payload as ValueProvider
        synchronized(providerSet) {
            if (providerSet.values == null) {
                providerSet.providers.add(provider)
            } else {
                providerSet.values.add(provider.get())
            }
        }
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                val component = this.target as q_2
                val callback = this.payload as m0_2
                component.a.a(h_2(callback, component))
            }
            1 -> {
                val view = this.target as UIRTCScreenRendererView
                view.setContentImage(this.payload as Bitmap)
            }
            2 -> {
                val session = this.target as MediaSession
                val message = this.payload as ByteBuffer
                val screenCanvas: TrustChainValidator = session.screenCanvas
                val connection = session.connection
                val rendererHolder = session.rendererHolder
                val messageType = message.getShort()
                val command = message.getShort()
                if (messageType.toInt() == 7169) {
                    if (command.toInt() == 0) {
                        if (message.limit() - message.position() < 9) {
                            return
                        }
                        val streamId = message.getShort()
                        val width = message.getShort()
                        val height = message.getShort()
                        val format = message.getShort()
                        val flags = message.get()
                        session.remoteStream = FrameBuffer(streamId, width, height, format, flags)
                        val engine = connection.listener as CallEngineImpl
                        val remotePeerId = connection.peerId
                        engine.enqueue(CallMessage().apply {
                            type = 25
                            peerId = remotePeerId
                            enabled = true
                        })
                    } else if (command.toInt() == 1) {
                        if (message.limit() - message.position() < 2) {
                            return
                        }
                        val streamId = message.getShort()
                        if (session.remoteStream.streamId == streamId) {
                            rendererHolder.stream = FrameBuffer()
                            connection.notifyStreamRemoved()
                            session.frameId = 0.toShort()
                            session.streamChanged = false
                            val engine = connection.listener as CallEngineImpl
                            val remotePeerId = connection.peerId
                            engine.enqueue(CallMessage().apply {
                                type = 25
                                peerId = remotePeerId
                                enabled = false
                            })
                            session.remoteStream = FrameBuffer()
                        }
                    } else if (command.toInt() == 2) {
                        if (message.limit() - message.position() < 10) {
                            return
                        }
                        val frameId = message.getShort()
                        val sequence = message.getShort()
                        message.getInt()
                        val tileCount = message.getShort()
                        val currentFrameId = session.frameId
                        if (frameId == currentFrameId) {
                            session.frameSequence = sequence
                            session.pendingTiles = tileCount
                            if (tileCount.toInt() == 0) {
                                val ackBuffer = ByteBuffer.allocateDirect(8)
                                ackBuffer.putShort(7169.toShort())
                                ackBuffer.putShort(4098.toShort())
                                ackBuffer.putShort(currentFrameId)
                                ackBuffer.putShort(sequence)
                                session.send(ackBuffer)
                                if (session.streamChanged) {
                                    connection.notifyRemoteStream(rendererHolder)
                                    session.streamChanged = false
                                }
                            }
                        }
                    } else if (command.toInt() == 3) {
                        if (message.limit() - message.position() < 12) {
                            return
                        }
                        val frameId = message.getShort()
                        val sequence = message.getShort()
                        val top = message.getShort()
                        val left = message.getShort()
                        val length = message.getInt()
                        if (session.frameId == frameId && session.frameSequence == sequence && message.limit() - message.position() == length) {
                            session.pendingTiles--
                            if (screenCanvas.pathValidator as Canvas? != null) {
                                val remaining = message.remaining()
                                val byteArray = ByteArray(remaining)
                                message.get(byteArray)
                                val tile = BitmapFactory.decodeByteArray(byteArray, 0, remaining)
                                if (tile != null) {
                                    (screenCanvas.pathValidator as Canvas).drawBitmap(
                                        tile,
                                        left.toFloat(),
                                        top.toFloat(),
                                        screenCanvas.certificateFactory as Paint?
                                    )
                                }
                            }
                            if (session.pendingTiles.toInt() == 0) {
                                val bitmap = screenCanvas.trustAnchors as Bitmap?
                                rendererHolder.frame = bitmap
                                val renderer = rendererHolder.renderer
                                if (renderer != null) {
                                    App.sActivity!!.runOnUiThread(p_2(1, renderer, bitmap))
                                }
                                val currentFrameId = session.frameId
                                val currentSequence = session.frameSequence
                                val ackBuffer = ByteBuffer.allocateDirect(8)
                                ackBuffer.putShort(7169.toShort())
                                ackBuffer.putShort(4098.toShort())
                                ackBuffer.putShort(currentFrameId)
                                ackBuffer.putShort(currentSequence)
                                session.send(ackBuffer)
                                if (session.streamChanged) {
                                    connection.notifyRemoteStream(rendererHolder)
                                    session.streamChanged = false
                                }
                            }
                        }
                    } else if (command.toInt() == 4) {
                        if (message.limit() - message.position() < 8) {
                            return
                        }
                        val streamId = message.getShort()
                        val width = message.getShort()
                        val height = message.getShort()
                        val format = message.getShort()
                        val remoteStream = session.remoteStream
                        if (remoteStream.streamId == streamId) {
                            remoteStream.width = width
                            remoteStream.height = height
                            remoteStream.format = format
                            rendererHolder.stream = remoteStream
                            screenCanvas.pathValidator = null
                            screenCanvas.trustAnchors = null
                            if (width > 0 && height > 0) {
                                val canvasBitmap = try {
                                    Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
                                } catch (e: OutOfMemoryError) {
                                    null
                                } catch (e: IllegalArgumentException) {
                                    null
                                }
                                if (canvasBitmap != null) {
                                    screenCanvas.trustAnchors = canvasBitmap
                                    screenCanvas.pathValidator = Canvas(canvasBitmap)
                                }
                            }
                            session.streamChanged = true
                        }
                    } else if (command.toInt() == 4096) {
                        if (message.limit() - message.position() < 2) {
                            return
                        }
                        val streamId = message.getShort()
                        if (session.localStream.streamId == streamId && !session.subscribed) {
                            session.subscribed = true
                            session.readyForFrame = true
                            if (session.dataChannel != null) {
                                BackgroundExecutors.secondaryExecutor.execute(CloseTask(session, 3))
                            }
                        }
                    } else if (command.toInt() == 4097) {
                        if (message.limit() - message.position() < 2) {
                            return
                        }
                        val streamId = message.getShort()
                        if (session.localStream.streamId == streamId) {
                            session.subscribed = false
                            session.readyForFrame = false
                        }
                    } else if (command.toInt() == 4098) {
                        if (message.limit() - message.position() < 4) {
                            return
                        }
                        val streamId = message.getShort()
                        if (session.localStream.streamId == streamId) {
                            session.readyForFrame = session.subscribed
                            BackgroundExecutors.secondaryExecutor.execute(CloseTask(session, 2))
                        }
                    }
                } else if (messageType.toInt() == 7168 && command.toInt() == 0 &&
                    message.limit() - message.position() >= 4 && (message.getInt() and 1) != 0
                ) {
                    session.peerReady = true
                    val localStream = session.localStream
                    if (localStream.streamId.toInt() != 0) {
                        session.sendStreamInfo(localStream)
                    }
                }
            }
            3 -> {
                val dispatcher = this.target as VideoFrameDispatcher
                val frame = this.payload as VideoFrame
                val sinks = dispatcher.sinks
                var needsFrame = dispatcher.lastFrame == null
                val sinkCount = sinks.size
                var sinkIndex = 0
                while (sinkIndex < sinkCount) {
                    val session = sinks[sinkIndex] as MediaSession
                    sinkIndex++
                    needsFrame = needsFrame or (session.subscribed && session.readyForFrame || session.localStream.streamId.toInt() == 0)
                }
                if (needsFrame) {
                    val width = frame.rotatedWidth
                    val height = frame.rotatedHeight
                    val i420 = frame.buffer.toI420()!!
                    var offset = width * height
                    val nv21 = ByteArray(offset * 3 / 2)
                    val uPlane = ByteArray(i420.dataU.limit())
                    val vPlane = ByteArray(i420.dataV.limit())
                    i420.dataY.get(nv21, 0, i420.dataY.limit())
                    i420.dataU.get(uPlane)
                    i420.dataV.get(vPlane)
                    // Interleave V and U after the Y plane to build NV21 data
                    for (row in 0 until height / 2) {
                        for (column in 0 until width / 2) {
                            val next = offset + 1
                            nv21[offset] = vPlane[i420.strideV * row + column]
                            offset += 2
                            nv21[next] = uPlane[i420.strideU * row + column]
                        }
                    }
                    i420.release()
                    val image = YuvImage(nv21, ImageFormat.NV21, width, height, null)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    image.compressToJpeg(Rect(0, 0, width, height), 100, byteArrayOutputStream)
                    val bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size())
                    val frameWidth = bitmap.width.toShort()
                    val frameHeight = bitmap.height.toShort()
                    val columns = Math.ceil(frameWidth / 128.0).toInt()
                    val rows = Math.ceil(frameHeight / 128.0).toInt()
                    val lastFrame = dispatcher.lastFrame
                    if (lastFrame == null || lastFrame.height != bitmap.height || dispatcher.lastFrame.width != bitmap.width) {
                        dispatcher.lastFrame = null
                        dispatcher.tiles = ArrayList()
                        for (tileIndex in 0 until columns * rows) {
                            dispatcher.tiles.add(ImageBuffer())
                        }
                        val count = sinks.size
                        var index = 0
                        while (index < count) {
                            val session = sinks[index] as MediaSession
                            index++
                            session.onFrameSizeChanged(frameWidth, frameHeight)
                        }
                    }
                    val changed: Boolean
                    if (dispatcher.lastFrame == null) {
                        changed = true
                    } else {
                        val currentStream = ByteArrayOutputStream()
                        val previousStream = ByteArrayOutputStream()
                        val format = Bitmap.CompressFormat.JPEG
                        bitmap.compress(format, 100, currentStream)
                        dispatcher.lastFrame.compress(format, 100, previousStream)
                        changed = !Arrays.equals(currentStream.toByteArray(), previousStream.toByteArray())
                    }
                    if (changed) {
                        dispatcher.lastFrame = bitmap
                        dispatcher.frameId++
                        dispatcher.timestamp = System.currentTimeMillis().toInt()
                        // Split the frame into 128x128 JPEG tiles and keep only the ones that changed
                        val changedTiles = ArrayList<ImageBuffer>()
                        for (row in 0 until rows) {
                            for (column in 0 until columns) {
                                val x = column * 128
                                val y = row * 128
                                val tile = Bitmap.createBitmap(
                                    bitmap,
                                    x,
                                    y,
                                    Math.min(128, frameWidth - x),
                                    Math.min(128, frameHeight - y)
                                )
                                val tileStream = ByteArrayOutputStream()
                                tile.compress(Bitmap.CompressFormat.JPEG, 100, tileStream)
                                val imageBuffer = dispatcher.tiles[row * columns + column] as ImageBuffer
                                val previousData = imageBuffer.data
                                if (previousData == null || !Arrays.equals(previousData, tileStream.toByteArray())) {
                                    imageBuffer.data = tileStream.toByteArray()
                                    imageBuffer.top = y.toShort()
                                    imageBuffer.left = x.toShort()
                                    changedTiles.add(imageBuffer)
                                }
                            }
                        }
                        if (!changedTiles.isEmpty()) {
                            val count = sinks.size
                            var index = 0
                            while (index < count) {
                                val session = sinks[index] as MediaSession
                                index++
                                val frameId = dispatcher.frameId
                                val timestamp = dispatcher.timestamp
                                session.sendTiles(changedTiles, frameId, timestamp)
                            }
                        }
                    }
                }
                frame.release()
                dispatcher.frameInFlight = false
            }
            4 -> {
                val activity = this.target as Activity
                val text = this.payload as String
                AlertDialog.Builder(activity).setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                    .setMessage(text)
                    .setPositiveButton(Utils.NativeLoadString("IDS_SETTINGS"), MiuiPermissionClickListener(activity))
                    .setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), NoOpClickListener())
                    .create().show()
                activity.getSharedPreferences("MiuiHelper", 0).edit()
                    .putBoolean("SettingsShown", true).apply()
            }
            5 -> {
                c0_2.a(this.target as c0_2, this.payload as HWLocation)
            }
            6 -> {
                val processor = this.target as WorkProcessor
                val workId = this.payload as WorkId
                synchronized(processor.lock) {
                    val listeners = processor.listeners
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners[index]
                        index++
                        (listener as WorkExecutionListener).onExecuted(workId, false)
                    }
                }
            }
            7 -> {
                val service = this.target as JobInfoSchedulerService
                val parameters = this.payload as JobParameters
                service.jobFinished(parameters, false)
            }
            8 -> {
                val scheduler = this.target as WorkScheduler
                val token = this.payload as WorkToken
                scheduler.launcher.stopWork(token, 3)
            }
            9 -> {
                notifyRunningRequests()
            }
            10 -> {
                val client = this.target as BaseIPCClient
                val service = this.payload as BoundService
                client.getLogger().info("Sleeping 1000 ms before next bind attempt")
                SystemClock.sleep(1000L)
                val appInfo = service.appInfo as AppInfo
                val bound = client.d(appInfo, service.componentName as ComponentName) == BaseIPCClient.BindingResult.Ok
                client.getLogger().info("bindService to " + appInfo.packageName + " result: " + bound)
                if (!bound) {
                    client.getLogger().warn("Failed to bind again. Giving up.")
                    val callback = IpcRequestCallback(client, 1)
                    if (!client.runningRequests.isEmpty()) {
                        client.j.submit(p_2(client, callback))
                    }
                }
            }
            11 -> {
                val fontCallback = this.target as FontCallback
                val typeface = this.payload as Typeface
                fontCallback.deliverTypeface(typeface)
            }
            12 -> {
                val intentHandler = this.target as IntentHandler
                val intent = this.payload as Intent
                intentHandler.handleIntent(intent)
            }
            13 -> {
                val messaging = this.target as FirebaseMessaging
                val completion = this.payload as CompletionSource

                try {
                    completion.setResult(messaging.a())
                } catch (e: Exception) {
                    completion.task.setException(e)
                }
            }
            14 -> {
                val tokenFetcher = this.target as TokenFetcher
                val completion = this.payload as CompletionSource

                try {
                    completion.setResult(tokenFetcher.fetch())
                } catch (e: Exception) {
                    completion.task.setException(e)
                }
            }
            15 -> {
                val resourceIds = this.target as ResourceIds
                val command = this.payload as Runnable

                try {
                    command.run()
                } finally {
                    resourceIds.scheduleNext()
                }
            }
            16 -> {
                val loader = this.target as b_2
                val query = this.payload as DataQuery
                val updater = loader.g
                val timetable = updater.timetable
                val retriever = updater.retriever
                val dataId = loader.d
                val config = loader.c
                if (timetable.shouldUpdate(dataId, config.g, ConfigUpdater.UPDATE_PERIOD)) {
                    when (retriever.retrieve(dataId, query)) {
                        RetrievalStatus.SUCCESS -> {
                            updater.storage.putData(dataId, retriever.getData())
                            val data = retriever.getData()
                            loader.a.set(data)
                            config.f.onCacheUpdated(dataId)
                        }
                        RetrievalStatus.NOT_MODIFIED -> {
                        }
                        else -> return
                    }
                    timetable.setUpdateDate(dataId, updater.dateProvider.getCurrentDate())
                }
            }

            17 -> {
                val listeners = this.target as List<*>
                val tracker = this.payload as StateTracker
                for (listener in listeners) {
                    (listener as StateListener).onStateChanged(tracker.currentState)
                }
            }

            18 -> {
                val command = this.target as Runnable
                val other = this.payload as ResourceIds

                try {
                    command.run()
                } finally {
                    other.scheduleNext()
                }
            }

            19 -> {
                val runtime = this.target as WorkRuntime
                val id = (this.payload as UUID).toString()
                WorkCanceller.cancelById(runtime, id)
            }

            20 -> {
                provideOnce()
            }

            21 -> {
                enqueueOrComplete()
            }

            22 -> {
                val threadFactory = this.target as PriorityThreadFactory
                val command = this.payload as Runnable
                Process.setThreadPriority(threadFactory.priority)
                val threadPolicy = threadFactory.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                command.run()
            }

            else -> {
                val callable = this.target as Callable<*>
                val future = (this.payload as ServiceAdapter).target as CompletableTask
                try {
                    future.set(callable.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
        }
    }
}
