/*
 * Robolectric tests of the Info tab's backup. Opening it writes a zip, named with the selected
 * day, of the settings file and the diary and reminder databases into the public archiving folder.
 * Only the two newest zips are kept unless deleting one fails. The CSV and restore buttons appear
 * only in paid archiving mode when a backup exists, and restoring brings back the backed-up files
 * byte for byte. The setup saves a 70-day pregnancy and one diary day, and the helpers read the
 * latest dialog's title and the archive folder.
 */
package com.norlaza;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norlaza.Diary.idle;
import static com.norlaza.Diary.start;

/** Paid archiving: the Info tab's CSV export, backup zips in MCCalendar and restoring them. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private int today;

	/**
	 * Resets the static pager, calendar and settings state and fixes kg and Celsius so the CSV
	 * text is predictable. today is read through setCurrentDate, then zeroed so that the activity
	 * computes the date itself.
	 */
	@Before
	public void pregnancyWithADiaryDay() {
		PregPager.bFirstTime = true;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		calendarFragment.currentDate = 0;
		PregPager.currentFragment = null;
		feelingFragment.mode_weights = feelingFragment.kg;
		feelingFragment.mode_temperature = feelingFragment.cels;
		PregPager.paidMode = PregPager.paidArchiving;
		settingsFragment.setCurrentDate(app);
		today = settingsFragment.currentDate;
		settingsFragment.currentDate = 0;
		saveSettings("");
		addDay(today, 60f, HEALTHY);
	}

	/**
	 * units, when not empty, are settings lines placed ahead of the pregnancy lines, e.g. an mwg//
	 * line, then prg// at today-70 and pfn// at today+224.
	 */
	private void saveSettings(String units) {
		ConceptioDeMente.createAndSaveInNewFile(app, ConceptioDeMente.FILE_SETTINGS,
				units + "prg//" + (today - 70) + "\npfn//" + (today - 70 + 294) + "\n");
	}

	/**
	 * Health string used for days whose symptoms do not matter to the test.
	 */
	private static final String HEALTHY = "000000000000000000000000000";

	private void addDay(int date, float weight, String health) {
		sqlDatabase db = new sqlDatabase(app, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		db.addEntry(new Entry(0, ConceptioDeMente.getCorrectDate(date), weight, 36.6f, health, 0));
		db.close();
	}

	private static void openInfoTab() {
		PregPager.infoTab.select();
		idle();
	}

	/**
	 * The app reports archiving, CSV export and restore results in the title view of an
	 * AlertDialog, so the latest dialog's title is what the tests compare.
	 */
	private static String shownText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	private static File folder() {
		return Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH);
	}

	private static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void paidArchivingWithABackupShowsCsvAndRestoreButtons() {
		// A reminder note puts data in the reminder base as well as the diary before the first
		// backup.
		ConceptioDeMente.saveToConceptioCalendar(app, "note", today);
		start();
		openInfoTab(); // backs up the diary
		for (View v : new View[]{infoFragment.buttonCsv, infoFragment.tv_Csv, infoFragment.buttonUnarchiving, infoFragment.tv_unarchiving})
			assertEquals(View.VISIBLE, v.getVisibility());
	}

	@Test
	public void buttonsStayHiddenWhenFreeOrWithoutBackup() {
		// As these cases show, the first argument is the mode needed and the second the mode held:
		// 3 satisfies both paid modes, while free and paidForecast do not satisfy paidArchiving.
		assertFalse(PregPager.isPaidModeValid(PregPager.paidArchiving, PregPager.free));
		assertFalse(PregPager.isPaidModeValid(PregPager.paidArchiving, PregPager.paidForecast));
		assertTrue(PregPager.isPaidModeValid(PregPager.paidArchiving, PregPager.paidArchiving));
		assertTrue(PregPager.isPaidModeValid(PregPager.paidArchiving, 3));
		assertTrue(PregPager.isPaidModeValid(PregPager.paidForecast, 3));
		assertTrue(PregPager.isPaidModeValid(PregPager.free, PregPager.free));

		PregPager.paidMode = PregPager.free;
		PregPager activity = start();
		openInfoTab(); // free: nothing backed up
		PregPager.paidMode = PregPager.paidArchiving;
		infoFragment.reset(activity); // paid, no backup yet
		assertEquals(View.GONE, infoFragment.buttonUnarchiving.getVisibility());
		assertEquals(View.GONE, infoFragment.buttonCsv.getVisibility());

		// In free mode checkForArchiving writes nothing to the folder, and reaching Info again
		// through another tab still finds no backup, so restore stays hidden.
		PregPager.paidMode = PregPager.free;
		infoFragment.checkForArchiving(activity);
		assertEquals(0, folder().list().length);
		PregPager.calendarTab.select();
		idle();
		openInfoTab();
		assertEquals(View.GONE, infoFragment.buttonUnarchiving.getVisibility());
	}

	@Test
	public void csvHasTheHeaderAndOneRowADayInTheChosenUnits() throws Exception {
		// Pounds and Fahrenheit come from the settings file read at start, so the CSV turns 60 kg
		// into 132.3lb (60 x 2.2046) and 36.6 °C into 97.9°F (36.6 x 1.8 + 32 = 97.88).
		saveSettings("mwg//" + feelingFragment.lb + "\nmtm//" + feelingFragment.far + "\n");
		// This day's health string gives the non-empty symptom cells checked in the row below.
		addDay(today - 1, 60f, "020000004000000000000000010");
		PregPager activity = start();
		openInfoTab();
		infoFragment.buttonCsv.performClick();
		assertEquals("The diary data was saved to the file generalData.csv.", shownText());

		List<String> lines = Files.readAllLines(new File(folder(), "generalData.csv").toPath());
		assertEquals("Date,Weight,Temperature,Migraine,Dizziness,Itching,Skin irritation,Rash,Breast tenderness,"
				+ "Bloating,Night sweats,Body aches,Hot flashes,Pelvic pain,Constipation,Nausea,Abdominal cramps,"
				+ "Indigestion,Gas,Chest pain,Unstable blood pressure,Shortness of breath,Numb fingers,Discharge,", lines.get(0));
		// One header line plus one line per date stored in the diary file, so the expected count
		// follows however many days the diary holds.
		assertEquals(1 + ConceptioDeMente.datesFromFile(activity, ConceptioDeMente.FILE_TODAY).length, lines.size());
		assertTrue(lines.contains(ConceptioDeMente.getCorrectDate(today - 1)
				+ ",132.3lb,97.9°F,moderate,,,,,very strong,,,,,,,,,,,,,,,watery,"));
	}

	@Test
	public void archivingZipsSettingsAndBothBasesAndRestoringBringsThemBack() throws Exception {
		ConceptioDeMente.saveToConceptioCalendar(app, "first note", today);
		PregPager activity = start();
		openInfoTab(); // backs up the diary
		assertEquals("Archiving", shownText()); // a failed check names the file in the title

		// Zip and entry names carry the date with its slashes turned into underscores, e.g.
		// 5/3/2027 becomes 5_3_2027.
		String date = ConceptioDeMente.getCorrectDate(today).replace('/', '_');
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(new File(folder(), "zip_archiving_" + date + ".zip"))) {
			for (ZipEntry e : Collections.list(zip.entries()))
				entries.add(e.getName());
		}
		// Exactly three entries, listed in the zip's order: the dated settings file, then the two
		// databases.
		assertEquals("[archiving_" + date + "_settings.arh, remind.arh, today.arh]", entries.toString());

		File settings = activity.getFileStreamPath(ConceptioDeMente.FILE_SETTINGS);
		File diary = activity.getDatabasePath(ConceptioDeMente.FILE_TODAY);
		File reminders = activity.getDatabasePath(ConceptioDeMente.FILE_REMIND);
		// Snapshots of the three files as they were backed up. Each file is then changed (settings
		// overwritten, a diary day and a second note added), so the restore must bring back these
		// exact bytes.
		byte[][] saved = {bytes(settings), bytes(diary), bytes(reminders)};
		ConceptioDeMente.createAndSaveInNewFile(activity, ConceptioDeMente.FILE_SETTINGS, "prg//1\n");
		addDay(today - 3, 70f, HEALTHY);
		ConceptioDeMente.saveToConceptioCalendar(activity, "second note", today);

		openInfoTab();
		infoFragment.buttonUnarchiving.performClick();
		assertEquals("Data restored", shownText());
		// The restored files must match the backed-up bytes exactly, not merely hold equivalent
		// data.
		assertArrayEquals(saved, new byte[][]{bytes(settings), bytes(diary), bytes(reminders)});

		sqlDatabase days = new sqlDatabase(app, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		sqlRemindBase notes = new sqlRemindBase(app, ConceptioDeMente.FILE_REMIND, null, ConceptioDeMente.FILE_REMIND_VERSION);
		// Opening the restored files through the database helpers shows they are usable and hold
		// the first day and the first note.
		assertEquals(ConceptioDeMente.getCorrectDate(today), days.listEntries().get(0).getDate());
		assertEquals("first note", notes.listEntries().get(0).getRemind());
		days.close();
		notes.close();
	}

	@Test
	public void infoOpenedAgainOnAPastDayKeepsThatDaysZip() throws Exception {
		addDay(today - 2, 61f, HEALTHY);
		ConceptioDeMente.saveToConceptioCalendar(app, "first note", today - 2);
		PregPager activity = start();
		Diary.pickDay(activity, today - 2);
		openInfoTab(); // backs up the diary under the picked day
		File diary = activity.getDatabasePath(ConceptioDeMente.FILE_TODAY);
		File reminders = activity.getDatabasePath(ConceptioDeMente.FILE_REMIND);
		byte[][] saved = {bytes(diary), bytes(reminders)};

		// The picked day's row and note are changed, and Info is reached again through the
		// Calendar tab. The folder must still list only the zip for today-2, and restoring must
		// give back the first bytes, so revisiting a past day leaves its zip as it was.
		sqlDatabase db = new sqlDatabase(app, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		db.updateEntry(new Entry(-1, ConceptioDeMente.getCorrectDate(today - 2), 70f, 36.6f, HEALTHY, 0));
		db.close();
		ConceptioDeMente.saveToConceptioCalendar(activity, "second note", today - 2);
		PregPager.calendarTab.select();
		idle();
		openInfoTab();
		assertArrayEquals(new int[]{today - 2}, ConceptioDeMente.readAllDatesPublicFile(activity, null, dialogs.zip_extension));
		infoFragment.buttonUnarchiving.performClick();
		assertArrayEquals(saved, new byte[][]{bytes(diary), bytes(reminders)});
	}

	@Test
	public void zipNamesCarryTheirDateAndOnlyTheTwoNewestZipsStay() {
		// Dates are day numbers, and getDate parses d/m/yyyy, so 5/3/2027 is the 5th of March.
		int date = ConceptioDeMente.getDate("5/3/2027");
		assertEquals("zip_archiving_5_3_2027", infoFragment.getFileArchivingName(date, dialogs.ZIP_FILE, null));
		assertEquals("archiving_5_3_2027_settings",
				infoFragment.getFileArchivingName(date, dialogs.FILE_ARCHIVING, ConceptioDeMente.FILE_SETTINGS));
		// archived text is kept on one line and gets its line breaks back
		String text = "prg//45936\npfn//46230\n";
		assertFalse(dialogs.convertBeforeZipping(text).contains("\n"));
		assertEquals(text, dialogs.convertAfterUnzipping(dialogs.convertBeforeZipping(text)));

		PregPager activity = start();
		// One backup a day on three successive days; afterwards only the zips for today+1 and
		// today+2 remain, so the oldest was removed.
		for (int day = today; day < today + 3; day++) {
			addDay(day, 60f, HEALTHY);
			calendarFragment.currentDate = day;
			infoFragment.checkForArchiving(activity);
		}
		assertArrayEquals(new int[]{today + 1, today + 2},
				ConceptioDeMente.readAllDatesPublicFile(activity, null, dialogs.zip_extension));
		// VerificationZipUnZip returns null when the zipped files match their sources, and returns
		// the name of the file that differs once the settings change.
		assertNull(infoFragment.VerificationZipUnZip(activity));
		ConceptioDeMente.createAndSaveInNewFile(activity, ConceptioDeMente.FILE_SETTINGS, "prg//1\n");
		assertEquals(ConceptioDeMente.FILE_SETTINGS, infoFragment.VerificationZipUnZip(activity));

		// empty settings are left out of the zip, and the check passes without them
		ConceptioDeMente.createAndSaveInNewFile(activity, ConceptioDeMente.FILE_SETTINGS, "");
		// A fourth day's backup with empty settings still ends with the plain Archiving title, so
		// the check passed.
		addDay(today + 3, 60f, HEALTHY);
		calendarFragment.currentDate = today + 3;
		infoFragment.checkForArchiving(activity);
		assertEquals("Archiving", shownText());
	}

	@Test
	public void anOldZipThatCannotBeDeletedIsKept() {
		// A directory made under an old zip's name stands for a backup whose deletion fails.
		File stuck = new File(folder(), infoFragment.getFileArchivingName(today - 2, dialogs.ZIP_FILE, null) + ".zip");
		assertTrue(new File(stuck, "a").mkdirs()); // a folder with a file in it cannot be deleted
		PregPager activity = start();
		for (int day = today; day < today + 2; day++) {
			addDay(day, 60f, HEALTHY);
			calendarFragment.currentDate = day;
			infoFragment.checkForArchiving(activity);
		}
		// The undeletable zip stays next to the two new ones, so three dates are listed instead of
		// two.
		assertArrayEquals(new int[]{today - 2, today, today + 1},
				ConceptioDeMente.readAllDatesPublicFile(activity, null, dialogs.zip_extension));
	}
}
