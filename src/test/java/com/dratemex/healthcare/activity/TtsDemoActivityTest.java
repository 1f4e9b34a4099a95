/*
 * One Robolectric test starts TtsDemoActivity with a notice text and a relative page path, then
 * drives Robolectric's TextToSpeech shadow. The text must be spoken before any page opens. Only
 * the utterance's completion starts the next activity, whose URL is the path prefixed by
 * GlobalVar.httpUrl, and it finishes the screen.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.dratemex.healthcare.util.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TtsDemoActivityTest {

    /** C12: a system notice is read aloud, then its page opens. */
    @Test
    public void readsTheNoticeAloudThenOpensIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TtsDemoActivity.class)
                .putExtra("content", "明天上午九点体检").putExtra("URL", "notice/3.html");
        TtsDemoActivity activity = Robolectric.buildActivity(TtsDemoActivity.class, intent).setup().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is fired by hand only if nothing has been spoken yet, so the test
        // passes whether or not setup already triggered it.
        if (tts.getLastSpokenText() == null) {
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        assertEquals("明天上午九点体检", tts.getLastSpokenText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // onDone is invoked directly with an utterance id. Idling the main looper then runs any
        // work the callback posted before the started page is checked.
        tts.getUtteranceProgressListener().onDone("notice");
        ShadowLooper.idleMainLooper();
        assertEquals(GlobalVar.httpUrl + "notice/3.html", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }
}
