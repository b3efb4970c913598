/*
 * Robolectric tests that drive the Symptoms tab of PregPager and check two things: what each
 * popup, checkbox and the floating save write into the 27-character health code, both in
 * healthFragment.code and in the day's stored row, and what pregnancy_analytics and
 * pregnancy_correction produce for given weeks. Most tests open the activity through open(). The
 * analytics and correction tests skip the activity and set the shared static fragment fields
 * through pregnancyFrom1000(). Tests that start a pregnancy at a set day then navigate with
 * showLastMonth28.
 */
package com.norlaza;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import static com.norlaza.Diary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Symptoms tab, reached from PregPager; its own jobs on a day of week 3 (no automatic symptoms). */
@RunWith(RobolectricTestRunner.class)
public class SymptomsTest {
	private int today;

	@Before
	public void clock() {
		// Taken fresh before each test, so every offset such as today - 14 is counted from the
		// run's own day.
		today = today();
	}

	private PregPager open() {
		// By the week(w) rule below, a start 14 days back puts today in week 3.
		PregPager activity = start(today - 14, "", "");
		PregPager.healthTab.select();
		idle();
		assertEquals("Symptoms", activity.getSupportActionBar().getSelectedTab().getText());
		return activity;
	}

	private static String dialogText() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * In the dermatology group, bar 1 writes index 5 and saving also sets index 3, giving 0001030.
	 * So a group's flag sits at its first index and bar i sits at flag + 1 + i. For edema, bar 5
	 * at index 13 puts its flag at 8.
	 */
	@Test
	public void groupPopupBarsSetIntensitiesSaveSetsTheFlagCloseTicksTheBox() {
		PregPager activity = open();
		activity.findViewById(R.id.tvDermatology).performClick();
		List<SeekBar> bars = bars(activity);
		assertEquals(3, bars.size());
		assertEquals(4, bars.get(1).getMax());
		slide(bars.get(1), 3);
		assertEquals('3', healthFragment.code.charAt(5));
		activity.findViewById(R.id.save).performClick();
		CheckBox derma = find(activity, R.id.dermatology);
		assertTrue(derma.isChecked());
		assertEquals(View.VISIBLE, derma.getVisibility());
		// The first seven characters of the stored row must match the in-memory code, which shows
		// Save also writes the row.
		assertEquals("0001030", row(today).getCodeHealth().substring(0, 7));

		activity.findViewById(R.id.tvDermatology).performClick();
		assertEquals(3, bars(activity).get(1).getProgress());
		slide(bars(activity).get(1), 0);
		activity.findViewById(R.id.save).performClick();
		// With every bar back at 0, saving hides the box rather than just unticking it.
		assertEquals(View.GONE, derma.getVisibility());
		assertEquals("0000000", row(today).getCodeHealth().substring(0, 7));

		activity.findViewById(R.id.tvEdema).performClick();
		assertEquals(6, bars(activity).size());
		slide(bars(activity).get(5), 2);
		// Close keeps the slid value and ticks the box, just as Save does.
		activity.findViewById(R.id.close).performClick();
		assertNull(activity.findViewById(R.id.rlGroup));
		assertTrue(((CheckBox) find(activity, R.id.edema)).isChecked());
		assertEquals('2', healthFragment.code.charAt(13));
	}

