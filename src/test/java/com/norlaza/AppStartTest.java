/*
 * Robolectric tests of which tab PregPager selects when it starts: Settings while no pregnancy is
 * saved, Feeling once the settings file holds one, and Edit once the diary also has a row for
 * today; one more test hides a tab after start. Each test resets the static fields first, because
 * they outlive an activity.
 */
package com.norlaza;

import android.support.v7.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void cleanState() {
		PregPager.bFirstTime = true;
		PregPager.currentFragment = null;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
	}

	private static ActionBar start() {
		return Robolectric.buildActivity(PregPager.class).setup().get().getSupportActionBar();
	}

	/**
	 * Writes a pregnancy that began 70 days ago and ends 294 days after its start; for example,
	 * today 45000 gives prg//44930 and pfn//45224. setCurrentDate is used only to read today, and
	 * currentDate is zeroed again so that the started activity works out its own date.
	 */
	private static void savePregnancy() {
		settingsFragment.setCurrentDate(RuntimeEnvironment.getApplication());
		int today = settingsFragment.currentDate;
		ConceptioDeMente.createAndSaveInNewFile(RuntimeEnvironment.getApplication(), ConceptioDeMente.FILE_SETTINGS,
				"prg//" + (today - 70) + "\npfn//" + (today - 70 + 294) + "\n");
		settingsFragment.currentDate = 0;
	}

	@Test
	public void firstStartOpensSettingsWithAllTabs() {
		ActionBar bar = start();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < bar.getTabCount(); i++)
			titles.add(bar.getTabAt(i).getText().toString());
		assertEquals("[Settings, Calendar, Feeling, Symptoms, Edit, Graphics, Info]", titles.toString());
		assertEquals("Settings", bar.getSelectedTab().getText());
	}

	@Test
	public void aTabHiddenAfterStartTakesItsPageAlong() {
		PregPager activity = Diary.start();
		// The adapter's list keeps every page, so with the calendar hidden the Feeling tab is
		// pager item 1 while its fragment is still third in the list.
		PregPager.mTabsAdapter.switchVisibilityForFragment("calendarFragment", false);
		PregPager.setAllTabs(activity);
		PregPager.feelingTab.select();
		Diary.idle();
		assertEquals(1, PregPager.tabsViewPager.getCurrentItem());
		assertFalse(tabsAdapter.fragments.get(1).getUserVisibleHint()); // the calendar's page is gone
		assertTrue(tabsAdapter.fragments.get(2).isAdded() && tabsAdapter.fragments.get(2).getUserVisibleHint());
	}

	@Test
	public void savedPregnancyOpensFeelingWithoutDiaryRowAndEditWithOne() {
		savePregnancy();
		assertEquals("Feeling", start().getSelectedTab().getText());

		sqlDatabase db = new sqlDatabase(RuntimeEnvironment.getApplication(), ConceptioDeMente.FILE_TODAY, null,
				ConceptioDeMente.FILE_TODAY_VERSION);
		// A row dated today is what moves the start tab from Feeling to Edit, and zeroing
		// currentDate makes the second start compute the date again.
		db.addEntry(new Entry(0, ConceptioDeMente.getCorrectDate(settingsFragment.currentDate), 60f, 36.6f, "", 0));
		db.close();
		settingsFragment.currentDate = 0;
		assertEquals("Edit", start().getSelectedTab().getText());
	}
}
