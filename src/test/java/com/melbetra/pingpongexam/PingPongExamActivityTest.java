/*
 * Robolectric tests that start the activity through the launcher intent and check four things: its
 * screen, the interval bar, the play/stop toggle that speaks a side each interval, and its
 * text-to-speech setup and teardown. Each test moves the main looper's virtual clock with
 * spokenAfter and reads what the shadow speech engine recorded.
 */
package com.melbetra.pingpongexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingPongExamActivityTest {
	private ActivityController<PingPongExamActivity> controller;
	private SeekBar seekBar;
	private Button button;

	@Before
	public void openFromLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// If the launcher intent does not resolve to this activity, every test fails here.
		assertEquals(PingPongExamActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, so the views below exist.
		controller = Robolectric.buildActivity(PingPongExamActivity.class, launch).setup();
		seekBar = controller.get().findViewById(R.id.Interval_seekBar);
		button = controller.get().findViewById(R.id.execute_button);
	}

	private String interval() {
		return ((TextView) controller.get().findViewById(R.id.Interval_editText)).getText().toString();
	}

	private ShadowTextToSpeech tts() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	/**
	 * The returned list holds every utterance recorded so far in the test, not just those in this
	 * window.
	 */
	private List<String> spokenAfter(long millis) {
		// This advances the virtual clock by millis and runs each posted task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return tts().getSpokenTextList();
	}

	@Test
	public void opensMainScreen() {
		// The shown interval is the progress divided by ten, so 30 gives 3.0 s and 25 gives 2.5 s.
		assertEquals("3.0", interval());
		assertEquals(50, seekBar.getMax());
		assertEquals(30, seekBar.getProgress());
		assertEquals("プレイ", button.getText().toString());
	}

	@Test
	public void seekBarSetsInterval() {
		seekBar.setProgress(25);
		assertEquals("2.5", interval());
	}

	@Test
	public void playSpeaksEachIntervalReadFromBar() {
		button.performClick();
		assertEquals("プレイ開始", ShadowToast.getTextOfLatestToast());
		// The first utterance comes at exactly 3000 ms: nothing by 2999 ms, then one at 3000 ms.
		assertTrue(spokenAfter(2999).isEmpty());
		assertTrue(List.of("right", "left").contains(spokenAfter(1).get(0)));
		// the next round was posted at 3.0 s; the rounds after it take the bar's new 1.0 s
		seekBar.setProgress(10);
		assertEquals(2, spokenAfter(3000).size());
		assertEquals(3, spokenAfter(1000).size());
	}

	@Test
	public void secondPressStopsAndQuickRestartRunsOneLoop() {
		button.performClick();
		spokenAfter(1000);
		button.performClick();
		assertEquals("プレイ停止", ShadowToast.getTextOfLatestToast());
		button.performClick();
		// The first press schedules speech at 3000 ms, stop comes at 1000 ms and restart also at
		// 1000 ms. One loop then speaks at 4000 and 7000, giving 2 in total.
		assertEquals(2, spokenAfter(6000).size());
		button.performClick();
		assertEquals(2, spokenAfter(9000).size());
	}

	@Test
	public void voiceSetupSetsUsEnglishOnlyOnSuccessWhenAvailable() {
		TextToSpeech.OnInitListener engine = tts().getOnInitListener();
		engine.onInit(TextToSpeech.SUCCESS);
		// Success without an available locale leaves the language unset, and an error is ignored
		// even when US English is available.
		assertNull(tts().getCurrentLanguage());
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		engine.onInit(TextToSpeech.ERROR);
		assertNull(tts().getCurrentLanguage());
		engine.onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, tts().getCurrentLanguage());
	}

	@Test
	public void destroyShutsSpeechDownAndStopsPlay() {
		button.performClick();
		controller.destroy();
		assertTrue(tts().isShutdown());
		spokenAfter(9000);
		// A zero result means nothing is left scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