	@Test
	public void dischargePopupStoresKindAndIntensityAndADayWithoutRowHasNone() {
		PregPager activity = open();
		activity.findViewById(R.id.tvBleeding).performClick();
		activity.findViewById(R.id.close).performClick();
		assertFalse(((CheckBox) find(activity, R.id.spotting_bleeding)).isChecked());
		activity.findViewById(R.id.floatButton).performClick();
		// Closing an empty discharge popup leaves nothing to report, so the floating save still
		// answers health_ok.
		assertEquals(activity.getString(R.string.health_ok), dialogText());
		activity.findViewById(R.id.tvBleeding).performClick();
		RadioGroup kinds = find(activity, R.id.group_bleeding);
		assertEquals(6, kinds.getChildCount());
		assertEquals(activity.getString(R.string.with_blood), ((TextView) kinds.getChildAt(4)).getText().toString());
		kinds.getChildAt(4).performClick();
		slide(find(activity, R.id.seekBar), 2);
		activity.findViewById(R.id.save).performClick();
		assertTrue(((CheckBox) find(activity, R.id.spotting_bleeding)).isChecked());
		// Index 25 holds the discharge kind (child 4 gives 5) and index 26 its intensity, here 2.
		assertEquals("52", row(today).getCodeHealth().substring(25));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		PregPager.calendarTab.select();
		idle();
		// When today is the 1st, yesterday lies in the previous month, which must be shown before
		// its day can be tapped.
		if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			activity.findViewById(R.id.minusMonth).performClick();
		tapDay(activity, yesterday.get(Calendar.DAY_OF_MONTH));
		assertEquals(today - 1, calendarFragment.currentDate);
		PregPager.healthTab.select();
		idle();
		activity.findViewById(R.id.floatButton).performClick();
		assertEquals(activity.getString(R.string.health_ok), dialogText());
		// Yesterday had no row, yet the floating save still writes one whose discharge positions
		// read 00.
		assertEquals("00", row(today - 1).getCodeHealth().substring(25));
	}

	@Test
	public void untickingABoxClearsItsGroup() {
		PregPager activity = open();
		activity.findViewById(R.id.tvHeadaches).performClick();
		slide(bars(activity).get(0), 2);
		slide(bars(activity).get(1), 3);
		activity.findViewById(R.id.save).performClick();
		CheckBox box = find(activity, R.id.headaches);
		// Flag 1 at index 0, then bars 0 and 1 at indexes 1 and 2.
		assertEquals("123", healthFragment.code.substring(0, 3));
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals(View.GONE, box.getVisibility());
		assertEquals("000", healthFragment.code.substring(0, 3));
		// Leaving the tab and coming back reloads the day. This checks that the unticked, cleared
		// group was stored as well as held in memory.
		PregPager.feelingTab.select();
		idle();
		PregPager.healthTab.select();
		idle();
		assertEquals("000", row(today).getCodeHealth().substring(0, 3));
		assertEquals("000", healthFragment.code.substring(0, 3));
		assertFalse(box.isChecked());

		activity.findViewById(R.id.tvBleeding).performClick();
		((RadioGroup) find(activity, R.id.group_bleeding)).getChildAt(4).performClick();
		slide(find(activity, R.id.seekBar), 1);
		activity.findViewById(R.id.save).performClick();
		// Unticking the discharge box clears its kind and intensity, so the analytics find nothing
		// to report.
		activity.findViewById(R.id.spotting_bleeding).performClick();
		activity.findViewById(R.id.floatButton).performClick();
		assertEquals(activity.getString(R.string.health_ok), dialogText());
	}

	@Test
	public void floatingSaveStoresTheDayAndShowsTheAnalytics() {
		PregPager activity = open();
		View save = activity.findViewById(R.id.floatButton);
		// The floating save stays hidden until a popup's Save changes the day, and it hides again
		// once pressed.
		assertEquals(View.GONE, save.getVisibility());
		activity.findViewById(R.id.tvHeadaches).performClick();
		slide(bars(activity).get(0), 4);
		activity.findViewById(R.id.save).performClick();
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		// Intensity 4 on headaches bar 0 is enough by itself to give the doctor warning.
		assertEquals("See a doctor.\n\t\t\t\t\tReasons:\nHeadaches", dialogText());
		assertEquals("14", row(today).getCodeHealth().substring(0, 2));
		assertEquals(View.GONE, save.getVisibility());
	}

