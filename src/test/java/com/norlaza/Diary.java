package com.norlaza;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What a user of the diary does in the tests of the Feeling and Symptoms tabs. */
class Diary {
	static final String ZEROS = "0000000000000000000000000000";

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static int today() {
		settingsFragment.setCurrentDate(context());
		int today = settingsFragment.currentDate;
		settingsFragment.currentDate = 0;
		return today;
	}

	/** Clears the app's static state, saves a pregnancy started on day start and opens PregPager. */
	static PregPager start(int start, String modes, String rest) {
		PregPager.bFirstTime = true;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		calendarFragment.currentDate = 0;
		calendarFragment.calendar = null;
		calendarFragment.dates = null;
		calendarFragment.entryCurrent = null;
		healthFragment.code = ZEROS.substring(1);
		healthFragment.bleeding = healthFragment.nothing;
		feelingFragment.feeling = ZEROS;
		feelingFragment.mode_weights = feelingFragment.kg;
		feelingFragment.mode_temperature = feelingFragment.cels;
		feelingFragment.temperature = 36.6f;
		ConceptioDeMente.createAndSaveInNewFile(context(), ConceptioDeMente.FILE_SETTINGS,
				modes + "prg//" + start + "\npfn//" + (start + 294) + "\n" + rest);
		return start();
	}

	/** Opens PregPager and lets time pass as on a device (onResume posts a page change). */
	static PregPager start() {
		PregPager activity = Robolectric.buildActivity(PregPager.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Entry row(int date) {
		sqlDatabase db = new sqlDatabase(context(), ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		Entry entry = db.findEntry("date", ConceptioDeMente.getCorrectDate(date));
		db.close();
		return entry;
	}

	@SuppressWarnings("unchecked")
	static <T extends android.view.View> T find(android.app.Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags the bar's thumb to progress with one touch. */
	static void slide(SeekBar bar, int progress) {
		idle();
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
				* progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	/** Turns the picker to value as a scroll does: the value changes and its listener hears it. */
	static void pick(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** The bars the open popup shows, in order. */
	static java.util.List<SeekBar> bars(android.app.Activity activity) {
		android.view.ViewGroup group = find(activity, R.id.rlGroup);
		java.util.List<SeekBar> bars = new java.util.ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof SeekBar && group.getChildAt(i).getVisibility() == android.view.View.VISIBLE)
				bars.add((SeekBar) group.getChildAt(i));
		return bars;
	}

	/** Taps the day of the displayed month in the calendar grid. */
	static void tapDay(android.app.Activity activity, int dayOfMonth) {
		for (int i = 0; i < 42; i++) {
			TextView cell = find(activity, R.id.txt1 + i);
			if (cell.isClickable() && cell.getText().toString().trim().equals("" + dayOfMonth)) {
				cell.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no day " + dayOfMonth);
	}

	/** Taps a day of the current or the previous month in the Calendar tab. */
	static void pickDay(android.app.Activity activity, int date) {
		PregPager.calendarTab.select();
		idle();
		String strDate = ConceptioDeMente.getCorrectDate(date);
		if (ConceptioDeMente.getMonth(strDate) != ConceptioDeMente.getMonth(ConceptioDeMente.getCorrectDate(calendarFragment.NOW)))
			activity.findViewById(R.id.minusMonth).performClick();
		tapDay(activity, ConceptioDeMente.getDay(strDate));
	}

	/** Clicks the label with this text inside the popup group (rlGroup). */
	static void tapLabel(android.app.Activity activity, int stringId) {
		android.view.ViewGroup group = find(activity, R.id.rlGroup);
		String label = activity.getString(stringId);
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView && label.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				group.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no label " + label);
	}
}
