/*
 * Streams mono PCM audio from native code through an Android AudioTrack on a dedicated thread.
 * start builds the track, starts run on a new thread and blocks until run reports whether play
 * took effect. run then loops: NativeGetData fills the shared direct buffer, and the bytes are
 * written to the track without blocking until playing turns false. Lifecycle callbacks either
 * pause playback while the activity is hidden or keep it running under a foreground notification.
 * stop clears playing, which ends the loop; run's exit and onDestroy release the track and
 * unregister the listener.
 */
package com.app.mobile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

public class AudioTrackImpl implements Runnable, LifecycleListener {
    /**
     * Returns how many bytes native code placed in the buffer. run treats zero or less as no data
     * yet and sleeps 10 ms before asking again.
     */
    private static native int NativeGetData(long nativePointer, ByteBuffer buffer);

    /**
     * Passed to every NativeGetData call; stop sets it to 0.
     */
    public long nativePointer;
    public final int sampleRate;
    /**
     * A value of 1 selects 8-bit PCM in start and anything else selects 16-bit. isPlaying divides
     * the byte total by it as bytes per mono frame, so with 2, 4000 bytes written equal 2000
     * frames.
     */
    public final int streamType;
    public AudioTrack audioTrack;
    /**
     * Direct buffer sized to the track's minimum buffer. Native code fills it and run rewinds it
     * after each chunk.
     */
    public ByteBuffer buffer;
    /**
     * Used only for the start handshake: start waits on it, and run notifies once play has been
     * attempted.
     */
    public final Object lock = new Object();
    /**
     * playing is written by the playback thread and by stop on other threads, hence volatile.
     * dataReceived turns true at the first non-empty chunk and only then lets isPlaying check the
     * track's progress.
     */
    public volatile boolean playing, dataReceived;
    public String errorMessage;
    public final ForegroundServiceConnection serviceConnection = new ForegroundServiceConnection(this, 1);
    public AudioForegroundService foregroundService;
    /**
     * Running total of bytes the track has accepted; isPlaying compares it with the play head.
     */
    public int bytesWritten;
    /**
     * Chooses between keeping playback going in the background and pausing it. onPause clears it
     * if entering the foreground throws, so later pauses pause the track instead.
     */
    public boolean useForeground;

    @Keep
    @SuppressLint({"Range"})
    public AudioTrackImpl(long nativePointer, int sampleRate, int streamType, boolean useForeground) {
        this.nativePointer = nativePointer;
        this.sampleRate = sampleRate;
        this.streamType = streamType;
        this.useForeground = useForeground;
        App.sActivity.addLifecycleListener(this);
    }