	/** The 28th of the previous month. */
	private static int lastMonth28() {
		Calendar day28 = Calendar.getInstance();
		day28.add(Calendar.MONTH, -1);
		// Calendar months count from 0, hence the + 1. Every month has a 28th, and add(MONTH, -1)
		// in January also steps the year back.
		return ConceptioDeMente.getDate("28/" + (day28.get(Calendar.MONTH) + 1) + "/" + day28.get(Calendar.YEAR));
	}

	/** Shows the 28th of the previous month from the Calendar tab, as "−" does from this month's 28th. */
	private static void showLastMonth28(PregPager activity) {
		PregPager.calendarTab.select();
		idle();
		tapDay(activity, 28);
		activity.findViewById(R.id.minusMonth).performClick();
		idle();
		assertEquals(lastMonth28(), calendarFragment.currentDate);
	}

	@Test
	public void automaticSymptomsFollowTheWeekOfEachFilledDay() {
		int p = lastMonth28();
		// Starting 41 days before p means the rows checked below at p, p - 8 and p - 14 come from
		// the automatic fill, not from entries.
		PregPager activity = start(p - 41, "", "");
		showLastMonth28(activity);
		String week4 = "0000000110000110100000000", week6 = "0001001110000110101000000";
		assertEquals(week6, row(p).getCodeHealth().substring(0, 25));
		// Feeling codes are bit sets, written here as binary strings for reading.
		assertEquals(Integer.parseInt("0110000000000000000000000001", 2), row(p).getCodeFeeling());
		assertEquals(week4, row(p - 8).getCodeHealth().substring(0, 25));
		assertEquals(0, row(p - 8).getCodeFeeling());
		assertEquals(week4, row(p - 14).getCodeHealth().substring(0, 25));
		assertEquals(1 << 16, row(p - 14).getCodeFeeling());
		// Twenty-one days back no row is made, so the fill reaches only part of the past days.
		assertNull(row(p - 21));
		PregPager.healthTab.select();
		idle();
		assertTrue(((CheckBox) find(activity, R.id.dermatology)).isChecked());
	}

