/*
 * Runs PregPager under Robolectric to check the Edit tab: the day summary, the notes field with
 * Save and Reminder, adding the notes to the device calendar, the medicine lists, and the dialog
 * for unsaved notes. Each test first writes the settings file with `settings`, then opens the
 * activity with `start`, so the page reads that file when it loads. `cleanState` runs before each
 * test and resets the app's static fields and the static lists of `CalendarStub`. Tests move
 * between tabs with `select` and `click`, which let the main looper run. They read dialogs through
 * `ShadowDialog` and stored notes through `remind`.
 */
package com.norlaza;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norlaza.Diary.idle;

/** The Edit tab (day page): summary, notes, reminders, contraindications and unsaved notes. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
	/**
	 * Set by `start`; `v`, `text`, `click` and `cardColor` all read views from it, so a test must
	 * call `start` before using them.
	 */
	PregPager a;
	int today;

	/**
	 * These are static fields, so a selected day, a saved text or a chosen calendar from one test
	 * could otherwise carry into the next one.
	 */
	@Before
	public void cleanState() {
		PregPager.bFirstTime = true;
		settingsFragment.pregnancy = healthFragment.nothing;
		// `setCurrentDate` is used only to learn today's date. `currentDate` is then set back to 0
		// so that the app picks its own date when the activity starts.
		settingsFragment.setCurrentDate(app());
		today = settingsFragment.currentDate;
		settingsFragment.currentDate = 0;
		calendarFragment.currentDate = 0;
		calendarFragment.dates = null;
		calendarFragment.lastWarning = 0;
		calendarFragment.lastSelectedCell = calendarFragment.selectedCell = null;
		editFragment.lastDate = 0;
		dialogs.strTextSave = null;
		settingsFragment.calendarId = settingsFragment.calendarName = null;
		feelingFragment.mode_weights = feelingFragment.kg;
		feelingFragment.mode_temperature = feelingFragment.cels;
		// The provider's lists and failure count are static and shared by every provider instance,
		// so they are cleared here rather than in the provider.
		CalendarStub.calendars.clear();
		CalendarStub.events.clear();
		CalendarStub.reminders.clear();
		CalendarStub.failures = 0;
	}

	static Application app() { return RuntimeEnvironment.getApplication(); }

	/**
	 * Writes the settings file with `extra` lines in front and a second date 294 days after
	 * `pregnancy`. For example, `today - 100` gives `today + 194`.
	 */
	static void settings(String extra, int pregnancy) {
		ConceptioDeMente.createAndSaveInNewFile(app(), ConceptioDeMente.FILE_SETTINGS,
				extra + "prg//" + pregnancy + "\npfn//" + (pregnancy + 294) + "\n");
	}

	/**
	 * `Diary.start` builds and sets up the activity, then idles the looper so the page change
	 * posted by `onResume` runs.
	 */
	void start() {
		a = Diary.start();
	}

	/**
	 * Idling after `select` runs the work the tab change posts; without it the page would still
	 * show the old tab's state.
	 */
	static void select(ActionBar.Tab tab) { tab.select(); idle(); }

	@SuppressWarnings("unchecked")
	<T extends View> T v(int id) { return (T) a.findViewById(id); }

	String text(int id) { return ((TextView) v(id)).getText().toString(); }

	void click(int id) { v(id).performClick(); idle(); }

	/**
	 * Reads the default color of the card's background `ColorStateList`. Tests compare it with app
	 * colors to tell the trimester or outside-period look.
	 */
	int cardColor() { return ((CardView) v(R.id.cardView)).getCardBackgroundColor().getDefaultColor(); }

	/** Taps the cell of this day of the shown month in the Calendar tab. */
	void tapDay(int day) {
		// 42 cells is six rows of seven. Ids are taken to run on from `txt1`. Cells that are not
		// clickable are skipped, and the text is trimmed before the number is compared.
		for (int i = 0; i < 42; i++) {
			TextView cell = v(R.id.txt1 + i);
			if (cell.isClickable() && cell.getText().toString().trim().equals("" + day)) {
				cell.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** A day of the shown month other than the selected one. */
	static int otherDay() {
		// Returns 11 when the selected day of the month is 10 and 10 otherwise, so the tap always
		// lands on a different day.
		return ConceptioDeMente.getDay(ConceptioDeMente.getCorrectDate(calendarFragment.currentDate)) == 10 ? 11 : 10;
	}

	/**
	 * Looks up the row by the same formatted date the app uses and closes the database before
	 * returning. It gives null when no row exists for that date.
	 */
	static String remind(int date) {
		sqlRemindBase db = new sqlRemindBase(app(), ConceptioDeMente.FILE_REMIND, null, ConceptioDeMente.FILE_REMIND_VERSION);
		Remind r = db.findRemind("date", ConceptioDeMente.getCorrectDate(date));
		db.close();
		return r == null ? null : r.getRemind();
	}

	static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	/** The visible, non-empty texts of the dialog, each in brackets. */
	static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Walks the view tree depth first. An invisible view returns before its children are visited,
	 * so the whole subtree is skipped. Texts come out in tree order, e.g. message, notes, then
	 * buttons.
	 */
	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	static void press(Dialog d, int button) { ((AlertDialog) d).getButton(button).performClick(); idle(); }

	/** Touches the key with this code on the keyboard view, as a finger does. */
	static void key(KeyboardView kv, int code) {
		// Uses the first key whose primary code matches. It touches the key's centre, shifted by
		// the view's padding, with a down event and an up event 10 ms apart.
		for (Keyboard.Key k : kv.getKeyboard().getKeys())
			if (k.codes[0] == code) {
				float x = kv.getPaddingLeft() + k.x + k.width / 2f, y = kv.getPaddingTop() + k.y + k.height / 2f;
				long now = SystemClock.uptimeMillis();
				kv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				kv.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
				idle();
				return;
			}
		throw new AssertionError("no key " + code);
	}

	/** A device calendar provider: lists the calendars, stores events with a calendar id and their reminders. */
	public static class CalendarStub extends ContentProvider {
		/**
		 * A calendar's id is its index plus one, so the first name added, "Home", is listed with
		 * id "1".
		 */
		static final List<String> calendars = new ArrayList<>();
		static final List<ContentValues> events = new ArrayList<>(), reminders = new ArrayList<>();
		static int failures;

		@Override public boolean onCreate() { return true; }

		/**
		 * Ignores the selection and order arguments. `MatrixCursor.addRow` needs one value per
		 * column, so the projection must have exactly two columns: id first, then name.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < calendars.size(); i++) c.addRow(new Object[]{"" + (i + 1), calendars.get(i)});
			return c;
		}

		/**
		 * The post-decrement runs on every events insert, so with `failures = 1` the first insert
		 * returns null and later ones go through. Reminders never touch the count. The returned id
		 * is the list size after adding, so the first stored event gets id 1.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> to = uri.getPath().contains("events") ? events : reminders;
			if (to == events && (failures-- > 0 || values.getAsString(CalendarContract.Events.CALENDAR_ID) == null))
				return null;
			to.add(values);
			return ContentUris.withAppendedId(uri, to.size());
		}

		/**
		 * The remaining provider calls do nothing: no type, and zero rows deleted or updated.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] args) { return 0; }
	}

	// Job 1: the app opens the day page for today's diary; then an earlier day of another trimester.
	@Test
	public void daySummaryShowsTrimesterWeekMeasuresAndEveryComplaint() {
		// A start 100 days ago falls in week 15, which the title shows as "XV" in the second
		// trimester. With these extra setting lines the page shows 60 kg as 132.3 lb (60 × 2.2046)
		// and 37 °C as 98.6 °F (37 × 1.8 + 32).
		settings("mwg//1\nmtm//1\n", today - 100);
		sqlDatabase db = new sqlDatabase(app(), ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		// migraine moderate; discharge like egg white, weak; flu, insomnia, drowse and tiredness
		db.addEntry(new Entry(0, ConceptioDeMente.getCorrectDate(today), 60f, 37f, "120000000000000000000000021", 15));
		db.close();
		start();

		// The activity opens on the Edit tab without any tab being selected.
		assertEquals("Edit", a.getSupportActionBar().getSelectedTab().getText());
		assertEquals(a.getColor(R.color.color_second), cardColor());
		assertEquals("Pregnancy: \tII trimester\n\t\t\t\tXV week", text(R.id.pregnancyTitle));
		assertTrue(text(R.id.pregnancyDescription).startsWith(healthFragment.phasePregnancy(a, 15)));
		assertEquals("Weight 132.3lb\nTemperature 98.6 °F", text(R.id.measures_data));
		String day = text(R.id.dayDescription);
		assertTrue(day, day.contains("I feel unwell\n\t\tCold symptoms\n\t\tInsomnia\n\t\tDrowsiness\n\t\tTiredness\n"));
		assertTrue(day, day.contains("Migraine (moderate)"));
		assertTrue(day, day.contains("Discharge like egg white (weak)"));

		select(PregPager.calendarTab);
		click(R.id.minusMonth);
		tapDay(1); // 28 to 61 days ago: weeks 6 to 11, before the diary starts
		select(PregPager.editTab);
		// Week 6 to 11 gets the first-trimester card color.
		assertEquals(a.getColor(R.color.color_first), cardColor());
		assertTrue(text(R.id.pregnancyTitle).startsWith("Pregnancy: \tI trimester"));
		// Measures are hidden because no diary row exists for that day.
		assertEquals(View.GONE, v(R.id.measures_data).getVisibility());
	}

	// Job 1 branches: a day before the pregnancy gets its own text; a later day only its description.
	@Test
	public void daysOutsideObservationGetTheirOwnText() {
		// With a start 10 days ago, day 1 of last month falls before the pregnancy.
		settings("", today - 10);
		start();
		select(PregPager.calendarTab);
		click(R.id.minusMonth);
		tapDay(1);
		// After the tap, `currentDate` holds the tapped date; the title is expected to begin with
		// it.
		int first = calendarFragment.currentDate;
		select(PregPager.editTab);
		assertEquals(ConceptioDeMente.getCorrectDate(first) + " This date is outside the observation period.\n"
				+ "(estimated values)", text(R.id.pregnancyTitle));
		assertEquals(a.getColor(R.color.myColorYellowLight), cardColor());
		assertEquals(View.GONE, v(R.id.pregnancyDescription).getVisibility());

		select(PregPager.calendarTab);
		// Two steps forward from last month is next month, so day 20 is after today. It has a
		// description but no diary row, so measures and day text are gone.
		click(R.id.plusMonth);
		click(R.id.plusMonth);
		tapDay(20);
		select(PregPager.editTab);
		assertEquals(View.VISIBLE, v(R.id.pregnancyDescription).getVisibility());
		assertEquals(View.GONE, v(R.id.measures_data).getVisibility());
		assertEquals(View.GONE, v(R.id.dayDescription).getVisibility());
	}

	// Job 2: stored notes load without Save; typing shows Save and Reminder; Save stores and shows them.
	@Test
	public void notesLoadTypeAndSave() {
		settings("", today - 100);
		// Stored before `start`, so the page has to load it from the store on opening.
		ConceptioDeMente.saveToConceptioCalendar(app(), "Buy vitamins", today);
		start();
		select(PregPager.editTab);
		EditText notes = v(R.id.etNotes);
		assertEquals("Buy vitamins", notes.getText().toString());
		assertEquals(View.GONE, v(R.id.buttonSave).getVisibility());

		// Any change to the field makes Save and Reminder appear.
		notes.append(" and iron");
		assertEquals(View.VISIBLE, v(R.id.buttonSave).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.buttonReminder).getVisibility());
		click(R.id.buttonSave);
		assertEquals("Buy vitamins and iron", remind(today));
		assertTrue(texts(dialog()), texts(dialog()).contains("[Buy vitamins and iron]"));
	}

	// Job 2 branch: an earlier day's notes get Save but no Reminder.
	@Test
	public void earlierDayNotesGetNoReminder() {
		settings("", today - 100);
		start();
		select(PregPager.calendarTab);
		click(R.id.minusMonth);
		tapDay(1);
		int day = calendarFragment.currentDate;
		select(PregPager.editTab);
		((EditText) v(R.id.etNotes)).setText("Felt kicks");
		assertEquals(View.VISIBLE, v(R.id.buttonSave).getVisibility());
		// For a past day Reminder is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, v(R.id.buttonReminder).getVisibility());
		click(R.id.buttonSave);
		assertEquals("Felt kicks", remind(day));
		// The notes are stored under the tapped date only.
		assertNull(remind(today));
	}

	// Job 3: OK puts the notes as an all-day event with an alert into the device's calendar.
	@Test
	public void reminderGoesIntoTheDeviceCalendar() {
		settings("", today - 100);
		// Registering under `CalendarContract.AUTHORITY` sends the app's calendar queries and
		// inserts to `CalendarStub`. The permissions are granted so the app goes on to query it.
		Robolectric.setupContentProvider(CalendarStub.class, CalendarContract.AUTHORITY);
		CalendarStub.calendars.add("Home");
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		start();
		select(PregPager.editTab);
		((EditText) v(R.id.etNotes)).setText("Doctor at 10");
		click(R.id.buttonReminder);
		// The question names the calendar that the query returned.
		assertEquals("[Add a reminder to the calendar for " + ConceptioDeMente.getCorrectDate(today)
				+ "? (Home)][Doctor at 10][Cancel][OK]", texts(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		assertEquals(1, CalendarStub.events.size());
		ContentValues event = CalendarStub.events.get(0);
		assertEquals("Pregnancy Diary: Doctor at 10", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals("1", event.getAsString(CalendarContract.Events.CALENDAR_ID));
		assertTrue(event.getAsBoolean(CalendarContract.Events.ALL_DAY));
		assertTrue(event.getAsBoolean(CalendarContract.Events.HAS_ALARM));
		assertEquals(1, CalendarStub.reminders.size());
		assertEquals(CalendarContract.Reminders.METHOD_ALERT,
				(int) CalendarStub.reminders.get(0).getAsInteger(CalendarContract.Reminders.METHOD));
		// The reminder points to event id 1, the id that `insert` returned for the first event.
		assertEquals(1L, (long) CalendarStub.reminders.get(0).getAsLong(CalendarContract.Reminders.EVENT_ID));
	}

	// Job 3 error paths: a failed insert asks again with the error as title and the user's text;
	// with no calendar the notes stay in the app's own store.
	@Test
	public void failedOrMissingCalendarKeepsTheNotes() {
		settings("", today - 100);
		Robolectric.setupContentProvider(CalendarStub.class, CalendarContract.AUTHORITY);
		CalendarStub.calendars.add("Home");
		// Makes the first event insert fail while still allowing the retry.
		CalendarStub.failures = 1;
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		start();
		select(PregPager.editTab);
		((EditText) v(R.id.etNotes)).setText("Scan");
		click(R.id.buttonReminder);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The failure dialog keeps the user's text and the calendar name.
		assertEquals("[The reminder could not be added to the calendar. It was saved in the diary. "
				+ ConceptioDeMente.getCorrectDate(today) + "? (Home)][Scan][Cancel][OK]", texts(dialog()));
		// Even though the insert failed, the notes are already in the app's own store.
		assertEquals("Scan", remind(today));
		// The second OK succeeds because `failures` is used up.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Pregnancy Diary: Scan", CalendarStub.events.get(0).getAsString(CalendarContract.Events.TITLE));

		CalendarStub.calendars.clear();
		// With no calendar listed and none chosen before, the query finds nothing.
		settingsFragment.calendarId = settingsFragment.calendarName = null; // no calendar was ever chosen
		((EditText) v(R.id.etNotes)).setText("Scan again");
		click(R.id.buttonReminder);
		// Two dialogs open in turn: the one before last says no calendar exists, and the last
		// confirms the app's own store.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals("[No calendar was found on the device.][OK]", texts(shown.get(shown.size() - 2)));
		assertEquals("[Saved in the calendar of Pregnancy Diary][Scan again][OK]", texts(dialog()));
		assertEquals("Scan again", remind(today));
		// The event count stays at the one from the retry.
		assertEquals(1, CalendarStub.events.size());
	}

	// Job 4: the medical button lists what is not recommended now and two lists that open and close.
	@Test
	public void contraindicationsOpenAndCloseTheirLists() {
		// Week 15 again, so the "now" text is the second-trimester one.
		settings("", today - 100);
		start();
		select(PregPager.editTab);
		click(R.id.buttonMedical);
		Dialog d = dialog();
		assertEquals("Second trimester\nStreptomycin: avoid in months 3 to 5.",
				((TextView) d.findViewById(R.id.now_unrecommended)).getText().toString());
		int[] lists = {R.id.strongly_unrecommended, R.id.unrecommended};
		String[] firsts = {"Quinine", "Warfarin"};
		// Each heading is clicked to open its list, checked, and clicked again to close it.
		for (int i = 0; i < 2; i++) {
			TextView list = d.findViewById(lists[i]);
			String heading = list.getText().toString();
			list.performClick();
			Spanned open = (Spanned) list.getText();
			int at = open.toString().indexOf(firsts[i]);
			// The open list is the heading, a newline, a fixed bullet character, a tab, then the
			// first item.
			assertTrue(open.toString(), open.toString().startsWith(heading + "\n\u25CF\t" + firsts[i]));
			boolean bold = false;
			// The first item counts as bold only if a BOLD span covers it and ends exactly where
			// the name ends.
			for (StyleSpan s : open.getSpans(at, at + firsts[i].length(), StyleSpan.class))
				bold |= s.getStyle() == Typeface.BOLD && open.getSpanEnd(s) == at + firsts[i].length();
			assertTrue(bold);
			list.performClick();
			// A second click brings the text back to the heading alone.
			assertEquals(heading, list.getText().toString());
		}
	}

	// The rules under jobs 1 and 4: Roman week numbers and what is not recommended by week.
	@Test
	public void romanNumbersAndContraindicationsByWeek() {
		// 14 is "XIV" because 10 → X, then 4 → IV, and 1994 is M + CM + XC + IV. 0 gives an empty
		// string and 12001 gives "---".
		assertEquals("XIV", editFragment.onNumToRom(14));
		assertEquals("XL", editFragment.onNumToRom(40));
		assertEquals("IX", editFragment.onNumToRom(9));
		assertEquals("MCMXCIV", editFragment.onNumToRom(1994));
		assertEquals("", editFragment.onNumToRom(0));
		assertEquals("---", editFragment.onNumToRom(12001));

		Application c = app();
		// With week 5 the first-trimester list is shown; with 13 the second-trimester text is
		// already shown. 25 with 2 gives nothing, and 31 with 3 gives the late-pregnancy advice.
		assertEquals("First trimester\nTetracyclines: avoid up to week 12.\nDiazepam: avoid up to week 12.\n\n"
				+ "Streptomycin: avoid in months 3 to 5.", editFragment.getActualSpanContrindications(c, 5, 1).toString());
		assertEquals("Second trimester\nStreptomycin: avoid in months 3 to 5.",
				editFragment.getActualSpanContrindications(c, 13, 1).toString());
		assertEquals("", editFragment.getActualSpanContrindications(c, 25, 2).toString());
		assertEquals("Late pregnancy\nTake any medicine only after asking a doctor.",
				editFragment.getActualSpanContrindications(c, 31, 3).toString());
	}

	// The rule under jobs 2, 3 and 5: `remind` holds one row a date, stored or updated.
	@Test
	public void remindIsStoredOrUpdatedByDate() {
		assertTrue(ConceptioDeMente.saveToConceptioCalendar(app(), "first", today));
		// A second save for the same date replaces the first rather than adding a row.
		assertTrue(ConceptioDeMente.saveToConceptioCalendar(app(), "second", today));
		assertTrue(ConceptioDeMente.saveToConceptioCalendar(app(), "next day", today + 1));
		// A null text returns false and stores nothing, which leaves two dates in the table.
		assertFalse(ConceptioDeMente.saveToConceptioCalendar(app(), null, today + 2));
		assertEquals("second", remind(today));
		assertEquals("next day", remind(today + 1));
		assertNull(remind(today + 2));
		sqlRemindBase db = new sqlRemindBase(app(), ConceptioDeMente.FILE_REMIND, null, ConceptioDeMente.FILE_REMIND_VERSION);
		assertEquals(2, db.getValuesFromColumn("date").size());
		db.close();
	}

	// Job 5: changed notes and a tap on another day open the save-correction dialog with the app's keyboard.
	@Test
	public void unsavedNotesAreOfferedWithTheAppKeyboard() {
		settings("", today - 100);
		start();
		select(PregPager.editTab);
		((EditText) v(R.id.etNotes)).setText("Milk");
		select(PregPager.calendarTab);
		tapDay(otherDay());
		Dialog d = dialog();
		assertTrue(texts(d), texts(d).startsWith("[\n" + ConceptioDeMente.getCorrectDate(today) + " notes are not saved][Milk]"));
		KeyboardView kv = d.findViewById(R.id.keyboard);
		assertEquals(View.VISIBLE, kv.getVisibility());
		// " ok" is typed, the delete removes "k", and "f" gives "Milk of". Then comes a newline,
		// and shift turns the next letter into "E".
		for (int code : new int[]{' ', 'o', 'k', Keyboard.KEYCODE_DELETE, 'f', '\n', Keyboard.KEYCODE_SHIFT, 'e'}) key(kv, code);
		// The dialog's editable text has view id 1.
		assertEquals("Milk of\nE", ((EditText) d.findViewById(1)).getText().toString());
		// The neutral button stores the dialog's text under the date the notes belonged to, not
		// the newly tapped day.
		press(d, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Milk of\nE", remind(today));
		assertNull(remind(calendarFragment.currentDate));
	}

	// Job 5 branch: Russian gets the Cyrillic keys; Cancel with the notes as they were closes and clears.
	@Test
	@Config(qualifiers = "ru")
	public void russianKeysAndCancelWithoutChanges() {
		settings("", today - 100);
		start();
		select(PregPager.editTab);
		EditText notes = v(R.id.etNotes);
		// The page loads in Russian because of the "ru" qualifier.
		notes.setText("Молоко");
		select(PregPager.calendarTab);
		tapDay(otherDay());
		Dialog d = dialog();
		KeyboardView kv = d.findViewById(R.id.keyboard);
		// A Cyrillic key code exists on this keyboard and adds its letter to the end of the text.
		key(kv, 'й');
		assertEquals("Молокой", ((EditText) d.findViewById(1)).getText().toString());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		// Cancel here opens no further dialog. It closes this one, empties the field and stores
		// nothing.
		assertSame(d, dialog());
		assertFalse(d.isShowing());
		assertEquals("", notes.getText().toString());
		assertNull(remind(today));
	}

	// Job 5 branch: beside the calendar (large screen) the page loads the tapped day, so Cancel asks once more.
	@Test
	@Config(qualifiers = "xlarge-land")
	public void cancelAsksOnceMoreWhenTheFieldChanged() {
		settings("", today - 100);
		start();
		select(PregPager.editTab);
		((EditText) v(R.id.etNotes)).setText("Milk");
		// On a large landscape screen the calendar sits beside the page, so the day is tapped
		// without switching tabs.
		tapDay(otherDay());
		Dialog d = dialog();
		press(d, AlertDialog.BUTTON_NEGATIVE);
		Dialog again = dialog();
		// Cancel opens a new dialog here because the page has loaded the tapped day and the field
		// changed.
		assertNotSame(d, again);
		assertTrue(texts(again), texts(again).startsWith("[\nThe notes have unsaved changes][Milk]"));
		press(again, AlertDialog.BUTTON_NEGATIVE);
		// The second Cancel opens no further dialog.
		assertSame(again, dialog());
	}
}
