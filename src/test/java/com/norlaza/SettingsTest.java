package com.norlaza;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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
		settingsFragment.bModeDiary = settingsFragment.bModeSymptomatics = settingsFragment.bModeRemind = true;
		feelingFragment.mode_weights = feelingFragment.kg;
		feelingFragment.mode_temperature = feelingFragment.cels;
		ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_nothing;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Starts the app and opens the Settings tab; returns the tab the app opened with. */
	private String startOnSettings() {
		activity = Robolectric.buildActivity(PregPager.class).setup().get();
		idle();
		String first = activity.getSupportActionBar().getSelectedTab().getText().toString();
		PregPager.settingsTab.select();
		idle();
		return first;
	}

	/** The Settings page that the pager shows. */
	private View set() {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.immoPager + ":0").getView();
	}

	private void restart() {
		cleanState();
		startOnSettings();
	}

	/** Turns a picker to value as a user does, which fires its listener. */
	private void pick(int id, int value) {
		NumberPicker np = set().findViewById(id);
		int old = np.getValue();
		np.setValue(value);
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
		return ((android.widget.CompoundButton) set().findViewById(id)).isChecked();
	}

	private String settings() {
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
		int start = settingsFragment.currentDate - (9 * 7 + 3);
		assertTrue(settings(), settings().contains("prg//" + start + "\npfn//" + (start + 294) + "\n"));

		assertFalse("Settings".equals(startOnSettingsAfterRestart()));
		assertEquals(start, settingsFragment.pregnancy);
		assertEquals(start + 294, settingsFragment.pregnancy_finished);
		assertEquals(10, value(R.id.numberPickerWeek));
		assertEquals(3, value(R.id.numberPickerDays));
	}

	private String startOnSettingsAfterRestart() {
		cleanState();
		return startOnSettings();
	}

	@Test
	public void unitsAndStartWeightAreSavedShownConvertedAndRestored() {
		startOnSettings();
		click(R.id.st);
		assertEquals(9, value(R.id.numberPickerKg)); // 60 kg = 9 st 6 lb
		assertEquals(6, value(R.id.numberPickerGr));
		click(R.id.lb);
		assertEquals(132, value(R.id.numberPickerKg)); // 60 kg = 132.3 lb
		assertEquals(3, value(R.id.numberPickerGr));
		pick(R.id.numberPickerKg, 150); // 150.3 lb: the pickers show 150.1, the weight rounded to 0.1 kg
		click(R.id.degreeF);
		assertTrue(settings(), settings().startsWith("mwg//1\nmtm//1\n"));
		assertTrue(settings(), settings().contains("wgt//68.1\n"));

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
		assertEquals("Settings Calendar Feeling Symptoms Edit Graphics Weight Info", tabs());
		click(R.id.health_diary);
		assertEquals("Settings Calendar Edit Info", tabs());
		assertFalse(checked(R.id.symptomatics));
		assertFalse(set().findViewById(R.id.symptomatics).isEnabled());
		assertTrue(settings(), settings().contains("dir//0\nsym//0\n"));

		restart();
		assertEquals("Settings Calendar Edit Info", tabs());
		assertFalse(checked(R.id.health_diary));
		click(R.id.health_diary);
		assertEquals("Settings Calendar Feeling Symptoms Edit Graphics Info", tabs());
		assertFalse(checked(R.id.symptomatics));
		click(R.id.symptomatics);
		click(R.id.reminder_service);
		assertTrue(settings(), settings().endsWith("wgt//60.0\nrmd//0\n"));

		restart();
		assertTrue(checked(R.id.health_diary));
		assertTrue(checked(R.id.symptomatics));
		assertFalse(checked(R.id.reminder_service));
	}
}
