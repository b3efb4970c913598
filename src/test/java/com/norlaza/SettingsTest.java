/*
 * Robolectric tests for PregPager's Settings page: its term pickers, unit buttons and check boxes,
 * the calendar choice with the reminders that use it, and the settings file of key//value lines
 * that they write. cleanState puts every static the app keeps in memory back to first-launch
 * values. restart repeats that step and starts again on the kept files, so a test can check what a
 * new launch reads back. Widgets are found on pager pages through the view pager's fragment tag. A
 * Calendars content provider registered under the calendar authority answers the app's calendar
 * queries and keeps the events inserted into it.
 */
package com.norlaza;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norlaza.Diary.idle;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The files the app writes live in this context; within one test they survive restart.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private PregPager activity;

	/** What a new start of the app has in memory before it reads the settings file. */
	@Before
	public void cleanState() {
		PregPager.bFirstTime = true;
		PregPager.currentFragment = null;
		settingsFragment.pregnancy = settingsFragment.pregnancy_finished = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		settingsFragment.weight = 60;
		settingsFragment.calendarId = settingsFragment.calendarName = null;
		// All three boxes start checked; the diary test's first tab list depends on that.
		settingsFragment.bModeDiary = settingsFragment.bModeSymptomatics = settingsFragment.bModeRemind = true;
		feelingFragment.mode_weights = feelingFragment.kg;
		feelingFragment.mode_temperature = feelingFragment.cels;
		// modeGraphics is reset to none here, so a test that wants the Weight tab must set it
		// after this step and before starting.
		ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_nothing;
	}

	/** Starts the app; returns the tab it opened with. */
	private String start() {
		activity = Diary.start();
		return activity.getSupportActionBar().getSelectedTab().getText().toString();
	}

	private static void select(ActionBar.Tab tab) {
		tab.select();
		idle();
	}

	/** Starts the app and opens the Settings tab; returns the tab the app opened with. */
	private String startOnSettings() {
		String first = start();
		select(PregPager.settingsTab);
		return first;
	}

	/** The page that the pager shows for the fragment at this index of tabsAdapter. */
	private View page(int index) {
		// FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<index>", so
		// only pages the pager has already created are found; for any other page findFragmentByTag
		// gives null and getView throws.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.immoPager + ":" + index).getView();
	}

	private View set() {
		// Index 0 is the Settings page, the first tab.
		return page(0);
	}

	/** A new start of the app (its files kept); returns the tab it opened with. */
	private String restart() {
		cleanState();
		return startOnSettings();
	}

	/** Turns a picker to value as a user does, which fires its listener. */
	private void pick(int id, int value) {
		NumberPicker np = set().findViewById(id);
		int old = np.getValue();
		np.setValue(value);
		// setValue alone does not notify the listener, so the test calls it with the old and new
		// values, as a user's turn would.
		shadowOf(np).getOnValueChangeListener().onValueChange(np, old, value);
		idle();
	}

	private int value(int id) {
		return ((NumberPicker) set().findViewById(id)).getValue();
	}

	private void click(int id) {
		set().findViewById(id).performClick();
		idle();
	}

	private boolean checked(int id) {
		return ((CompoundButton) set().findViewById(id)).isChecked();
	}

	private String settings() {
		// The whole file as one string in stored line order; tests match fixed runs of lines in
		// it.
		return ConceptioDeMente.openFile(app, ConceptioDeMente.FILE_SETTINGS, null);
	}

	private String tabs() {
		ActionBar bar = activity.getSupportActionBar();
		String s = "";
		for (int i = 0; i < bar.getTabCount(); i++)
			s += bar.getTabAt(i).getText() + " ";
		return s.trim();
	}

	@Test
	public void termPickersSaveStartAndEndAndANewStartReadsThem() {
		assertEquals("Settings", startOnSettings());
		pick(R.id.numberPickerWeek, 10);
		pick(R.id.numberPickerDays, 3);
		// Week 10, day 3 means 9 full weeks and 3 days have passed, so the start is 66 days before
		// today; the end is 294 days, 42 weeks, after the start.
		int start = settingsFragment.currentDate - (9 * 7 + 3);
		assertTrue(settings(), settings().contains("prg//" + start + "\npfn//" + (start + 294) + "\n"));

		// Once a start date is saved, a new launch is expected to open on a tab other than
		// Settings, and the pickers show the same week and day again.
		assertFalse("Settings".equals(restart()));
		assertEquals(start, settingsFragment.pregnancy);
		assertEquals(start + 294, settingsFragment.pregnancy_finished);
		assertEquals(10, value(R.id.numberPickerWeek));
		assertEquals(3, value(R.id.numberPickerDays));
	}

	@Test
	public void unitsAndStartWeightAreSavedShownConvertedAndRestored() {
		startOnSettings();
		// Each unit button converts the same 60 kg into its own whole and fraction pickers.
		click(R.id.st);
		assertEquals(9, value(R.id.numberPickerKg)); // 60 kg = 9 st 6 lb
		assertEquals(6, value(R.id.numberPickerGr));
		click(R.id.lb);
		assertEquals(132, value(R.id.numberPickerKg)); // 60 kg = 132.3 lb
		assertEquals(3, value(R.id.numberPickerGr));
		pick(R.id.numberPickerKg, 150); // 150.3 lb: the pickers show 150.1, the weight rounded to 0.1 kg
		click(R.id.degreeF);
		// mwg 1 (pounds) and mtm 1 (Fahrenheit) lead the file, followed later by the weight saved
		// in kilograms.
		assertTrue(settings(), settings().startsWith("mwg//1\nmtm//1\n"));
		assertTrue(settings(), settings().contains("wgt//68.1\n"));

		// After a new launch the buttons, pickers and label are rebuilt from the saved 68.1 kg,
		// not from the 150 that was picked.
		restart();
		assertTrue(checked(R.id.lb));
		assertTrue(checked(R.id.degreeF));
		assertEquals(150, value(R.id.numberPickerKg));
		assertEquals(1, value(R.id.numberPickerGr));
		assertEquals("Weight before pregnancy: 150.1lb", ((TextView) set().findViewById(R.id.tvWeight)).getText().toString());
	}

	@Test
	public void diaryBoxRemovesAndBringsBackTheDiaryTabsAndBoxesAreSaved() {
		ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_Weight; // as chosen on the Graphics tab
		startOnSettings();
		// The Weight tab shows only because modeGraphics was set before start. Turning the diary
		// off removes Feeling, Symptoms, Graphics and Weight, unchecks and disables the symptoms
		// box, and saves both as 0.
		assertEquals("Settings Calendar Feeling Symptoms Edit Graphics Weight Info", tabs());
		click(R.id.health_diary);
		assertEquals("Settings Calendar Edit Info", tabs());
		assertFalse(checked(R.id.symptomatics));
		assertFalse(set().findViewById(R.id.symptomatics).isEnabled());
		assertTrue(settings(), settings().contains("dir//0\nsym//0\n"));

		restart();
		assertEquals("Settings Calendar Edit Info", tabs());
		assertFalse(checked(R.id.health_diary));
		// Switching the diary back on restores its tabs but not Weight, since cleanState reset
		// modeGraphics; the symptoms box stays unchecked until tapped.
		click(R.id.health_diary);
		assertEquals("Settings Calendar Feeling Symptoms Edit Graphics Info", tabs());
		assertFalse(checked(R.id.symptomatics));
		click(R.id.symptomatics);
		click(R.id.reminder_service);
		// rmd is written as the file's last line, after the default weight.
		assertTrue(settings(), settings().endsWith("wgt//60.0\nrmd//0\n"));

		restart();
		assertTrue(checked(R.id.health_diary));
		assertTrue(checked(R.id.symptomatics));
		assertFalse(checked(R.id.reminder_service));
	}

	/** The device's calendar provider: lists the calendars and keeps the events added to a calendar. */
	public static class Calendars extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself. calendars must be set before
		 * setupContentProvider, and the shown code never clears events, so tests read its last
		 * element.
		 */
		static String[][] calendars = {};
		static List<ContentValues> events = new ArrayList<>();

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			// Rows are returned as given, whatever the uri or selection, under the caller's
			// projection. Each row must therefore list its values in the app's column order, an id
			// then a name, and a row of another length makes addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : calendars)
				c.addRow(row);
			return c;
		}
		public Uri insert(Uri uri, ContentValues values) {
			// Only event inserts are kept, and one without a calendar id throws; the returned id
			// is the event count, and other uris get one too.
			if (uri.equals(CalendarContract.Events.CONTENT_URI)) {
				if (values.getAsString(CalendarContract.Events.CALENDAR_ID) == null)
					throw new IllegalArgumentException("calendar_id required");
				events.add(values);
			}
			return ContentUris.withAppendedId(uri, events.size());
		}
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private void calendars(String[]... rows) {
		Calendars.calendars = rows;
		// Registers the provider with these rows and grants both calendar permissions, so a later
		// tap lists calendars instead of asking for access.
		Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok() {
		// Confirms the latest dialog and then lets the work it queued run.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void calendarChoiceListsTheCalendarsAndSavesTheChosenOne() {
		startOnSettings();
		// Before any permission is granted, the tap only asks for calendar reading.
		click(R.id.calendarChoice);
		assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_CALENDAR));

		calendars(new String[]{"7", "Home"});
		click(R.id.calendarChoice);
		// With one calendar, OK needs no list choice; the name is saved before the id.
		ok();
		assertEquals("Home", ((EditText) set().findViewById(R.id.calendarChoice)).getText().toString());
		assertTrue(settings(), settings().contains("cN//Home\ncId//7\n"));

		calendars(new String[]{"7", "Home"}, new String[]{"8", "Work"});
		click(R.id.calendarChoice);
		assertEquals(2, dialog().getListView().getCount());
		// With two calendars, the second is picked before OK.
		shadowOf(dialog().getListView()).performItemClick(1);
		ok();
		assertEquals("Work", ((EditText) set().findViewById(R.id.calendarChoice)).getText().toString());
		assertTrue(settings(), settings().contains("cN//Work\ncId//8\n"));
	}

	/** On the Edit tab: writes a note for the selected day and taps the reminder button. */
	private void remind(String note) {
		select(PregPager.editTab);
		((EditText) page(4).findViewById(R.id.etNotes)).setText(note);
		// Page 4 is the Edit page in this tab order; page finds it only after select has made the
		// pager create it.
		page(4).findViewById(R.id.buttonReminder).performClick();
		idle();
	}

	@Test
	public void reminderWithTheOnlyCalendarIsMarkedInIt() {
		calendars(new String[]{"7", "Home"});
		start();
		remind("Doctor at ten");
		// With one calendar, confirming is expected to insert the event into it, with a title that
		// ends in the note.
		ok();
		ContentValues event = Calendars.events.get(Calendars.events.size() - 1);
		assertEquals("7", event.getAsString(CalendarContract.Events.CALENDAR_ID));
		assertTrue(event.getAsString(CalendarContract.Events.TITLE).endsWith("Doctor at ten"));
	}

	@Test
	public void saveButtonSavesTheSettingHeldInMemoryAndGoes() {
		ConceptioDeMente.createAndSaveInNewFile(app, ConceptioDeMente.FILE_SETTINGS, "mwg//0\n");
		calendars(new String[]{"7", "Home"}, new String[]{"8", "Work"});
		start();
		remind("Doctor at ten");
		// Opening the Settings page with an unsaved calendar in memory is expected to show a view
		// with id 1414.
		ok(); // the first calendar, chosen in the reminder's dialog, is not saved yet
		select(PregPager.settingsTab);
		View button = set().findViewById(1414);
		assertNotNull(button);
		// The click writes the calendar to the file and removes that view.
		button.performClick();
		idle();
		assertTrue(settings(), settings().contains("cN//Home\ncId//7\n"));
		assertNull(set().findViewById(1414));
	}

	// The calendar chosen on the Edit tab differs from the file when the Settings page is first built.
	@Test
	public void calendarChosenBeforeTheSettingsPageExistsIsShownAndSaved() {
		// Fills currentDate so a start 70 days back can be written; zeroing it again leaves the
		// launch to set it.
		settingsFragment.setCurrentDate(app);
		ConceptioDeMente.createAndSaveInNewFile(app, ConceptioDeMente.FILE_SETTINGS, "prg//" + (settingsFragment.currentDate - 70) + "\n");
		settingsFragment.currentDate = 0;
		calendars(new String[]{"7", "Home"}, new String[]{"8", "Work"});
		// A start 70 days back opens the app on Feeling, so the Settings page is first built after
		// the reminder's choice.
		assertEquals("Feeling", start());
		remind("Doctor at ten");
		ok();
		select(PregPager.settingsTab);
		assertEquals("Home", ((EditText) set().findViewById(R.id.calendarChoice)).getText().toString());
		assertTrue(settings(), settings().contains("cN//Home\ncId//7\n"));
	}

	@Test
	public void openingSettingsDeletesDiaryRowsAndRemindersOlderThanAYear() {
		settingsFragment.setCurrentDate(app);
		int today = settingsFragment.currentDate;
		settingsFragment.currentDate = 0;
		sqlDatabase db = new sqlDatabase(app, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		sqlRemindBase rb = new sqlRemindBase(app, ConceptioDeMente.FILE_REMIND, null, ConceptioDeMente.FILE_REMIND_VERSION);
		// One row and one reminder lie 400 and 399 days back, the others 10 and 9, so only the
		// first pair is past a year when Settings opens.
		for (int d : new int[]{today - 400, today - 10}) {
			db.addEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(d), 60f, 36.6f, "", 0));
			rb.addRemind(new Remind(-1, ConceptioDeMente.getCorrectDate(d + 1), "note"));
		}
		startOnSettings();
		// The test's own database handles stay open across the launch and see the deletions the
		// app made.
		assertNull(db.findEntry("date", ConceptioDeMente.getCorrectDate(today - 400)));
		assertNotNull(db.findEntry("date", ConceptioDeMente.getCorrectDate(today - 10)));
		assertNull(rb.findRemind("date", ConceptioDeMente.getCorrectDate(today - 399)));
		assertNotNull(rb.findRemind("date", ConceptioDeMente.getCorrectDate(today - 9)));
		db.close();
		rb.close();
	}

	@Test
	public void settingsFileIsReadBackInItsFixedOrder() {
		// mtm belongs before prg: read after it, it and every later line keep their defaults
		ConceptioDeMente.createAndSaveInNewFile(app, ConceptioDeMente.FILE_SETTINGS,
				"mwg//2\nprg//45000\npfn//45294\nmtm//1\nwgt//70.0\ndir//0\n");
		// pfn is 294 days after prg, the same term the pickers write; the stones from mwg 2 and
		// both dates are applied, while Celsius, 60 kg and the diary box keep their defaults.
		start();
		assertEquals(feelingFragment.st, feelingFragment.mode_weights);
		assertEquals(45000, settingsFragment.pregnancy);
		assertEquals(45294, settingsFragment.pregnancy_finished);
		assertEquals(feelingFragment.cels, feelingFragment.mode_temperature);
		assertEquals(60f, settingsFragment.weight, 0f);
		assertTrue(settingsFragment.bModeDiary);
	}
}
