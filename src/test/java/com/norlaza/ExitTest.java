/*
 * Robolectric tests that drive PregPager through Back presses and permission refusals, then check
 * four results: the pager position, whether the activity finishes, the dialog text shown for a
 * refused permission, and the exit count kept in a file. Before each test, cleanState resets the
 * static state that PregPager and settingsFragment keep between tests. Each test then starts a new
 * activity through Diary.start. The helper deny answers the last permission request with a
 * refusal, and message reads the dialog that refusal brings up.
 */
package com.norlaza;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norlaza.Diary.idle;
import static com.norlaza.Diary.start;

/** Back through the pager to the exit, its counter, and the messages for denied permissions. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	/**
	 * The expected messages end with this text only when the system does not ask for a rationale;
	 * the rationale test expects the reason alone.
	 */
	private static final String HINT = "\nYou can change this in the app settings of the system.";

	@Before
	public void cleanState() {
		// These fields are static and outlive a test in the same run, so without this a previous
		// test's paid mode or dates would carry into the next one.
		PregPager.bFirstTime = true;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		PregPager.paidMode = PregPager.free;
	}

	private static String message() {
		// If no dialog was shown, getLatestAlertDialog gives null and the next line throws, so
		// each call must follow a refusal.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	private static void deny(PregPager activity, String permission) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The expected permission must come first in the request; the test fails here if the app
		// asked for something else.
		assertEquals(permission, request.requestedPermissions[0]);
		int[] denied = new int[request.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Reports every requested permission as denied under the same request code, as the system
		// does when the user refuses.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
	}

	@Test
	public void backStepsOnePageBackAndClosesOnTheFirst() {
		PregPager activity = start();
		PregPager.infoTab.select();
		idle();
		// From Info, one Back is expected to move the pager one page back, to Graphics at index 5,
		// and to keep the activity open.
		activity.onBackPressed();
		idle();
		assertEquals(5, PregPager.tabsViewPager.getCurrentItem());
		assertEquals("Graphics", activity.getSupportActionBar().getSelectedTab().getText());
		assertFalse(activity.isFinishing());

		PregPager.settingsTab.select();
		idle();
		// Settings is the first page, so Back has no earlier page and finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deniedCalendarOrStoragePermissionShowsItsReasonAndTheSettingsHint() {
		PregPager activity = start();
		// Tapping the calendar field asks for calendar reading; with no rationale requested, the
		// refusal's message carries the settings hint.
		activity.findViewById(R.id.calendarChoice).performClick();
		deny(activity, Manifest.permission.READ_CALENDAR);
		assertEquals("Calendar access is needed to add reminders." + HINT, message());

		PregPager.paidMode = PregPager.paidArchiving; // the Info tab then looks for backups
		PregPager.infoTab.select();
		idle();
		deny(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		assertEquals("Storage access is needed for archives and CSV export." + HINT, message());
	}

	@Test
	public void whenTheSystemAsksForARationaleOnlyTheReasonIsShown() {
		PregPager activity = start();
		// With the system reporting that a rationale should be shown, the expected message loses
		// the hint, and currentPermission still holds the refused permission.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
		activity.findViewById(R.id.calendarChoice).performClick();
		deny(activity, Manifest.permission.READ_CALENDAR);
		assertEquals("Calendar access is needed to add reminders.", message());
		assertEquals(Manifest.permission.READ_CALENDAR, PregPager.currentPermission);
	}

	@Test
	public void exitCounterCountsExitsFromTheFirstPageAndRestarts() {
		// stored before -> stored after one Back on the first page
		String[][] cases = {{null, "1"}, {"1", "2"}, {"5", "0"}, {"127", "1"}, {"-1", "-1"}, {"x", "0"}};
		// The null case must come first: within one test the file written by an earlier case is
		// still there. For example, a stored 1 becomes 2, while 5 and the unreadable x start over
		// at 0.
		for (String[] c : cases) {
			PregPager activity = start();
			if (c[0] != null)
				ConceptioDeMente.createAndSaveInNewFile(activity, ConceptioDeMente.FILENAME, c[0]);
			PregPager.settingsTab.select();
			idle();
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
			// The stored value serves as the failure message, and the file is expected to hold the
			// new count followed by a newline.
			assertEquals(c[0], c[1] + "\n", ConceptioDeMente.openFile(activity, ConceptioDeMente.FILENAME, null));
		}
		// without a network connection the app closes without counting
		PregPager activity = start();
		PregPager.settingsTab.select();
		idle();
		// The network is removed only after the first page is selected. The counter left at 0 by
		// the x case is then expected to stay 0.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("0\n", ConceptioDeMente.openFile(activity, ConceptioDeMente.FILENAME, null));
	}
}
