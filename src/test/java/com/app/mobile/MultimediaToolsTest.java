package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MultimediaToolsTest.ShadowTools.class, MultimediaToolsTest.ShadowTrack.class})
public class MultimediaToolsTest {
    /** The engine's side of MultimediaToolsImpl. */
    @Implements(value = MultimediaToolsImpl.class, isInAndroidSdk = false)
    public static class ShadowTools {
        static final List<String> calls = new ArrayList<>();
        static ByteArrayOutputStream stream;

        @Implementation
        protected static OutputStream NativeOpenAudioRecordStream(long handle) {
            return stream;
        }

        @Implementation
        protected static void NativeOnStopAudioRecording(long handle) {
            calls.add("stopped " + handle);
        }

        @Implementation
        protected static void NativePlayAudioComplete(long handle, int seconds) {
            calls.add("played " + handle + " " + seconds);
        }

        @Implementation
        protected static void NativeOnPlayTextComplete(long handle) {
            calls.add("spoken " + handle);
        }
    }

    /** The engine's side of AudioTrackImpl: hands out one block of PCM. */
    @Implements(value = AudioTrackImpl.class, isInAndroidSdk = false)
    public static class ShadowTrack {
        static byte[] pcm;

        @Implementation
        protected static int NativeGetData(long handle, ByteBuffer buffer) {
            byte[] data = pcm;
            pcm = null;
            if (data == null) {
                return 0;
            }
            buffer.put(data).rewind();
            return data.length;
        }
    }

    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = app = Robolectric.buildActivity(App.class).get();
        ShadowTools.calls.clear();
        ShadowTools.stream = new ByteArrayOutputStream();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pcmRecordingStreamsAWavToTheEngine() throws Exception {
        MultimediaToolsImpl tools = new MultimediaToolsImpl(3);
        assertEquals(0, tools.startAudioRecording("", 1, false, 44100, 0, false, false));
        waitFor(() -> ShadowTools.stream.size() >= 44);
        tools.stopAudioRecording(false);
        waitFor(() -> !ShadowTools.calls.isEmpty());

        ByteBuffer header = ByteBuffer.wrap(ShadowTools.stream.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(ShadowTools.stream.toByteArray(), 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(ShadowTools.stream.toByteArray(), 8, 4, "US-ASCII"));
        assertEquals(1, header.getShort(22));          // mono
        assertEquals(44100, header.getInt(24));        // sample rate
        assertEquals(88200, header.getInt(28));        // byte rate, 16 bit
        assertEquals(Arrays.asList("stopped 3"), ShadowTools.calls);
    }

    @Test
    public void aacRecordingIsRefusedDuringACall() {
        MultimediaToolsImpl tools = new MultimediaToolsImpl(3);
        tools.audioManager.setMode(android.media.AudioManager.MODE_IN_CALL);
        assertEquals(6, tools.startAudioRecording(new File(app.getCacheDir(), "a.m4a").getPath(), 0, false, 44100, 64000, false, false));
        assertNull(tools.mediaRecorder);
    }

    @Test
    public void playedAudioIsReportedAndItsTempFileDeleted() throws Exception {
        MultimediaToolsImpl tools = new MultimediaToolsImpl(4);
        String path = tools.requestTempFilePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals(3, tools.getAudioDuration(path));

        path = tools.requestTempFilePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(tools.playAudio(0, false));
        assertTrue(tools.audioPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(Arrays.asList("played 4 3"), ShadowTools.calls);
        assertFalse(new File(path).exists());
    }

    @Test
    public void unknownAudioIsNotPlayed() {
        MultimediaToolsImpl tools = new MultimediaToolsImpl(4);
        assertFalse(tools.playAudio("file:///nowhere.mp3", 0, false));
        assertEquals(-1, tools.getAudioDuration("file:///nowhere.mp3"));
    }

    @Test
    public void emptyTextIsReportedSpoken() {
        MultimediaToolsImpl tools = new MultimediaToolsImpl(4);
        tools.initTts();
        new TtsInitListener(tools).onInit(TextToSpeech.SUCCESS);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        assertTrue(tools.playText("", "en", 1, 1, false));
        assertEquals(Arrays.asList("spoken 4"), ShadowTools.calls);
    }

    @Test
    public void audioTrackPlaysThePcmTheEngineSupplies() throws Exception {
        List<byte[]> played = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        ShadowTrack.pcm = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        AudioTrackImpl track = new AudioTrackImpl(8, 8000, 2, false);
        assertTrue(track.start());
        waitFor(() -> track.bytesWritten >= 8);
        track.stop();
        assertNull(track.getError());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, played.get(0));
    }
}
