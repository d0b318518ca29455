/*
 * Completes text-to-speech setup once the engine reports its init status. On success, it attaches
 * an utterance listener suited to the platform level, creates the focus listener used for text
 * playback and notifies native code. On any other status, it does nothing.
 */
package com.app.mobile;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Constructor;

// Callback about TTS initialization result/status
public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final MultimediaToolsImpl tools;

    public TtsInitListener(MultimediaToolsImpl multimediaToolsImpl) {
        this.tools = multimediaToolsImpl;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        // Set the utterance listener based on the Android version:
        // - API 15+: TTSUtteranceProgressListener, registered through
        //            setOnUtteranceProgressListener() looked up by reflection
        // - Older versions: UtteranceCompletionListener, registered through
        //            the deprecated setOnUtteranceCompletedListener()
        if (Utils.getAndroidVersionCode() >= 15) {
            // Any failure inside this block is swallowed, and initialization continues below
            // without a progress listener.
            try {
                Class<?> TTSUtteranceProgressListenerClass = MultimediaToolsImpl.TTSUtteranceProgressListener.class;
                // Relies on the listener class's first declared constructor taking the tools
                // object as its only argument.
                Constructor<?> TTSUtteranceProgressListenerCtor = TTSUtteranceProgressListenerClass.getDeclaredConstructors()[0];
                this.tools.unusedObject = TTSUtteranceProgressListenerCtor.newInstance(new Object[]{this.tools});
                Class<?> utteranceProgressListenerClass = Class.forName("android.speech.tts.UtteranceProgressListener");
                TextToSpeech.class.getMethod("setOnUtteranceProgressListener",
                        new Class[]{utteranceProgressListenerClass}).invoke(this.tools.tts, new Object[]{this.tools.unusedObject});
            } catch (Throwable ignored) {
            }
        } else {
            this.tools.tts.setOnUtteranceCompletedListener(new UtteranceCompletionListener(this.tools));
        }
        // Built without a player, so an audio focus loss stops text playback.
        this.tools.ttsFocusListener = new AudioFocusListener(this.tools);
        // Native code is told only after the listeners are in place, and never after a failed
        // init.
        MultimediaToolsImpl.NativeTtsInitialized(this.tools.nativeHandle);
    }
}
