/*
 * Runs the settings page: it inflates the layout, binds each control to static fields that the
 * feeling, health and calendar fragments also read, and writes every change to the settings file
 * through saveSettings. Pregnancy is kept as a day number counted back from currentDate, so
 * setCurrentDate has to run before the pregnancy pickers are filled or read. After a change,
 * setVisibilityForFlyButton calls checkChangeSettings to compare the in-memory values with the
 * saved file. When they differ, it places a save button next to the view that changed.
 * checkTimeLong also uses currentDate, to delete old diary and reminder records when the view is
 * created.
 */
package com.norlaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class settingsFragment extends Fragment {
	
	/**
	 * Context of the container from the latest onCreateView. The listeners and static helpers use
	 * it after the view exists, and it stays null until the first view is built with a container.
	 */
	private static Context settingsContext=null;
	public static EditText editCalendar;
	/**
	 * The three mode flags default to true, and saveSettings writes only the false ones, each as a
	 * "0" line.
	 */
	public static boolean bModeDiary=true; 
	public static boolean bModeSymptomatics=true; 
	public static boolean bModeRemind=true;
	public static String calendarName=null;
	public static String calendarId=null;
	public static ImageView ivComma=null;
	public static TextView tvMainMeasure=null;
	public static TextView tvNextMeasure=null;
	public static NumberPicker npWeeks=null;
	public static NumberPicker npDays=null;
	public static TextView tvMainWeightMeasure=null;
	public static TextView tvNextWeightMeasure=null;
	public static ImageButton floatButton=null;
	/**
	 * Pregnancy start and expected end as day numbers on the same scale as currentDate.
	 * healthFragment.nothing marks "not set", and saveSettings skips the value while it holds that
	 * marker.
	 */
	public static int pregnancy=healthFragment.nothing;
	public static int pregnancy_finished=healthFragment.nothing;
	public static int menopause=healthFragment.nothing;
	/**
	 * Weight is held in kilograms. The pickers show it in the current unit and the listeners
	 * convert back with getWeightInKg.
	 */
	public static float weight=60;
	public static NumberPicker npWeightKg;
	public static NumberPicker npWeightGr;
	public static ImageView ivWeightComma;
	public static TextView tvWeight;
 	private static RadioGroup rgTemperature;
 	private RadioGroup rgWeight=null;
 	private View lastFocus=null;
	private boolean isFragmentLoaded=false;
 	/**
 	 * Today's day number from setCurrentDate. It stays 0 until that runs, and checkTimeLong does
 	 * nothing while it is 0.
 	 */
 	public static int currentDate=0;
	/**
	 * The last inflated settings view. setVisibilityForFlyButton searches it for the save button
	 * and for the changed control, and does nothing while it is null.
	 */
	private static View mainView=null;
	private static CardView cardViewMeasures=null;
	private static KeyboardView keyboardView=null;
	public static CheckBox checkBoxDiary;
	public static CheckBox checkBoxSymptomatics;
	public static CheckBox checkBoxRemind;
	static Activity activity;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		mainView=inflater.inflate(R.layout.settings, container,false);
		// Without a container there is no context to bind to, so the bare layout is returned and
		// every static field keeps its earlier value.
		if(null==container) return mainView;
		settingsContext=container.getContext();
		activity =dialogs.unwrap(settingsContext);
		cardViewMeasures=(CardView) mainView.findViewById(R.id.measures);
		// The date is set first because checkTimeLong and the pregnancy defaults below both
		// subtract from currentDate.
		settingsFragment.setCurrentDate(settingsContext);
			try {
				checkTimeLong(settingsContext);
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
		// INVISIBLE, not GONE, so the card keeps its space in the layout.
		cardViewMeasures.setVisibility(bModeDiary?View.VISIBLE:View.INVISIBLE);
		rgTemperature=(RadioGroup) mainView.findViewById(R.id.rgTemperature);
	 	rgTemperature.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedItem) {
				// Any id other than the Fahrenheit button falls back to Celsius. reset then
				// reselects the matching button from the stored mode.
				switch(checkedItem) {
				case R.id.degreeF:
					feelingFragment.mode_temperature=feelingFragment.far; 
					break;
				default:
					feelingFragment.mode_temperature=feelingFragment.cels;
				}
				settingsFragment.saveSettings(settingsContext);
				settingsFragment.reset(settingsContext);
			}
		});		
		ivComma=(ImageView) mainView.findViewById(R.id.comma);
		tvMainMeasure=(TextView) mainView.findViewById(R.id.main_measure);
		tvNextMeasure=(TextView) mainView.findViewById(R.id.next_measure);
		npWeeks=(NumberPicker) mainView.findViewById(R.id.numberPickerWeek);
		npWeeks.setSaveFromParentEnabled(false);
		npWeeks.setSaveEnabled(true);
		npWeeks.setOnValueChangedListener(onValueWeekChangeListener);
		// no pregnancy stored yet: assume half a month since conception
		if(pregnancy<=0) {
			// With no stored start, pregnancy is placed half a monthLong before today, and the end
			// is set 42 weeks (294 days) after that start.
			pregnancy=currentDate-ConceptioDeMente.monthLong/2;
			pregnancy_finished=pregnancy+42*7;
			if(calendarFragment.isFragmentLoaded)
				calendarFragment.reset(settingsContext);
		}
		npDays=(NumberPicker) mainView.findViewById(R.id.numberPickerDays);
		npDays.setOnValueChangedListener(onValueDayChangeListener);
		npDays.setSaveFromParentEnabled(false);
		npDays.setSaveEnabled(true);
		setPregnancyData(settingsContext);
		tvWeight=(TextView) mainView.findViewById(R.id.tvWeight);
		npWeightKg=(NumberPicker) mainView.findViewById(R.id.numberPickerKg);
		npWeightKg.setOnValueChangedListener(onValueChangeKgListener);
		npWeightKg.setSaveFromParentEnabled(false);
		npWeightKg.setSaveEnabled(true);
		npWeightGr=(NumberPicker) mainView.findViewById(R.id.numberPickerGr);
		npWeightGr.setOnValueChangedListener(onValueChangeGrListener);
		npWeightGr.setSaveFromParentEnabled(false);
		npWeightGr.setSaveEnabled(true);
		ivWeightComma=(ImageView) mainView.findViewById(R.id.weight_comma);
		tvMainWeightMeasure=(TextView) mainView.findViewById(R.id.weight_main_measure);
		tvNextWeightMeasure=(TextView) mainView.findViewById(R.id.weight_next_measure);
		setWeightData(settingsContext);
		
		TextView tvWeight=(TextView) mainView.findViewById(R.id.tvWeight);
		tvWeight.setText(getScriptWeight(settingsContext));
		rgWeight=(RadioGroup) mainView.findViewById(R.id.rgWeight);
		rgWeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedItem) {
				switch(checkedItem) {
				case R.id.lb:
					feelingFragment.mode_weights=feelingFragment.lb; 
					break;
				case R.id.st:
					feelingFragment.mode_weights=feelingFragment.st;
					break;
				default:
					feelingFragment.mode_weights=feelingFragment.kg;
					break;
				}
				settingsFragment.setVisibilityForFlyButton(settingsContext,false);
				settingsFragment.saveSettings(settingsContext);
				setWeightData(settingsContext);
			}
		});		
		// The weight listener is attached before this call, so when check changes the selection
		// the listener also runs, saving the settings and redrawing the weight pickers.
		rgWeight.check(feelingFragment.st==feelingFragment.mode_weights?R.id.st:
			feelingFragment.lb==feelingFragment.mode_weights?R.id.lb:
			R.id.kg);
		
		checkBoxDiary=(CheckBox)mainView.findViewById(R.id.health_diary);
		checkBoxDiary.setChecked(bModeDiary);
		checkBoxDiary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton checkedButton,boolean bChecked){
				// Turning the diary off also forces symptomatics off and disables that box, so the
				// symptomatics setting can only be on while the diary is kept. The tabs are
				// rebuilt either way, and the chart is reset only if its tab is present.
				bModeDiary=bChecked;
				cardViewMeasures.setVisibility(bModeDiary?View.VISIBLE:View.INVISIBLE);
				PregPager.setAdapter(settingsContext);
				PregPager.setAllTabs(settingsContext);
				if(PregPager.checkTabs(settingsContext,"chartFragment")) {
					chartFragment.reset(settingsContext);
				}
				if(bModeDiary) {
					checkBoxDiary.setText(settingsContext.getString(R.string.keep));
					feelingFragment.reset(settingsContext);
					healthFragment.reset(settingsContext,null);
					checkBoxSymptomatics.setEnabled(true); 
				} else {
					checkBoxDiary.setText(settingsContext.getString(R.string.not_keep));
					bModeSymptomatics=false;
					checkBoxSymptomatics.setChecked(bModeSymptomatics);
					checkBoxSymptomatics.setEnabled(false); 
				}
				settingsFragment.saveSettings(settingsContext);
			}
		});
		checkBoxSymptomatics=(CheckBox) mainView.findViewById(R.id.symptomatics);
		checkBoxSymptomatics.setSaveEnabled(false); // a rebuilt page must not restore it on after the diary is turned off
		checkBoxSymptomatics.setEnabled(bModeDiary); 
		if(bModeDiary) checkBoxSymptomatics.setChecked(bModeSymptomatics);
		checkBoxSymptomatics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton checkedButton,boolean bChecked){
				bModeSymptomatics=bChecked;
				if(bModeSymptomatics) {
					checkBoxSymptomatics.setText(settingsContext.getString(R.string.auto_symptomatics));
				} else {
					checkBoxSymptomatics.setText(settingsContext.getString(R.string.manual_symptomatics));
				}
				settingsFragment.saveSettings(settingsContext);
			}
		});
		checkBoxRemind=(CheckBox) mainView.findViewById(R.id.reminder_service);
		checkBoxRemind.setChecked(bModeRemind);
		checkBoxRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton checkedButton,boolean bChecked){
				bModeRemind=bChecked;
				if(bModeRemind) {
					checkBoxRemind.setText(settingsContext.getString(R.string.reminder_service_enabled));
				} else {
					checkBoxRemind.setText(settingsContext.getString(R.string.reminder_service_disabled));
				}
				settingsFragment.saveSettings(settingsContext);
			}
		});
		editCalendar=(EditText) mainView.findViewById(R.id.calendarChoice);
		editCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without READ_CALENDAR the click only requests the read and write calendar
				// permissions and opens no dialog, so the user has to tap again after granting
				// them.
				if(PackageManager.PERMISSION_GRANTED!=ContextCompat.checkSelfPermission(settingsContext,Manifest.permission.READ_CALENDAR)){
					PregPager.requestMultiplePermissions(settingsContext,new String[] {Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR});
				} else {
					 // The hint toast appears only on the first click after another view had
					 // focus. Repeated clicks on the field go straight to the calendar dialog.
					 if(lastFocus!=v) {
					   lastFocus=v;
					   try {
						   new MyToast(settingsContext,v.getContentDescription().toString()).MakeToast(v);
					   } catch (WindowManager.BadTokenException e) {
						   e.printStackTrace(); 
					   }
				     }
					settingsFragment.whatCalendar(settingsContext,v.getContentDescription().toString(),null,editCalendar);
				}
			}
		});
		// Set here so that setUserVisibleHint does not call reset a second time for a view that is
		// already built.
		isFragmentLoaded=true; 
		setVisibilityForFlyButton(settingsContext,false);
        keyboardView = (KeyboardView) mainView.findViewById(R.id.keyboardview);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// reset runs last, after every checkbox and radio group exists, so the labels and the
		// temperature selection match the static flags.
		reset(settingsContext);
 		return mainView;
	}
	
	/**
	 * Builds today's date as day/month/year text, adding one to Calendar.MONTH because that field
	 * is zero-based. ConceptioDeMente.getDate then turns the text into the day number stored in
	 * currentDate.
	 */
	public static void setCurrentDate(final Context context) {
		 final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		 final int year = calendar.get(Calendar.YEAR);
		 final int month = calendar.get(Calendar.MONTH);
		 final int day = calendar.get(Calendar.DATE);
		 calendar.set(year,month,day);
		 currentDate=ConceptioDeMente.getDate(context,null,day+"/"+(month+1)+"/"+year);
	}
	
	/**
	 * Shows the weight in the current unit: one whole-unit picker plus a fraction picker. The
	 * fraction picker counts pounds from 0 to 13 in stones mode and tenths from 0 to 9 otherwise,
	 * with the stones and pounds labels shown only in stones mode.
	 */
	private void setWeightData(final Context context) {
		if(feelingFragment.lb==feelingFragment.mode_weights) {
			tvMainWeightMeasure.setVisibility(View.GONE);
			tvNextWeightMeasure.setVisibility(View.GONE);
			ivWeightComma.setImageDrawable(dialogs.getDrawable(context,R.drawable.comma));
		} else if(feelingFragment.st==feelingFragment.mode_weights) {
			ivWeightComma.setImageDrawable(dialogs.getDrawable(context,R.drawable.ic_plus));
			tvMainWeightMeasure.setVisibility(View.VISIBLE);
			tvMainWeightMeasure.setText(context.getString(R.string.stones));
			tvNextWeightMeasure.setVisibility(View.VISIBLE);
			tvNextWeightMeasure.setText(context.getString(R.string.pounds));
		} else {
			tvMainWeightMeasure.setVisibility(View.GONE);
			tvNextWeightMeasure.setVisibility(View.GONE);
			ivWeightComma.setImageDrawable(dialogs.getDrawable(context,R.drawable.comma));
		}
		// The limits of 20 and 200 are passed through feelingFragment.getValue, so the range
		// follows the selected unit.
		npWeightKg.setMaxValue(Math.round(feelingFragment.getValue(200f)));
		npWeightKg.setMinValue(Math.round(feelingFragment.getValue(20f)));
		npWeightGr.setMaxValue(feelingFragment.st==feelingFragment.mode_weights?13:9);
		npWeightGr.setMinValue(0);
		float weight_value=feelingFragment.lb==feelingFragment.mode_weights?
				feelingFragment.getPoundsFloat(weight):
				feelingFragment.st==feelingFragment.mode_weights?
				feelingFragment.getStonesFloat(weight):
				weight;   
		// Rounded to the fraction picker's step first, as on the Feeling tab.
		weight_value=Math.round((feelingFragment.st==feelingFragment.mode_weights?14:10)*weight_value)/(feelingFragment.st==feelingFragment.mode_weights?14f:10f);
		// Example in kilograms: 60.37 becomes round(603.7)/10 = 60.4, so the whole picker gets 60.
		// The fraction is round(10 × 0.4) = 4, and round absorbs the float error in 0.4. In stones
		// mode, 9.5 becomes 133/14, giving 9 and 7 pounds.
		npWeightKg.setValue((int)weight_value);
		// fractional part in pounds (stones mode) or tenths otherwise
		int rest=Math.round((feelingFragment.st==feelingFragment.mode_weights?14:10)*(weight_value-(int)weight_value));
		npWeightGr.setValue(rest);
		tvWeight.setText(getScriptWeight(context));
	}

	/**
	 * Inverse of the week and day listeners. With today 17 days after the start, weeks = 17/7 + 1
	 * = 3 and rest = 17 − 14 = 3, so the pickers read week 3, day 3. The pickers keep their old
	 * values when pregnancy is not positive.
	 */
	private void setPregnancyData(final Context context) {
		tvMainMeasure.setVisibility(View.VISIBLE);
		tvMainMeasure.setText(context.getString(R.string.weeks));
		tvNextMeasure.setVisibility(View.VISIBLE);
		tvNextMeasure.setText(context.getString(R.string.days));
	     npWeeks.setMaxValue(50);
	     npWeeks.setMinValue(1);
	     npDays.setMaxValue(6);
	     npDays.setMinValue(0);
	     if(pregnancy>0){
	    	 int weeks=((currentDate-pregnancy)/7)+1;
	    	 try {
				npWeeks.setValue(weeks);
			} catch (WindowManager.BadTokenException e) {
				// If the week cannot be set, the day is not set either, because the day is derived
				// from that week.
				return; 
			}
	    	 int rest=currentDate-pregnancy-(weeks-1)*7;
	    	 try {
				npDays.setValue(rest);
			} catch (WindowManager.BadTokenException e1) {
				
			}
	     }
	}
	
	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){ 
            // Runs reset only the first time the page becomes visible before its view is loaded,
            // and only once a context is known.
            if(!isFragmentLoaded&&null!=settingsContext) { 
            	reset(settingsContext); 
            	isFragmentLoaded=true;
        	}
        }
	 }
	
	/**
	 * On a touch down it creates the shared date keyboard once, using this layout's keyboard view,
	 * and attaches it to the touched field. It also puts the cursor at the end of the text and
	 * consumes the touch. Other actions fall through as unhandled.
	 */
	public class onDateTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et=(EditText) v;
			if(null!=et) { 
				et.setOnTouchListener(new onDateTouchListener());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(null==PregPager.keyboardAlert) PregPager.keyboardAlert = new cryptoKeyboard(et.getContext(),keyboardView, R.xml.date);
					PregPager.keyboardAlert.registerEditText(-1,et);
					et.setSelection(et.getText().toString().length());
					et.setCursorVisible(true);
					return true;
				}
			}
			return false;
		}
    }
	
    /**
     * Converts week and day back to a start day: start = today − ((week − 1) × 7 + day). Week 3,
     * day 3 gives today − 17. The end is always the start plus 294 days, and the calendar page is
     * redrawn only if it is loaded.
     */
    NumberPicker.OnValueChangeListener onValueWeekChangeListener=new NumberPicker.OnValueChangeListener() {
    	@Override
    	public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
    		final Context context=picker.getContext();
    		try {
				pregnancy=currentDate-((picker.getValue()-1)*7+npDays.getValue());
			} catch (WindowManager.BadTokenException e) {
				// A start one week before today is stored when the pickers cannot be read.
				pregnancy=currentDate-7; 
			}
    		pregnancy_finished=pregnancy+42*7;
    		saveSettings(context);
    		if(calendarFragment.isFragmentLoaded) calendarFragment.reset(context);
    	}
	};	
	
    NumberPicker.OnValueChangeListener onValueDayChangeListener=new NumberPicker.OnValueChangeListener() {
    	@Override
    	public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
    		final Context context=picker.getContext();
    		// Day 0 is used if the picker cannot be read, so the start falls on the first day of
    		// the selected week.
    		int val=0;
    		try {
    			val=picker.getValue();
    		} catch (WindowManager.BadTokenException e) {}
    		pregnancy=currentDate-((npWeeks.getValue()-1)*7+val);
    		pregnancy_finished=pregnancy+42*7;
        	saveSettings(context);
        	if(calendarFragment.isFragmentLoaded) calendarFragment.reset(context);
    	}
	};	
	
    /**
     * The weight in kilograms is the whole picker plus the fraction picker divided by 14 (stones
     * mode) or 10 (otherwise), each converted with getWeightInKg. setWeightData then redraws both
     * pickers, rounded to the fraction step.
     */
    NumberPicker.OnValueChangeListener onValueChangeKgListener=new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
		try{
			final Context context=picker.getContext();
			float dWeightKg=feelingFragment.getWeightInKg(picker.getValue());
			float dWeightGr=feelingFragment.st==feelingFragment.mode_weights?
					feelingFragment.getWeightInKg((float)npWeightGr.getValue()/14):
					feelingFragment.getWeightInKg((float)npWeightGr.getValue()/10);
			weight=dWeightKg+dWeightGr;
			tvWeight.setText(getScriptWeight(context));
			setWeightData(context);
			settingsFragment.saveSettings(context);
			if(feelingFragment.isFragmentLoaded)
				feelingFragment.reset(context);
		} catch (WindowManager.BadTokenException e) {}
		}
	};
	
	/**
	 * Mirrors the whole-unit listener but reads the fraction from this picker. Either picker
	 * therefore recomputes the same total from both values.
	 */
	NumberPicker.OnValueChangeListener onValueChangeGrListener=new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
		try{	
			final Context context=picker.getContext();
			float dWeightKg=feelingFragment.getWeightInKg(npWeightKg.getValue());
			float dWeightGr=feelingFragment.st==feelingFragment.mode_weights?
					feelingFragment.getWeightInKg((float)picker.getValue()/14):
					feelingFragment.getWeightInKg((float)picker.getValue()/10);
			weight=dWeightKg+dWeightGr;
			tvWeight.setText(getScriptWeight(context));
			setWeightData(context);
			settingsFragment.saveSettings(context);
			if(feelingFragment.isFragmentLoaded)
				feelingFragment.reset(context);
		} catch (WindowManager.BadTokenException e) {}
		}
	};

	/**
	 * Re-applies the static state to whatever controls exist: calendar name, the three checkbox
	 * labels and the temperature button. It then rechecks the save button against the file. Each
	 * control is null-checked because this can be called before the view is built.
	 */
	public static void reset(final Context context) {
		settingsFragment.setData(context);
		if(null!=checkBoxDiary) {
			if(bModeDiary) { 
				checkBoxDiary.setText(context.getString(R.string.keep));
			} else {
				checkBoxDiary.setText(context.getString(R.string.not_keep));
			}
		}
		if(null!=checkBoxSymptomatics) {
			if(bModeSymptomatics) { 
				checkBoxSymptomatics.setText(context.getString(R.string.auto_symptomatics));
			} else {
				checkBoxSymptomatics.setText(context.getString(R.string.manual_symptomatics));
			}
		}
		if(null!=checkBoxRemind) {
			if(bModeRemind) { 
				checkBoxRemind.setText(context.getString(R.string.reminder_service_enabled));
			} else {
				checkBoxRemind.setText(context.getString(R.string.reminder_service_disabled));
			}
		}
		// The button is chosen by its offset from R.id.cels, so the radio button ids must follow
		// the same order and spacing as the temperature mode constants.
		if(null!=rgTemperature) rgTemperature.check(R.id.cels+feelingFragment.mode_temperature-feelingFragment.cels);
		settingsFragment.setVisibilityForFlyButton(context,false);
	}
	
	// removes diary entries and reminders older than the allowed time span
	public static void checkTimeLong(final Context context) throws IOException {
		// Both loops stop at the first date that is recent enough, so they rely on the date arrays
		// being in ascending order. Diary entries exactly maxTimeLong days old are removed, while
		// reminders must be strictly older.
		if(0<currentDate) {
			int[] dates=null;
			sqlDatabase db=null;
			sqlRemindBase dbRemind=null;
			// The calendar page's loaded dates are used when more than one is present. Otherwise
			// the diary dates are read from the diary file.
			if(null!=calendarFragment.dates && 1<calendarFragment.dates.length) dates=calendarFragment.dates;
			else dates=ConceptioDeMente.datesFromFile(context,ConceptioDeMente.FILE_TODAY);
				if(null!=dates&&0<dates.length) {
					for(int time=0;time<dates.length;time++) {
						if(dates[time]<=currentDate-ConceptioDeMente.maxTimeLong) {
							String strDate=ConceptioDeMente.getCorrectDate(dates[time]);
							// A database handle is opened and closed for each expired date, and
							// each date's record is found by its formatted date string.
							db=new sqlDatabase(context,ConceptioDeMente.FILE_TODAY,null,ConceptioDeMente.FILE_TODAY_VERSION);
							Entry entryCurrent=db.findEntry("date",strDate);
							if(null!=entryCurrent) db.deleteEntry(entryCurrent);
							db.close();
						} else break;
					}
				}
			dates=ConceptioDeMente.datesFromFile(context,ConceptioDeMente.FILE_REMIND);
				if(null!=dates&&0<dates.length) {
					for(int time=0;time<dates.length;time++) {
						if(dates[time]<currentDate-ConceptioDeMente.maxTimeLong) {
							String strDate=ConceptioDeMente.getCorrectDate(dates[time]);
							dbRemind=new sqlRemindBase(context,ConceptioDeMente.FILE_REMIND,null,ConceptioDeMente.FILE_REMIND_VERSION);
							Remind remindCurrent=dbRemind.findRemind("date",strDate);
							if(null!=remindCurrent) dbRemind.deleteRemind(remindCurrent);
							dbRemind.close();
						} else break;
					}
				}
		}
	}
	
	/**
	 * Label text for the weight field: the question string, then the weight formatted by
	 * feelingFragment.getValue.
	 */
	private static String getScriptWeight(final Context context) {
		return context.getString(R.string.weight_question)+" "+feelingFragment.getValue(context,weight);
	}

	private static ImageButton getFloatButton(final Context context) {
		final ImageButton newFloatButton=new ImageButton(context);
		newFloatButton.setBackgroundResource(R.drawable.action_button_oval);
	 	newFloatButton.setImageResource(R.drawable.ic_save);
	 	newFloatButton.setContentDescription(context.getString(R.string.done));
	 	// The fixed id lets setVisibilityForFlyButton find the button in mainView again to remove
	 	// it. A click saves and then hides the button without comparing.
	 	newFloatButton.setId(1414);
	 	newFloatButton.setTag("fab");
	 	newFloatButton.setOnClickListener(v -> { saveSettings(context); setVisibilityForFlyButton(context,true); });
	 	return newFloatButton;
	}

	/**
	 * Only a non-empty calendar name is copied into the field, so an empty or null name leaves its
	 * current text.
	 */
	public static void setData(final Context context) {

		if(null!=calendarName&&0<calendarName.length()) if(null!=editCalendar) editCalendar.setText(calendarName);
			
	}

	/**
	 * Loads fixed sample values and writes them: kilograms, Celsius, 54 kg, a start three
	 * monthLong periods before today and every mode on.
	 */
	public static void setTestSettings(final Context context) {
		feelingFragment.mode_weights=feelingFragment.kg;
		feelingFragment.mode_temperature=feelingFragment.cels;
		weight=54; 
		pregnancy=currentDate-3*ConceptioDeMente.monthLong; 
		pregnancy_finished=pregnancy+42*7;
		bModeDiary=true; 
		bModeRemind=true; 
		bModeSymptomatics=true; 
		saveSettings(context);
	}
	
	/**
	 * Writes one "key//value" line per setting and replaces the settings file with the result.
	 * Unit modes are written only when they fall within the kg..st or cels..far constant range,
	 * and the end date only when a start exists that is not healthFragment.canceled. An empty
	 * result writes nothing and leaves the old file in place.
	 */
	public static void saveSettings(final Context context) {
		String strFile="";
		if(feelingFragment.kg<=feelingFragment.mode_weights && feelingFragment.st>=feelingFragment.mode_weights) strFile+="mwg//"+feelingFragment.mode_weights+"\n";	
		if(feelingFragment.cels<=feelingFragment.mode_temperature && feelingFragment.far>=feelingFragment.mode_temperature) strFile+="mtm//"+feelingFragment.mode_temperature+"\n";	
		if(healthFragment.nothing!=pregnancy) {
			strFile+="prg//"+pregnancy+"\n";	
			if(healthFragment.nothing!=pregnancy_finished&&healthFragment.canceled!=pregnancy) strFile+="pfn//"+pregnancy_finished+"\n";	
		}
		if(null!=calendarName&&0<calendarName.length()) strFile+="cN//"+calendarName+"\n";	
		if(null!=calendarId&&0<calendarId.length()) strFile+="cId//"+calendarId+"\n";	
		// A weight of 0 or less is not saved.
		if(0.0f<weight) strFile+="wgt//"+weight+"\n";	
		if(!bModeDiary) strFile+="dir//"+"0"+"\n";	
		if(!bModeSymptomatics) strFile+="sym//"+"0"+"\n";	
		if(!bModeRemind) strFile+="rmd//"+"0"+"\n";	
		    if(0<strFile.length()) ConceptioDeMente.createAndSaveInNewFile(context,ConceptioDeMente.FILE_SETTINGS,strFile);
	}

	@SuppressLint("InflateParams")
	public static View setView(final Context context, final String strTitle, final String strSubTitle) {
		View v=dialogs.unwrap(context).getLayoutInflater().inflate(R.layout.alert_title, null);
		SpannableStringBuilder strSpan=new SpannableStringBuilder();
		SpannableStringBuilder strTitleMessage=null;
		if(null!=strTitle&&0<strTitle.length()) {
			strTitleMessage=new SpannableStringBuilder(strTitle);
			strTitleMessage.setSpan(new ForegroundColorSpan(Color.RED),0,strTitle.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			if(null!=strSubTitle) strSpan.append(strSubTitle+" ");
			strSpan.append(strTitleMessage);
		} else if (null!=strSubTitle) strSpan.append(strSubTitle);
		((TextView) v.findViewById(R.id.title)).setText(strSpan);
		return v;
	}
	
	/**
	 * Opens a calendar picker. Each entry of getCalendar is an id and name pair. With several
	 * calendars it shows a single-choice list; with one calendar that has an id it shows a confirm
	 * dialog naming it. Otherwise it shows a no-calendar message and returns before any dialog is
	 * built.
	 */
	public static void whatCalendar(final Context context,final String strTitle, final String strMessage,EditText editText) {
		ArrayList<String> items=null; 
	    final ArrayList<String[]> listCalendars=calendarFragment.getCalendar(context);
	    AlertDialog.Builder builder;
		if(null!=listCalendars&&1<listCalendars.size()) {
			items=new ArrayList<String>();
			for(String[] strItems:listCalendars) {
				items.add(strItems[1]);
			}
			// The first calendar is preselected in memory, matching setItemChecked(0) below, so OK
			// without a tap keeps the first entry.
			calendarId=listCalendars.get(0)[0];
			calendarName=listCalendars.get(0)[1];
			builder=dialogs.singleChoice(context,alertKeyboard.cases(items),null,strTitle,null);
		} else {
			String strEditTitle="";
			if(null!=strTitle) strEditTitle=strTitle;
			if(null!=listCalendars&&1==listCalendars.size()&&0<listCalendars.get(0)[0].length()) strEditTitle+=" ("+listCalendars.get(0)[1]+")";
			else if(null==listCalendars||0>=listCalendars.size()||(1==listCalendars.size()&&0>=listCalendars.get(0)[0].length())) {
				PregPager.messageAbout(context,null,context.getString(R.string.noCalendar));
				return;
			}
			// The only calendar is the one to confirm.
			calendarId=listCalendars.get(0)[0];
			calendarName=listCalendars.get(0)[1];
			builder=dialogs.dialogGrypto(context,strEditTitle,strMessage);
		}
		builder.setCancelable(false)
		.setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, final int id) {
		                dialog.cancel();
		                // Cancel clears both calendarId and calendarName in memory. The saved file
		                // is rewritten only by OK.
		                calendarId=null;
	    				calendarName=null;
		           }
		       }
		);
		builder.setPositiveButton(context.getString(R.string.ok),new DialogInterface.OnClickListener() {
	           public void onClick(final DialogInterface dialog, int id) {
	               dialog.cancel();
	               // OK shows the chosen name in the field that opened the dialog and saves it.
	               editText.setText(calendarName);
	               saveSettings(context);
            }
		});
		AlertDialog alDialog=builder.create();
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		alDialog.show();
		Button button=alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setBackgroundResource(R.drawable.action_button_oval);
  		button.setTextColor(context.getResources().getColor(R.color.myColorBlack));
		if(dialogs.isTablet(context)) button.setTextSize(35);
		Button buttonNegative=alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
		buttonNegative.setTextColor(context.getResources().getColor(R.color.myColorBlack));
		if(dialogs.isTablet(context)) buttonNegative.setTextSize(35);
       	ListView list=alDialog.getListView();
       	// A list exists only in the multi-calendar case, and each tap there updates the in-memory
       	// selection.
       	if(null!=list) {
        	list.setItemsCanFocus(false);
        	list.setBackgroundResource(R.drawable.radiobutton_design);
        	list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	list.setItemChecked(0, true);
		    list.requestFocus();
        	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					calendarId=listCalendars.get(position)[0];
					calendarName=listCalendars.get(position)[1];
				}
			});
       	}
	}
	
	// returns the id of a view whose setting differs from the saved file, 0 for pregnancy changes, -1 when unchanged
	private static int checkChangeSettings(final Context context) {
		int result=-1;
		if(null!=context) {
		    try {
				if(ConceptioDeMente.isExistFile(context,ConceptioDeMente.FILE_SETTINGS)) {
					int testValue=0;
					Object objCalendarName=ConceptioDeMente.getValueFromSettingsByMasque(context,"cN");
					if(null!=objCalendarName) { 
						try {
							String strTestValue=((String)objCalendarName);
							if(!strTestValue.equals(calendarName)) {
								return R.id.calendarChoice;
							}
						} catch(Exception e) {
							return R.id.calendarChoice;
						}
					} else {
						// A key missing from the file counts as a change only when the in-memory
						// value is non-empty.
						if(null!=calendarName&&0<calendarName.length()) {
							return R.id.calendarChoice;
						}
					}
					Object objCalendarId=ConceptioDeMente.getValueFromSettingsByMasque(context,"cId");
					if(null!=objCalendarId) {
						try { 
							String strTestValueId=(String)objCalendarId;
							if(!strTestValueId.equals(calendarId)) return R.id.calendarChoice;
						} catch(Exception e) {
							return R.id.calendarChoice;
						}
					} else { 
						if(null!=calendarId&&0<calendarId.length()) {
		        			return R.id.calendarChoice;
		        		}
					}
					Object objPregnancy=ConceptioDeMente.getValueFromSettingsByMasque(context,"prg");
					if(null!=objPregnancy) {
						try{
							testValue=Integer.parseInt((String)objPregnancy);
						} catch(Exception e) {
							// A pregnancy value that cannot be parsed counts as a change.
							return 0;
						}
						if(pregnancy!=testValue){
						    return 0;
						}
					} else {
						// With no stored start, any start greater than healthFragment.nothing
						// counts as a change.
						if(healthFragment.nothing<pregnancy){ 
						    return 0;
						}
					}
					Object objPregnancy_finished=ConceptioDeMente.getValueFromSettingsByMasque(context,"pfn");
					if(null!=objPregnancy_finished) {
						try{
							testValue=Integer.parseInt((String)objPregnancy_finished);
						} catch(Exception e) {
							return 0;
						}
						if(pregnancy_finished!=testValue){
						    result=0;
						}
					} else {
						// testValue still holds the stored start here, or 0 if there was none. A
						// missing end therefore counts as a change only when both a stored start
						// and an in-memory end are positive.
						if(pregnancy_finished>0&&0<testValue){ 
						    result=0;
						}
					}
				}
			} catch(IOException e) {
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	static void setVisibilityForFlyButton(final Context context,boolean hideWithoutDoubt) {
		if(null!=mainView) { 
			int checkingId=hideWithoutDoubt?-1:checkChangeSettings(context);
			ViewGroup rl=null;
			if(null!=floatButton) {
				// The old button's parent is found through its id in mainView, so a button from an
				// earlier view is not found and is only dropped.
				View vCur=mainView.findViewById(floatButton.getId());
				if(null!=vCur) rl=(ViewGroup) vCur.getParent();
			}
			if(-1==checkingId) {
				if(null!=rl) {
					dialogs.clearHint(floatButton);
					rl.removeView(floatButton);
				}
				if(null!=floatButton) floatButton=null;
	 		} else {
				if(null!=floatButton&&null!=rl) {
					dialogs.clearHint(floatButton);
					rl.removeView(floatButton);
				}
				floatButton=getFloatButton(context);
				if(0<checkingId) { 
		  			View vCur=mainView.findViewById(checkingId);
	  				if(null!=vCur) rl=(ViewGroup) vCur.getParent();
				}
  				if(null!=rl) {
	 				// The button is given RelativeLayout parameters and centred, so the target
	 				// parent is expected to be a RelativeLayout.
	 				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	 				params.addRule(RelativeLayout.CENTER_IN_PARENT);
	 				floatButton.setLayoutParams(params);
		  			rl.addView(floatButton);
  				}
			}
		}
	}

}