	@Test
	public void calendarFillLeavesTheShownDayAloneAndFollowsTheSetting() {
		int p = lastMonth28(); // week 12, with a discharge of kind 5 entered
		String entered = "000000000000000000000000052";
		// The loop runs twice: once with a non-empty symptom setting string and once with the
		// empty one. The empty run comes last, so the check after the loop sees its rows.
		for (String symptoms : new String[]{"sym//0\n", ""}) {
			sqlDatabase db = new sqlDatabase(context(), ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
			// This row is written before the activity starts, so the fill must find it already
			// there and keep its code and weight.
			db.updateEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(p), 67.1f, 36.7f, entered, 0));
			db.close();
			showLastMonth28(start(p - 77, "", symptoms));
			assertEquals(entered, row(p).getCodeHealth());
			assertEquals(67.1f, row(p).getWeight(), 0f);
			assertEquals(entered, healthFragment.code);
			// The discharge kind is read back from index 25 of the entered code into the bleeding
			// field.
			assertEquals(5, healthFragment.bleeding);
			if (!symptoms.isEmpty())
				assertNull(row(p - 21));
		}
		// Only the empty-setting run leaves this row, which p - 77 places in week 9 by the week(w)
		// rule.
		assertEquals("000110012000011020200000032", row(p - 21).getCodeHealth()); // week 9
	}

	/** A pregnancy from day 1000 with no rows and nothing in memory. */
	private static void pregnancyFrom1000() {
		// These values go straight into the shared static fields, so no activity or database row
		// is needed.
		settingsFragment.pregnancy = 1000;
		settingsFragment.pregnancy_finished = 1294;
		settingsFragment.weight = 60;
		calendarFragment.dates = null;
		calendarFragment.entryCurrent = null;
		healthFragment.code = ZEROS.substring(1);
		healthFragment.bleeding = healthFragment.nothing;
	}

	@Test
	public void analyticsThresholdsByWeek() {
		pregnancyFrom1000();
		// A nausea value of 3 at index 16 is reported from week 9 on, while a value of 4 is
		// reported already in week 8.
		healthFragment.code = "000000000000000030000000000";
		assertEquals("", healthFragment.pregnancy_analytics(context(), week(8))[0]);
		assertEquals("Nausea (strong)", healthFragment.pregnancy_analytics(context(), week(9))[0]);
		healthFragment.code = "000000000000000040000000000";
		String[] week8 = healthFragment.pregnancy_analytics(context(), week(8));
		assertEquals("Nausea (very strong)", week8[0]);
		assertTrue(week8[1].contains(context().getString(R.string.recom_8)));
		assertTrue(week8[1].contains(context().getString(R.string.to_see_a_doctor)));
		healthFragment.code = "000000000000010000000000051";
		healthFragment.bleeding = 5;
		// Kind 5 with intensity 1 is listed in week 9 but not in week 10.
		assertTrue(healthFragment.pregnancy_analytics(context(), week(9))[0].contains("Discharge with blood (weak)"));
		assertFalse(healthFragment.pregnancy_analytics(context(), week(10))[0].contains("with blood"));
		healthFragment.code = "000000000000040000000000000";
		healthFragment.bleeding = healthFragment.nothing;
		// Index 12 at 4 appears as the second line in week 25 and is gone by week 26.
		assertEquals("Pelvic pain (very strong)", healthFragment.pregnancy_analytics(context(), week(25))[0].split("\n")[1]);
		assertFalse(healthFragment.pregnancy_analytics(context(), week(26))[0].contains("Pelvic"));
		assertTrue(healthFragment.pregnancy_analytics(context(), week(20))[0].contains("( -2.9kg )"));
		// Each start weight in turn goes through weeks 14 to 40, and the minimum limit must stay
		// below the maximum at every week.
		for (float start : new float[]{50, 70, 80}) { // the normal band of each table is never empty
			settingsFragment.weight = start;
			for (int w = 14; w <= 40; w++)
				assertTrue(start + " week " + w, healthFragment.getMinLimitNormalWeight(context(), w) < healthFragment.getMaxLimitNormalWeight(context(), w));
		}
		settingsFragment.weight = 60;
		healthFragment.code = ZEROS.substring(1);
		// With no symptoms, week 11 still gives an ultrasound line in the recommendations, and
		// week 12 gives no recommendation.
		assertEquals(context().getString(R.string.ultrasound), healthFragment.pregnancy_analytics(context(), week(11))[1].split("\n")[1]);
		assertEquals("", healthFragment.pregnancy_analytics(context(), week(12))[1]);
	}

	private static int week(int week) {
		// Week 1 begins on the pregnancy day, so week(3) = 1000 + 14 = 1014 and week(20) = 1133.
		return settingsFragment.pregnancy + (week - 1) * 7;
	}

	@Test
	public void automaticSymptomsByWeek() {
		pregnancyFrom1000();
		// The shown day is set to week 20 here. Week 33 lies after it, yet it is still filled
		// below.
		calendarFragment.currentDate = week(20);
		// Week 3 gets no automatic symptoms, so the call returns false and no row is written.
		assertFalse(healthFragment.pregnancy_correction(context(), week(3)));
		assertNull(row(week(3)));
		// Each entry holds a week, the expected 27-character health code, and the feeling code in
		// binary. The week also serves as the assertion message.
		String[][] expected = {
				{"4", "000000011000011010000000032", "0000000000010000000000000000"},
				{"8", "000120013000011030300000032", "0110000000000000000000000001"},
				{"12", "000000011000011100000000031", "0000000000000110000000000000"},
				{"33", "104000014044041400001044431", "0110010000000000000000000001"}};
		for (String[] w : expected) {
			assertTrue(healthFragment.pregnancy_correction(context(), week(Integer.parseInt(w[0]))));
			Entry entry = row(week(Integer.parseInt(w[0])));
			assertEquals(w[0], w[1], entry.getCodeHealth());
			assertEquals(w[0], Integer.parseInt(w[2], 2), entry.getCodeFeeling());
		}
	}
}