    /**
     * Releases the track if there is one and always removes the listener. The failure paths in
     * start, the end of run and onDestroy all call it.
     */
    public final void releaseTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        App.sActivity.removeLifecycleListener(this);
    }

    @Keep
    public String getError() {
        return errorMessage;
    }

    /**
     * Before any data has arrived, a running loop counts as playing. After that, playback counts
     * as over once the track has stopped or its play head has reached the frames written. For
     * example, 4000 bytes at streamType 2 finish at head position 2000.
     */
    @Keep
    public boolean isPlaying() {
        if (playing) {
            if (dataReceived) {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) return false;
                // Head position counts frames, bytesWritten counts bytes
                if (audioTrack.getPlaybackHeadPosition() >= bytesWritten / streamType) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRotate() {
    }

    @Override
    public void onStart() {
    }

    /**
     * With useForeground, this undoes onPause: below Android P it cancels the directly posted
     * notification, and from P on it takes the bound service out of foreground and removes its
     * notification. Otherwise it resumes a track that onPause paused and cancels the paused
     * notification.
     */
    @Override
    public void onResume() {
        Context application = App.sActivity;
        if (useForeground) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1895825408);
             } else {
                 if(foregroundService != null) {
                     foregroundService.stopForeground(true);
                 }
            }
        }
        else {
            if(audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                audioTrack.play();
                NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1895825408);
            }
        }
    }

    /**
     * With useForeground, playback continues, but only while a service is bound. The notification
     * is shown through the androidx helper on R and later, startForeground on P and later, or a
     * plain notify below P. Any failure turns useForeground off. Otherwise a playing track is
     * paused and a paused notification is posted.
     */
    @Override
    public void onPause() {
        Context application = App.sActivity;
        if (useForeground) {
            try {
                if (foregroundService != null) {
                    String text = Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIOPLAYING_IN_PROGRESS");
                    Notification notification = MultimediaToolsImpl.buildNotification(application, text);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        androidx.activity.Api29Impl.startForegroundMediaPlayback(foregroundService, notification);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        foregroundService.startForeground(1895825408, notification);
                    } else {
                        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(1895825408, notification);
                    }
                }
            } catch (Throwable t) {
                useForeground = false;
            }
        } else {
            if(audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause();
                String text = Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIOPLAYING_PAUSED");
                Notification notification = MultimediaToolsImpl.buildNotification(application, text);
                NotificationManager notificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1895825408, notification);
            }
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // stop ends the loop and unbinds the service before the track is released and the listener
        // removed.
        stop();
        releaseTrack();
    }

    @Override
    public void run() {
        try {
            // Audio priority is set before play so the feed loop is scheduled ahead of ordinary
            // threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            audioTrack.play();
            // start reads this after the notify below; false makes start report the device as
            // busy.
            playing = audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            synchronized (lock) {
                lock.notifyAll();
            }
            Thread.sleep(100);
            while (playing) {
                int bytesNeeded = NativeGetData(nativePointer, buffer);
                if (bytesNeeded > 0) {
                    dataReceived = true;
                    int totalWritten = 0;
                    while (totalWritten < bytesNeeded && playing) {
                        int bytesToWrite = bytesNeeded - totalWritten;
                        // A non-blocking write accepts what fits and advances the buffer's
                        // position by that amount, so the next pass continues from where it
                        // stopped. For example, with 2048 bytes needed and 1500 accepted, the next
                        // write covers 548 bytes.
                        int bytesWritten = audioTrack.write(buffer, bytesToWrite, AudioTrack.WRITE_NON_BLOCKING);
                        if (bytesWritten != bytesToWrite) {
                            // A negative result is an error code and ends playback. Zero means the
                            // track is full, so the loop waits 5 ms before retrying.
                            if (bytesWritten < 0) {
                                errorMessage = "AudioTrack.write() failed: " + bytesWritten;
                                playing = false;
                                break;
                            }
                            if (bytesWritten == 0) {
                                Thread.sleep(5);
                            }
                        }
                        // Both the per-chunk and the overall totals grow by the amount accepted;
                        // after a zero write they stay the same and the loop retries.
                        totalWritten += bytesWritten;
                        this.bytesWritten += bytesWritten;
                    }
                    // Puts the position back at 0 so native code refills the buffer from the
                    // start.
                    buffer.rewind();
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (Throwable t) {
            // Any throwable, including an interrupt during a sleep, ends playback with a message
            // that getError can return.
            errorMessage = "Audio track playing error: " + t.getMessage();
            playing = false;
        }
        // Reached after the loop ends by stop, an error or an exception, so the track is released
        // from the playback thread.
        releaseTrack();
    }

    /**
     * Returns false, with errorMessage set, if the track can't be built or doesn't reach the
     * playing state. On true, run is already streaming on its own thread.
     */
    @Keep
    public boolean start() {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        AudioFormat format;
        int encoding = streamType == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, encoding);
        buffer = ByteBuffer.allocateDirect(bufferSize);
        // The track is given the buffer's actual capacity, so track and buffer sizes match.
        bufferSize = buffer.capacity();
        try {
            format = new AudioFormat.Builder().setEncoding(encoding).setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
            audioTrack = new AudioTrack(attributes, format, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            // An uninitialized track, or a format the builder rejects with
            // IllegalArgumentException, ends start early; releaseTrack also unregisters the
            // listener.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                releaseTrack();
                errorMessage = "Initialization of audio track failed.";
                return false;
            }
        } catch (IllegalArgumentException e) {
            releaseTrack();
            errorMessage = e.getMessage();
            return false;
        }
        // Wait until the playback thread reports whether the track started; it is started while the lock is held
        // so that its report can't come before the wait
        synchronized (lock) {
            new Thread(this).start();
            try {
                // An interrupt is swallowed. If it arrives before run reports, playing is still
                // false and start fails as busy.
                lock.wait();
            } catch (InterruptedException ignored) {
            }
        }
        if (!playing) {
            releaseTrack();
            errorMessage = "Audio device is busy.";
            return false;
        }
        return true;
    }

    /**
     * Clearing playing ends run's loop at its next check, and run then releases the track. With
     * useForeground, stop also unbinds the service, or cancels the notification when no service is
     * bound.
     */
    @Keep
    public void stop() {
        playing = false;
        nativePointer = 0;
        if (useForeground) {
            Context application = App.sActivity;
            if (foregroundService != null) {
                application.unbindService(serviceConnection);
                foregroundService = null;
            } else {
                NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1895825408);
            }
        }
    }
}
