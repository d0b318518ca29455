/*
 * Runs many unrelated deferred jobs from one Runnable. The integer taskId picks a branch of run(),
 * and target is cast to the type that branch expects, so a taskId paired with the wrong kind of
 * target fails with ClassCastException. The jobs include RecyclerView and fast-scroll animations,
 * a LiveData value hand-off, a database invalidation refresh, a WebSocket writer loop, a wake-lock
 * timeout release, plugin download checks, a blinking scan result and a work-queue drain. The
 * private helpers below cast target again, so each is correct only when called from its own
 * branch. Some branches repost this same runner or build new ones, as id 20 builds an id-19 runner
 * whose target is this runner.
 */
package app.tasks

import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import autoscroll.ListAutoScroller
import blink.Blinker
import callbacks.PendingCall
import collections.SetAccumulator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.zxing.client.android.CaptureActivity
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam
import com.huawei.location.vdr.VdrManager
import common.ApiConnection
import common.SettlingTracker
import common.SignInHandler
import common.SignOutNotice
import concurrent.TaskDispatcher
import customview.DragHelper
import disposables.DisposableHandle
import download.DownloadRequest
import drawable.AnimatedContainerDrawable
import ephemeris.EphemerisClock
import logging.LocationLog
import observers.DisposeAction
import prefs.PrefStore
import recyclerview.ChangePending
import recyclerview.FastScrollBar
import recyclerview.ItemHolder
import recyclerview.ListItemAnimator
import recyclerview.MovePending
import recyclerview.PendingAnimationRunner
import recyclerview.RemoveAnimationListener
import result.ConnectionStatus
import room.TableChangeTracker
import sdm.SdmDownloadCallback
import sdm.SdmDownloadListener
import sdm.SdmFileManager
import sdmconfig.SdmPaths
import sets.EmptyValues
import sqlite.RawQuery
import tasks.CancelListener
import tasks.CancellationRelay
import tasks.CompletionSource
import util.SetHelpers
import util.TaskLogs
import vdrconfig.VdrPaths
import websocket.SocketClient
import java.io.File
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import javax.net.ssl.SSLException

/**
 * 按 [taskId] 分派到不同目标对象上执行的 Runnable。
 */
class TaskRunner(val taskId: Int, val target:Any) : Runnable {

    /**
     * Makes the WebSocket writer job: taskId 18 with the client as target. The owner argument is
     * not stored.
     */
    constructor(client: SocketClient, owner: SocketClient) : this(18, client)

