package com.app.mobile;

import android.speech.tts.TextToSpeech;

// Utterance callback of TextToSpeech before API 15; does what TTSUtteranceProgressListener.onDone does
@SuppressWarnings("deprecation")
public final class UtteranceCompletionListener implements TextToSpeech.OnUtteranceCompletedListener {
    public final MultimediaToolsImpl tools;

    public UtteranceCompletionListener(MultimediaToolsImpl tools) {
        this.tools = tools;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        MultimediaToolsImpl tools = this.tools;
        if (utteranceId.equals(String.valueOf(tools.lastSpokenIndex))) {
            tools.textChunks.clear();
            MultimediaToolsImpl.NativeOnPlayTextComplete(tools.nativeHandle);
        } else {
            tools.speakNextChunk();
        }
    }
}
