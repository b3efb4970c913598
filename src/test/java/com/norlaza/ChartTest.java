/*
 * Robolectric tests, with native graphics on a fixed 400x720 dp screen, of the Graphics tab's
 * chart list, the chart page a row opens and the rows healthFragment.getDiagram returns. Charts
 * are drawn on threads whose class names begin with chartFragment's name. The helpers therefore
 * idle the main looper, join those threads and idle again before reading the page. The tests check
 * pixels of the chart bitmap and the day window in lifeDiagramFragment.start and end, and how the
 * range button, drags and pinches move that window. The static state is reset before each test,
 * and today is taken from the app's own date.
 */
package com.norlaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norlaza.Diary.idle;
import static com.norlaza.Diary.pickDay;
import static com.norlaza.Diary.start;

/** Graphics tab, the weight / temperature chart page and the chart's rules, reached from PregPager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class ChartTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private int today;

	@Before
	public void cleanState() throws Exception {
		// the chart page's views and context of an earlier test's activity would draw that test's diary
		for (String name : new String[]{"fragmentContext", "tvDateTitle"}) {
			// These fields cannot be set from the test directly, so reflection opens them and
			// clears the static values.
			Field field = lifeDiagramFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		PregPager.bFirstTime = true;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		calendarFragment.currentDate = 0;
		PregPager.currentFragment = null;
		ConceptioDeMente.needDate = 0;
		calendarFragment.dates = null;
		calendarFragment.entryCurrent = null;
		// Chart mode, range mode, weight unit and the highlighted row are static too and would
		// otherwise carry over from an earlier test.
		ConceptioDeMente.modeGraphics = ConceptioDeMente.iMode_nothing;
		lifeDiagramFragment.mode_chart = lifeDiagramFragment.mode_last;
		feelingFragment.mode_weights = feelingFragment.kg;
		recyclerAdapter.vActive = null;
		settingsFragment.setCurrentDate(app);
		// calendarFragment.NOW is set to the same day, so the calendar and the chart agree on
		// which day is today.
		today = calendarFragment.NOW = settingsFragment.currentDate;
		settingsFragment.currentDate = 0;
	}

	/** Settings lines of a pregnancy that started 150 days ago (week 22 today). */
	private String pregnancy() {
		// A start 150 days ago and an end 144 days ahead add up to 294 days; 150 days is 21 full
		// weeks, hence week 22.
		return "prg//" + (today - 150) + "\npfn//" + (today + 144) + "\n";
	}

	/** The settings file and a diary: day offsets from today, weights. */
	private void diary(String settings, int[] days, float... weights) {
		ConceptioDeMente.createAndSaveInNewFile(app, ConceptioDeMente.FILE_SETTINGS, settings);
		sqlDatabase db = new sqlDatabase(app, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
		// Temperatures rise by a tenth per entry (36.5, 36.6 and so on), so the temperature chart
		// gets distinct values.
		for (int i = 0; i < days.length; i++)
			db.addEntry(new Entry(0, ConceptioDeMente.getCorrectDate(today + days[i]), weights[i], 36.5f + i / 10f, "", 0));
		db.close();
	}

	/** Waits for the worker threads that draw charts (chartFragment.compGraphics), then for their messages. */
	@After
	public void awaitChart() throws InterruptedException {
		// The first idle runs the click's queued work, which starts the drawing threads; after the
		// join, a second idle delivers their results to the page.
		idle();
		joinCharts();
		idle();
	}

	/** Waits for the drawing threads only; their messages stay queued. */
	private static void joinCharts() throws InterruptedException {
		// Only threads still alive are listed, so a drawing that has already finished needs no
		// wait. Inner classes of chartFragment have names that begin with its own, which is what
		// the prefix test relies on.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(chartFragment.class.getName()))
				thread.join();
	}

	private static RecyclerView graphics(PregPager activity) {
		PregPager.chartTab.select();
		idle();
		return (RecyclerView) activity.findViewById(R.id.recyclerView);
	}

	private static View page() {
		// The chart page's root is two levels above the image view.
		return (View) lifeDiagramFragment.imView.getParent().getParent();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Bitmap chart() {
		return ((BitmapDrawable) lifeDiagramFragment.imView.getDrawable()).getBitmap();
	}

	private static void touch(int action, float... xy) {
		// xy holds one x,y pair per pointer; for example, four values build a two-pointer event
		// with pointer ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event goes straight to the image view, which turns taps, drags and pinches into
		// changes of the chart window.
		lifeDiagramFragment.imView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Pixels of the colour resource in the rectangle [x0, x1) x [y0, y1). */
	private int count(Bitmap bitmap, int colorRes, int x0, int y0, int x1, int y1) {
		// Only exact colour matches are counted, so blended edge pixels do not add to n.
		int color = app.getColor(colorRes), n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (bitmap.getPixel(x, y) == color)
					n++;
		return n;
	}

	@Test
	public void graphicsTabListsChartsWithTwoDaysAndNothingOutsideTheDiary() {
		// no pregnancy set, so the calendar adds no corrected days and a day before the diary stays outside it
		diary("mwg//0\n", new int[]{-10, -5, 0}, 60, 61, 62);
		PregPager activity = start();
		RecyclerView rows = graphics(activity);
		// The list page shows the same date title that calendarFragment computes, and one row each
		// for weight and temperature.
		assertEquals(calendarFragment.getDateTitle(activity), text((View) rows.getParent(), R.id.date_title));
		assertEquals(2, rows.getChildCount());
		assertEquals("Weight", text(rows.getChildAt(0), R.id.title_chart));
		assertEquals(R.drawable.ic_weights, shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		assertEquals("Temperature", text(rows.getChildAt(1), R.id.title_chart));
		assertEquals(R.drawable.ic_temperature, shadowOf(((ImageView) rows.getChildAt(1).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

		// Twenty days back lies before the diary's first entry at -10, so once that day is picked
		// the Graphics tab stays selected with an empty list.
		pickDay(activity, today - 20);
		rows = graphics(activity);
		assertEquals("Graphics", activity.getSupportActionBar().getSelectedTab().getText());
		assertEquals(0, rows.getAdapter().getItemCount());
	}

	@Test
	public void tappingARowAddsAndSelectsItsChartTab() throws Exception {
		diary(pregnancy(), new int[]{-10, -5, 0}, 60, 61, 62);
		PregPager activity = start();
		final int[] asked = {0};
		// A stub ad counts loadAd calls; each chart opened from a row requests one interstitial.
		PregPager.interstitial = new InterstitialAd(activity) {
			@Override
			public void loadAd(AdRequest request) {
				asked[0]++;
			}
		};
		View row = graphics(activity).getChildAt(0);
		row.findViewById(R.id.title_chart).performClick();
		// The tapped row turns myColorYellowDark at once, before the queued work runs.
		assertEquals(app.getColor(R.color.myColorYellowDark), ((ColorDrawable) row.getBackground()).getColor());
		idle();
		awaitChart();
		assertEquals(1, asked[0]);
		assertEquals("Weight", activity.getSupportActionBar().getSelectedTab().getText());
		assertEquals("Weight chart", text(page(), R.id.title_diagram));
		assertNotNull(lifeDiagramFragment.imView.getDrawable());

		// Tapping the second row's image instead of its title opens the temperature chart the same
		// way and requests a second ad.
		graphics(activity).getChildAt(1).findViewById(R.id.image).performClick();
		idle();
		awaitChart();
		assertEquals(2, asked[0]);
		assertEquals("Temperature", activity.getSupportActionBar().getSelectedTab().getText());
		assertEquals("Basal temperature chart", text(page(), R.id.title_diagram));
	}

	@Test
	public void chartPageDrawsAxisInChosenUnitFirstPointMarkAndNormalBand() throws Exception {
		// pounds; weights below the normal band, so the lowest value, 45 kg, is the axis minimum
		diary("mwg//1\n" + pregnancy(), new int[]{-28, -21, -14, -7, 0}, 52, 45, 47, 49, 51);
		PregPager activity = start();
		graphics(activity).getChildAt(0).findViewById(R.id.image).performClick();
		idle();
		awaitChart();
		assertEquals(calendarFragment.getDateTitle(activity), text(page(), R.id.date_title));
		assertEquals("Weight chart", text(page(), R.id.title_diagram));
		Bitmap chart = chart();
		// The plot's bottom edge is 70 px above the bitmap's bottom, where the lowest value label
		// is drawn.
		int bottom = chart.getHeight() - 70;

		// the bottom label of the value axis: 45 kg in pounds, as drawn by the chart
		Bitmap expected = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(expected);
		canvas.drawColor(app.getColor(R.color.myColorYellow));
		Paint paint = new Paint();
		paint.setTypeface(Typeface.SERIF);
		paint.setTextSize(17 * app.getResources().getDisplayMetrics().scaledDensity);
		paint.setColor(app.getColor(R.color.myColorBrown));
		canvas.drawText("99.2", 10, bottom, paint);
		assertTrue(Bitmap.createBitmap(expected, 10, bottom - 20, 80, 26).sameAs(Bitmap.createBitmap(chart, 10, bottom - 20, 80, 26)));

		// The first point's red mark is looked for in the single column x = 85, left of the plot's
		// edge at x = 100.
		assertTrue("first point's mark", count(chart, R.color.myColorRed, 85, 100, 86, bottom) > 0);
		assertTrue("values' line", count(chart, R.color.myColorRed, 130, 160, 390, bottom) > 0);
		assertTrue("normal band legend", count(chart, R.color.myColorGreen, 10, 35, 50, 65) > 0);
		assertTrue("second trimester days", count(chart, R.color.color_second, 100, 100, 400, bottom) > 0);
		// The diary spans 28 days, so the first quarter of the plot width covers its first week.
		assertTrue("first week's days", count(chart, R.color.color_second, 104, 100, 100 + (chart.getWidth() - 100) / 4 - 4, bottom) > 0);
		// The date labels lie in the band 30 to 55 px below the plot's bottom edge.
		assertTrue("date labels", count(chart, R.color.myColorBrown, 60, bottom + 30, 400, bottom + 55) > 0);
	}

	@Test
	public void chartPageFollowsTheDayPickedInTheCalendar() throws Exception {
		diary(pregnancy(), new int[]{-40, -30, -20, -10, 0}, 60, 61, 62, 63, 64);
		PregPager activity = start();
		graphics(activity).getChildAt(0).findViewById(R.id.image).performClick();
		idle();
		awaitChart();
		// After picking the day 20 days back, the window ends five days after it, at today-15.
		pickDay(activity, today - 20);
		PregPager.lifeTab.select();
		idle();
		awaitChart();
		assertEquals("Weight", activity.getSupportActionBar().getSelectedTab().getText());
		assertTrue(text(page(), R.id.date_title).endsWith(ConceptioDeMente.getCorrectDate(today - 20)));
		assertEquals(today - 15, lifeDiagramFragment.end);
		assertTrue("picked day's line", selectedDayLine(today - 20) > 0);
	}

	/** Red pixels of the selected day's dashed line, in its column between the top and the bottom axis. */
	private int selectedDayLine(int date) {
		Bitmap chart = chart();
		// Maps the date to its x pixel the way the dates map onto the plot: the first date sits at
		// x = 100 and the last at the right edge, so a date halfway between lands at 100 +
		// (width-100)/2.
		float[] dates = healthFragment.getDiagram(app, lifeDiagramFragment.start, lifeDiagramFragment.end, "wgt")[0];
		int x = Math.round((date - dates[0]) / (dates[dates.length - 1] - dates[0]) * (chart.getWidth() - 100) + 100);
		// Clamped so that the last date's line, which would fall on the bitmap's right edge, is
		// read one pixel inside it.
		x = Math.min(x, chart.getWidth() - 2);
		return count(chart, R.color.myColorRed, x, 100, x + 1, chart.getHeight() - 70);
	}

	@Test
	public void selectedDayLineShowsOverTheDayLinesAtTheRightEdge() throws Exception {
		diary(pregnancy(), new int[]{-20, -10, 0}, 60, 61, 62);
		PregPager activity = start();
		graphics(activity).getChildAt(0).findViewById(R.id.image).performClick();
		idle();
		awaitChart();
		// More than a third of the height between the plot's top at 100 and its bottom must be
		// red, so the selected day's dashed line is drawn over the day lines at the right edge.
		assertTrue(selectedDayLine(today) > (chart().getHeight() - 170) / 3);
	}

	/** A diary every third day from 60 days ago, the day 21 days ago picked, and its weight chart open. */
	private PregPager openDayWithLongDiary() throws Exception {
		int[] days = new int[21];
		float[] weights = new float[21];
		for (int i = 0; i < 21; i++) {
			// 21 entries every third day from -60 to 0, with weights from 60 to 64 in steps of
			// 0.2.
			days[i] = 3 * i - 60;
			weights[i] = 60 + i / 5f;
		}
		diary(pregnancy(), days, weights);
		PregPager activity = start();
		pickDay(activity, today - 21);
		graphics(activity).getChildAt(0).findViewById(R.id.image).performClick();
		idle();
		awaitChart();
		return activity;
	}

	@Test
	public void rangeButtonDragAndPinchChangeTheWindow() throws Exception {
		openDayWithLongDiary();
		View show = page().findViewById(R.id.show);
		assertEquals(View.VISIBLE, show.getVisibility());
		// With today-21 picked, the default window is today-51 to today-16. The range button
		// switches to the whole diary, today-60 to today+5, and a second press switches back.
		assertEquals(today - 51, lifeDiagramFragment.start);
		show.performClick();
		awaitChart();
		assertEquals(R.drawable.ic_minus, shadowOf(((ImageView) show).getDrawable()).getCreatedFromResId());
		assertEquals(today - 60, lifeDiagramFragment.start);
		assertEquals(today + 5, lifeDiagramFragment.end);
		show.performClick();
		awaitChart();
		assertEquals(R.drawable.ic_plus, shadowOf(((ImageView) show).getDrawable()).getCreatedFromResId());
		assertEquals(today - 51, lifeDiagramFragment.start);
		assertEquals(today - 16, lifeDiagramFragment.end);

		// a tap is a click: it clears the date that zooms centre on
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		touch(MotionEvent.ACTION_UP, 200, 300);
		assertEquals(0, ConceptioDeMente.needDate);

		// A drag to the right shows earlier days, so both ends move back and a new bitmap replaces
		// the old one.
		Bitmap before = chart();
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 300);
		touch(MotionEvent.ACTION_UP, 300, 300);
		int start = lifeDiagramFragment.start, end = lifeDiagramFragment.end;
		assertTrue(start < today - 51 && end < today - 16);
		assertTrue(before != chart());
		// the same drag in small moves lands on the same window
		lifeDiagramFragment.start = today - 51;
		lifeDiagramFragment.end = today - 16;
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		for (int x = 150; x <= 300; x += 50)
			touch(MotionEvent.ACTION_MOVE, x, 300);
		touch(MotionEvent.ACTION_UP, 300, 300);
		assertEquals(start, lifeDiagramFragment.start);
		assertEquals(end, lifeDiagramFragment.end);

		int width = lifeDiagramFragment.end - lifeDiagramFragment.start;
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// A second pointer goes down at 150. Spreading it to 250 narrows the window, and pinching
		// it back to 125, closer than it started, widens the window to at least its former width.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 150, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 300, 250, 300);
		assertTrue(lifeDiagramFragment.end - lifeDiagramFragment.start < width);
		touch(MotionEvent.ACTION_MOVE, 100, 300, 125, 300);
		assertTrue(lifeDiagramFragment.end - lifeDiagramFragment.start >= width);
	}

	@Test
	public void draggingKeepsTheWindowInsideTheDataAndFiveDaysWide() throws Exception {
		openDayWithLongDiary();
		// far to the right (earlier days), then far to the left (later days)
		for (int direction : new int[]{1, -1}) {
			// Each move jumps 400 px further, and after every step the window must stay between
			// today-60 and today and be at least five days wide.
			int start = lifeDiagramFragment.start, end = lifeDiagramFragment.end;
			touch(MotionEvent.ACTION_DOWN, 200, 300);
			for (int i = 1; i <= 10; i++) {
				touch(MotionEvent.ACTION_MOVE, 200 + direction * 400 * i, 300);
				assertTrue(lifeDiagramFragment.start >= today - 60 && lifeDiagramFragment.end <= today);
				assertTrue(lifeDiagramFragment.end - lifeDiagramFragment.start >= 5);
			}
			touch(MotionEvent.ACTION_UP, 200 + direction * 4000, 300);
			assertTrue(direction > 0 ? lifeDiagramFragment.start < start : lifeDiagramFragment.end > end);
			// past the earliest day the window keeps its 35 days
			if (direction > 0)
				assertEquals(today - 25, lifeDiagramFragment.end);
		}
	}

	@Test
	public void fewerThanTwoDaysInTheMonthSaysNoDates() throws Exception {
		// In the default window only the entry at 0 falls inside, fewer than two points, so
		// instead of a bitmap the page shows the noDates text in the view with id 100.
		diary(pregnancy(), new int[]{-60, -45, 0}, 60, 61, 62);
		PregPager activity = start();
		graphics(activity).getChildAt(0).findViewById(R.id.image).performClick();
		idle();
		awaitChart();
		assertEquals("Weight", activity.getSupportActionBar().getSelectedTab().getText());
		assertNull(lifeDiagramFragment.imView.getDrawable());
		assertEquals(app.getString(R.string.noDates), text(page(), 100));

		// the older days are reached with the range button; tapped twice quickly, each tap's
		// drawing shows its own result: the full chart, then the month's no-dates text
		View show = page().findViewById(R.id.show);
		assertEquals(View.VISIBLE, show.getVisibility());
		show.performClick();
		// Joining without idling leaves the messages from both drawings queued, and the final idle
		// delivers them in order.
		joinCharts();
		show.performClick();
		joinCharts();
		idle();
		assertNotNull(lifeDiagramFragment.imView.getDrawable());
		assertEquals(app.getString(R.string.noDates), text(page(), 100));
	}

	@Test
	public void diagramRowsAndNormalWeightBand() {
		diary(pregnancy(), new int[]{-40, -30, -20, -10}, 60, 61, 62, 63);
		// getDiagram reads the pregnancy start and the start weight from these static fields, here
		// 150 days ago and 60.
		settingsFragment.pregnancy = today - 150;
		settingsFragment.weight = 60;
		// weight: date, value, band minimum and maximum of its week, for the days in range only
		float[][] weight = healthFragment.getDiagram(app, today - 35, today - 15, "wgt");
		// Four rows: dates, weights, band minimum and band maximum. Only the entries at -30 and
		// -20 fall in today-35..today-15, and the band is read for week 19, that of today-20,
		// which is 130 days in.
		assertEquals(4, weight.length);
		assertEquals(today - 30, (int) weight[0][0]);
		assertEquals(today - 20, (int) weight[0][1]);
		assertEquals(2, weight[0].length);
		assertEquals(62f, weight[1][1], 0f);
		assertEquals(healthFragment.getMinLimitNormalWeight(app, 19), weight[2][1], 0f);
		assertEquals(healthFragment.getMaxLimitNormalWeight(app, 19), weight[3][1], 0f);
		// The temperature diagram has just two rows, dates and values, with no band.
		assertEquals(2, healthFragment.getDiagram(app, today - 100, today, "tmp").length);
		// Null when the range holds fewer than two entries: here only -20 in the first case, and
		// none at all in the second.
		assertNull(healthFragment.getDiagram(app, today - 25, today - 15, "wgt"));
		assertNull(healthFragment.getDiagram(app, today, today + 30, "wgt"));

		// band: the start weight (60 kg less the loss by the first entry's week 16) below week 14, then the
		// table for up to 75 kg (week 20 reads index 6), past week 40 its last value
		float startWeight = healthFragment.getMinLimitNormalWeight(app, 13);
		assertEquals(57.7f, startWeight, 0.001f);
		assertEquals(startWeight, healthFragment.getMaxLimitNormalWeight(app, 1), 0f);
		assertEquals(startWeight + 2.9f, healthFragment.getMinLimitNormalWeight(app, 20), 0.001f);
		assertEquals(startWeight + 5.4f, healthFragment.getMaxLimitNormalWeight(app, 20), 0.001f);
		// From week 41 on, both bounds stop growing, at 9.1 and 15 over the start weight.
		assertEquals(startWeight + 9.1f, healthFragment.getMinLimitNormalWeight(app, 41), 0.001f);
		assertEquals(startWeight + 15f, healthFragment.getMaxLimitNormalWeight(app, 45), 0.001f);
	}
}
