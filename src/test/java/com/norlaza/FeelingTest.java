/*
 * Robolectric tests for PregPager's Feeling tab. Each test starts the app through Diary.start with
 * a date 14 days before today, taps radio buttons, labels, sliders and pickers, and checks both
 * the static fields of feelingFragment and the day's database row. The feeling is a string of '0'
 * and '1' flags copied from ZEROS. The stored code is that string read in base 2, so position 0 is
 * the highest bit: bits(0) packs to 1 << 27, which gives 28 places. open adds a check that the app
 * landed on Feeling, and leave commits the pending change through the arrow before the row is
 * read.
 */
package com.norlaza;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlaza.Diary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Feeling tab on a day of week 3 (no automatic symptoms yet), reached from PregPager. */
@RunWith(RobolectricTestRunner.class)
public class FeelingTest {
	/**
	 * Read before each test, so the start date and the row that leave reads refer to the same day.
	 */
	private int today;

	@Before
	public void clock() {
		today = today();
	}

	private PregPager open(String modes) {
		// modes is given in the key//value line form of the settings file, as in "mwg//2\n", so a
		// test can pick its units.
		PregPager activity = start(today - 14, modes, "");
		// A start 14 days back is expected to open the app on Feeling; a test that lands elsewhere
		// fails here instead of on a missing view.
		assertEquals("Feeling", activity.getSupportActionBar().getSelectedTab().getText());
		return activity;
	}

	/** Leaves the tab by its arrow, which saves the day's pending change, and reads the day's row. */
	private Entry leave(PregPager activity) {
		activity.findViewById(R.id.next).performClick();
		idle();
		// The row is read only after idle has let the click's queued work finish.
		return row(today);
	}

	private static String bits(int... positions) {
		// Works on a copy of ZEROS; a position past its end throws ArrayIndexOutOfBoundsException.
		char[] feeling = ZEROS.toCharArray();
		for (int p : positions) feeling[p] = '1';
		return new String(feeling);
	}