    override fun run() {
        when(taskId)

        {
            0 ->
            {
                // The hashCode suffix is this runner's, so each check thread gets its own name.
                Thread.currentThread().name = "Loc-VDR-CheckPlugin" + hashCode()
                val task = target as VdrFileManager
                 // Locking on the class object, not on task, keeps checks from different
                 // VdrFileManager instances from running at the same time.
                 synchronized(VdrFileManager::class.java)
                {
                    task.spAdapter = PrefStore("sp_libVdrSo_filename")
                    val lastUpdateTime = task.spAdapter.readLong("libVdr_last_time")
                    val currentTime = System.currentTimeMillis()
                    val deltaTime = currentTime - lastUpdateTime
                    task.versionNum = task.spAdapter.read("libVdr_version_num")
                    val file = File(VdrPaths.LIB_FILE)
                    val isFileExists = file.exists()
                    LocationLog.info("VdrFileManager", "the file isFileExist is $isFileExists")
                    // The limit is 7*24*60*60*1000 = 604,800,000 ms, which is seven days. A
                    // missing file downloads at once. An existing file downloads again only when
                    // the last stored update time is at least that old. If no time has been
                    // stored, the result depends on the default that readLong returns.
                    if (!isFileExists || deltaTime >= 7 * 24 * 60 * 60 * 1000L) {
                        LocationLog.info(
                            "VdrFileManager",
                            "libVdr file is not exists or determine whether the libVdr file needs to be updated "
                        )
                        val downloadFileParam = DownloadFileParam()
                        downloadFileParam.fileName = "libVdr.7z"
                        downloadFileParam.saveFilePath = VdrPaths.DOWNLOAD_DIR
                        downloadFileParam.serviceType = "Vdr"
                        downloadFileParam.subType = "libVdr"
                        // The callback and the listener both get the same manager, so download
                        // results reach it through those objects rather than through this method.
                        DownloadRequest(8, downloadFileParam, VdrDownloadCallback(0,task))
                            .start(VdrDownloadListener(task))

                    } else {
                        LocationLog.info("VdrFileManager", "libVdr file is exists and is not need update")
                        // Only the up-to-date path reports success here. The download path leaves
                        // the report to the callbacks.
                        task.vdrPlugin.handleLoadResult(true)
                    }
                }

            }
            1 ->
            {
                @Suppress("UNCHECKED_CAST")
                val task = target as LiveData<Any?>
                // Takes the pending value and resets it to NOT_SET in one locked step. A value
                // posted after this point sees NOT_SET and must schedule its own dispatch, so no
                // posted value is silently dropped.
                val payload = synchronized(task.mDataLock)
                {
                    val p = task.mPendingData
                    task.mPendingData = LiveData.NOT_SET
                    p
                }
                // setValue runs outside the lock, so observers called from it can post new data
                // without deadlocking on mDataLock.
                task.setValue(payload)

            }
            2 ->
            {
                val drawable = target as AnimatedContainerDrawable
                // Advances the animation and then requests a redraw, so the next frame shows the
                // new state.
                drawable.animate(true)
                drawable.invalidateSelf()
            }
            3 -> {
                val task =target as FastScrollBar
                val animator = task.showHideAnimator
                val state = task.animationState
                // State 1 cancels the running animation and continues. State 2 continues directly.
                // Any other state leaves the bar as it is.
                if(state == 1)
                {
                    animator.cancel()
                }
                else if(state != 2)
                {
                    return
                }
                task.animationState = 3
                // Starts from the current animated value, not from 1, so a fade that was cut off
                // partway goes on from where it stopped, ending at 0 after 500 ms.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.duration = 500
                animator.start()
            }
            4 ->
            {
                val task =target as RecyclerView
                // With no item animator, nothing runs, but the posted flag below is still cleared.
                val itemAnimator = task.mItemAnimator
                if (itemAnimator != null)
                {
                    val animator = itemAnimator as ListItemAnimator
                    val willRemove = !animator.pendingRemovals.isEmpty()
                    val willMove = !animator.pendingMoves.isEmpty()
                    val willChange = !animator.pendingChanges.isEmpty()
                    val willAdd = !animator.pendingAdditions.isEmpty()
                    if (willRemove || willMove || willChange || willAdd)
                    {
                        // 首先，删除项
                        for (holder in animator.pendingRemovals)
                        {
                            val view: View = holder.itemView
                            val 位移动画对象 = view.animate()
                            // Each holder is recorded in removeAnimations before its fade starts,
                            // so the listener can find it when the 0-alpha animation ends.
                            animator.removeAnimations.add(holder)
                            位移动画对象.setDuration(animator.removeDuration).alpha(0f)
                                .setListener(RemoveAnimationListener(animator, holder, 位移动画对象, view)).start()
                        }
                        // The pending lists are cleared after being copied. Items queued from now
                        // on go into the next batch rather than this one.
                        animator.pendingRemovals.clear()
                        // 接下来，移动项
                        if (willMove)
                        {
                            val moves = ArrayList<MovePending>()
                            moves.addAll(animator.pendingMoves)
                            // The batch is kept in movesList while it waits. The runner of kind 0
                            // receives this same list to play it later.
                            animator.movesList.add(moves)
                            animator.pendingMoves.clear()
                            val mover = PendingAnimationRunner(animator, moves, 0)
                            // When removals are running, moves wait a full removeDuration so they
                            // start after the fades. The delay is posted on the first moved item's
                            // view.
                            if (willRemove)
                            {
                                val view = moves[0].holder.itemView
                                view.postOnAnimationDelayed(mover, animator.removeDuration)
                            }
                            else
                            {
                                mover.run()
                            }
                        }
                        // 接下来，改变项目
                        if (willChange) {
                            val changes = ArrayList<ChangePending>()
                            changes.addAll(animator.pendingChanges)
                            animator.changesList.add(changes)
                            animator.pendingChanges.clear()
                            val changer = PendingAnimationRunner(animator, changes, 1)
                            if (willRemove) {
                                // Changes are delayed like moves, and posted on the old holder's
                                // view of the first change.
                                val view = changes[0].oldHolder.itemView
                                view.postOnAnimationDelayed(changer, animator.removeDuration)
                            } else {
                                changer.run()
                            }
                        }
                        // 接下来，添加项目
                        if (willAdd)
                        {
                            val additions = ArrayList<ItemHolder>()
                            additions.addAll(animator.pendingAdditions)
                            animator.additionsList.add(additions)
                            animator.pendingAdditions.clear()
                            val adder = PendingAnimationRunner(animator, additions, 2)
                            // Additions wait for the removals and then for the longer of moves and
                            // changes. Example: remove 120 ms, move 250 ms, change 200 ms gives
                            // 120 + max(250, 200) = 370 ms. With no removals and only changes of
                            // 200 ms, the delay is 0 + 200 = 200 ms.
                            if (willRemove || willMove || willChange)
                            {
                                val removeDuration = if (willRemove) animator.removeDuration else 0L
                                val moveDuration = if (willMove) animator.moveDuration else 0L
                                val changeDuration = if (willChange) animator.changeDuration else 0L
                                val totalDelay = removeDuration + Math.max(moveDuration, changeDuration)
                                val view = additions[0].itemView
                                view.postOnAnimationDelayed(adder, totalDelay)
                            }
                            else
                            {
                                adder.run()
                            }
                        }
                    }
                }
                // Clearing the flag lets the RecyclerView post this runner again for later pending
                // animations.
                task.mPostedAnimatorRunner = false
            }
            5 ->
            {
                val task = target as StaggeredGridLayoutManager
                task.checkForGaps()
            }
            6 ->
            {
                val task = target as CompletionSource
                val e = IOException("TIMEOUT")
                // trySetException succeeds only if the source is not yet completed. A response
                // that already arrived makes this a no-op and suppresses the log.
                if (task.trySetException(e))
                {
                    Log.w("Rpc", "No response")
                }
            }
            7 ->
            {
                releaseOnTimeout()
            }
            8 ->
            {
                drainQueue()
            }
            9 ->
            {
                refreshInvalidatedTables()
            }
            10 ->
            {
                closeSession()
            }
            11 ->
            {
                val list = target as DropDownList
                // The hover runnable reference is dropped before the drawable state is refreshed,
                // so the refresh sees no pending hover.
                list.resolveHoverRunnable = null
                list.drawableStateChanged()
            }
            12 ->
            {
                val view = target as SearchAutoComplete
                // The keyboard is requested only if a show request is still pending. The flag is
                // then cleared, so a repeated run does nothing.
                if (view.mHasPendingShowSoftInputRequest)
                {
                    (view.context.getSystemService("input_method") as InputMethodManager).showSoftInput(view, 0)
                    view.mHasPendingShowSoftInputRequest = false
                }
            }
            13 ->
            {
                val task = target as Toolbar
                val menuView = task.mMenuView
                if (menuView != null)
                {
                    // Both the menu view and its presenter may be absent. In that case no overflow
                    // menu is shown.
                    menuView.mPresenter?.showOverflowMenu()
                }
            }
            14 ->
            {
                val task = target as ApiConnection
                task.handleCallback()
            }
            15 ->
            {
                val task  = target  as SignOutNotice
                // The disconnect message is built from the client's runtime class name.
                val client = (task.connection as ApiConnection).client
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            // Reports a fixed ConnectionStatus(4) to the sign-in callback. No state of the handler
            // is checked first.
            16 ->
            {
                (target as  SignInHandler).callback.onResult(ConnectionStatus(4))
            }
            17 ->
            {
                checkSdmPlugin()
            }
            18 ->
            {
                // 写线程：阻塞等待发送队列中的数据并写出
                Thread.currentThread().name = "WebSocketWriteThread-${Thread.currentThread().id}"
                // pumpWriteQueue blocks until the thread is interrupted or an IOException ends it.
                try
                {
                    pumpWriteQueue()
                }
                catch (e: IOException)
                {
                    val task = target as SocketClient
                    // Only SSL failures are passed to onError. Every IOException still ends the
                    // transmission on the connection.
                    if (e is SSLException)
                    {
                        task.onError(e)
                    }
                    task.connection.endTransmission()
                }
                finally
                {
                    // The socket is closed on every exit: after an interrupt, after an
                    // IOException, or after any other exception.
                    closeSocket()
                }
            }
            19 ->
            {
                // Here target is another TaskRunner, the one built in branch 20, and its own
                // target is the activity. Each run flips the result text between visible and
                // invisible.
                val task = target as  TaskRunner
                val activity = task.target as CaptureActivity
                if (activity.resultText.visibility == View.VISIBLE)
                {
                    activity.resultText.visibility = View.INVISIBLE
                } else {
                    activity.resultText.visibility = View.VISIBLE
                }

            }
            20 ->
            {
                val task = target as CaptureActivity
                // An accepted result turns the text green and starts no blinking. A rejected one
                // turns it red and sets up the blinker.
                if (task.resultAccepted)
                {
                    task.resultText.setTextColor(Color.argb(255, 0, 255, 0))
                } else
                {
                    task.resultText.setTextColor(Color.argb(255, 255, 0, 0))
                    // this is passed, not the activity, so branch 19 reaches the activity through
                    // this runner's target.
                    val 启动Runnable = TaskRunner(19,this)
                    val blinker = Blinker(启动Runnable)
                    CaptureActivity.resultBlinker = blinker
                    // The started flag stops a second first tick from being posted. The first
                    // toggle happens 1000 ms after the blinker is set up.
                    if (!blinker.started)
                    {
                        (blinker.handler as Handler).postDelayed(
                            blinker.ticker as TaskRunner,
                            1000
                        )
                        blinker.started = true
                    }
                }
            }
            21 ->
            {
                val task=(target as Blinker)
                (task.action as TaskRunner).run()
                // Each tick toggles the result text and then reposts itself. The delay alternates
                // between 1000 ms and 333 ms as longPause flips, so the blink repeats for as long
                // as ticks keep being posted.
                if (task.longPause)
                {
                    (task.handler as Handler).postDelayed(task.ticker as TaskRunner, 1000)
                    task.longPause = false
                } else {
                    (task.handler as Handler).postDelayed(task.ticker as TaskRunner, 333)
                    task.longPause = true
                }
            }
            22 ->
            {
                val task  = target as SettlingTracker
                // posted is cleared first, so continueSettlingToState can post the tracker again.
                task.posted =false
                val behavior = task.behavior as BottomSheetBehavior<*>
                val dragHelper = behavior.viewDragHelper
                // While the drag helper is still settling, settling goes on toward the same target
                // state. Once it has stopped and the behavior is in state 2, the target state is
                // applied directly.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    task.continueSettlingToState(task.targetState)
                } else if (behavior.state == 2) {
                    behavior.setStateInternal(task.targetState)
                }
            }
            23 ->
            {
                val task = target as ListAutoScroller
                val view = task.target
                val 滚动器 = task.scroller
                if (task.animating)
                {
                    // A reset starts a new run. stopTime -1 keeps rampDownFinished false, because
                    // that check needs stopTime > 0. deltaTime is set to the start time so the
                    // zero check below passes.
                    if (task.needsReset)
                    {
                        task.needsReset = false
                        滚动器.startTime = AnimationUtils.currentAnimationTimeMillis()
                        滚动器.stopTime = -1L
                        滚动器.deltaTime = 滚动器.startTime
                        滚动器.stopValue = 0.5f
                    }
                    // Scrolling stops only after the ramp-down that follows stopTime has passed,
                    // or once shouldAnimate returns false. Either way the runner is not reposted.
                    val rampDownFinished =
                        滚动器.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > 滚动器.stopTime + 滚动器.rampDownDuration
                    if (rampDownFinished || !task.shouldAnimate())
                    {
                        task.animating = false
                        return
                    }
                    // A synthetic ACTION_CANCEL tells the view to drop any touch gesture in
                    // progress before scrolling starts. The event is recycled right after use.
                    if (task.needsCancel)
                    {
                        task.needsCancel = false
                        val now = SystemClock.uptimeMillis()
                        val e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                        view.onTouchEvent(e)
                        e.recycle()
                    }
                    // A deltaTime of 0 means no run was ever started, since a reset always sets it
                    // to a clock value.
                    if (滚动器.deltaTime == 0L)
                    {
                        throw RuntimeException("Cannot compute scroll delta before calling start()")
                    }
                    val 当前时间 = AnimationUtils.currentAnimationTimeMillis()
                    val value: Float = 滚动器.valueAt(当前时间)
                    val elapsed = 当前时间 - 滚动器.deltaTime
                    滚动器.deltaTime = 当前时间
                    // The weight 4v(1 - v) peaks at 1 when v = 0.5 and is 0 at v = 0 or 1.
                    // Example: 16 ms elapsed, v = 0.5, velocityY 2 gives 16 * 1 * 2 = 32 pixels.
                    // At v = 0.25 the weight is 0.75, which gives 24.
                    val deltaY = (elapsed * (-4.0f * value * value + 4.0f * value) * 滚动器.velocityY).toInt()
                    task.listView.scrollListBy(deltaY)
                    // The same runner is reposted for the next frame for as long as animating
                    // stays true.
                    view.postOnAnimation(this)
                }
            }
            24 ->
            {
                val task = target as DragHelper
                task.setDragState(0)
            }
            25->
            {
                ((target as DisposeAction).resource as DisposableHandle).dispose()
            }
            26 -> {
            val task = target as  PendingCall
            task.handler.handle()
            }
            27 ->
                {
                    //启动星历加载子线程
                    Thread.currentThread().name = "Loc-Vdr-EphUpdate" + hashCode()
                    val vdrManager = target as VdrManager
                    // The expiry time and the update flag are set only when an ephemeris was
                    // returned. A null result leaves both as they were.
                    vdrManager.currentEphemeris = vdrManager.ephProvider.e()
                    if (vdrManager.currentEphemeris != null) {
                        vdrManager.ephExpiredTime = EphemerisClock.expiryTime()
                        vdrManager.updateEphemeris.set(true)
                    }
                }
        else ->
            {
                // Any taskId not matched above falls through to here, so its target must be a
                // View.
                val task = target as View
                (task.context.getSystemService("input_method") as InputMethodManager)
                    .showSoftInput(task, 1)
            }}
    }
    /**
     * 读取被标记为 invalidated 的表 id；非空时执行清理语句。
     */
    fun readInvalidatedTableIds(): SetAccumulator {
        // Reads every table id whose log row has invalidated = 1, using column 0, and collects
        // them into a set. This runs inside the transaction opened by refreshInvalidatedTables.
        val task = target as TableChangeTracker
        val invalidatedTablesIds = SetAccumulator()
        val cursor = task.database.query(RawQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;",1))
        cursor.use {
            while (it.moveToNext()) {
                val tableId = it.getInt(0)
                invalidatedTablesIds.add(tableId)
            }
        }
        val tables = SetHelpers.build(invalidatedTablesIds)
        // The cleanup statement runs only when at least one id was found, so an empty log does no
        // write. It must already be prepared. Otherwise checkNotNull throws.
        if (!tables.backing.isEmpty()) {
            checkNotNull(task.cleanupStatement)
            val statement = requireNotNull(task.cleanupStatement)
            statement.executeUpdateDelete()
        }
        return tables
    }

    /**
     * Reads the invalidated tables and tells every observer about them.
     */
    private fun refreshInvalidatedTables() {
       val task = target as TableChangeTracker
        // The read side of closeLock is held for the whole query, so closing the database cannot
        // overlap it. The outer finally releases the lock even on the early returns.
        val lock = task.database.closeLock.readLock()
        lock.lock()
        val newTables = try {
            if (!task.ensureInitialized()) {
                return
            }
            // compareAndSet both checks and clears the pending flag. Two concurrent runs cannot
            // both pass, and a later invalidation can set the flag again.
            if (!task.pendingRefresh.compareAndSet(true, false)) {
                // no pending tables to refresh
                return
            }
            // If the writable database is already in a transaction, the refresh is skipped. By
            // this point the pending flag has already been cleared.
            if (task.database.getOpenHelper().getWritableDatabase().inTransaction()) {
                return
            }
            val connection = task.database.getOpenHelper().getWritableDatabase()
            connection.beginTransactionNonExclusive()
            try {
                val tables = readInvalidatedTableIds()
                connection.setTransactionSuccessful()
                tables
            }
            finally
            {
                connection.endTransaction()
            }
        } catch (throwable: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", throwable)
               EmptyValues.SET
        } catch (throwable: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", throwable)
               EmptyValues.SET
        } finally {
            lock.unlock()
        }
        // Observers are notified outside the database lock but under the observers lock, so the
        // map cannot change while it is being iterated.
        if (newTables.isNotEmpty()) {
            synchronized(task.observers)
            {
                for (entry in task.observers)
                {
                    entry.value.notifyByTableInvalidStatus(newTables)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun pumpWriteQueue() {
        // Each buffer is written from index 0 to its limit and flushed right away, so every queued
        // message goes out on its own.
        val task = target as SocketClient
        val ws = task.connection
        try
        {
            while (!Thread.interrupted()) {
                val buf = ws.outQueue.take()
                task.output.write(buf.array(), 0, buf.limit())
                task.output.flush()
            }
        } catch (e: InterruptedException) {
            // On interrupt, the buffers still queued are written out by iterating the queue
            // without removing them. The interrupt flag is then set again for callers further up.
            for (buf in ws.outQueue) {
                task.output.write(buf.array(), 0, buf.limit())
                task.output.flush()
            }
            Thread.currentThread().interrupt()
        }
    }

    private fun  releaseOnTimeout() {
        val task = target as ManagedWakeLock
        // The lock is held across the check and both releases, so no other acquire or release can
        // run in between.
        synchronized(task.lock) {
            if (task.isHeld()) {
                Log.e("WakeLock", "${task.tag} ** IS FORCE-RELEASED ON TIMEOUT **")
                task.releaseTracked()
                // releaseTracked may fully release the lock. Only if it is still held is the count
                // forced to 1, so the single release after it drops the lock.
                if (!task.isHeld()) {
                    return
                }
                task.refCount = 1
                task.release()
            }
        }
    }

    fun closeSocket() {
        val task = target as  SocketClient
        try
        {
            // A missing socket is skipped. A close failure goes to onError instead of being
            // thrown.
            task.socket?.close()
        }
        catch (e: IOException)
        {
            task.onError(e)
        }
    }

    private fun checkSdmPlugin() {
        Thread.currentThread().name = "Loc-SDM-CheckPlugin" + hashCode()
        val task = target as SdmFileManager
       // This follows the same seven-day and missing-file rule as branch 0, under a class-wide
       // lock. Unlike branch 0, an up-to-date library reports no load result here.
       synchronized(SdmFileManager::class.java)
        {
            val prefs = PrefStore("sp_libSdmSo_filename")
            task.spAdapter = prefs
            val lastUpdateTime = prefs.readLong("libSdm_last_time")
            val currentTime = System.currentTimeMillis()
            val deltaTime = currentTime - lastUpdateTime
            task.versionNum = (task.spAdapter as PrefStore).read("libSdm_version_num")
            val file = File(SdmPaths.LIB_FILE)
            val isFileExists = file.exists()
            LocationLog.info("SdmFileManager", ("the file isFileExist is $isFileExists"))
            // 604,800,000 ms is seven days. Example: an update stored eight days ago triggers a
            // new download, while one stored two days ago with the file present does not.
            if (!isFileExists || deltaTime >= 7 * 24 * 60 * 60 * 1000L) {
                LocationLog.info(
                    "SdmFileManager",
                    "libSdm file is not exists or determine whether the libSdm file needs to be updated ",
                )
                val downloadFileParam = DownloadFileParam()
                downloadFileParam.fileName = "libSdm.7z"
                downloadFileParam.saveFilePath = SdmPaths.DOWNLOAD_DIR
                downloadFileParam.serviceType = "Sdm"
                downloadFileParam.subType = "libSdm"
                DownloadRequest(8, downloadFileParam,SdmDownloadCallback(task))
                    .start( SdmDownloadListener(task))
            }
            else
            {
                LocationLog.info("SdmFileManager", "libSdm file is exists and is not need update")
            }
        }
    }

    private fun closeSession() {
        val task = target as CancellationRelay
        // The listener is called while holding the relay's lock, and only if it is not null.
        synchronized(task.lock)
        {
            (task.listener as CancelListener?)?.onCanceled()
        }
    }

    private fun drainQueue()
    {
            // Each pass takes one task under the dispatcher's lock and runs it outside that lock.
            // A null task means nothing is left to run, and this worker exits.
            while (true)
            {
                val runner = target as TaskDispatcher
                val task = synchronized(runner) { runner.awaitTaskToRun() }
                if (task == null)
                {
                    return
                }
                val queue = task.queue!!
                // Timing and log lines are produced only when FINE logging is enabled. t stays -1
                // otherwise and is never read.
                val loggable = TaskDispatcher.logger.isLoggable(Level.FINE)
                var t = -1L
                if (loggable) {
                    t = System.nanoTime()
                    TaskLogs.log(task, queue, "starting")
                }
                try {
                    TaskDispatcher.runTask(runner, task)
                } catch (e: Throwable) {
                    // Before the failure is rethrown, this same runner is handed back to the
                    // executor, so remaining tasks are still drained. The failure is logged, and
                    // the finished log below is skipped.
                    try {
                        // 失败时重新派发本 Runnable，保证队列继续被处理
                        (runner.backend.executor as ThreadPoolExecutor).execute(this)
                        throw e
                    } finally {
                        if (loggable) {
                            TaskLogs.log(
                                task,
                                queue,
                                "failed a run in " + TaskLogs.formatDuration(System.nanoTime() - t),
                            )
                        }
                    }
                }
                // Runs only after a task that did not throw. The loop then goes back for the next
                // task.
                if (loggable) {
                    TaskLogs.log(
                        task,
                        queue,
                        "finished run in " + TaskLogs.formatDuration(System.nanoTime() - t),
                    )

                }
            }
    }

}
