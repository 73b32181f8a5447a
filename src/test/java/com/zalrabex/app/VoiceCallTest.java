/*
 * Exercises the call lifecycle that the page drives through PageBridge.setCallActive. Starting a
 * call should start GroupCallService with an ongoing notification that reopens MainActivity, and
 * should show the speaker button. Ending the call should stop the service, hide the button and put
 * audio back in MODE_NORMAL. A second test checks that each click on the speaker button flips the
 * preference, the route and the label, and that two clicks restore all three.
 */
package com.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    private MainActivity activity;
    private MainActivity.PageBridge page;

    @Before public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (MainActivity.PageBridge) shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE);
    }

    @Test public void activeCallRunsForegroundServiceUntilEnded() {
        Application app = RuntimeEnvironment.getApplication();
        page.setCallActive(true);
        // The started intent is recorded whichever of startForegroundService or startService the
        // SDK level chose.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GroupCallService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.speakerButton.getVisibility());

        // Robolectric does not run the started service by itself, so the test builds it from the
        // captured intent; the notification is expected to be in place after create() alone.
        GroupCallService service = Robolectric.buildService(GroupCallService.class, started).create().get();
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertEquals(GroupCallService.CHANNEL_ID, note.getChannelId());
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        page.setCallActive(false);
        assertEquals(GroupCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.speakerButton.getVisibility());
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // MODE_NORMAL here shows that ending the call undid the MODE_IN_COMMUNICATION set by
        // prepareAudioForCall.
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test public void speakerButtonTogglesRouteAndWord() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        page.setCallActive(true);
        // The starting preference, route and label are recorded rather than assumed, so the test
        // holds for either initial route.
        boolean before = activity.voiceRoomSpeakerPreferred;
        // On S and later this text holds the communication device's name and type, and otherwise
        // it comes from isSpeakerphoneOn; comparing the texts checks that the route really moved.
        String route = activity.describeCommunicationDevice(am);
        CharSequence word = activity.speakerButton.getText();

        // The click is expected to flip the preference, stay in call mode, reroute the audio and
        // relabel the button.
        activity.speakerButton.performClick();
        assertEquals(!before, activity.voiceRoomSpeakerPreferred);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertNotEquals(route, activity.describeCommunicationDevice(am));
        assertNotEquals(word.toString(), activity.speakerButton.getText().toString());

        // A second click must land back on the recorded route and label, so the toggle undoes
        // itself.
        activity.speakerButton.performClick();
        assertEquals(before, activity.voiceRoomSpeakerPreferred);
        assertEquals(route, activity.describeCommunicationDevice(am));
        assertEquals(word.toString(), activity.speakerButton.getText().toString());
    }
}
