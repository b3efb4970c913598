/*
 * Robolectric tests of the Calendar tab: the six-week grid of 42 cells, stepping by month, tapping
 * a day (which first saves the pending entry), the plain look of days after the pregnancy's end,
 * and the day-number arithmetic underneath. Each test writes a pregnancy start, opens the tab and
 * finds cells and weekday heads by id offsets from R.id.txt1 and R.id.wd1. The cell backgrounds
 * are identified by the drawable resource each was created from.
 */
package com.norlaza;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norlaza.Diary.idle;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	private View cal;

	/**
	 * calendarFragment keeps its calendar, selected cells and date list in static fields, so they
	 * are cleared along with the pager's state.
	 */
	@Before
	public void cleanState() {
		PregPager.bFirstTime = true;
		PregPager.currentFragment = null;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		calendarFragment.currentDate = 0;
		calendarFragment.calendar = null;
		calendarFragment.selectedCell = calendarFragment.lastSelectedCell = null;
		calendarFragment.dates = null;
	}

	/** Saves a pregnancy that began daysAgo days ago, starts the app and opens the Calendar tab. */
	private void openCalendar(int daysAgo) {
		// currentDate is read once so the start can be placed daysAgo before today, then zeroed so
		// that the app computes its own date; the end is the start plus 294 days.
		settingsFragment.setCurrentDate(RuntimeEnvironment.getApplication());
		int today = settingsFragment.currentDate;
		ConceptioDeMente.createAndSaveInNewFile(RuntimeEnvironment.getApplication(), ConceptioDeMente.FILE_SETTINGS,
				"prg//" + (today - daysAgo) + "\npfn//" + (today - daysAgo + 294) + "\n");
		settingsFragment.currentDate = 0;
		Diary.start();
		PregPager.calendarTab.select();
		idle();
		cal = PregPager.currentFragment.getView();
	}

	private String text(int id) {
		return ((TextView) cal.findViewById(id)).getText().toString();
	}

	private TextView cell(int i) {
		// Cells have consecutive ids from R.id.txt1, 42 of them for six weeks.
		return (TextView) cal.findViewById(R.id.txt1 + i);
	}

	/** The cell of this month that shows day d. */
	private TextView day(int d) {
		// Clickable cells are taken as this month's days, since padding days from the neighbouring
		// months can repeat numbers such as 1 or 30.
		for (int i = 0; i < 42; i++)
			if (cell(i).isClickable() && cell(i).getText().toString().trim().equals("" + d))
				return cell(i);
		throw new AssertionError("no day " + d);
	}

	private void click(int id) {
		cal.findViewById(id).performClick();
		idle();
	}

	private static int background(View v) {
		// Robolectric's shadow tells which drawable resource the background was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String title(Calendar c) {
		return new SimpleDateFormat("MMMM yyyy", Locale.US).format(c.getTime());
	}

	@Test
	public void monthViewShowsTitleHeadsDaysTodayAndTrimester() {
		openCalendar(140); // week 21 today: every day of this month lies in the second trimester
		Calendar c = Calendar.getInstance();
		assertEquals(title(c), text(R.id.title));
		String heads = "";
		for (int i = 0; i < 7; i++)
			heads += text(R.id.wd1 + i);
		assertEquals("SMTWTFS", heads);

		int today = c.get(Calendar.DAY_OF_MONTH), shownMonth = c.get(Calendar.MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to the Sunday on or before the 1st (DAY_OF_WEEK is 1 for Sunday); for
		// example, a month starting on a Wednesday steps back 3 days. The 42 cells then run on
		// from there.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		int grey = RuntimeEnvironment.getApplication().getColor(R.color.myColorYellowDirty);
		for (int i = 0; i < 42; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			TextView tv = cell(i);
			assertEquals("cell " + i, "" + c.get(Calendar.DAY_OF_MONTH), tv.getText().toString().trim());
			boolean inMonth = c.get(Calendar.MONTH) == shownMonth;
			// Days outside the shown month, and only those, are drawn in the grey
			// myColorYellowDirty.
			assertEquals("cell " + i, !inMonth, grey == tv.getCurrentTextColor());
			if (inMonth)
				assertEquals("cell " + i, c.get(Calendar.DAY_OF_MONTH) == today ? R.drawable.selected_day_now
						: R.drawable.table_border_second, background(tv));
		}
	}

	@Test
	public void plusAndMinusMoveOneMonthAndKeepTheDayWithinIt() {
		// Last year is used, or the year before when last year is a leap year, so February has 28
		// days. The pregnancy starts on 1 January of that year, and the expected week is counted
		// from it.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		if (year % 4 == 0)
			year--; // a year whose February has 28 days: there 10/2 and 10/3 share a cell
		settingsFragment.setCurrentDate(RuntimeEnvironment.getApplication());
		int start = ConceptioDeMente.getDate("1/1/" + year);
		openCalendar(settingsFragment.currentDate - start);
		Calendar c = Calendar.getInstance();
		int shown = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
		// month shown, day tapped, button, day expected
		int[][] cases = {{1, 31, R.id.plusMonth, 28}, {2, 10, R.id.plusMonth, 10}, {3, 31, R.id.plusMonth, 30},
				{5, 31, R.id.minusMonth, 30}};
		for (int[] k : cases) {
			// Clicks plus or minus until the grid shows month k[0]; shown counts months as year*12
			// plus the zero-based month.
			for (; shown < year * 12 + k[0] - 1; shown++)
				click(R.id.plusMonth);
			for (; shown > year * 12 + k[0] - 1; shown--)
				click(R.id.minusMonth);
			day(k[1]).performClick();
			click(k[2]);
			shown += k[2] == R.id.plusMonth ? 1 : -1;
			// Traced: 31 January then plus lands on 28 February, because the day is clamped to the
			// new month's length; {5, 31, minus, 30} ends on 30 April.
			c.set(year, shown % 12, k[3]);
			assertEquals(title(c), text(R.id.title));
			String target = k[3] + "/" + (shown % 12 + 1) + "/" + year;
			assertTrue(text(R.id.selectedDate), text(R.id.selectedDate).endsWith(", " + target));
			// 10 February is 40 days after 1 January, so the week is 40/7+1 = 6.
			int week = (ConceptioDeMente.getDate(target) - start) / 7 + 1;
			assertEquals("Pregnancy: " + editFragment.onNumToRom(week) + " week", text(R.id.tvStage));
		}
	}

	@Test
	public void tappingADaySelectsItAndSavesThePendingEntryFirst() {
		openCalendar(140);
		Calendar c = Calendar.getInstance();
		// Day 1 is tapped, or day 2 when today is the 1st, so the tap always moves the selection
		// away from today.
		int today = c.get(Calendar.DAY_OF_MONTH), d = today == 1 ? 2 : 1;
		String strToday = ConceptioDeMente.getCorrectDate(calendarFragment.NOW);
		// A pending entry for today weighing 71.5, which tapping another day must write to the
		// diary before it changes the selection.
		calendarFragment.entryCurrent = new Entry(-1, strToday, 71.5f, 36.6f, "", 0);

		day(d).performClick();
		idle();
		c.set(Calendar.DAY_OF_MONTH, d);
		String weekday = new SimpleDateFormat("EEEE", Locale.US).format(c.getTime());
		assertEquals(weekday + ", " + d + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR),
				text(R.id.selectedDate));
		assertEquals("2 trimester", text(R.id.tvTrimestre));
		// With the start 140 days ago, day d is 140-(today-d) days in; for example, today the 15th
		// and d the 1st give 126/7+1 = 19.
		int week = (140 - (today - d)) / 7 + 1;
		assertEquals("Pregnancy: " + editFragment.onNumToRom(week) + " week", text(R.id.tvStage));
		sqlDatabase db = new sqlDatabase(RuntimeEnvironment.getApplication(), ConceptioDeMente.FILE_TODAY, null,
				ConceptioDeMente.FILE_TODAY_VERSION);
		assertEquals(71.5f, db.findEntry("date", strToday).getWeight(), 0.01f);
		db.close();

		String heading = text(R.id.selectedDate);
		cell(41).performClick(); // always a day of the next month
		idle();
		// A tap on the next month's cell changes nothing: the heading stays the same and day d
		// keeps the selected_day background.
		assertEquals(heading, text(R.id.selectedDate));
		assertEquals(R.drawable.selected_day, background(day(d)));
	}

	@Test
	public void daysFromTheEndOfThePregnancyOnStayUnmarked() {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		openCalendar(294 + today - 1); // the 42 weeks ended on the 1st of this month
		// Every other day of the month falls after the end and keeps the plain table_border; today
		// is skipped because it has a background of its own.
		for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
			if (d != today)
				assertEquals("day " + d, R.drawable.table_border, background(day(d)));
	}

	@Test
	public void dateArithmeticKnowsMonthLengthsAndLeapYears() {
		// Takes the year and then the month 1-12. 2100 is not a leap year, being divisible by 100
		// but not by 400, while 2000 is.
		assertEquals(29, ConceptioDeMente.getNumberOfDaysInMonth(2024, 2));
		assertEquals(28, ConceptioDeMente.getNumberOfDaysInMonth(2100, 2));
		assertEquals(29, ConceptioDeMente.getNumberOfDaysInMonth(2000, 2));
		assertEquals(30, ConceptioDeMente.getNumberOfDaysInMonth(2026, 4));
		assertEquals(31, ConceptioDeMente.getNumberOfDaysInMonth(2026, 12));
		// day 1 is 1/1/1901; every day of 1999..2101 converts both ways
		java.time.LocalDate first = java.time.LocalDate.of(1901, 1, 1);
		// About 37,600 days are checked both ways: getCorrectDate gives d/m/yyyy without leading
		// zeros, and getDate parses that back to the same number.
		for (int d = ConceptioDeMente.getDate("1/1/1999"); d <= ConceptioDeMente.getDate("31/12/2101"); d++) {
			java.time.LocalDate t = first.plusDays(d - 1);
			String s = t.getDayOfMonth() + "/" + t.getMonthValue() + "/" + t.getYear();
			assertEquals(s, ConceptioDeMente.getCorrectDate(d));
			assertEquals(s, d, ConceptioDeMente.getDate(s));
		}
	}
}
