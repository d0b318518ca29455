/*
 * Records 16-bit PCM on its own thread and streams it either to an OutputStream as a WAV file or
 * to native code through the owner's handle. The constructor starts the thread and blocks until
 * run reports whether recording began, throwing if it did not. The loop honours paused and runs
 * until recording is cleared, a read fails or the 32-bit byte limit is reached. After that the
 * recorder is stopped and released, the WAV sizes are patched and the owner is told that recording
 * stopped.
 */
package com.app.mobile;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PcmRecordingWorker implements Runnable
{
    /**
     * Monitor used only for the start handshake between the constructor and run.
     */
    public final Object lock;
    public final MultimediaToolsImpl owner;
    public final AudioRecord recorder;
    public final OutputStream outputStream;
    public final int sampleRate;
    public final int channelMask;
    public final int frameCount;
    /**
     * While paused is set, the loop sleeps in 100 ms steps; clearing recording ends the loop.
     */
    public volatile boolean paused;
    public volatile boolean recording;

    public PcmRecordingWorker(final MultimediaToolsImpl owner, final OutputStream outputStream, final int sampleRate, final int channelMask, final int frameCount) {
        super();
        this.lock = new Object();
        this.owner = owner;
        this.outputStream = outputStream;
        this.sampleRate = sampleRate;
        this.channelMask = channelMask;
        this.frameCount = frameCount;
        // The recorder's internal buffer is four times frameCount bytes.
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, frameCount * 4);
        // Waits until the recording thread reports whether recording started; the thread is started while the
        // lock is held so that its report can't come before the wait
        synchronized (this.lock) {
            new Thread(this).start();
            try {
                this.lock.wait();
            }
            catch (final InterruptedException e) {}
        }
        // run sets recording before it notifies, so false here means startRecording did not reach
        // the recording state.
        if (!this.recording) {
            throw new IllegalStateException("microphone is busy.");
        }
    }

    // Fills in the RIFF chunk size and the data chunk size of the WAV header
    public static void patchWavHeader(final OutputStream outputStream) {
        // Only a NativeFileOutputStream is patched, through its native handle; other streams keep
        // the zero sizes.
        if (!(outputStream instanceof NativeFileOutputStream)) {
            return;
        }
        final NativeFileOutputStream nativeFileOutputStream = (NativeFileOutputStream)outputStream;
        final int intSize = 4;
        final int secondOffset = intSize;
        final long nativeGetFileSize = NativeFileOutputStream.NativeGetFileSize(nativeFileOutputStream.nativeHandle);
        // Example: a 1044-byte file gets 1036 at offset 4 (everything after the first 8 bytes) and
        // 1000 at offset 40 (the samples after the 44-byte header).
        final int value = (int)(nativeGetFileSize - 8L);
        final int value2 = (int)(nativeGetFileSize - 44L);
        final byte[] array = ByteBuffer.allocate(intSize << 1).order(ByteOrder.LITTLE_ENDIAN).putInt(value).putInt(value2).array();
        NativeFileOutputStream.NativeJump(nativeFileOutputStream.nativeHandle, intSize);
        nativeFileOutputStream.write(array, 0, intSize);
        NativeFileOutputStream.NativeJump(nativeFileOutputStream.nativeHandle, 40L);
        // The second int of the buffer, at buffer offset 4, is written to the data size slot at
        // file offset 40.
        NativeFileOutputStream.NativeWrite(nativeFileOutputStream.nativeHandle, array, array.length, secondOffset, intSize);
        nativeFileOutputStream.flush();
    }

    // Writes a 16-bit PCM WAV header; the sizes stay zero until patchWavHeader
    public static void writeWavHeader(final OutputStream outputStream, final int sampleRate, final int channelMask) throws IOException {
        final short mono = 1;
        short channels = 0;
        // Only CHANNEL_IN_MONO (one channel) and CHANNEL_IN_STEREO (two channels) are accepted; any other mask throws.
        switch (channelMask) {
            default: {
                throw new IllegalArgumentException("Unacceptable channel mask");
            }
            case AudioFormat.CHANNEL_IN_MONO: {
                channels = mono;
                break;
            }
            case AudioFormat.CHANNEL_IN_STEREO: {
                channels = 2;
                break;
            }
        }
        // Example: 44100 Hz stereo gives a byte rate of 44100*2*2 = 176400 and a block size of 4,
        // at 16 bits per sample.
        final byte[] array = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort((short)channels).putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short)(channels * 2)).putShort((short)16).array();
        // The header is 44 bytes long, with zero placeholders at offsets 4 and 40 for the two
        // sizes that patchWavHeader fills later; the 14 format bytes sit at offsets 22 to 35.
        outputStream.write(new byte[] { 82, 73, 70, 70, 0, 0, 0, 0, 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7], array[8], array[9], array[10], array[11], array[12], array[13], 100, 97, 116, 97, 0, 0, 0, 0 });
    }

    @Override
    public void run() {
        try {
            try {
                this.recorder.startRecording();
            }
            catch (final IllegalStateException ex) {
                ex.printStackTrace();
            }
            // RECORDSTATE_RECORDING counts as started; the flag is set before the notify so that the
            // waiting constructor sees it.
            this.recording = (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
            if (!this.recording) {
                this.recorder.release();
                return;
            }
            final ByteBuffer buffer = ByteBuffer.allocateDirect(this.frameCount).order(ByteOrder.LITTLE_ENDIAN);
            final OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                // The header is written only for stream output; native output receives raw
                // samples.
                writeWavHeader(outputStream, this.sampleRate, this.channelMask);
            }
            long total = 0L;
            while (this.recording) {
                long newTotal;
                int read;
                if (this.paused) {
                    Thread.sleep(100L);
                }
                else {
                    // A negative read count ends the loop; each read fills at most frameCount
                    // bytes.
                    read = this.recorder.read(buffer, this.frameCount);
                    if (read < 0) {
                        break;
                    }
                    newTotal = total + read;
                    // WAV sizes are 32-bit, so recording stops at that limit
                    if (newTotal <= 4294967295L) {
                        if (this.outputStream != null) {
                            this.outputStream.write(buffer.array(), 0, read);
                        }
                        else {
                            MultimediaToolsImpl.NativeWriteAudioBuffer(this.owner.nativeHandle, buffer.array(), read);
                        }
                        total = newTotal;
                    }
                    else {
                        final int remaining = (int)(4294967295L - total);
                        if (this.outputStream != null) {
                            this.outputStream.write(buffer.array(), 0, remaining);
                        }
                        else {
                            MultimediaToolsImpl.NativeWriteAudioBuffer(this.owner.nativeHandle, buffer.array(), remaining);
                        }
                        break;
                    }
                }
            }
            this.stopRecorder();
            if (this.outputStream != null) {
                this.outputStream.flush();
                // The sizes are patched after the flush, once the file length is final.
                patchWavHeader(this.outputStream);
            }
        }
        catch (final Exception ex2) {
            ex2.printStackTrace();
            this.stopRecorder();
        }
        // Reached after the loop or after an exception, but not when recording never started,
        // because run returns early in that case.
        this.owner.notifyNativeRecordingStopped();
    }

    private void stopRecorder() {
        try {
            // stop is called only while the recorder is still recording, and release only when
            // getState reports STATE_INITIALIZED.
            if (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                this.recorder.stop();
            }
        }
        catch (final IllegalStateException ex) {
            ex.printStackTrace();
        }
        if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            this.recorder.release();
        }
    }
}
