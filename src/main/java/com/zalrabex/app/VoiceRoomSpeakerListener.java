/*
 * Click handler that toggles MainActivity's voice-room speaker preference and passes the new value
 * to prepareAudioForCall. It then refreshes the speaker button and logs the preference with the
 * current communication device.
 */
package com.zalrabex.app;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

class VoiceRoomSpeakerListener implements View.OnClickListener {
    private final MainActivity activity;

    VoiceRoomSpeakerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.voiceRoomSpeakerPreferred = !activity.voiceRoomSpeakerPreferred;
        activity.prepareAudioForCall(activity.voiceRoomSpeakerPreferred);
        activity.refreshVoiceRoomSpeakerButton();
        Log.i("ZalraBex", "tip842 voiceRoom speaker toggle prefer=" + activity.voiceRoomSpeakerPreferred
                + " device=" + activity.describeCommunicationDevice(
                        (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)));
    }
}
