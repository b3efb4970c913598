/*
 * Shows one month as a grid of 42 day cells under seven weekday headers, and keeps the selected
 * day as an integer date from ConceptioDeMente in static fields that the health, feeling and edit
 * fragments and PregPager also read. onCreateView binds the cells and buttons, then load() fills
 * the grid for the static year and month and selects a cell through onDay, and reset() paints
 * trimester tints over it. The month buttons change month and year, then run load and reset again.
 * Per-day values are written to sqlDatabase through a pending Entry that is flushed whenever
 * another day is picked. Events and reminders can also be added to the system calendar provider
 * after the user confirms in a dialog.
 */
package com.norlaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class calendarFragment extends Fragment {
	/**
	 * selectedDate shows the weekday and date of the selection, and tvStage and tvTrimestre show
	 * the pregnancy week and trimester for it.
	 */
	private static TextView selectedDate = null, tvStage = null, tvTrimestre = null;
	private static View mainView = null;
	/**
	 * The 42 cells form six rows of seven: first the trailing days of the previous month, then the
	 * displayed month, then the leading days of the next month.
	 */
	private static int quantityDays = 42, quantityWeekDays = 7;
	private static TextView[] days = new TextView[quantityDays];
	private static TextView[] week_days = new TextView[quantityWeekDays];
	/**
	 * month is zero-based (0..11), as java.util.Calendar uses it, so every date string built for
	 * ConceptioDeMente adds 1 to it.
	 */
	public static int day = 1, month = 0, year = 1;
	public static Calendar calendar;
	public static TextView selectedCell = null, lastSelectedCell = null;
	public static Drawable[] selectedDrawables = new Drawable[4];
	/**
	 * currentDate and NOW are integer dates from ConceptioDeMente.getDate; NOW is today and is
	 * computed only while it is still <= 0. currentDay is a day of the month.
	 */
	public static int currentDay = 1, currentDate = 0, NOW = 0;
	/**
	 * Indexes into days of the first and last cell of the displayed month, set by load;
	 * getDayTextView uses them to tell neighbouring-month cells from the month's own cells.
	 */
	private static int firstCellOfCurrentMonth = 1,
			lastCellOfCurrentMonth = quantityDays;
	private static TextView title;
	private static ImageButton buttonSymptoms, buttonFeeling, buttonEdit,
			plusMonth, minusMonth;
	/**
	 * Dates of the stored records; only dates[0] and the last element are read, as the bounds of
	 * the recorded range.
	 */
	static int[] dates = null;
	/**
	 * First and last date of the displayed month, from getActualPeriod; onDay only selects dates
	 * inside it.
	 */
	private static int[] period = null;
	public static int startLastCycle = 0, leftPosition = 0, topPosition = 1,
			centerPosition = 4;
	/**
	 * One flag per cell, set back to 1 each time setUnmarkedAll runs.
	 */
	public static int[] tableSave;
	public static String strNotes = "", strMarker = "  **", strEndRemind = "••",
			beforeIdReminder = "*•*", afterIdReminder = "*°*";
	/**
	 * The view tapped last. A button shows its hint toast only when it was not also the previous
	 * tap, so repeated taps stay quiet.
	 */
	private static View lastFocus = null;
	/**
	 * Date for which SelectDay last opened the reminder database; selecting the same date again
	 * skips that step.
	 */
	private static int lastReminder = 0;

	/**
	 * Set once the grid has been built; setUserVisibleHint only repaints while it is still false.
	 */
	static boolean isFragmentLoaded = false;
	/**
	 * Entry edited but not yet written. saveEntryCurrent(Context) writes it and sets it back to
	 * null.
	 */
	public static Entry entryCurrent = null;
	/**
	 * Date for which editFragment.checkLoseNotes last ran, so that check runs once per newly
	 * selected date.
	 */
	static int lastWarning = 0;

	private Activity act;
	static Context calendarContext;
	private static String notes;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int i, id;

		View view = inflater.inflate(R.layout.calendar, container, false);
		mainView = view;
		// With a null container nothing is bound and the inflated view comes back with no
		// listeners and no data.
		if (container != null) {
			calendarContext = container.getContext();
			act = dialogs.unwrap(calendarContext);

			id = R.id.txt1;
			// Cell views are found as R.id.txt1 + i, so the generated ids of the 42 cells must be
			// consecutive and in grid order.
			for (i = 0; i < quantityDays; i++) {
				days[i] = (TextView) view.findViewById(id + i);
				days[i].setClickable(true);
				days[i].setBackgroundResource(R.drawable.table_border);

				days[i].setOnClickListener(new View.OnClickListener() {
					@SuppressLint("ClickableViewAccessibility")
					public void onClick(View v) {
						// An IOException from onDay is dropped; lastFocus is still updated to the
						// tapped cell.
						try {
							onDay(calendarContext, v);
						} catch (IOException e) {
							
						}
						lastFocus = v;
					}
				});
			}

			tableSave = new int[days.length];
			for (i = 0; i < days.length; i++) {
				tableSave[i] = 1;
			}

			// 7 дней недели
			int idString = R.string.Sunday;
			id = R.id.wd1;
			for (i = 0; i < quantityWeekDays; i++) {
				// Weekday ids and names are both taken as consecutive, starting from wd1 and
				// R.string.Sunday, and each header keeps only the first letter of its name.
				week_days[i] = (TextView) view.findViewById(id + i);
				week_days[i].setText(getString(idString++).subSequence(0, 1));
			}

			title = (TextView) view.findViewById(R.id.title);
			setTitle(calendarContext);

			plusMonth = (ImageButton) view.findViewById(R.id.plusMonth);
			plusMonth.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							new MyToast(calendarContext, v
									.getContentDescription().toString())
									.MakeToast(v);
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}

					// After the month changes, the day is clamped to the new month's length. For
					// example, 31 January moving to February 2023 gives min(31, 28) = 28, and
					// currentDate is then rebuilt from 28/2/2023 before load redraws the grid.
					plusMonth();
					currentDay = Math.min(currentDay, ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1));
					currentDate = ConceptioDeMente.getDate(calendarContext, null, currentDay
							+ "/" + (month + 1) + "/" + year);
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					try {
						load(calendarContext);
					} catch (IOException e) {
						
					}
					// load clears every cell's tint through setUnmarkedAll, so reset must follow
					// it to paint the trimester backgrounds again.
					reset(calendarContext);
					lastFocus = v;
				}
			});

			minusMonth = (ImageButton) view.findViewById(R.id.minusMonth);
			minusMonth.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							new MyToast(calendarContext, v
									.getContentDescription().toString())
									.MakeToast(v);
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}

					// Same steps as the next-month button, after minusMonth has moved month and
					// year back by one.
					minusMonth();
					currentDay = Math.min(currentDay, ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1));
					currentDate = ConceptioDeMente.getDate(calendarContext, null, currentDay
							+ "/" + (month + 1) + "/" + year);
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					try {
						load(calendarContext);
					} catch (IOException e) {
						
					}
					reset(calendarContext);
					lastFocus = v;
				}
			});

			buttonEdit = (ImageButton) view.findViewById(R.id.buttonEdit);
			// The three tab buttons below start invisible. A tap shows the hint once, then
			// switches the pager to the edit, feeling or health tab.
			buttonEdit.setVisibility(View.INVISIBLE);
			buttonEdit.setEnabled(true);
			buttonEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							new MyToast(calendarContext, v
									.getContentDescription().toString())
									.MakeToast(v);
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}
					PregPager.editTab.select();
				}
			});
			buttonFeeling = (ImageButton) view.findViewById(R.id.buttonFeeling);
			buttonFeeling.setVisibility(View.INVISIBLE);
			buttonFeeling.setEnabled(true);
			buttonFeeling.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							new MyToast(calendarContext, v
									.getContentDescription().toString())
									.MakeToast(v);
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}
					PregPager.feelingTab.select();
				}
			});
			buttonSymptoms = (ImageButton) view
					.findViewById(R.id.buttonSymptoms);
			buttonSymptoms.setVisibility(View.INVISIBLE);
			buttonSymptoms.setEnabled(true);
			buttonSymptoms.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (lastFocus != v) {
						lastFocus = v;
						try {
							new MyToast(calendarContext, v
									.getContentDescription().toString())
									.MakeToast(v);
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}

					PregPager.healthTab.select();
				}
			});

			// calendar is static, so it is created from today only once; coming back to the
			// fragment keeps the month that was last shown.
			if (calendar == null) {
				calendar = Calendar.getInstance(TimeZone
						.getDefault());
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(year, month, day);
			}
			currentDay = day;
			if (NOW <= 0)
				NOW = ConceptioDeMente.getDate(calendarContext, null,
						day + "/" + (month + 1) + "/"
								+ year);
			// A date selected earlier (currentDate > 0) wins over today. Otherwise today becomes
			// the selection.
			if (currentDate > 0) {
				String strDate = ConceptioDeMente.getCorrectDate(currentDate);
				day = ConceptioDeMente.getDay(strDate);
				month = ConceptioDeMente.getMonth(strDate) - 1;
				year = ConceptioDeMente.getYear(strDate);
			} else
				currentDate = NOW;

			selectedDate = (TextView) view.findViewById(R.id.selectedDate);
			selectedDate.setTextColor(calendarContext.getResources()
					.getColor(ConceptioDeMente.textColorRegular));
			tvStage = (TextView) view.findViewById(R.id.tvStage);
			tvTrimestre = (TextView) view.findViewById(R.id.tvTrimestre);

			try {
				load(calendarContext);
			} catch (IOException e) {
				
			}
			reset(calendarContext);

			isFragmentLoaded = true;
			// Keeps the soft keyboard hidden while the calendar is shown.
			act.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		}

		return view;
	}

	/**
	 * Repaints the grid when the page becomes visible before any build has marked it loaded. It
	 * needs the context stored by an earlier onCreateView.
	 */
	public void setUserVisibleHint(boolean isFragmentVisible) {
		super.setUserVisibleHint(isFragmentVisible);
		if (isFragmentVisible && !isFragmentLoaded && calendarContext != null) {
			reset(calendarContext);
			isFragmentLoaded = true;
		}
	}

	/**
	 * Reloads the record dates if none are held, then tints the cells by trimester when a
	 * pregnancy start is set, or clears green text when none is set. Finally it selects the cell
	 * for currentDay, or the cell already selected.
	 */
	public static void reset(Context context) {
		if(context != null){
		if (dates == null || (dates != null && 0 >= dates.length))
			dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);

		if (days != null) {

			// firstDate and lastDate are the dates of the first and last grid cells, neighbouring
			// months included. The record bounds default to lastDate + 1, so with no records every
			// grid date counts as outside the recorded range.
			int firstDate = getDateFromTextView(context, days[0]), lastDate = getDateFromTextView(
					context, days[days.length - 1]), firstRec = lastDate + 1, lastRec = lastDate + 1;

			if (dates != null && dates.length > 0) {
				firstRec = dates[0];
				lastRec = dates[dates.length - 1];
			}

			// A pregnancy start is taken as set when settingsFragment.pregnancy is above
			// healthFragment.nothing.
			if (healthFragment.nothing < settingsFragment.pregnancy) {
				if (healthFragment.isPregnancyTime(context, firstDate, lastDate)) {
					for(TextView tv : days){
						int date = getDateFromTextView(context, tv);
						// Only cells still in the regular text colour get a tint;
						// neighbouring-month days (dirty yellow) and today (brown) keep their own
						// look.
						if (context.getResources().getColor(ConceptioDeMente.textColorRegular) == tv.getCurrentTextColor()) {
							tv.setBackgroundResource(healthFragment.getDrawableIdByTrimestre(context, date));
						}
					}
					// Corrections run only with automatic symptoms on, stop at NOW and skip dates
					// that lie within the stored record range.
					for (int i = firstDate; i <= lastDate && i <= NOW; i++){
						if (settingsFragment.bModeSymptomatics && (firstRec > i || lastRec < i))
							healthFragment.pregnancy_correction(context, i);
					}
				} else if (settingsFragment.pregnancy <= lastDate) {
					int stopDate = lastDate;
					// The finish day is past the pregnancy, and days before the grid own no cell.
					if (healthFragment.nothing < settingsFragment.pregnancy_finished)
						stopDate = Math.min(lastDate, settingsFragment.pregnancy_finished - 1);
					for (int i = Math.max(settingsFragment.pregnancy, firstDate); i <= stopDate; i++) {
						String strDate = ConceptioDeMente.getCorrectDate(i);
						int mn = ConceptioDeMente.getMonth(strDate) - 1;
						int dy = ConceptioDeMente.getDay(strDate);
						// Maps the date back to its cell by day and zero-based month; dates with
						// no cell in the grid give null and are skipped.
						TextView tv = getDayTextView(dy, mn);
						if (tv != null) {
							if (context.getResources().getColor(ConceptioDeMente.textColorRegular) == tv.getCurrentTextColor()) {
								tv.setBackgroundResource(healthFragment.getDrawableIdByTrimestre(context, i));
							}
						}
					}
				}
			} else {
				for(TextView tv : days){
					if (context.getResources().getColor(R.color.myColorGreen) == tv.getCurrentTextColor())
						tv.setTextColor(context.getResources().getColor(ConceptioDeMente.textColorRegular));
				}
			}

			// A cell already selected is kept; otherwise the cell of currentDay in the displayed
			// month is looked up.
			if (selectedCell == null) {
				selectedCell = getDayTextView(currentDay, month);
			}
			if (selectedCell != null) {
				SelectDay(context, selectedCell);
			}
		}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		System.gc(); // Run Garbage Collector
		super.finalize();
	}

	/**
	 * Wraps at the year edge: month 0 minus one becomes month 11 of the previous year.
	 */
	public static void minusMonth() {
		if (--month < 0) {
			month = 11;
			year--;
		}
	}

	/**
	 * Wraps at the year edge: month 11 plus one becomes month 0 of the next year.
	 */
	public static void plusMonth() {
		if (++month > 11) {
			month = 0;
			year++;
		}
	}

	/**
	 * Finds the cell that shows aDay for needMonth. A match for the displayed month must lie
	 * between its first and last cells, an earlier month before the first cell, and a later month
	 * after the last. Months are compared as plain numbers; load passes month - 1 and month + 1
	 * here. Returns null when no cell matches.
	 */
	private static TextView getDayTextView(int aDay, int needMonth) {
		TextView view = null;
		if (days != null && days.length > 0) {
			for (int i = 0; i < quantityDays; i++) {
				String strDay = days[i].getText().toString();
				// load pads single-digit days with a leading space, so all text up to the last
				// space is dropped before comparing.
				while (-1 != strDay.indexOf(' '))
					strDay = strDay.substring(strDay.indexOf(' ') + 1);
				if (strDay.equals("" + aDay))
					if ((month == needMonth) && (i >= firstCellOfCurrentMonth)
							&& (i <= lastCellOfCurrentMonth)
							|| (needMonth < month)
							&& (i < firstCellOfCurrentMonth)
							|| (needMonth > month)
							&& (i > lastCellOfCurrentMonth))
						return days[i];
			}
		}
		return view;
	}
	
	/**
	 * Returns -1 only for a null view; text that is not a number after the spaces are stripped
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getDayFromTextView(TextView tv) {
		int i = -1;
		if(tv != null){
			String strDay = tv.getText().toString();
			while (-1 != strDay.indexOf(' '))
				strDay = strDay.substring(strDay.indexOf(' ') + 1);
			return Integer.parseInt(strDay);
		}
		return i;
	}

	/**
	 * Turns a cell into a date. Clickable cells belong to the displayed month. A non-clickable
	 * cell with a day below 14 is taken as the next month, and any other non-clickable cell as the
	 * previous one, with December and January wrapping the year. A non-positive result becomes -1.
	 */
	private static int getDateFromTextView(Context context, TextView tv) {
		int newDate = -1;
		if(tv == null) return newDate;
		
		int aDay = getDayFromTextView(tv);
		if (-1 != aDay) {
			if (tv.isClickable())
				newDate = ConceptioDeMente.getDate(aDay + "/" + (month + 1) + "/" + year);
			else if (14 > aDay)
				if (11 <= month)
					newDate = ConceptioDeMente.getDate(aDay + "/" + 1 + "/"
							+ (year + 1));
				else
					newDate = ConceptioDeMente.getDate(aDay + "/" + (month + 2)
							+ "/" + year);
			else if (month == 0)
				newDate = ConceptioDeMente.getDate(aDay + "/" + 12 + "/"
						+ (year - 1));
			else
				newDate = ConceptioDeMente.getDate(aDay + "/" + (month) + "/"
						+ year);
			if (newDate <= 0)
				newDate = -1;
			else {
				// поправка, если день из даты разошелся с днем в ячейке
				String strDate = ConceptioDeMente.getCorrectDate(newDate);
				int dayFromDate = ConceptioDeMente.getDay(strDate);
				// The decoded day can differ from the cell's day by one, and the date is then
				// nudged toward the cell. Cell 1 decoded as the month's last day gives +1. A
				// decoded 1 on a cell showing the previous month's length gives -1. Otherwise only
				// a gap of exactly one is corrected, so cell 15 decoded as 14 gives +1.
				if (dayFromDate != aDay) {
					int y = ConceptioDeMente.getYear(strDate), m = ConceptioDeMente.getMonth(strDate);
					if (1 == aDay
							&& dayFromDate == ConceptioDeMente.getNumberOfDaysInMonth(y, m))
						newDate++;
					else if (1 == dayFromDate) {
						if (aDay == (1 == m ? ConceptioDeMente.getNumberOfDaysInMonth(y - 1, 12)
								: ConceptioDeMente.getNumberOfDaysInMonth(y, m - 1)))
							newDate--;
					} else {
						if (1 == Math.max(aDay, dayFromDate) - Math.min(aDay, dayFromDate))
							newDate = aDay > dayFromDate ? newDate - 1 : newDate + 1;
					}
				}
			}
		}
		return newDate;
	}

	/**
	 * Marks today's cell, but only when today lies in the displayed month or no month range is
	 * known yet. Today's cell gets the selected-today look when it is also selected; otherwise it
	 * gets a trimester-coloured "now" border and the selected cell gets the plain selected look.
	 */
	@SuppressLint("NewApi")
	private static void checkNow(Context context) {
		if (null == period || (NOW >= period[0] && NOW <= period[1])) {
			String strDate = ConceptioDeMente.getCorrectDate(NOW);
			int aDay = ConceptioDeMente.getDay(strDate), aMonth = ConceptioDeMente.getMonth(strDate) - 1;
			TextView tvNOW = getDayTextView(aDay, aMonth);
			if (tvNOW != null) {
				// Setting the background can change the compound drawables, so they are read first
				// and put back afterwards.
				Drawable[] drawables = tvNOW.getCompoundDrawables();
				if (selectedCell == tvNOW) {
					tvNOW.setBackgroundResource(R.drawable.selected_day_now);
					selectedDate
							.setBackgroundResource(R.drawable.selected_day_now);
				} else {
					int trimestre = healthFragment.getTrimestre(context, NOW);
					tvNOW.setBackgroundResource((1 == trimestre) ? R.drawable.table_border_now_first
							: ((2 == trimestre) ? R.drawable.table_border_now_second
							: ((3 == trimestre) ? R.drawable.table_border_now_third
							: R.drawable.table_border_now)));
					selectedCell.setBackgroundResource(R.drawable.selected_day);
					selectedDate.setBackgroundResource(R.drawable.selected_day);
				}
				tvNOW.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
			} else {
				selectedDate.setBackgroundResource(R.drawable.selected_day);
			}
		}
	}

	/**
	 * Applies one field change for date. strMasq picks the field: "wgt" weight and "tmp"
	 * temperature take a Float, "fln" a binary-digit String for the feeling code, and "hlh" a
	 * String health code. A value of another type throws ClassCastException.
	 */
	static void saveEntryCurrent(Context context, int date, String strMasq,
			Object value) {
		String strDate = ConceptioDeMente.getCorrectDate(date);
		// With nothing pending, the stored entry for the date is read first. If it exists, a
		// changed field only makes it pending and returns without writing, so it is written at the
		// next saveEntryCurrent(Context), for example when another day is tapped. An unchanged
		// field or an unknown mask leaves nothing pending.
		if (entryCurrent == null) {
			sqlDatabase db = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null,
					ConceptioDeMente.FILE_TODAY_VERSION);
			Entry entryFromDatabase = db.findEntry("date", strDate);
			db.close();
			if (null != entryFromDatabase) {
				if ("wgt".equals(strMasq)) {
					float wgt = (Float) value;
					if (wgt != entryFromDatabase.getWeight()) {
						entryCurrent = entryFromDatabase;
						entryCurrent.setWeight(wgt);
					}
					return;
				}
				if ("tmp".equals(strMasq)) {
					float tmp = (Float) value;
					if (tmp != entryFromDatabase.getTemperature()) {
						entryCurrent = entryFromDatabase;
						entryCurrent.setTemperature(tmp);
					}
					return;
				}
				if ("fln".equals(strMasq)) {
					String codeFeeling = (String) value;
					if (StringFromBinaryToInt(codeFeeling) != entryFromDatabase
							.getCodeFeeling()) {
						entryCurrent = entryFromDatabase;
						entryCurrent
								.setCodeFeeling(StringFromBinaryToInt(codeFeeling));
					}
					return;
				}
				if ("hlh".equals(strMasq)) {
					String strCode = (String) value;
					if (!strCode.equals(entryFromDatabase.getCodeHealth())) {
						entryCurrent = entryFromDatabase;
						entryCurrent.setCodeHealth(strCode);
					}
					return;
				}
				return;
			} else {
				// With no stored entry, a new one is built from the values currently held by the
				// feeling and health fragments, then the field is set and written at once.
				if (entryCurrent == null)
					entryCurrent = new Entry(-1, strDate, feelingFragment.weight,
							feelingFragment.temperature, healthFragment.code,
							StringFromBinaryToInt(feelingFragment.feeling));
			}
		}
		if ("wgt".equals(strMasq)) {
			entryCurrent.setWeight((Float) value);
		} else if ("tmp".equals(strMasq)) {
			entryCurrent.setTemperature((Float) value);
		} else if ("fln".equals(strMasq)) {
			entryCurrent.setCodeFeeling(StringFromBinaryToInt((String) value));
		} else if ("hlh".equals(strMasq)) {
			entryCurrent.setCodeHealth((String) value);
		}
		saveEntryCurrent(context);
	}

	/**
	 * Writes a copy of the pending entry with id -1 through updateEntry, clears the pending entry
	 * and rereads the record dates, so range checks such as IsDateInObservationPeriod see the new
	 * day.
	 */
	public static void saveEntryCurrent(Context context) {
		if (entryCurrent != null) {
			sqlDatabase db = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null,
					ConceptioDeMente.FILE_TODAY_VERSION);
			Entry newEntry = entryCurrent.copyEntry();
			newEntry.setId(-1);
			db.updateEntry(newEntry);
			db.close();
			entryCurrent = null;
			dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
		}
	}

	@SuppressLint("NewApi")
	public static void onDay(Context context, View v) throws IOException {
		TextView tv = (TextView) v;
		if (tv != null) {
			// Tapping the same cell twice does nothing. Otherwise the pending entry is written
			// before currentDate moves, so the edits are stored under the day they were made for.
			if (lastSelectedCell == tv)
				return;
			else {
				lastSelectedCell = tv;
				saveEntryCurrent(context);
			}

			currentDate = getDateFromTextView(context, tv);

			// Only a date inside the displayed month is selected; a tap on a neighbouring-month
			// cell just restores currentDate from the cell already selected.
			if (period != null && period[0] <= currentDate
					&& period[1] >= currentDate) {

				// отображение сколько недель беременности:
				int trimestre = healthFragment
						.getTrimestre(context, currentDate);
				int aColor = (1 == trimestre) ? R.color.color_first
						: ((2 == trimestre) ? R.color.color_second
						: ((3 == trimestre) ? R.color.color_third
						: android.R.color.transparent));
				if (trimestre > 0) {
					tvTrimestre.setVisibility(TextView.VISIBLE);
					tvStage.setVisibility(TextView.VISIBLE);

					tvTrimestre.setText(trimestre + " "
							+ context.getString(R.string.trimester));
					tvTrimestre.setBackgroundColor(context.getResources().getColor(aColor));

					// Weeks are counted from the pregnancy start, at least 1: a date 20 days after
					// it gives 20 / 7 + 1 = 3, shown in Roman numerals.
					int inWeeks = Math.max((currentDate - settingsFragment.pregnancy)
							/ 7 + 1, 1);
					tvStage.setText(context.getString(R.string.pregnancy)
							+ ": "
							+ editFragment.onNumToRom(inWeeks)
							+ " "
							+ context.getString(R.string.week));
				} else {
					tvTrimestre.setVisibility(TextView.GONE);
					tvStage.setVisibility(TextView.GONE);
				}
				if (period != null && period[0] <= currentDate
						&& period[1] >= currentDate || selectedCell == null) {

					// Only the first space is removed, which is enough for the single space load
					// puts before days below 10, for example " 5" to "5".
					String strDay = tv.getText().toString();
					if (-1 != strDay.indexOf(' '))
						strDay = strDay.substring(0, strDay.indexOf(' '))
								+ strDay.substring(strDay.indexOf(' ') + 1);
					currentDay = Integer.parseInt(strDay);

					// The cell being left gets back the trimester border for its own date.
					if (selectedCell != null) {
						int lastDate = getDateFromTextView(context,selectedCell);
						trimestre = healthFragment.getTrimestre(context,
								lastDate);

						selectedCell.setBackgroundResource((1 == trimestre) ? R.drawable.table_border_first
								: ((2 == trimestre) ? R.drawable.table_border_second
								: ((3 == trimestre) ? R.drawable.table_border_third
								: R.drawable.table_border)));
					}

					if (lastWarning != currentDate) {
						editFragment.checkLoseNotes(context);
						lastWarning = currentDate;
					}

					// чтение всех данных по дню
					healthFragment.readTodayFile(context, currentDate);

					if (!strNotes.equals(notes)) {
						strNotes = notes;
					}

					String strCurrentFragment = PregPager.currentFragment.getClass()
							.getSimpleName();
					// Dates outside the recorded range cannot stay on the health or feeling tab,
					// so the pager moves to the edit tab.
					if (!IsDateInObservationPeriod(context, currentDate)) {
						if ("healthFragment".equals(strCurrentFragment)
								|| "feelingFragment"
								.equals(strCurrentFragment))
							PregPager.editTab.select();
					}

					String strContentDescription = tv.getContentDescription()
							.toString();
					// The notes become the tapped cell's content description, or "" when notes is
					// null or the description is null or empty.
					if ((null == notes || null == strContentDescription || 0 >= strContentDescription
							.length()))
						notes = "";
					else
						notes = strContentDescription;

					strNotes = notes;

					selectedCell = tv;
					tv.setBackgroundResource(R.drawable.selected_day);
					if (NOW == currentDate) {
						selectedDate
								.setBackgroundResource(R.drawable.selected_day_now);
					} else {
						selectedDate.setBackgroundResource(R.drawable.selected_day);
					}
					checkNow(context);

					SelectDay(context, tv);
					strCurrentFragment = PregPager.currentFragment.getClass()
							.getSimpleName();
					// Refreshes whichever tab is showing for the new date. Health and feeling do
					// not show future dates and switch to the edit tab instead.
					if ("healthFragment".equals(strCurrentFragment)) {
						if (currentDate > NOW)
							PregPager.editTab.select();
						else
							healthFragment.reset(context, null);
					}
					if ("feelingFragment".equals(strCurrentFragment)) {
						if (currentDate > NOW)
							PregPager.editTab.select();
						else
							feelingFragment.reset(context);
					}
					if ("editFragment".equals(strCurrentFragment))
						editFragment.reset(context, null);
				}
			} else if (selectedCell != null)
				currentDate = getDateFromTextView(context, selectedCell);
		}
	}

	@SuppressLint("NewApi")
	public static void changeTextColor(Context context, int firstDay, int lastDay, int needMonth, int aColor){
		for(int aDay = firstDay; aDay <= lastDay; aDay++){
			TextView tv = getDayTextView(aDay, needMonth);
			if(tv != null){ 
				tv.setTextColor(context.getResources().getColor(aColor));
			}
		}
	}

	@SuppressLint("NewApi")
	public static void setUnmarkedAll(Context context) {
		for (int i = 0; i < quantityDays; i++)
			setUnmarked(context, days[i]);
		notes = "";
		if (days != null && days.length > 0)
			if (null != tableSave)
				for (int i = 0; i < days.length; i++)
					tableSave[i] = 1;
	}

	@SuppressLint("NewApi")
	public static Drawable getDrawable(Context context, int idDrawable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return context.getResources().getDrawable(idDrawable);
		else
			return context.getDrawable(idDrawable);
	}

	private static void setTitle(Context context) {
		if (title != null) {
			// Month names are read as R.string.January + month, so the twelve string ids must be
			// consecutive from January.
			String strMonth = context.getString(R.string.January + month);
			strMonth = strMonth + " " + year;
			title.setText(strMonth);
		}
	}

	/**
	 * Creates the calendar and NOW lazily, as onCreateView does, and reads today's data when no
	 * date is selected yet. It then moves day, month and year to currentDate as a side effect and
	 * returns the weekday name (Calendar.DAY_OF_WEEK 1 is Sunday) with the date.
	 */
	public static String getDateTitle(Context context) {
		if (calendar == null) {
			calendar = Calendar.getInstance(TimeZone.getDefault());
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(year, month, day);
		}
		if (NOW <= 0)
			NOW = ConceptioDeMente.getDate(context, null, day + "/" + (month + 1) + "/" + year);
		if (currentDate <= 0) {
			currentDate = NOW;
			healthFragment.readTodayFile(context, currentDate);
		}
		String strDate = ConceptioDeMente.getCorrectDate(currentDate);
		year = ConceptioDeMente.getYear(strDate);
		month = ConceptioDeMente.getMonth(strDate) - 1;
		day = ConceptioDeMente.getDay(strDate);
		calendar.set(year, month, day);
		return context.getResources().getString(
				R.string.Sunday + calendar.get(Calendar.DAY_OF_WEEK) - 1)
				+ ", " + ConceptioDeMente.getCorrectDate(currentDate);
	}

	@SuppressLint("NewApi")
	public static void load(Context context) throws IOException {
		if (days != null && days.length > 0 && calendar != null) {
			setUnmarkedAll(context);
			setTitle(context);

			if (currentDate > 0) {
				String strDate = ConceptioDeMente.getCorrectDate(currentDate);
				day = ConceptioDeMente.getDay(strDate);
				month = ConceptioDeMente.getMonth(strDate) - 1;
				year = ConceptioDeMente.getYear(strDate);
			}
			// currentDay is reused as the running day counter while the month's cells are filled,
			// and is set back to day after the loop.
			currentDay = 1;
			calendar.set(year, month, currentDay);
			currentDate = ConceptioDeMente.getDate(context, null, day + "/" + (month + 1) + "/"
					+ year);

			int offs = 0;
			int idColor = R.color.myColorBrown;

			// With the calendar on the first of the month, DAY_OF_WEEK gives the number of leading
			// cells plus one. For a month starting on a Wednesday (4) with 31 days, cells 3..33
			// hold the month and cells 34..41 hold days 1..8 of the next month.
			offs = calendar.get(Calendar.DAY_OF_WEEK);
			firstCellOfCurrentMonth = offs - 1;
			int numberOfDays = ConceptioDeMente.getNumberOfDaysInMonth(year, month + 1);
			lastCellOfCurrentMonth = firstCellOfCurrentMonth + numberOfDays - 1;

			int dayNextMonth = 1;
			// The zero-based month, read as a one-based number, is the previous month, so this is
			// that month's length minus offs plus 2: a 30-day month with offs 4 gives 28, and
			// cells 0..2 show 28, 29, 30.
			int dayPreviousMonth = ConceptioDeMente.getNumberOfDaysInMonth(year, month) - offs
					+ 2;

			for (int d = 0; d < quantityDays; d++) {
				if (d < offs - 1) {
					days[d].setText(10 > dayPreviousMonth ? " "
							+ dayPreviousMonth : "" + dayPreviousMonth);
					// Neighbouring-month cells are made non-clickable, and getDateFromTextView
					// relies on that to assign them to the other month.
					days[d].setClickable(false);
					changeTextColor(context, dayPreviousMonth, dayPreviousMonth, month-1, R.color.myColorYellowDirty);
					dayPreviousMonth++;
				} else if (d >= firstCellOfCurrentMonth
						&& d <= lastCellOfCurrentMonth) {
					days[d].setText(10 > currentDay ? " " + currentDay : ""
							+ currentDay);
					currentDay++;

					idColor = R.color.myColorBrown;

					// Today's cell gets brown text, which also keeps reset from putting a
					// trimester tint over it.
					if (NOW == getDateFromTextView(context, days[d]))
						days[d].setTextColor(context.getResources().getColor(idColor));
				} else {
					days[d].setText(10 > dayNextMonth ? " " + dayNextMonth : ""
							+ dayNextMonth);
					days[d].setClickable(false);
					changeTextColor(context, dayNextMonth, dayNextMonth, month+1, R.color.myColorYellowDirty);
					dayNextMonth++;
				}
			}

			currentDay = day;
			calendar.set(year, month, currentDay);
			selectedCell = getDayTextView(currentDay, month);
			selectedDate.setText(getDateTitle(context));

			period = getActualPeriod(context);
			lastSelectedCell = null; // the new month's day may sit in the cell tapped last
			try {
				onDay(context, selectedCell);
			} catch (IOException e) {
				
			}
		}
	}

	/**
	 * Returns a new two-element array with the dates of the displayed month's first and last
	 * cells, or null before load has set valid cell bounds. If only the first date decodes to a
	 * positive value, both elements hold it.
	 */
	public static int[] getActualPeriod(Context context) {
		int[] period = null;
		if (firstCellOfCurrentMonth >= 0 && lastCellOfCurrentMonth > firstCellOfCurrentMonth) {
			period = new int[2];
			TextView tv = days[firstCellOfCurrentMonth];
			if (tv != null) {
				int aDay = getDayFromTextView(tv);
				period[0] = ConceptioDeMente.getDate(context, null, aDay + "/" + (month + 1) + "/" + year);
			}
			tv = days[lastCellOfCurrentMonth];
			if (tv != null) {
				int aDay = getDayFromTextView(tv);
				period[1] = ConceptioDeMente.getDate(context, null, aDay + "/" + (month + 1) + "/" + year);
			}
		}
		if (period != null && period[0] > 0 && period[1] <= 0)
			period[1] = period[0];
		return period;
	}

	/**
	 * Parses a string of binary digits after dropping leading zeros, keeping at least one digit:
	 * "00101" gives 5, "000" gives 0, and "" gives 0. Any other character makes parseInt throw
	 * NumberFormatException.
	 */
	public static int StringFromBinaryToInt(String str) {
		if (str.length() > 0) {
			while ('0' == str.charAt(0))
				if (1 != str.length())
					str = str.substring(1);
				else
					break;
			return Integer.parseInt(str, 2);
		}
		return 0;
	}

	@SuppressLint("NewApi")
	public static void setUnmarked(Context context, TextView tv) {
		if (tv != null) {
			tv.setTextColor(context.getResources().getColor(ConceptioDeMente.textColorRegular));
			tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			tv.setBackgroundResource(R.drawable.table_border);
			tv.setClickable(true);
			tv.setContentDescription("");
			tv.setGravity(Gravity.CENTER);
		}
	}

	private static void SelectDay(Context context, TextView tv) {
		// The title is built from year, month and currentDay, while the date text comes from the
		// cell itself.
		int date = getDateFromTextView(context, tv);
		String strDate = ConceptioDeMente.getCorrectDate(date);
		calendar.set(year, month, currentDay);
		selectedDate.setText(context.getResources().getString(
				R.string.Sunday + calendar.get(Calendar.DAY_OF_WEEK) - 1)
				+ ", " + strDate);

		LinearLayout basement = (LinearLayout) mainView.findViewById(R.id.basementLayout);
		// Removes views with ids 111, 112 and upward from the basement layout, stopping at the
		// first id that is not found.
		int lastId = 111;
		while (basement.findViewById(lastId) != null)
			basement.removeView(basement.findViewById(lastId++));
		
		checkNow(context);
		
		// With reminders on, the reminder database is opened and closed once for each newly
		// selected date.
		if(settingsFragment.bModeRemind){
			if(lastReminder != currentDate){
				sqlRemindBase remindDatabase = new sqlRemindBase(context, ConceptioDeMente.FILE_REMIND, null, ConceptioDeMente.FILE_REMIND_VERSION);
				
				
				remindDatabase.close();
				lastReminder = currentDate;
			}
		}
	}

	/**
	 * Asks before adding strMessage as an event on date, and does nothing for a date <= 0. A
	 * stored calendar gets a plain confirmation. Several calendars get a single-choice list with
	 * the first one preselected and stored. A single calendar is named in the title. With no
	 * usable calendar the message goes to the app's own calendar instead.
	 */
	public static void aboutReminder(Context context, String strTitle,
			String strMessage, int date) {
		if (date > 0) {
			AlertDialog.Builder builder;
			if (null!=strTitle) {
				String strDate = ConceptioDeMente.getCorrectDate(date);
				strTitle += " " + strDate + "?";
			} 
			
			// Получаем список календарей в виде массива
			final ArrayList<String[]> listCalendars = getCalendar(context);
			
			if(settingsFragment.calendarId != null && settingsFragment.calendarId.length() > 0 && settingsFragment.calendarName != null && settingsFragment.calendarName.length() > 0){ 
				builder = dialogs.dialogGrypto(context, strTitle, strMessage);
			}
			// Если календарей несколько
			else if(listCalendars != null && 1 < listCalendars.size()){
				// То мы его предложим пользователю, записываем в список
				// итак, в каких именно календарях будем отмечаться:
				final ArrayList<String> items = new ArrayList<>();
				for(String[] strCalendar : listCalendars)
					items.add(strCalendar[1]);
				
				// Выберем первый по умолчанию
				settingsFragment.calendarId = listCalendars.get(0)[0]; 
				settingsFragment.calendarName = listCalendars.get(0)[1]; 
				
				strTitle = "\n" + strTitle;
				builder = dialogs.singleChoice(context, alertKeyboard.cases(items), null, context.getString(R.string.calendarChoice), strTitle);
			}
			// А если один или ни одного
			else{
				// Если один, то уточняем куда отмечаем
				if(listCalendars != null && 1 == listCalendars.size() && 0 < listCalendars.get(0)[0].length())
					strTitle += " (" + listCalendars.get(0)[1] + ")";
				else if(!(listCalendars != null && 0 < listCalendars.size() && !(1 == listCalendars.size() && !(0 < listCalendars.get(0)[0].length())))){
					// Если ни одного
					PregPager.messageAbout(context, null, context.getString(R.string.noCalendar));
					// сохраним в наш календарик:
					if(ConceptioDeMente.saveToConceptioCalendar(context, strMessage, date))
						PregPager.messageAbout(context, context.getString(R.string.calendarMessage) + " " + context.getString(R.string.app_name), strMessage);
					return;
				}
				// The only calendar is the one to mark in.
				settingsFragment.calendarId = listCalendars.get(0)[0];
				settingsFragment.calendarName = listCalendars.get(0)[1];
				// Дает согласие на отметку		
				builder = dialogs.dialogGrypto(context, strTitle, strMessage);
			}
			
			builder.setCancelable(false)
				.setNegativeButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})			
				.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// контроль ошибок
							dialog.cancel();	
							// If the insert fails, the message is kept in the app's own calendar,
							// the stored calendar is cleared and the dialog is shown again with a
							// title holding the error, and the same text. That new call re-queries the calendars because
							// calendarId is now null.
							String eventId = setReminder(context, date, settingsFragment.calendarId, strMessage);
			                if (eventId == null) {
								// сохраним в наш календарик:
								ConceptioDeMente.saveToConceptioCalendar(context, strMessage, date);
								settingsFragment.calendarId = null;
								settingsFragment.calendarName = null;
			                	aboutReminder(context, context.getString(R.string.errorCalendar), strMessage, date);
		                        }
						}
					});
			
			final AlertDialog alDialog = builder.create();
			// Keeps the keyboard hidden. Clearing both flags lets the dialog window take focus.
			alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alDialog.show();		
			// Buttons can only be styled after show(), because getButton does not return them
			// before the dialog is created.
			Button button = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setBackgroundResource(R.drawable.action_button_oval);
			button.setTextColor(context.getResources().getColor(R.color.myColorBlack));	
			if(dialogs.isTablet(context))
				button.setTextSize(35);
			Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
			buttonNegative.setTextColor(context.getResources().getColor(R.color.myColorBlack));	
			if(dialogs.isTablet(context))
				buttonNegative.setTextSize(35);
			
			// A list exists only in the single-choice dialog. Its positions match listCalendars
			// because the names were added in the same order, and item 0 is checked to match the
			// calendar stored as the default.
			ListView list = alDialog.getListView();
		    if(list != null){
		    	list.setItemsCanFocus(false);
		    	list.setBackgroundResource(R.drawable.radiobutton_design);
		    	list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    	list.setItemChecked(0, true);
		    	list.requestFocus();
		    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		@Override
		    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	 	settingsFragment.calendarId = listCalendars.get(position)[0];
		    			settingsFragment.calendarName = listCalendars.get(position)[1];
		            }
		    	});
			}

		}
	}
	
	// какие календари есть в наличии
	public static ArrayList<String[]> getCalendar(Context context) {
		// Queries the calendar provider for each calendar's id and display name. Names that are
		// null or start with the celebrations string are skipped. Returns null when the query
		// fails or returns no cursor, when there are no rows, or when reading any row throws.
		ArrayList<String[]> listOfCalendars = new ArrayList<>();
		// CalendarContract.Calendars._ID идентификатор (не отображается пользователю)
		// CalendarContract.Calendars.CALENDAR_DISPLAY_NAME наименование для человека
		// Массив строк, содержащий то, что нам нужно получить. (Поля)
		String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
		// Берем URI календарей из провайдера
		Uri UriCalendars = Uri.parse("content://com.android.calendar/calendars");
		Cursor cursor = null;
		
		try {	    
			cursor = context.getContentResolver().query(UriCalendars, projection, null, null, null);		
		}
		catch (Exception e){
			
		}
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				boolean moveToNext;
				// производим итерации по найденным календарям
				do {
					try{
						String[] strCalendar = new String[]{"", ""};
						strCalendar[0] = cursor.getString(cursor.getColumnIndex(projection[0]));
						strCalendar[1] = cursor.getString(cursor.getColumnIndex(projection[1]));
						// отфильтровываем праздники
						if(!(strCalendar[1] == null || strCalendar[1].startsWith(context.getString(R.string.celebrations))))
							if (!listOfCalendars.contains(strCalendar)) 
								listOfCalendars.add(strCalendar);
						moveToNext = cursor.moveToNext();
					}
					catch(Exception e){
						listOfCalendars = null;						
						break;
					}
				} while (moveToNext);
			} 
			else 
				listOfCalendars = null;		
			cursor.close();
		}
		else
			listOfCalendars = null;
		
		return listOfCalendars;
	}
	
	/**
	 * A date is observed when it lies between the first recorded date and the later of NOW and the
	 * last recorded date. With records from 100 to 150 and NOW 160, that covers 100..160. With no
	 * records, only NOW counts.
	 */
	public static boolean IsDateInObservationPeriod(Context context, int date) {
		// в случае неудавшего чтения/-ний или ошибок системы
		if (null == dates || (null != dates && 0 >= dates.length))
			dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
		if (null != dates && dates.length > 0)
			return dates[0] <= date
					&& Math.max(NOW, dates[dates.length - 1]) >= date;
		else if (date == NOW)
			return true;
		else
			return false; 
	}

	@SuppressLint({"InlinedApi", "NewApi"})
	public static String setReminder(Context context, int date, String cId, String strText) { 
		// Permissions are only requested here; the insert below runs at once whatever the answer,
		// and a refused write ends in the catch and returns null.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
			PregPager.requestMultiplePermissions(context, new String[]{
							Manifest.permission.READ_CALENDAR,
							Manifest.permission.WRITE_CALENDAR});
		
		String strDate = ConceptioDeMente.getCorrectDate(date);
		int year = ConceptioDeMente.getYear(strDate), month = ConceptioDeMente.getMonth(strDate) - 1, day = ConceptioDeMente.getDay(strDate);
		// Moves the shared static calendar to midnight of date, so any code that reads it later
		// must set it again first, as SelectDay and load do.
		calendar.set(year, month, day, 0, 0);
		String iDString = null;
		long dateInMSec = calendar.getTimeInMillis(), eventID;
		ContentResolver resolver;
		ContentValues values;

		try{
			resolver = context.getContentResolver();
			values = new ContentValues();
			// The event is all-day, one minute long, titled with the app name and the text, and
			// has an alarm. A reminder row with the provider's default minutes is added for it.
			// Returns the new event id as a string, or null if the insert returns no Uri or
			// anything throws.
			values.put(Events.DTSTART, dateInMSec);
			values.put(Events.DTEND, dateInMSec + 60000);
			values.put(Events.TITLE, context.getString(R.string.app_name) + ": " + strText);
			values.put(Events.DESCRIPTION, context.getString(R.string.dun));
			values.put(Events.CALENDAR_ID, cId);
			values.put(Events.ALL_DAY, true);
			values.put(Events.HAS_ALARM, true);
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			
			Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
			if(uri == null) return null;
				
			eventID = Long.parseLong(uri.getLastPathSegment());
			values = new ContentValues();
			values.put(Reminders.EVENT_ID, eventID);
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);

			values.put(Reminders.MINUTES, Reminders.MINUTES_DEFAULT);
			resolver.insert(Reminders.CONTENT_URI, values);
			iDString = "" + eventID;
		}
		catch(Exception e) {
		
		}
		return iDString;
	}
	
	@SuppressLint("NewApi")
	public static void delReminder(Context context, int date, String cId, long eventIdNumber) { 
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
			PregPager.requestMultiplePermissions(context, new String[]{
					Manifest.permission.READ_CALENDAR,
					Manifest.permission.WRITE_CALENDAR});
		
		ContentResolver resolver;
		Uri eventUri;

		try{
			resolver = context.getContentResolver();
		    eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventIdNumber);
		    resolver.delete(eventUri, null, null);
		}
		catch(Exception e) {
			PregPager.messageAbout(context, null, "error");
		}
	}
}
