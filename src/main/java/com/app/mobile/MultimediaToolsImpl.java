/*
 * Bridges native code to Android audio services: it speaks text through TextToSpeech in chunks,
 * plays files and bundled sounds on two MediaPlayers under audio focus, records through
 * MediaRecorder to a file or as PCM into a stream that native code opens, and triggers vibration.
 * Results go back through the static native callbacks, keyed by nativeHandle. The constructor
 * registers the instance as a LifecycleListener and freeResources removes it. While registered, it
 * pauses recording or moves it to a foreground service when the activity pauses, resumes recording
 * on return, and stops non-persistent playback on stop. requestTempFilePath fills tempFile, which
 * the no-argument duration and playback overloads then use.
 */
package com.app.mobile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.activity.ComponentActivity;
import androidx.annotation.Keep;

import compat.NotificationBuilderHelper;
import com.e1c.mobile.common.NotificationUtils;
import helpers.NotificationTextHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "Convert2Diamond"})
public class MultimediaToolsImpl implements LifecycleListener{

    public Object unusedObject;

    public static native boolean NativeTryLockDevices(int cameraDeviceId, int microphoneDeviceId);
    public static native void NativeUnlockDevices(int deviceId);

    // Callbacks into native code. Each one receives the nativeHandle given to the constructor,
    // which freeResources sets to 0.
    public static native void NativeWriteAudioBuffer(long nativeHandle, byte[] buff, int size);
    public static native OutputStream NativeOpenAudioRecordStream(long nativeHandle);
    public static native void NativeOnStopAudioRecording(long nativeHandle);
    public static native void NativePlayAudioComplete(long nativeHandle, int duration);
    public static native void NativeOnPlayTextComplete(long nativeHandle);
    public static native void NativeTtsInitialized(long nativeHandle);

    public final AudioManager audioManager;
    // Player used by playAudio on the music stream. Its completion listener is built with 0, and
    // the alert player's with 1.
    public final MediaPlayer audioPlayer;
    public final AudioFocusListener audioPlayerFocusListener;
    // Separate player for playSoundAlert on the notification stream, so playing an alert never
    // touches audioPlayer.
    public final MediaPlayer soundAlertPlayer;
    public final AudioFocusListener soundAlertFocusListener;
    public final Vibrator vibrator;

    // Stays false unless the reflective hasVibrator call in the constructor succeeds.
    // playSoundAlert and playVibro vibrate only when it is true.
    public boolean hasVibrator;
    // Null until initTts runs. resolveLocale dereferences it without a check, so the text methods
    // need initTts first.
    public TextToSpeech tts;
    // Cleared by stopAudioRecording after it unbinds. Every use checks it for null first.
    public AudioForegroundService foregroundService;

    // Bound in startAudioRecording when foreground recording is requested, and unbound in
    // stopAudioRecording.
    public final ForegroundServiceConnection serviceConnection = new ForegroundServiceConnection(this, 2);

    public long nativeHandle;
    // Set by requestTempFilePath. getAudioDuration deletes and clears it, and playAudio copies it
    // into lastTempFile.
    public File tempFile;
    @SuppressWarnings("FieldCanBeLocal")
    public File lastTempFile;
    // Source 0 uses mediaRecorder and source 1 uses pcmRecorder. A non-null value marks that
    // recording as active.
    public MediaRecorder mediaRecorder;
    public PcmRecordingWorker pcmRecorder;

    // When true, onPause and onResume pause and resume recording. It is also passed as toapp when
    // pausing has to stop MediaRecorder.
    public boolean recordingInBackground;
    public boolean recordingPaused;
    // Recording keeps running under the foreground service instead of pausing. The flag is cleared
    // if showing the foreground notification throws.
    public boolean foregroundRecording;
    // When these are false, onStop stops text or audio playback.
    public boolean textPlaybackPersistent;
    public boolean audioPlaybackPersistent;

    public AudioFocusListener ttsFocusListener;

    // On API 26+ the channel must be created on the NotificationManager and applied to the
    // builder, or the notification is not shown.
    public static Notification buildNotification(final Context context, String content)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = NotificationBuilderHelper.createChannel();

            NotificationManager mNotificationManager = (NotificationManager) PlatformHelper.getNotificationManager(context);