	@Test
	public void estimateAndToneShowTheChoiceClearTheOtherModeAndStoreTheCode() {
		PregPager activity = open("");
		View problems = activity.findViewById(R.id.problems);
		assertEquals(View.GONE, problems.getVisibility());
		// While no estimate is chosen, the problems block stays hidden; Bad reveals it.
		activity.findViewById(R.id.bad).performClick();
		assertEquals(R.id.bad, ((RadioGroup) activity.findViewById(R.id.general_estimate)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, problems.getVisibility());
		activity.findViewById(R.id.tvFlu).performClick();
		activity.findViewById(R.id.passive).performClick();
		activity.findViewById(R.id.buttonNext).performClick();
		tapLabel(activity, R.string.melancholic);
		activity.findViewById(R.id.save).performClick();
		// The flu label sets position 24 and the passive melancholic feeling sets position 0.
		assertEquals(bits(0, 24), feelingFragment.feeling);
		// Switching the tone to active clears the passive feeling at position 0 but keeps flu at
		// 24. A '1' at place 24 of 28 is 1 << 3, so the stored code is 8.
		activity.findViewById(R.id.active).performClick();
		assertEquals(R.id.active, ((RadioGroup) activity.findViewById(R.id.tone)).getCheckedRadioButtonId());
		assertEquals(bits(24), feelingFragment.feeling);
		assertEquals(8, leave(activity).getCodeFeeling());

		// A new start on the same date opens on Edit this time; the Feeling tab rebuilds Bad from
		// the stored code 8.
		activity = start(today - 14, "", "");
		assertEquals("Edit", activity.getSupportActionBar().getSelectedTab().getText());
		PregPager.feelingTab.select();
		idle();
		assertEquals(R.id.bad, ((RadioGroup) activity.findViewById(R.id.general_estimate)).getCheckedRadioButtonId());
		assertEquals(8, row(today).getCodeFeeling());
		// Good hides the problems and clears every flag, so leaving stores 0.
		activity.findViewById(R.id.good).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.problems).getVisibility());
		assertEquals(ZEROS, feelingFragment.feeling);
		assertEquals(0, leave(activity).getCodeFeeling());
	}

	@Test
	public void complaintsAreSetAndClearedBySliderAndByLabel() {
		PregPager activity = open("");
		activity.findViewById(R.id.bad).performClick();
		SeekBar flu = find(activity, R.id.flu), insomnia = find(activity, R.id.insomnia);
		// Flu and insomnia are set by their sliders, drowse and tiredness by their labels, which
		// fills positions 24 to 27.
		slide(flu, 1);
		slide(insomnia, 1);
		activity.findViewById(R.id.tvDrowse).performClick();
		activity.findViewById(R.id.tvTiredness).performClick();
		assertEquals(bits(24, 25, 26, 27), feelingFragment.feeling);
		// Each control can also clear its flag: the flu slider goes back to 0, a tap on the
		// insomnia label resets its slider, and a second tap on drowse unsets it. Only tiredness
		// at 27, the lowest bit, is left, so the code is 1.
		slide(flu, 0);
		activity.findViewById(R.id.tvInsomnia).performClick();
		activity.findViewById(R.id.tvDrowse).performClick();
		assertEquals(0, insomnia.getProgress());
		assertEquals(bits(27), feelingFragment.feeling);
		assertEquals(1, leave(activity).getCodeFeeling());
	}

	@Test
	public void feelingsPopupHasABarPerFeelingOfModeAndToneSaveStoresCloseOnlyCloses() {
		PregPager activity = open("");
		activity.findViewById(R.id.buttonNext).performClick();
		ViewGroup group = find(activity, R.id.rlGroup);
		int bar = 0;
		// Each visible slider's label is expected to be the next child of the group and to have
		// the string id industrious plus the bar's index, so the eight labels need consecutive
		// resource ids in this order.
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof SeekBar && group.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(activity.getString(R.string.industrious + bar),
						((TextView) group.getChildAt(i + 1)).getText().toString());
				bar++;
			}
		assertEquals(8, bar);
		// A tap on a label sets its flag at once, sexual at position 23; Close only dismisses the
		// popup and keeps the flag in memory.
		tapLabel(activity, R.string.sexual);
		assertEquals(bits(23), feelingFragment.feeling);
		activity.findViewById(R.id.close).performClick();
		assertNull(activity.findViewById(R.id.rlGroup));
		assertEquals(bits(23), feelingFragment.feeling);

		activity.findViewById(R.id.bad).performClick();
		activity.findViewById(R.id.passive).performClick();
		activity.findViewById(R.id.buttonNext).performClick();
		// Under Bad and passive, depressive and panic set positions 1 and 7. Save closes the
		// popup, and the code is 1 << 26 plus 1 << 20.
		tapLabel(activity, R.string.depressive);
		tapLabel(activity, R.string.panic);
		activity.findViewById(R.id.save).performClick();
		assertNull(activity.findViewById(R.id.rlGroup));
		assertEquals(Integer.parseInt(bits(1, 7), 2), leave(activity).getCodeFeeling());
	}

	@Test
	public void weightPickersStoreKilogramsAndShowStonesAndPounds() {
		PregPager activity = open("mwg//2\n");
		NumberPicker whole = find(activity, R.id.numberPickerKg), pounds = find(activity, R.id.numberPickerGr);
		// Unit 2 shows stones, so the pounds picker runs from 0 to 13.
		assertEquals(13, pounds.getMaxValue());
		pick(whole, 11);
		pick(pounds, 3);
		// The label shows 3.2 lb while the picker keeps 3, so the label and picker values differ
		// after the weight is stored in kilograms.
		assertEquals("Weight: 11 st 3.2 lb", text(activity, R.id.tvWeight));
		assertEquals(3, pounds.getValue());
		assertEquals(71.3f, leave(activity).getWeight(), 0.01f);
	}

	@Test
	public void temperaturePickersStoreCelsiusAndShowFahrenheit() {
		PregPager activity = open("mwg//0\nmtm//1\n");
		NumberPicker whole = find(activity, R.id.numberPickerDegree), tenths = find(activity, R.id.numberPicker);
		// mtm 1 selects Fahrenheit; 99.5 °F is stored as (99.5 − 32) × 5 / 9 = 37.5 °C.
		pick(whole, 99);
		pick(tenths, 5);
		assertEquals("Temperature: 99.5°F", text(activity, R.id.tvTemperature));
		assertEquals(99, whole.getValue());
		assertEquals(37.5f, leave(activity).getTemperature(), 0.01f);
	}

	@Test
	public void graphicsRowsOfferTheUnitsOnceAndTheChoiceReachesThePickers() {
		sqlDatabase db = new sqlDatabase(context(), ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		// Rows for the two days before today give the Graphics list something to show.
		for (int day = 1; day <= 2; day++)
			db.updateEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(today - day), 60f + day, 36.6f, ZEROS.substring(1), 0));
		db.close();
		PregPager activity = start(today - 14, "", "");
		PregPager.chartTab.select();
		idle();
		RecyclerView rows = find(activity, R.id.recyclerView);
		// The adapter is refreshed and the looper idled so that the list lays out a first row for
		// getChildAt(0).
		rows.getAdapter().notifyDataSetChanged();
		idle();
		RadioGroup units = rows.getChildAt(0).findViewById(R.id.rgVariable);
		assertEquals(View.VISIBLE, units.getVisibility());
		assertEquals(3, units.getChildCount());
		// The first row is expected to offer a visible group of three unit buttons; its second
		// button switches the weight unit, and the Feeling tab then ends its weight in lb.
		units.getChildAt(1).performClick();
		PregPager.feelingTab.select();
		idle();
		assertTrue(text(activity, R.id.tvWeight).endsWith("lb"));
	}

	@Test
	public void arrowSelectsTheSymptomsTab() {
		PregPager activity = open("");
		activity.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Symptoms", activity.getSupportActionBar().getSelectedTab().getText());
	}

	@Test
	public void feelingCodePacksToAnIntAndReadsBackPadded() {
		// "0010" reads as 2, and a '1' at place 0 of the 28 is 1 << 27.
		assertEquals(2, calendarFragment.StringFromBinaryToInt("0010"));
		assertEquals(0, calendarFragment.StringFromBinaryToInt(ZEROS));
		assertEquals(1 << 27, calendarFragment.StringFromBinaryToInt(bits(0)));
		String stored = bits(1, 13, 26);
		// The flags are written through the mask update and read back; the same 28-character
		// string must return, so a short binary code is padded with leading zeros, and drowse, the
		// mode and the tone are derived from it.
		healthFragment.changeTodayDataByMasque(context(), today, healthFragment.masqFeeling, stored);
		healthFragment.readTodayFile(context(), today);
		assertEquals(stored, feelingFragment.feeling);
		assertTrue(feelingFragment.drowse);
		assertEquals(feelingFragment.mode_good, feelingFragment.mode_Feeling);
		assertEquals(feelingFragment.tone_passive, feelingFragment.mode_Tone);
	}

	@Test
	public void unitConversions() {
		// mode_weights and mode_temperature are static, and these assignments stay in force for
		// later tests unless reset, as SettingsTest's cleanState does.
		feelingFragment.mode_weights = feelingFragment.lb;
		// 150 lb is 68.04 kg, expected as 68.0; 68.2 kg shows as 150.4 lb, 11 st (154 lb) gives
		// 69.9 kg, and 70 kg, 154.3 lb, shows as 11 st 0.3 lb.
		assertEquals(68.0f, feelingFragment.getWeightInKg(150), 0.001f);
		assertEquals("150.4lb", feelingFragment.getValue(context(), 68.2f));
		feelingFragment.mode_weights = feelingFragment.st;
		assertEquals(69.9f, feelingFragment.getWeightInKg(11), 0.001f);
		assertEquals("11 st 0.3 lb", feelingFragment.getValue(context(), 70f));
		feelingFragment.mode_weights = feelingFragment.kg;
		assertEquals(65.4f, feelingFragment.getWeightInKg(65.4f), 0.001f);
		assertEquals("65.4kg", feelingFragment.getValue(context(), 65.4f));
		feelingFragment.mode_temperature = feelingFragment.far;
		// 36.6 × 1.8 + 32 = 97.88, shown as 97.9; 98.6 °F gives 37.0 °C, and Celsius passes
		// through unchanged.
		assertEquals("97.9", feelingFragment.getDegree(36.6f));
		assertEquals(37.0f, feelingFragment.getDegreeInCelsius(98.6f), 0.001f);
		feelingFragment.mode_temperature = feelingFragment.cels;
		assertEquals(37.2f, feelingFragment.getDegreeInCelsius(37.2f), 0.001f);
	}
}