            mNotificationManager.createNotificationChannel(channel);

        }
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(NotificationTextHelper.getDefaultTitle(context))
                .setContentText(content);

        NotificationUtils.applyNotificationIcons(context, builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationBuilderHelper.applyChannel(builder);
        }

        return builder.build();
    }

    // Posts the notification under the same id that resumeRecording and onDestroy cancel, so it
    // replaces any earlier one.
    public static void showPausedNotification(Context context)
    {
        Notification notification = buildNotification(context, Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIORECORDING_PAUSED"));
        ((NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE))).notify(1879048192, notification);
    }

    // Needs App.sActivity to be set. The instance registers itself as a lifecycle listener, and
    // freeResources undoes that.
    @Keep
    public MultimediaToolsImpl(long nativeHandle_)
    {
        audioManager = (AudioManager) App.sActivity.getSystemService(Context.AUDIO_SERVICE);
        audioPlayer = new MediaPlayer();
        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0));
        audioPlayerFocusListener = new AudioFocusListener(this, audioPlayer);

        soundAlertPlayer = new MediaPlayer();
        soundAlertPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        soundAlertPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
        soundAlertFocusListener = new AudioFocusListener(this, soundAlertPlayer);

        vibrator = (Vibrator)App.sActivity.getSystemService(Context.VIBRATOR_SERVICE);

        hasVibrator = false;

        // hasVibrator is looked up by reflection. Any failure leaves the flag false, so no
        // vibration is attempted.
        try
        {
            //noinspection JavaReflectionMemberAccess
            Method hasVibratorMethod = Vibrator.class.getMethod("hasVibrator");

            Object value = hasVibratorMethod.invoke(vibrator);

            hasVibrator = (Boolean)value;
        }
        catch (Throwable t){}

        nativeHandle = nativeHandle_;
        tempFile = null;
        lastTempFile = null;
        App.sActivity.addLifecycleListener(this);
    }

    // Listeners are detached before each engine or player is stopped, so the stop and release
    // calls do not fire callbacks into native code. nativeHandle is zeroed, then recording is
    // stopped with toapp false.
    @Keep
    public void freeResources()
    {



        if(tts != null)
        {
            // On API 15+ a null progress listener is set by reflection. The one-element array
            // makes invoke see a single null argument. Older versions clear the completed listener
            // instead.
            if (Utils.getAndroidVersionCode() >= 15)
            {
                try
                {
                    Method setOnUtteranceProgressListener = TextToSpeech.class.getMethod("setOnUtteranceProgressListener", Class.forName("android.speech.tts.UtteranceProgressListener"));
                    setOnUtteranceProgressListener.invoke(tts, new TTSUtteranceProgressListener[]{null});
                } catch (Throwable ignored) {}
            }else
            {
                tts.setOnUtteranceCompletedListener(null);
            }

            audioManager.abandonAudioFocus(ttsFocusListener);
            stopTextPlayback();
            tts.shutdown();
        }

        if(audioPlayer != null)
        {
            audioPlayer.setOnCompletionListener(null);
            audioManager.abandonAudioFocus(audioPlayerFocusListener);
            audioPlayer.stop();
            audioPlayer.release();
            if(lastTempFile != null)
            {
                lastTempFile.delete();
                lastTempFile = null;
            }
        }

        if(soundAlertPlayer != null)
        {
            soundAlertPlayer.setOnCompletionListener(null);
            audioManager.abandonAudioFocus(soundAlertFocusListener);
            soundAlertPlayer.stop();
            soundAlertPlayer.release();
        }

        nativeHandle = 0;

        stopAudioRecording(false);

        App.sActivity.removeLifecycleListener(this);
    }

    // The engine initialises asynchronously and TtsInitListener receives the result.
    @Keep
    public void initTts()
    {
        tts = new TextToSpeech(App.sActivity, new TtsInitListener(this));
    }


    /**
     * Speaks the next text chunk when an utterance is done and reports the end of playback to native code.
     */

    @Keep
    @SuppressLint("NewApi")
    public class TTSUtteranceProgressListener extends UtteranceProgressListener
    {
        public static final int defaultIndex = 0;

        @Override
        public void onStart(String utteranceId)
        {

        }

        @Override
        public void onDone(String utteranceId)
        {
            // Utterance ids are chunk indices as strings. The id equal to lastSpokenIndex ends
            // playback, and any other id queues the next chunk, so chunks are queued one at a
            // time.
            if(utteranceId.equals(String.valueOf(lastSpokenIndex)))
            {
                textChunks.clear();
                NativeOnPlayTextComplete(nativeHandle);
            }
            else
            {
                speakNextChunk();
            }
        }

        @Override
        public void onError(String utteranceId)
        {
            // An error drops the remaining chunks and reports completion, as a finished utterance
            // would.
            textChunks.clear();
            NativeOnPlayTextComplete(nativeHandle);
        }
    }

    // Supported means resolveLocale finds a locale for which the engine has data.
    @Keep
    public boolean isTextPlaybackSupported(String language)
    {
        return resolveLocale(language) != null;
    }

    // An empty string selects the default locale. Otherwise the string is split on '_' or '-':
    // "en-US" gives language and country, and "de_DE_x" also gives a variant. One part, or more
    // than three, passes the whole string as the language. Returns null when the engine reports
    // missing data or an unsupported language.
    public final Locale resolveLocale(String language)
    {
        Locale locale;
        if (language.isEmpty()) {
            locale = Locale.getDefault();
        } else {
            boolean debugEnabled = Utils.sDebug;
            String[] locales = language.split("[_-]");

            if(locales.length == 3)
                locale =  new Locale(locales[0], locales[1], locales[2]);
            else if(locales.length == 2)
                locale =  new Locale(locales[0], locales[1]);
            else
                locale =  new Locale(language);
        }
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA
                || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            locale = null;
        }
        return locale;
    }
    // Stops any current speech and takes transient focus. It then splits the text into chunks of
    // at most 300 characters and queues the first one; onDone queues the rest. Returns false and
    // releases focus when the locale is unavailable or the API 21 speak method cannot be found.
    @Keep
    public boolean playText(String text, String language, double rate, double pitch, boolean inBackground)
    {
        stopTextPlayback();

        int result = audioManager.requestAudioFocus(ttsFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if ( AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
        {
            textPlaybackPersistent = inBackground;
            Locale locale = resolveLocale(language);
            textChunks = new ArrayList<String>();

            // Index of the next chunk to speak.
            utteranceIndex = 0;

            if(locale != null)
            {
                tts.setLanguage(locale);
                tts.setSpeechRate((float)rate);
                tts.setPitch((float)pitch);
                final int maxUtteranceLength = 300;

                // A sentence of 300 characters or fewer becomes one chunk. Newlines are turned
                // into spaces before splitting.
                BreakIterator sentenceIter = BreakIterator.getSentenceInstance(locale);

                String cleanupText = text.replace('\n', ' ');

                sentenceIter.setText(cleanupText);

                int start = sentenceIter.first();

                for (int end = sentenceIter.next(); end != BreakIterator.DONE; start = end, end = sentenceIter.next())
                {
                    if(end - start > maxUtteranceLength)
                    {
                        BreakIterator wordIter = BreakIterator.getWordInstance(locale);

                        String sentence = cleanupText.substring(start, end);

                        wordIter.setText(sentence);

                        int wordStart = wordIter.first();

                        int wordEnd = wordIter.next();

                        int prevBreak = -1;

                        // Split a long sentence at the last word break that fits, or hard-cut when no break fits
                        while (wordEnd != BreakIterator.DONE)
                        {
                            // Example: a 350-character sentence with word breaks at 200 and 350.
                            // The break at 200 fits, so prevBreak becomes 200. The break at 350 is
                            // 350 past wordStart, so [0,200) is emitted and wordStart becomes 200.
                            // 350-200 fits, and the tail below emits [200,350).
                            if(wordEnd - wordStart > maxUtteranceLength)
                            {
                                if(prevBreak != -1)
                                {
                                    textChunks.add(sentence.substring(wordStart, prevBreak));
                                    wordStart = prevBreak;
                                }else
                                {
                                    textChunks.add(sentence.substring(wordStart, wordStart + maxUtteranceLength));
                                    wordStart += maxUtteranceLength;
                                }

                                prevBreak = -1;
                            }else
                            {
                                prevBreak = wordEnd;
                                wordEnd = wordIter.next();
                            }
                        }

                        // Emits the rest, from the last cut up to the final word break.
                        if(prevBreak != -1)
                        {
                            textChunks.add(sentence.substring(wordStart, prevBreak));
                        }
                    }else
                    {
                        textChunks.add(cleanupText.substring(start, end));
                    }
                }

                // The onDone of this chunk reports completion. With no chunks the value is -1, and
                // speakNextChunk reports completion at once.
                lastSpokenIndex = textChunks.size() - 1;

                // On API 21+ speak(CharSequence,int,Bundle,String) is found by reflection. Below
                // that, speakMethod stays null and speakNextChunk uses the HashMap overload.
                if (Utils.getAndroidVersionCode() >= 21)
                {
                    Class[] paramTypes = new Class[]{CharSequence.class, int.class, Bundle.class, String.class};

                    try
                    {
                        speakMethod = TextToSpeech.class.getMethod("speak", paramTypes);
                    }
                    catch (Throwable e)
                    {
                        audioManager.abandonAudioFocus(ttsFocusListener);
                        return false;
                    }

                }

                speakNextChunk();

                return true;
            }
            audioManager.abandonAudioFocus(ttsFocusListener);
            return false;
        }

	    return true;
    }

    // Reflected API 21 speak method, or null to use the deprecated overload.
    public Method speakMethod;
    public int utteranceIndex;
    public int lastSpokenIndex;
    // Chunks of the current text. They are cleared on completion or error.
    public ArrayList<String> textChunks;

    // Queues the chunk at utteranceIndex, using its index as the utterance id, then advances. Past
    // the end, it releases focus and reports completion instead.
    public final void speakNextChunk()
    {
        if (utteranceIndex >= textChunks.size())
        {
            audioManager.abandonAudioFocus(ttsFocusListener);
            NativeOnPlayTextComplete(nativeHandle);
            return;
        }

        String toSpeak = textChunks.get(utteranceIndex);

        if(speakMethod != null)
        {
            Object [] params = new Object[]{toSpeak, TextToSpeech.QUEUE_ADD, null, String.valueOf(utteranceIndex)};

            try
            {
                speakMethod.invoke(tts, params);
            } catch (Throwable e){}
        }
        else
        {
            @SuppressWarnings("deprecation")
            HashMap<String, String> params = new HashMap<>();
            //noinspection deprecation
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(utteranceIndex));
            //noinspection deprecation
            tts.speak(toSpeak, TextToSpeech.QUEUE_ADD, params);
        }

        utteranceIndex++;
    }

    // Acts only while the engine is speaking. Setting lastSpokenIndex to the chunk last queued
    // makes that chunk's onDone count as the final one instead of queueing another.
    @Keep
    public void stopTextPlayback()
    {
        if (tts != null && tts.isSpeaking())
        {
            lastSpokenIndex = utteranceIndex - 1;
            tts.stop();
            audioManager.abandonAudioFocus(ttsFocusListener);
        }
    }

    // Measures the file from requestTempFilePath, so tempFile must not be null.
    @Keep
    public int getAudioDuration()
    {
        return getAudioDuration(tempFile.getAbsolutePath());
    }
    @Keep
    public int getAudioDuration(String uriString)
    {
        return getAudioDuration(uriString, false);
    }
    // Duration in whole seconds, for example 2750 ms gives 2, or -1 if the source cannot be
    // prepared. isSound reads "platform_sounds/<name>.mp3" from assets. Whatever the source,
    // tempFile is deleted and cleared afterwards.
    @Keep
    public int getAudioDuration(String uriString, boolean isSound)
    {
        int duration = -1;

        MediaPlayer player = new MediaPlayer();

        if(isSound?
                MultimediaToolsImpl.prepareFromAsset(uriString, player, "platform_sounds")
                :
                MultimediaToolsImpl.prepareFromUri(Uri.parse(uriString), player))
        {
            duration = player.getDuration() / 1000;
        }
        player.release();

        if(tempFile != null)
        {
            tempFile.delete();
            tempFile = null;
        }

        return duration;
    }
    // Plays the file from requestTempFilePath, so tempFile must not be null.
    @Keep
    public boolean playAudio(int secsOffset, boolean inBackground)
    {
        return playAudio(tempFile.getAbsolutePath(), secsOffset, inBackground);
    }
    @Keep
    public boolean playAudio(String uriString, int secsOffset, boolean inBackground)
    {
        return playAudio(uriString, secsOffset, inBackground, false);
    }
    // Stops the current playback, then moves tempFile into lastTempFile so it is deleted when this
    // playback stops. The offset is in seconds. Returns true once the source prepares, whether or
    // not focus is granted and playback starts.
    @Keep
    public boolean playAudio(String uriString, int secsOffset, boolean inBackground, boolean isSound)
    {
        stopAudioPlayback();

        lastTempFile = tempFile;

        audioPlaybackPersistent = inBackground;

        if(isSound?
                MultimediaToolsImpl.prepareFromAsset(uriString, audioPlayer, "platform_sounds")
                :
                MultimediaToolsImpl.prepareFromUri(Uri.parse(uriString), audioPlayer))
        {
            int result = audioManager.requestAudioFocus(audioPlayerFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
            {
                audioPlayer.seekTo(secsOffset * 1000);
                audioPlayer.start();
            }

            return true;
        }

        return false;
    }

    public final void notifyNativeRecordingStopped()
    {

        NativeOnStopAudioRecording(nativeHandle);
    }

    // Returns 0 on success. Returns 6 during a call or communication, or when a recorder throws
    // IllegalStateException, and 5 on other failures. Source 0 records AAC in MPEG-4 to fileName.
    // Source 1 streams 16-bit PCM into the native stream. Any other source records nothing. A
    // recorder that already exists is left running. On failure everything is stopped.
    @Keep
    public int startAudioRecording(String fileName, int source, boolean stereo, int sampleRate, int bitRate, boolean inBackground, boolean foreground)
    {

        int res = 6;

        int mode = audioManager.getMode();

        if(mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
        {
            return res;
        }

        recordingInBackground = inBackground;
        foregroundRecording = foreground;
        recordingPaused = false;

        res = 0;

        if(source == 0)
        {

            if(mediaRecorder == null)
            {
                try
                {
                    // MediaRecorder needs this order of calls: source, format, encoder and its
                    // parameters, output file, then prepare before start.
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setAudioSamplingRate(sampleRate);
                    mediaRecorder.setAudioEncodingBitRate(bitRate);
                    mediaRecorder.setAudioChannels(stereo ? 2 : 1);
                    mediaRecorder.setOutputFile(fileName);
                    mediaRecorder.prepare();

                    mediaRecorder.start();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                    res = 6;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    res = 5;
                }
            }
        }else if(source == 1)
        {
            if(pcmRecorder == null)
            {
                int channelConfig = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                // getMinBufferSize returns an error code for a rate or channel layout that the
                // device does not support, which becomes result 5.
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

                if(minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == AudioRecord.ERROR)
                {
                    res = 5;
                }
                else
                {
                    OutputStream stream = NativeOpenAudioRecordStream(nativeHandle);

                    try {
                        pcmRecorder = new PcmRecordingWorker(this, stream, sampleRate, channelConfig, minBufferSize);
                    } catch (IllegalStateException e) {
                        res = 6;
                    } catch (Exception e) {
                        res = 5;
                    }
                }
            }
        }

        if(res == 0)
        {
            if(foreground)
            {
                Context context = App.sActivity.getApplicationContext();
                Intent serviceIntent = new Intent(context, AudioForegroundService.class);
                serviceIntent.setPackage(context.getPackageName());
                // BIND_AUTO_CREATE creates the service if it is not already running.
                context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        else
            stopAudioRecording(inBackground);

        return res;
    }

    // Unbinds the foreground service, clears the PCM worker's recording flag, and stops and
    // releases MediaRecorder. toapp queues ActionRunnable on the UI thread, and only on the
    // MediaRecorder path. With nothing active the call does nothing.
    @Keep
    public void stopAudioRecording(boolean toapp)
    {
        
        if(foregroundRecording)
        {
            if(foregroundService != null)
            {
                App.sActivity.getApplicationContext().unbindService(serviceConnection);



                foregroundService = null;
            }
        }

        if(pcmRecorder != null)
        {
            // Only the flag is cleared here. The worker is not joined before its reference is
            // dropped.
            pcmRecorder.recording = false;
            pcmRecorder = null;
        }

        if (mediaRecorder != null)
        {

            try
            {
                mediaRecorder.stop();
            } catch (RuntimeException e)
            {
                // stop() throws when no valid audio data was recorded
                e.printStackTrace();
            }

            // release runs even if stop threw, so the recorder is always freed.
            mediaRecorder.release();
            mediaRecorder = null;

            if(toapp)
            {
                App.sActivity.runOnUiThread(new ActionRunnable(1, this));
            }
        }

    }

    // Resets the player, sets the source and prepares it synchronously. Any Throwable gives false.
    public static boolean prepareFromUri(Uri uri, MediaPlayer player)
    {
        try
        {
            player.reset();
            player.setDataSource(App.sActivity, uri);
            player.prepare();

            return true;
        } catch (Throwable e)
        {
        }

        return false;
    }

    // Opens "<dir>/<resId>.mp3" from assets: dir "sounds" and resId "bell" give "sounds/bell.mp3".
    // The descriptor may be closed once setDataSource returns, before prepare. Only IOException is
    // caught.
    public static boolean prepareFromAsset(String resId, MediaPlayer player,String dir)
    {
        AssetFileDescriptor afd;
        String name;

        name = dir + "/" + resId + ".mp3";

        try
        {
            afd = App.sActivity.getAssets().openFd(name);

            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            player.prepare();

            return true;

        } catch (IOException e)
        {
        }
        return false;
    }

    // Creates a new temp file in the cache directory. On failure it returns null and leaves the
    // previous tempFile in place.
    @Keep
    public String requestTempFilePath()
    {
        try
        {
            tempFile = File.createTempFile("tempAudioFile", null, App.sActivity.getCacheDir());
        } catch (IOException ex)
        {
            return null;
        }
        return tempFile.getAbsolutePath();
    }

    // "defaultSoundAlert" plays the system notification sound and "emptySoundAlert" plays nothing.
    // Any other name loads "<name>.mp3" from "platform_sounds" when asset is true, or from
    // "sounds". Only a failed load returns false, before any vibration. Otherwise the pattern
    // vibrates once (repeat -1) when a vibrator exists.
    @SuppressLint("MissingPermission")
    @Keep
    public boolean playSoundAlert(String sound, long[] pattern, boolean asset)
    {
        if(soundAlertPlayer.isPlaying())
        {
            soundAlertPlayer.stop();
        }

        if(sound.equals("defaultSoundAlert"))
        {
            Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if(alertSound != null &&
                    prepareFromUri(alertSound, soundAlertPlayer))
            {
                // Transient focus that may duck lets other audio keep playing quietly during the
                // alert.
                int result = audioManager.requestAudioFocus(soundAlertFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
                {
                    soundAlertPlayer.start();
                }
            }
        }
        else if(!sound.equals("emptySoundAlert"))
        {
            if((asset?
                    prepareFromAsset(sound, soundAlertPlayer, "platform_sounds"):
                    prepareFromAsset(sound, soundAlertPlayer, "sounds")))
            {
                int result = audioManager.requestAudioFocus(soundAlertFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
                {
                    soundAlertPlayer.start();
                }
            }
            else
                return false;
        }

        if(hasVibrator)
        {
            // On API 21+ vibrate(long[], int, AudioAttributes) is called by reflection with
            // USAGE_NOTIFICATION, so the vibration is classed as a notification. Failures are
            // ignored.
            if (Utils.getAndroidVersionCode() >= 21)
            {
                try
                {
                    Class<?> audioAttributesClass = Class.forName("android.media.AudioAttributes");
                    Class<?> audioAttributesBuilderClass = Class.forName("android.media.AudioAttributes$Builder");

                    Object audioAttributesBuilder = audioAttributesBuilderClass.newInstance();

                    Method setUsageMethod = audioAttributesBuilderClass.getMethod("setUsage", int.class);
                    Field usageNotification = audioAttributesClass.getField("USAGE_NOTIFICATION");

                    int value = usageNotification.getInt(null);

                    setUsageMethod.invoke(audioAttributesBuilder, value);

                    Method buildMethod = audioAttributesBuilderClass.getMethod("build");

                    Object audioAttributes = buildMethod.invoke(audioAttributesBuilder);
                    Method vibrate = Vibrator.class.getMethod("vibrate", Class.forName("[J"), int.class, audioAttributesClass);

                    vibrate.invoke(vibrator, pattern, -1, audioAttributes);

                } catch (Throwable e)
                {
                }
            } else
            {
                vibrator.vibrate(pattern, -1);
            }
        }

        return true;
    }

    // API 26+ uses the effect from NotificationBuilderHelper. Older versions vibrate for 400 ms.
    @Keep
    @SuppressLint("MissingPermission")
    public void playVibro()
    {
        if(hasVibrator)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                vibrator.vibrate(NotificationBuilderHelper.createVibrationEffect());
            }
            else
            {
                vibrator.vibrate(400);
            }
        }
    }

    // A foreground recording kept running, so only its notification is removed: by cancel below
    // API 28, or by stopForeground on 28+. Otherwise the paused notification is cancelled and a
    // paused recorder resumes. MediaRecorder.resume exists from API 24 and is reached by
    // reflection.
    public final void resumeRecording(ComponentActivity activity)
    {
        if(foregroundRecording)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                ((NotificationManager)(activity.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1879048192);
            }
            else if(foregroundService != null)
                foregroundService.stopForeground(true);
        }else
        {
            ((NotificationManager)(activity.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1879048192);

            if(recordingPaused)
            {
                if(pcmRecorder != null)
                {
                    pcmRecorder.paused = false;
                }

                if(mediaRecorder != null)
                {//resume
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        try {
                            Method resume = mediaRecorder.getClass().getDeclaredMethod("resume");
                            resume.invoke(mediaRecorder);
                        } catch (Exception e) {
                        }
                    }
                }

                recordingPaused = false;
            }
        }
    }

    // Foreground recording shows an in-progress notification: a microphone foreground service on
    // API 30+, startForeground on 28 and 29, or a plain notification before that. It then returns
    // true. If that throws, foregroundRecording is cleared and the pause path runs. That path
    // returns true when the PCM worker or MediaRecorder is paused. It returns false when pausing
    // fails, when MediaRecorder has to be stopped below API 24, or when no recorder exists.
    public final boolean pauseRecordingForBackground(ComponentActivity activity)
    {
        boolean background = false;

        if(foregroundRecording)
        {
            try
            {
                if(foregroundService != null)
                {
                    Notification notification = buildNotification(activity, Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIORECORDING_IN_PROGRESS"));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        androidx.activity.Api29Impl.startForegroundMicrophone(foregroundService, notification);
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        foregroundService.startForeground(1879048192, notification);
                    }

                    else
                    {
                        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(1879048192, notification);
                    }

                }
                return true;

            }catch(Throwable e)
            {
                foregroundRecording = false;
            }
        }
        if(pcmRecorder != null)
        {
            background = true;
            pcmRecorder.paused = true;
            showPausedNotification(activity);
            recordingPaused = true;
        }
        else
        {
            if(mediaRecorder != null)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    try
                    {
                        Method pause = mediaRecorder.getClass().getDeclaredMethod("pause");
                        pause.invoke(mediaRecorder);
                        showPausedNotification(activity);
                        recordingPaused = true;
                        background = true;
                    }catch(Exception e){}

                }else
                {
                    stopAudioRecording(recordingInBackground);
                    showPausedNotification(activity);
                    background = false;
                }
            }
        }

        return background;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onResume()
    {
        if(recordingInBackground)
            resumeRecording(App.sActivity);
    }

    @Override
    public final void onPause()
    {
        if(recordingInBackground)
            pauseRecordingForBackground(App.sActivity);
    }

    // Playback started with inBackground true keeps going after the activity stops.
    @Override
    public final void onStop() {

        if(!textPlaybackPersistent)
            stopTextPlayback();

        if(!audioPlaybackPersistent)
            stopAudioPlayback();
    }

    // A foreground recording has its notification removed and is stopped with toapp false.
    @Override
    public final void onDestroy()
    {
        if(foregroundRecording)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if(foregroundService != null)
                    foregroundService.stopForeground(true);
            }
            else
            {
                ((NotificationManager)(App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1879048192);
            }

            stopAudioRecording(false);
        }
    }

    @Override
    public final void onRotate() {

    }

    // Only a player that is playing gets stopped. Focus is then released, native code receives the
    // position in seconds, and the played temp file is deleted. A paused or finished player is
    // left alone.
    @Keep
    public void stopAudioPlayback()
    {
        if (audioPlayer != null && audioPlayer.isPlaying())
        {
            audioPlayer.stop();
            audioManager.abandonAudioFocus(audioPlayerFocusListener);
            MultimediaToolsImpl.NativePlayAudioComplete(nativeHandle, audioPlayer.getCurrentPosition()/1000);
            if(lastTempFile != null)
            {
                lastTempFile.delete();
                lastTempFile = null;
            }
        }
    }

}
