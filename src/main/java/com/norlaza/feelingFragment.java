/*
 * Records one day's wellbeing entry: a good or bad general mood, an active or passive tone,
 * detailed feelings, four complaints, weight and body temperature. All state sits in static
 * fields, so the views bound by the latest onCreateView and the values other screens read are
 * shared. Feeling selections live in one string of '0'/'1' flags. Each toggle rewrites one
 * character through setValueToPosition and saves the whole string for the current calendar date
 * under "fln". The weight and temperature pickers save under "wgt" and "tmp". reset has to run
 * after the views are bound: it reads the flags into the mode fields, syncs the radios and
 * switches, then reloads weight and temperature for the date.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The views are static, so handlers and static helpers reach whichever views the last onCreateView
 * bound. Most helpers null-check them because they can run before any view exists.
 */
public class feelingFragment extends Fragment {

	
	private static TextView tvDateTitle = null;
	private static RadioGroup rgGeneral = null;
	private static RadioButton rbGood = null;
	private static RadioButton rbBad = null;
	/**
	 * The container of complaint switches. It is visible only while the mood is bad.
	 */
	private static LinearLayout problems = null;
	
	private static RadioGroup rgTone = null;
	private static RadioButton rbActive = null;
	private static RadioButton rbPassive = null;
	
	private static SeekBar cbFlu = null;
	private static SeekBar cbInsomnia = null;
	private static SeekBar cbDrowse = null;
	private static SeekBar cbTiredness = null;
	private static ImageButton buttonNext = null;
	
	public static TextView tvFlu = null;
	public static TextView tvInsomnia = null;
	public static TextView tvDrowse = null;
	public static TextView tvTiredness = null;
	private static TextView tvProblems = null;

	private static RelativeLayout mainLayout = null;
	private ImageButton nextToHealth = null;
	/**
	 * The context taken from the container in onCreateView. Every handler and normalizeAllTV use
	 * it.
	 */
	private static Context feelingContext = null;
	private static TextView tvTemperature = null;
	public static TextView tvWeight = null;
	public static NumberPicker npDegree = null;
	public static NumberPicker npTemperature = null;
	public static NumberPicker npWeightKg = null;
	public static NumberPicker npWeightGr = null;
	public static TextView tvTemperatureMainMeasure = null;
	public static TextView tvNextTemperatureMeasure = null;
	public static ImageView ivTemperatureComma = null;
	public static ImageView ivWeightComma = null;
	public static TextView tvMainMeasure = null;
	public static TextView tvNextMeasure = null;
	
	/**
	 * Mood codes compared against mode_Feeling. The mood starts as good.
	 */
	public static int mode_good = 0;
	public static int mode_bad = 1;
	public static int mode_Feeling = mode_good;
	
	/**
	 * Tone codes compared against mode_Tone. Neither is 0, and the detail button's handler treats
	 * any other value as "no section".
	 */
	public static int tone_active = 1;
	public static int tone_passive = 2;
	public static int mode_Tone = tone_active;
	
	/**
	 * Mirrors of flag positions posFlue to posTiredness. readFeeling fills them and
	 * normalizeGoodFeeling clears them.
	 */
	public static boolean flu = false;
	public static boolean insomnia = false;
	public static boolean drowse = false;
	public static boolean tiredness = false;
	/**
	 * The detail popup currently attached to mainLayout, kept so that the next popup can remove it
	 * first.
	 */
	private static View detailMenu = null;
		
	// флаги чувств и жалоб: по одному символу '0'/'1' на позицию
	public static String feeling = "0000000000000000000000000000";
	/**
	 * First position of each section in the flag string: negative passive 0–7, negative active
	 * 8–12, positive passive 13–15, positive active 16–23, then complaints 24–27. Each section
	 * ends where the next one starts, and every loop below relies on that order.
	 */
	private static int pos_negative_passive = 0;
	private static int pos_negative_active = 8;
	private static int pos_positive_passive = 13;
	private static int pos_positive_active = 16;
	/**
	 * Start of the section the detail popup edits, so that popup row i maps to flag activeOffs +
	 * i. -1 means no section is chosen.
	 */
	private static int activeOffs = -1;
	
	/**
	 * posPanic is the last negative-passive position and posSexual the last positive-active one.
	 * posFlue to posTiredness are the four complaint flags.
	 */
	public static int posPanic = 7;
	public static int posSexual = 23;
	public static int posFlue = 24;
	public static int posInsomnia = 25;
	public static int posDrowse = 26;
	public static int posTiredness = 27;
	
	/**
	 * Weight unit codes. weight itself is always kept in kilograms, and the unit only changes the
	 * labels and picker scales.
	 */
	public static int kg = 0;
	public static int lb = 1;
	public static int st = 2;
	public static int mode_weights = kg;
	
	/**
	 * Temperature unit codes. temperature is always kept in Celsius, and Fahrenheit is used only
	 * for display.
	 */
	public static int cels = 0;
	public static int far = 1;
	public static int mode_temperature = cels;
	/**
	 * Taken from settingsFragment.weight when the class initialises. weightCur holds the weight
	 * last shown, which reset compares against to decide on the pregnancy adjustment.
	 */
	public static float weight = settingsFragment.weight;
	public static float weightCur = weight;
	/**
	 * Default body temperature. It is also the fallback when a stored "tmp" value is not a Float.
	 */
	public static float temperature = 36.6f;
	public static float temperatureCur = temperature;


	
	
	/**
	 * Inflates the layout and wires every view and handler. It then loads weight and temperature
	 * for calendarFragment.currentDate and runs reset so the screen matches the stored flags.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.feeling, container, false);
		// Binding happens only when a container is given. With null, the inflated view comes back
		// with no listeners, and the static fields keep whatever they held before.
		if(container != null) {
	
			feelingContext = container.getContext();	
			mainLayout = (RelativeLayout)(rootView.findViewById(R.id.mainLayout));
			
			problems = (LinearLayout)rootView.findViewById(R.id.problems);
			tvProblems = (TextView)rootView.findViewById(R.id.tvProblems);
			
			tvDateTitle = (TextView)rootView.findViewById(R.id.date_title);
	
			rgGeneral = (RadioGroup)rootView.findViewById(R.id.general_estimate);

			// Choosing Good hides the complaint list, highlights Good and dims Bad. It then clears
			// every negative flag and every complaint through normalizeGoodFeeling, which saves
			// each change.
			rbGood = (RadioButton)rootView.findViewById(R.id.good);		
			rbGood.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	
		        	mode_Feeling = mode_good;
		        	problems.setVisibility(RadioGroup.GONE);
		        	tvProblems.setVisibility(RadioGroup.GONE);
		        	TextViewCompat.setTextAppearance(rbGood, R.style.QuoText);
		        	rbGood.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		        	
		        	// Looks the Bad button up again in this root view. The local name shadows the
		        	// static field.
		        	RadioButton rbBad = (RadioButton)rootView.findViewById(R.id.bad);
		        	TextViewCompat.setTextAppearance(rbBad, R.style.additionalText);
		        	normalizeGoodFeeling(feelingContext);
				}
			});

			// Choosing Bad shows the complaint list and clears every positive flag through
			// normalizeBadFeeling. Complaints are kept.
			rbBad = (RadioButton)rootView.findViewById(R.id.bad);
			rbBad.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	
		        	mode_Feeling = mode_bad;
		        	problems.setVisibility(RadioGroup.VISIBLE);		        	
		        	tvProblems.setVisibility(RadioGroup.VISIBLE);
		        	TextViewCompat.setTextAppearance(rbBad, R.style.QuoText);
		        	rbBad.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		        	
		        	RadioButton rbGood = (RadioButton)rootView.findViewById(R.id.good);
		        	TextViewCompat.setTextAppearance(rbGood, R.style.additionalText);
		        	normalizeBadFeeling(feelingContext);
				}
			});
			
			// Highlights whichever mood button the layout has checked at creation, before any
			// click has happened.
			int checkedRadioButtonId = rgGeneral.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton)rootView.findViewById(checkedRadioButtonId);
        	TextViewCompat.setTextAppearance(rb, R.style.QuoText);
			rb.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
			
			rgTone = (RadioGroup)rootView.findViewById(R.id.tone);

			// Either tone choice reveals the detail button. Active clears both passive sections
			// through normalizeActive.
			rbActive = (RadioButton)rootView.findViewById(R.id.active);		
			rbActive.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	
		        	mode_Tone = tone_active;
		        	buttonNext.setVisibility(RadioGroup.VISIBLE);
		    
		        	TextViewCompat.setTextAppearance(rbActive, R.style.QuoText);
		        	rbActive.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		        	
		        	RadioButton rbPassive = (RadioButton)rootView.findViewById(R.id.passive);
		        	TextViewCompat.setTextAppearance(rbPassive, R.style.additionalText);
		        	normalizeActive(feelingContext);
				}
			});
			

			// Passive clears both active sections through normalizePassive.
			rbPassive = (RadioButton)rootView.findViewById(R.id.passive);
			rbPassive.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	
		        	mode_Tone = tone_passive;
		        	buttonNext.setVisibility(RadioGroup.VISIBLE);
		        	TextViewCompat.setTextAppearance(rbPassive, R.style.QuoText);
		        	rbPassive.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		        	
		        	RadioButton rbActive = (RadioButton)rootView.findViewById(R.id.active);
		        	TextViewCompat.setTextAppearance(rbActive, R.style.additionalText);
		        	normalizePassive(feelingContext);
				}
			});
			
			checkedRadioButtonId = rgTone.getCheckedRadioButtonId();
			rb = (RadioButton)rootView.findViewById(checkedRadioButtonId);
        	TextViewCompat.setTextAppearance(rb, R.style.QuoText);
			rb.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));

	
			cbFlu = (SeekBar)rootView.findViewById(R.id.flu);
			tvFlu = (TextView)rootView.findViewById(R.id.tvFlu);			
			// Each tap toggles the complaint from its bar's current state.
			tvFlu.setOnClickListener(new onChangeProblems(feelingContext, flu, cbFlu));
			
			// The boolean passed here is the complaint's value at creation time, not a live link
			// to the static field.
			cbFlu.setOnSeekBarChangeListener(new seekBox(feelingContext, flu));
			
			cbInsomnia = (SeekBar)rootView.findViewById(R.id.insomnia);
			tvInsomnia = (TextView)rootView.findViewById(R.id.tvInsomnia);			
			tvInsomnia.setOnClickListener(new onChangeProblems(feelingContext, insomnia, cbInsomnia));
			cbInsomnia.setOnSeekBarChangeListener(new seekBox(feelingContext, insomnia));
			
			cbDrowse = (SeekBar)rootView.findViewById(R.id.drowse);
			tvDrowse = (TextView)rootView.findViewById(R.id.tvDrowse);				
			tvDrowse.setOnClickListener(new onChangeProblems(feelingContext, drowse, cbDrowse));
			cbDrowse.setOnSeekBarChangeListener(new seekBox(feelingContext, drowse));
			
			cbTiredness = (SeekBar)rootView.findViewById(R.id.tiredness);
			tvTiredness = (TextView)rootView.findViewById(R.id.tvTiredness);				
			tvTiredness.setOnClickListener(new onChangeProblems(feelingContext, tiredness, cbTiredness));
			cbTiredness.setOnSeekBarChangeListener(new seekBox(feelingContext, tiredness));

			
			// Builds the detail popup for the chosen mood and tone. One SeekBar and one label are
			// created per string id from idFrom to idTo inclusive. This assumes those ids run
			// consecutively in the same order as the flag positions. For example, good plus active
			// gives industrious to sexual with offset 16, so the third label edits flag 18.
			buttonNext = (ImageButton)rootView.findViewById(R.id.buttonNext);
			buttonNext.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	
			        List<SeekBar> cases = new ArrayList<SeekBar>();
			        List<TextView> tvs = new ArrayList<TextView>();
			        
			        int idFrom = 0;
			        int idTo = 0;
		        	if(mode_good == mode_Feeling) {
		        		if(tone_active == mode_Tone) {
		        			idFrom = R.string.industrious;
		        			idTo = R.string.sexual;
		        			activeOffs = pos_positive_active;
		        		}
		        		else if(tone_passive == mode_Tone) {
		        			idFrom = R.string.calm;
		        			idTo = R.string.confident;
		        			activeOffs = pos_positive_passive;
		        		} else {
		        			activeOffs = -1;
		        		} 
		        	} else {
		        		if(tone_active == mode_Tone) {
		        			idFrom = R.string.tense;
		        			idTo = R.string.alarmings;
		        			activeOffs = pos_negative_active;
		        		}
		        		else if(tone_passive == mode_Tone) {
		        			idFrom = R.string.melancholic;
		        			idTo = R.string.panic;
		        			activeOffs = pos_negative_passive;
		        		} else {
		        			activeOffs = -1;
		        		}
		        	}
		        	
		        	// With a tone outside both codes, no range is picked and the ids stay 0, so no
		        	// popup is built.
		        	if(idFrom <= 0 || idTo <= 0) {
		        		return;
		        	}
		        	for(int id = idFrom; id <= idTo; id++) {
		        		SeekBar sb = new SeekBar(feelingContext);
		        		cases.add(sb);
			        	TextView tv = new TextView(feelingContext);
			        	tv.setText(feelingContext.getString(id));
		        		tvs.add(tv);
		        	}		        	
			        // The popup reads feeling at activeOffs + i, so it is only built once a real
			        // section start is set.
			        if(activeOffs >= 0) {
			        	getDetailMenu(feelingContext, cases, tvs, mainLayout);
			        }
				}
			});
			
			
			// Moves to the health tab when PregPager has created it. Otherwise the tap does
			// nothing.
			nextToHealth = (ImageButton)rootView.findViewById(R.id.next);
			nextToHealth.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(PregPager.healthTab != null) PregPager.healthTab.select();
				}
			});

			// Loads the weight for the date before the pickers are configured, because
			// setWeightData reads the static weight.
			weight = getWeightForDate(feelingContext, calendarFragment.currentDate);
			tvWeight = (TextView)rootView.findViewById(R.id.tvWeight);
			npWeightKg = (NumberPicker) rootView.findViewById(R.id.numberPickerKg);
			npWeightKg.setOnValueChangedListener(onValueChangeKgListener);
			tvMainMeasure = (TextView)rootView.findViewById(R.id.weight_main_measure);

			npWeightGr = (NumberPicker) rootView.findViewById(R.id.numberPickerGr);
			npWeightGr.setOnValueChangedListener(onValueChangeGrListener);
			tvNextMeasure = (TextView)rootView.findViewById(R.id.weight_next_measure);
			
			ivWeightComma = (ImageView)rootView.findViewById(R.id.weight_comma);
			
			setWeightData(feelingContext);
			// Records the value just shown, so a later reset can tell whether the stored weight
			// moved.
			weightCur = weight;
			
			temperature = getTemperatureForDate(feelingContext, calendarFragment.currentDate);
			tvTemperature = (TextView)rootView.findViewById(R.id.tvTemperature);
			npDegree = (NumberPicker) rootView.findViewById(R.id.numberPickerDegree);
			npDegree.setOnValueChangedListener(onValueChangeDegree);
			tvTemperatureMainMeasure = (TextView)rootView.findViewById(R.id.temperature_main_measure);
			
			npTemperature = (NumberPicker) rootView.findViewById(R.id.numberPicker);
			npTemperature.setOnValueChangedListener(onValueChangeTemperature);
			tvNextTemperatureMeasure = (TextView)rootView.findViewById(R.id.temperature_next_measure);
			ivTemperatureComma = (ImageView)rootView.findViewById(R.id.temperature_comma);
			
			// setTemperature only touches the pickers when tvTemperature is bound, which is why it
			// runs after all the temperature views are found.
			setTemperature(feelingContext, temperature);
			
			// reset reloads weight and temperature as well, so the values loaded above may be
			// replaced here.
			reset(feelingContext);
			isFragmentLoaded = true;
		}
		return rootView;
	}
	/**
	 * Keeps reset from running again in setUserVisibleHint after onCreateView has already run it.
	 * This file only ever sets it to true.
	 */
	static boolean isFragmentLoaded = false;
	
	/**
	 * Runs reset the first time the page becomes visible, if onCreateView has bound a context but
	 * the load flag is still false.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && !isFragmentLoaded && feelingContext != null) {
	    	
	    	reset(feelingContext);
	    	isFragmentLoaded = true;
	    }
	}

	/**
	 * Builds the weight label from the localized caption and weight converted to the current unit.
	 * For example, 70 kg in pounds becomes about 154.3 before rounding.
	 */
	private static String getScriptWeight(Context context) {
		return context.getString(R.string.weight)+": "+getValue(context, weight); 
	}


	/**
	 * Redraws the weight controls from the static weight and mode_weights. It only sets picker
	 * values, and NumberPicker.setValue does not fire OnValueChangeListener, so calling it from
	 * the picker listeners does not loop.
	 */
	private static void setWeightData(Context context) {
	
		if(ivWeightComma != null) { // запятая или плюс
			if(lb == mode_weights) {
				ivWeightComma.setImageDrawable(dialogs.getDrawable(context, R.drawable.comma));
			} else if(st == mode_weights) {
				ivWeightComma.setImageDrawable(dialogs.getDrawable(context, R.drawable.ic_plus));
			} else {
				ivWeightComma.setImageDrawable(dialogs.getDrawable(context, R.drawable.comma));
			}
		}
		
		if(npWeightKg != null && npWeightGr != null) { // числовые пикеры
			// The picker bounds are 20 and 200 kg converted to the unit and rounded. In pounds
			// that is 44 to 441, and in stones 3 to 31.
			npWeightKg.setMaxValue(Math.round(getValue(200.0f)));
			npWeightKg.setMinValue(Math.round(getValue(20.0f)));
			// In stones the second picker counts pounds within a stone (0–13). Otherwise it counts
			// tenths (0–9).
			npWeightGr.setMaxValue(st == mode_weights ? 13 : 9);
			npWeightGr.setMinValue(0);
			float weight_value = lb == mode_weights ? getPoundsFloat(weight) :
				(st == mode_weights ? getStonesFloat(weight) : weight);
			// Rounded to the fraction picker's step first, so 152.998 lb shows as 153 and 0.
			weight_value = Math.round((st == mode_weights ? 14 : 10) * weight_value) / (st == mode_weights ? 14f : 10f);
			npWeightKg.setValue((int)weight_value);
			// Example: 65 kg in stones is 10.236, which snaps to 143/14 = 10.214, so the pickers
			// show 10 and 3. In kilograms, 63.27 snaps to 63.3 and shows 63 and 3.
			int rest = Math.round((st == mode_weights ? 14 : 10) * (weight_value - (int)weight_value));
			npWeightGr.setValue(rest);
		}

		if(tvWeight != null) { // шкала веса
			tvWeight.setText(getScriptWeight(context));
		}
		
		// The stone and pound captions beside the pickers appear only in stone mode.
		if(st == mode_weights) { // в стоунах
		
			if(tvMainMeasure != null) {
				tvMainMeasure.setVisibility(RadioGroup.VISIBLE);	
				tvMainMeasure.setText(context.getString(R.string.stones));
			}
			if(tvNextMeasure != null) {	
				tvNextMeasure.setVisibility(RadioGroup.VISIBLE);	
				tvNextMeasure.setText(context.getString(R.string.pounds));
			}
		} else {
			if(tvMainMeasure != null) tvMainMeasure.setVisibility(RadioGroup.GONE);
			if(tvNextMeasure != null) tvNextMeasure.setVisibility(RadioGroup.GONE);
		}
	}
	

	
	/**
	 * Writes the temperature label in the current unit, and when both pickers are bound it sets
	 * their ranges and values from the Celsius argument. The unit captions are always hidden.
	 */
	private static void setTemperature(Context context, float temperature) {
		

		if(tvTemperature != null) {
		
			String strTemperature = String.valueOf(getDegree(temperature))+
					(far == mode_temperature ? context.getString(R.string.F) : context.getString(R.string.C));
			tvTemperature.setText(context.getString(R.string.temperature)+": "+strTemperature);
			if(npDegree != null && npTemperature != null) {
				// The range is 33–45 °C, converted to Fahrenheit when that unit is chosen: 91 to
				// 113.
				npDegree.setMaxValue(Math.round(getDegreeFloat(45.0f)));
				npDegree.setMinValue(Math.round(getDegreeFloat(33.0f)));
				npTemperature.setMaxValue(9);
				npTemperature.setMinValue(0);
				float curTemperature = getDegreeFloat(temperature);
				npDegree.setValue((int)curTemperature);
				// Splits off tenths. For example, 36.6 °C in Fahrenheit is 97.88, which gives 97
				// and round(8.8) = 9.
				int rest = Math.round(10 * (curTemperature - (int)curTemperature));
				npTemperature.setValue(rest);
			}
			if(tvTemperatureMainMeasure != null) {
				tvTemperatureMainMeasure.setVisibility(RadioGroup.GONE);		
			}
			if(tvNextTemperatureMeasure != null) {
				tvNextTemperatureMeasure.setVisibility(RadioGroup.GONE);
			}
		
		}
	}
	
	/**
	 * Brings the whole screen in line with the current date. It parses the flags, sets the date
	 * title, syncs the radios and complaint switches, and then reloads weight and temperature. It
	 * does nothing while the context is null, and skips everything after readFeeling when there is
	 * no date title or title view.
	 */
	public static void reset(Context context) {
		
		if( context != null ) {
			
			readFeeling(context);
						
			// The "now" background marks today's date, and any other date gets the plain selected
			// background.
			String strTitle = calendarFragment.getDateTitle(context);
			if(strTitle != null && tvDateTitle != null) {
				
				tvDateTitle.setText(strTitle);
				if(calendarFragment.NOW == calendarFragment.currentDate) {
					tvDateTitle.setBackgroundResource(R.drawable.selected_day_now);
					
				} else {
					tvDateTitle.setBackgroundResource(R.drawable.selected_day);
				}
				
				// When an entry exists for the date, a button is clicked only where its group
				// disagrees with the parsed mode. Tone is handled before mood. Each click runs its
				// handler, which clears the flags of the opposite sections and saves.
				if(calendarFragment.entryCurrent != null) {
					
					readFeeling(context);
					if(null != rgTone) {
						if(tone_active == mode_Tone) {
							if(R.id.active != rgTone.getCheckedRadioButtonId())
								rbActive.performClick();
						} else if(tone_passive == mode_Tone) {
							if(R.id.passive != rgTone.getCheckedRadioButtonId())
								rbPassive.performClick();
						}
					}
					if(null != rgGeneral) {
						if(mode_bad == mode_Feeling) {
							if(R.id.bad != rgGeneral.getCheckedRadioButtonId())
								rbBad.performClick();
						} else {
							if(R.id.good != rgGeneral.getCheckedRadioButtonId())
								rbGood.performClick();
						}
					}
				} else if (null != rgTone && 0 == calendarFragment.StringFromBinaryToInt(feeling) ) {
					
					rbGood.performClick();
					rbActive.performClick();
				}
				// Max 1 makes each complaint bar a two-state switch, with progress 1 when its flag
				// is set.
				if(cbFlu != null) {
					cbFlu.setProgress(flu?1:0);
					cbFlu.setMax(1);
				}
				if(cbInsomnia != null) {
					cbInsomnia.setProgress(insomnia?1:0);
					cbInsomnia.setMax(1);
				}
				if(cbDrowse != null) {
					cbDrowse.setProgress(drowse?1:0);
					cbDrowse.setMax(1);
				}
				if(cbTiredness != null) {
					cbTiredness.setProgress(tiredness?1:0);
					cbTiredness.setMax(1);
				}
				if(problems != null) {
					problems.setVisibility(mode_bad == mode_Feeling ? RadioGroup.VISIBLE : RadioGroup.GONE);
				}
				if(tvProblems != null) {
					tvProblems.setVisibility(mode_bad == mode_Feeling ? RadioGroup.VISIBLE : RadioGroup.GONE);
				}
				// Pregnancy adjustment. It applies only when the stored weight equals the weight
				// last shown and the date is in the pregnancy period. The week number is
				// (currentDate − pregnancy)/7 + 1, at least 1.
				weight = getWeightForDate(context, calendarFragment.currentDate);
				if(weightCur == weight && healthFragment.isPregnancyTime(context, calendarFragment.currentDate, calendarFragment.currentDate)) {
					int inWeeks = ((calendarFragment.currentDate - settingsFragment.pregnancy)/7)+1;
					inWeeks = Math.max(inWeeks, 1);
					// From week 19 on, when calendarFragment.day is 1, 8, 15, 21 or 28, a weight
					// not above the value seven days earlier is raised to that value plus 0.5. For
					// example, 130 days gives week 19, so 68.0 after 68.0 becomes 68.5. The result
					// is shown but not saved here.
					if(19 <= inWeeks && ( 1 == calendarFragment.day || 8 == calendarFragment.day || 15 == calendarFragment.day
							|| 21 == calendarFragment.day || 28 == calendarFragment.day)) {
						float weight_week_ago = getWeightForDate(context, calendarFragment.currentDate - 7);	
						if(weight <= weight_week_ago) weight = (float)(weight_week_ago + 0.5);
					}
				}
				weightCur = weight;
				setWeightData(context);
				// Only the current date's own "tmp" value is used here, with no search through
				// earlier dates. When nothing is stored, the previous static temperature stays.
				Object storedValue = healthFragment.getValueByMasque(context, calendarFragment.currentDate, "tmp");
				if(storedValue != null) try { temperature = (Float)storedValue;} catch (Exception e) { temperature = 36.6f; };
				temperatureCur = temperature;
				setTemperature(context, temperatureCur);
			}
		}
	}
	
	/**
	 * Clears negative flags 0–12 and complaint flags 24–27 together with their booleans. Every
	 * call to setValueToPosition saves, so this writes the entry up to 17 times.
	 */
	static void normalizeGoodFeeling(Context context) {
	
		for(int pos = pos_negative_passive; pos < pos_positive_passive; pos++) {
			setValueToPosition(context, pos, false);
		}
		for(int pos = posFlue; pos <= posTiredness; pos++) {
			setValueToPosition(context, pos, false);
		}
		flu = false;
		insomnia = false;
		drowse = false;
		tiredness = false;
	}

	/**
	 * Clears positive flags 13–23 and leaves the complaints alone, because they belong to the bad
	 * mood.
	 */
	static void normalizeBadFeeling(Context context) {

		for(int pos = pos_positive_passive; pos < posFlue; pos++) {
			setValueToPosition(context, pos, false);
		}
	}
	
	/**
	 * Clears both passive sections, 0–7 and 13–15.
	 */
	static void normalizeActive(Context context) {
		
		for(int pos = pos_negative_passive; pos < pos_negative_active; pos++) {
			setValueToPosition(context, pos, false);
		}
		for(int pos = pos_positive_passive; pos < pos_positive_active; pos++) {
			setValueToPosition(context, pos, false);
		}
	}

	/**
	 * Clears both active sections, 8–12 and 16–23.
	 */
	static void normalizePassive(Context context) {
		
		for(int pos = pos_negative_active; pos < pos_positive_passive; pos++) {
			setValueToPosition(context, pos, false);
		}
		for(int pos = pos_positive_active; pos < posFlue; pos++) {
			setValueToPosition(context, pos, false);
		}
	}
	
	/**
	 * After this runs, only the section that matches the current mood and tone can still hold set
	 * flags, plus the complaints when the mood is bad.
	 */
	static void normalizeFeeling(Context context) {

		if(mode_bad == mode_Feeling) {
			normalizeBadFeeling(context);
		} else if(mode_good == mode_Feeling) {
			normalizeGoodFeeling(context);
		}
		
		if(tone_passive == mode_Tone) {
			normalizePassive(context);
		} 
		else if(tone_active == mode_Tone) {
			normalizeActive(context);
		}
	}
	
	/**
	 * Resets the four complaint labels to a transparent background and violet text. Set complaints
	 * are shown bold and unset ones italic. It needs the complaint labels and feelingContext to be
	 * bound.
	 */
	@SuppressLint("NewApi") 
	private void normalizeAllTV() {
		
		tvFlu.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
		tvFlu.setTypeface(null, flu ? Typeface.BOLD : Typeface.ITALIC);        	
		tvFlu.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		
		tvInsomnia.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
		tvInsomnia.setTypeface(null, insomnia ? Typeface.BOLD : Typeface.ITALIC);        	
		tvInsomnia.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		
		tvDrowse.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
		tvDrowse.setTypeface(null, drowse ? Typeface.BOLD : Typeface.ITALIC);        	
		tvDrowse.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		
		tvTiredness.setBackgroundColor(feelingContext.getResources().getColor(android.R.color.transparent));
		tvTiredness.setTypeface(null, tiredness ? Typeface.BOLD : Typeface.ITALIC);        	
		tvTiredness.setTextColor(feelingContext.getResources().getColor(R.color.myColorVioletDark));
		
	}

	
	/**
	 * Runs before the popup saves. It guarantees the chosen section holds at least one set flag,
	 * and when none is set it sets the section's first position. For example, bad plus passive
	 * with 0–7 all '0' sets flag 0. A tone outside both codes instead clears the whole mood's
	 * flags, and normalizeFeeling then clears the other sections.
	 */
	public static void checkFeeling(Context context) {
		
		boolean bDetail = false;
		if(mode_bad == mode_Feeling) { // для плохого настроения

			if(tone_passive == mode_Tone) {
				
				for(int i = pos_negative_passive; i < pos_negative_active; i++) {
			    	if('1' == feeling.charAt(i)) { 
			    		bDetail = true;
			    		break;
			    	}
				}
				if(!bDetail) {
					setValueToPosition(context, pos_negative_passive, true);
				}
	    	} else if(tone_active == mode_Tone) {
	    		
	    		for(int i = pos_negative_active; i < pos_positive_passive; i++) { 
			    	if('1' == feeling.charAt(i)) { 
			    		bDetail = true;
			    		break;
			    	}
				}
				if(!bDetail) {
					setValueToPosition(context, pos_negative_active, true);
				}
	    	} else {
	    		// With no recognised tone, every set flag in 0–12 is cleared one by one, and each
	    		// clear saves.
	    		for(int i = pos_negative_passive; i < pos_positive_passive; i++) { 
			    	if('1' == feeling.charAt(i)) { 
			    		setValueToPosition(context, i, false);
			    	}
				} 		
	    	}
		} else { 

			// при хорошем самочувствии жалобы сбрасываются
			for(int i = posFlue; i <= posTiredness; i++) { 
		    	// In a good mood the complaint flags are cleared even if they were set.
		    	if('1' == feeling.charAt(i)) { 
		    		setValueToPosition(context, i, false);
		    	}
			}

			if(tone_passive == mode_Tone) {
				
				for(int i = pos_positive_passive; i < pos_positive_active; i++) { 
			    	if('1' == feeling.charAt(i)) { 
			    		bDetail = true;
			    		break;
			    	}
				}
				if(!bDetail) {
					setValueToPosition(context, pos_positive_passive, true);
				}
	    	} else if(tone_active == mode_Tone) {
	    		
	    		// Positive active runs through posSexual inclusive, which is 16–23.
	    		for(int i = pos_positive_active; i <= posSexual; i++) { 
			    	if('1' == feeling.charAt(i)) { 
			    		bDetail = true;
			    		break;
			    	}
				}
				if(!bDetail) {
					setValueToPosition(context, pos_positive_active, true);
				}
	    	} else {
	    		for(int i = pos_positive_passive; i <= posSexual; i++) { 
			    	if('1' == feeling.charAt(i)) { 
			    		setValueToPosition(context, i, false);
			    	}
				} 		
	    	}
		}
		normalizeFeeling(context);
	}
	

	
	/**
	 * Parses the flag string into the complaint booleans, mode_Feeling, mode_Tone and activeOffs,
	 * then checks the matching radio buttons. RadioGroup.check does not call the buttons' click
	 * listeners, so no flags are cleared here.
	 */
	public static void readFeeling(Context context) {
	     
		// плохое самочувствие:
		flu = '1' == feeling.charAt(posFlue); 
		insomnia = '1' == feeling.charAt(posInsomnia); 
		drowse = '1' == feeling.charAt(posDrowse); 
		tiredness = '1' == feeling.charAt(posTiredness); 

		boolean bPositive = false; // хорошее самочувствие
		boolean bNegative = false; // плохое самочувствие

		for(int i = pos_negative_passive; i < pos_positive_passive; i++) { 
	    	if('1' == feeling.charAt(i)) { 
	    		bNegative = true;
	    		break;
	    	}
		}		
		for(int i = pos_positive_passive; i <= posSexual; i++) { 
	    	if('1' == feeling.charAt(i)) { 
	    		bPositive = true;
	    		break;
	    	}
		}
		
		// && binds tighter than ||. Any complaint, or negatives without positives, gives bad;
		// positives without negatives give good; a mix of both leaves the mood unchanged.
		mode_Feeling = flu || insomnia || drowse || tiredness || bNegative && !bPositive ? mode_bad : !bNegative && bPositive ? mode_good : mode_Feeling;
		mode_Tone = tone_active;
		activeOffs = -1;
	    // With 28 characters this scans positions 0–23. Each set flag overwrites mood, tone and
	    // offset, so the highest set position wins. For example, flags 2 and 17 end as good,
	    // active, offset 16. The tone resets to active first, so an empty string yields active.
	    for(int i = 0; i < feeling.length() - 4; i++) { // только настоящие чувства активизируем
	    	if('1' == feeling.charAt(i)) {
	    		if( pos_negative_active > i ) {
	    			activeOffs = pos_negative_passive;
	    			mode_Feeling = mode_bad;
	    			mode_Tone = tone_passive;
	    		} else if( pos_positive_passive > i ) {
	    			activeOffs = pos_negative_active;
	    			mode_Feeling = mode_bad;
	    			mode_Tone = tone_active;
				} else if( pos_positive_active > i ) {
					activeOffs = pos_positive_passive;
					mode_Feeling = mode_good;
					mode_Tone = tone_passive;	    			
				} else if( posFlue > i ) {
					activeOffs = pos_positive_active;
					mode_Feeling = mode_good;
					mode_Tone = tone_active;	
				}
				
			}
		}

	    if(null != rgTone) {
	      if( tone_active == mode_Tone ) {
	    	  rgTone.check(R.id.active);
	      } else {
	    	  rgTone.check(R.id.passive);
	      }
	    }
	    
		if( null != rgGeneral ) {
	    	  if( mode_bad == mode_Feeling ) {
	    		  rgGeneral.check(R.id.bad);
	    	  } else {
	    		  rgGeneral.check(R.id.good);
	    	  }
		}
	       

	} 
	
   	/**
   	 * Replaces any open detail popup with a new one. It holds a switch bar and a label per
   	 * feeling, with Save and Close buttons, and sits at the bottom centre of mainLayout. Toggling
   	 * a row writes and saves its flag at once. Save additionally runs checkFeeling before saving
   	 * again, while Close only removes the popup.
   	 */
   	@SuppressLint("NewApi")
   	private void getDetailMenu(final Context context, List<SeekBar> cases, final List<TextView> tvs, final ViewGroup mainLayout) {
   		
	    if(detailMenu != null) { // удаляем группу вопросов
	    	mainLayout.removeView(detailMenu);

	    }
	    
		detailMenu = View.inflate(context, R.layout.group, null);
		final ImageButton ibSave = (ImageButton)detailMenu.findViewById(R.id.save);
		// Save first enforces at least one flag in the section and clears the other sections, then
		// stores the string and closes the popup.
		ibSave.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
							
	        	checkFeeling(context);
				calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feeling);							
				mainLayout.removeView(detailMenu);
			}			
		});	
		// A fixed array of the bars, handed to healthFragment.setSaveVisible together with the
		// save button after every change.
		final SeekBar[] bars = new SeekBar[cases.size()];
		for(int i = 0; i < cases.size(); i++)
			bars[i] = cases.get(i);
		
	    ImageButton ibClose = (ImageButton)detailMenu.findViewById(R.id.close);
		ibClose.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
			
	    	    mainLayout.removeView(detailMenu);
			}
		});

		RelativeLayout rlGroup = (RelativeLayout)detailMenu.findViewById(R.id.rlGroup);
		
		// The popup title is copied from mainLayout's content description.
		TextView title = (TextView)rlGroup.findViewById(R.id.title);
		title.setText(mainLayout.getContentDescription());			
	    int lastIdAbove = R.id.title;
	    // Each row reads its flag at activeOffs + i. With offset 8 and row 2, that is flag 10.
	    for(int i = 0; i < cases.size(); i++) {
	    	final int currentNumber = i;
	    	final SeekBar sb = cases.get(i);	    	
			sb.setMax(1);
			
				sb.setProgress('1' == feeling.charAt(activeOffs + currentNumber) ? 1 : 0);
				if(sb.getProgress() == 0) {
					new seekBox(context, false).setProgressDrawable(context, sb, R.drawable.seek_default);					
				} else {
					new seekBox(context, true).setProgressDrawable(context, sb, R.drawable.seek_green);
				}
				
			sb.setThumb(context.getResources().getDrawable(R.drawable.thumb_oval));
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Rows are stacked left-aligned, the first 30 px below the title and each later one 10
			// px below the previous bar.
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.BELOW, lastIdAbove);
			params.setMargins(0, lastIdAbove == R.id.title ? 30 : 10, 0, 0);
			
			
			rlGroup.addView(sb, params);
			// The first bar takes the id healthFragment.idCB and each later bar the next integer.
			// The id is set after the rule, so each BELOW rule names the bar before it.
			if(R.id.title == lastIdAbove) {
				lastIdAbove = healthFragment.idCB;
			} else {
				lastIdAbove++;
			}
			sb.setId(lastIdAbove);
			
			// Releasing a bar writes its flag for the row's label. Any progress change, including
			// one set from code, recolours the bar and label and refreshes the save button.
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    	@Override
		        public void onStopTrackingTouch(SeekBar seekBar) {			    		

		    		setValueIntoFeeling(context, sb.getProgress() > 0, tvs.get(currentNumber));
		        }
		    	@Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }

		    	@SuppressLint("NewApi")
				@Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    		
		    		TextView tv = null;
		    		if(tvs != null)
		    			tv = tvs.get(currentNumber);
		    		
		    		if(seekBar.getProgress() > 0) {
		    			new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_green);
						TextViewCompat.setTextAppearance(tv, R.style.QuoText);
		    			tv.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));

		    		} else {
		    			new seekBox(context, false).setProgressDrawable(context, seekBar, R.drawable.seek_default);
						TextViewCompat.setTextAppearance(tv, R.style.additionalText);
		    			tv.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
		    		}
		    		healthFragment.setSaveVisible(bars, ibSave);
		        }
			});
			
	    	if(tvs != null) {
	    		
				final TextView tv = tvs.get(i);

				tv.setOnClickListener(new onChangeProblems(context, 1 == sb.getProgress(), sb));
				
				if(sb.getProgress() > 0) {
					TextViewCompat.setTextAppearance(tv, R.style.QuoText);
				}
				else {
					TextViewCompat.setTextAppearance(tv, R.style.additionalText);
				}

				// Replaces the listener set just above. A tap flips the bar, which also triggers
				// the recolouring in onProgressChanged, then writes and saves the label's flag.
				tv.setOnClickListener(new View.OnClickListener() {	   
					public void onClick(View v) {	
						

						sb.setProgress(1 == sb.getProgress() ? 0 : 1);
						setValueIntoFeeling(context, sb.getProgress() > 0, tvs.get(currentNumber));
					}	
				});				
				tv.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Labels are right-aligned and share the top edge of their own bar, since
				// lastIdAbove already holds that bar's id.
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tvParams.addRule(RelativeLayout.ALIGN_TOP, lastIdAbove);
				tvParams.setMargins(10, 0, 0, 0);
				
								
				rlGroup.addView(tv, tvParams);
	    	}
	    }
	    // The popup is anchored to the bottom centre of mainLayout, over the other content.
	    final RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLayout.addView(detailMenu, ps);
		
		healthFragment.setSaveVisible(bars, ibSave);

	}
   	
	//Определяем обработчик События
	static NumberPicker.OnValueChangeListener onValueChangeGrListener = new NumberPicker.OnValueChangeListener() {
	    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
	      Context context = picker.getContext();
		  // The whole part and the fraction are converted to kilograms separately and added. In
		  // stones the fraction is pounds/14 of a stone, otherwise tenths. For example, 150 and 5
		  // in pounds give 150×0.4536 plus 0.5×0.4536, each passed through
		  // ConceptioDeMente.rounding.
		  float value = getWeightInKg(npWeightKg.getValue());
		  value += getWeightInKg(st == mode_weights ? picker.getValue()/14.0f : picker.getValue()/10.0f);
		  feelingFragment.weight = value;
		  tvWeight.setText(getScriptWeight(context));
		  // Saves the new weight under "wgt", then redraws the pickers, which may snap the value
		  // to the picker step.
		  calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "wgt", weight);
		  setWeightData(context);
	    }
	};
	/**
	 * The same combination as the fraction listener, with this picker supplying the whole part.
	 */
	NumberPicker.OnValueChangeListener onValueChangeKgListener = new NumberPicker.OnValueChangeListener() {
	    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
	      Context context = picker.getContext();
		  float value = getWeightInKg(picker.getValue());
		  value += getWeightInKg(st == mode_weights ? npWeightGr.getValue()/14.0f : npWeightGr.getValue()/10.0f);
		  feelingFragment.weight = value;
		  tvWeight.setText(getScriptWeight(context));
		  calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "wgt", weight);
		  setWeightData(context);
	    }
	};
    NumberPicker.OnValueChangeListener onValueChangeDegree = new NumberPicker.OnValueChangeListener() {
	    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
	      Context context = picker.getContext();
	      // Combines the whole and tenths pickers, saves the result in °C under "tmp", then redraws
	      // the label and pickers through setTemperature.
	      temperatureCur = getDegreeInCelsius(picker.getValue() + npTemperature.getValue()/10.0f);
	      tvTemperature.setText(context.getString(R.string.temperature)+
	    		  ": "+getDegree(temperatureCur)+(far == mode_temperature ? context.getString(R.string.F) : context.getString(R.string.C)));
	      temperature = temperatureCur;
		  calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "tmp", temperature);
		  setTemperature(context, temperature);
	    }
    };
        
    /**
     * For example, in Fahrenheit, pickers 98 and 6 give 98.6, which becomes (98.6 − 32)/1.8 = 37.0
     * °C before saving.
     */
    NumberPicker.OnValueChangeListener onValueChangeTemperature = new NumberPicker.OnValueChangeListener() {
	    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
	      Context context = picker.getContext();
	      temperatureCur = getDegreeInCelsius(npDegree.getValue() + picker.getValue()/10.0f);
	      tvTemperature.setText(context.getString(R.string.temperature)+": "+getDegree(temperatureCur)+
	    		  (far == mode_temperature ? context.getString(R.string.F) : context.getString(R.string.C)));
	      temperature = temperatureCur;
		  calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "tmp", temperature);
		  setTemperature(context, temperature);
	    }
    };
	/**
	 * Positions outside the string are ignored. Otherwise exactly one character is replaced and
	 * the whole string is saved, so loops over positions save once per change.
	 */
	static void setValueToPosition(Context context, int position, boolean bValue) {
		
		if( position >= 0 && feeling.length() > position ) {
			feeling = feeling.substring(0, position)+(bValue?'1':'0')+feeling.substring(position + 1);
			calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feeling);
		}
	}
	
	/**
	 * Returns false and changes nothing when the label text matches no known feeling or complaint.
	 */
	static boolean setValueIntoFeeling(Context context, boolean bValue, View v) {
		
		int position = getPositionInFeeling(context, v);
		if(-1 != position) {
			setValueToPosition(context, position, bValue);
			return true;
		}
		return false;
	}

	/**
	 * v has to be a TextView. Complaint labels map to 24–27 and feeling labels to 0–23 in
	 * string-id order.
	 */
	private static int getPositionInFeeling(Context context, View v) {
		
		String text = ((TextView)v).getText().toString();
		if(text != null && text.length() > 0) {
			
			// жалобы: строки подряд начиная с R.string.flu
			int code = posFlue;
			// Walks consecutive string ids in step with positions. R.string.flu gives posFlue and
			// each following id gives the next position, up to R.string.tiredness. Matching is by
			// label text, so two equal texts map to the first one.
			for(int i = R.string.flu; i <= R.string.tiredness; i++) {
				if(text.equals(context.getString(i))) {
					return code;
				}
				code++;
			}
			// чувства: строки подряд начиная с R.string.melancholic
			code = 0;
			for(int i = R.string.melancholic; i <= R.string.sexual; i++) {
				if(text.equals(context.getString(i))) {
					return code;
				}
				code++;
			}
		}
		// Empty text or no match returns -1.
		return -1;
	}

	/**
	 * Click handler for a label paired with a switch bar. It resets the four complaint labels,
	 * highlights the tapped one yellow, flips the bar, writes the matching flag, and then saves
	 * the string once more. The constructor's boolean is overwritten on every click.
	 */
	private class onChangeProblems implements View.OnClickListener {	   
				
		private Context context = null;	
		private boolean bValue = false;	
		private SeekBar sb = null;
		
		public onChangeProblems(Context context, boolean bValue, SeekBar sb) {

			this.context = context;
			this.bValue = bValue;
			this.sb = sb;
		}
		public void onClick(View v) {	
			
			normalizeAllTV();
			v.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			// Toggles from the bar's current state. The bar is then moved to match before the bit
			// is written and saved.
			bValue = 0 == sb.getProgress();
			sb.setProgress(!bValue ? 0 : 1);
			setValueIntoFeeling(context, bValue, v);	
			calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feeling);
		}	
	}
	
	/**
	 * Formats a Celsius value for display. For example, 36.6 in Fahrenheit is 36.6×1.8 + 32 =
	 * 97.88, which is then passed through ConceptioDeMente.rounding.
	 */
	public static String getDegree(float flDisplay) {
		return far == mode_temperature ? (ConceptioDeMente.rounding((float)(flDisplay * 1.8) + 32f))+"" : (ConceptioDeMente.rounding(flDisplay))+"";
	}
	
	/**
	 * The unrounded conversion, used for picker ranges and values.
	 */
	public static float getDegreeFloat(float flDisplay) {
		return far == mode_temperature ? (float)(flDisplay * 1.8) + 32f : flDisplay;
	}

	/**
	 * Turns a picked value back into Celsius for storage. In Celsius mode it is returned
	 * unchanged.
	 */
	static float getDegreeInCelsius(float flPicked) {
		return far == mode_temperature ? (flPicked - 32f) / 1.8f : flPicked;
	}

	/**
	 * A kilogram value as text in the current unit. Pounds and stones are delegated, and kilograms
	 * get the kilogram caption appended.
	 */
	public static String getValue(Context context,	float value) {
		return lb == mode_weights ? getPounds(context, value) : 
			(st == mode_weights ? getStones(context, value) : ConceptioDeMente.rounding(value,1)+context.getString(R.string.kilograms));
	}
	
	/**
	 * A kilogram value as a number in the current unit, used for picker bounds.
	 */
	public static float getValue(float value) {
		return lb == mode_weights ? getPoundsFloat(value) : 
			(st == mode_weights ? getStonesFloat(value) : value);
	}

	/**
	 * The inverse of getValue, using 0.4536 kg per pound and 6.3503 kg per stone, each product
	 * passed through ConceptioDeMente.rounding.
	 */
	static float getWeightInKg(float value) {
		return lb == mode_weights ? ConceptioDeMente.rounding(value * 0.4536, 1) : 
			(st == mode_weights ? ConceptioDeMente.rounding(value * 6.3503, 1) : value);
	}
	
	/**
	 * Kilograms to pounds by dividing by 0.4536. For example, 70 gives about 154.3.
	 */
	static float getPoundsFloat(float value) {
		value /= 0.4536;
		return value;
	}
	
	static String getPounds(Context context, float value) {
		String strPounds = "";
		float valuePounds = (float)(value / 0.4536);
		strPounds += ConceptioDeMente.rounding(valuePounds,1)+context.getString(R.string.pounds);
		return strPounds;
	}
	
	/**
	 * Kilograms to stones by dividing by 6.35. For example, 65 gives about 10.236.
	 */
	static float getStonesFloat(float value) {
		value /= 6.35;
		return value;
	}
	
	/**
	 * Whole stones plus the remainder in pounds. For example, 65 kg is 10 stones, and 0.236×6.35 ≈
	 * 1.5 kg ≈ 3.31 pounds. Below one stone the stone part is left out.
	 */
	static String getStones(Context context, float value) {
		String strStones = "";
		float valueStones = (float)(value / 6.35);
		float rest = valueStones - (int)valueStones;
		rest = getPoundsFloat((float) (rest * 6.35));
		strStones += (int)valueStones > 0 ? (int)valueStones+" "+context.getString(R.string.stones)+" " : "";
		strStones += ConceptioDeMente.rounding(rest,1)+" "+context.getString(R.string.pounds);
		return strStones;
	}
	
	
	/**
	 * Outside the observation period this returns settingsFragment.weight. Inside it, the result
	 * is the latest stored "wgt" value for the date.
	 */
	public static float getWeightForDate(Context context, int date) {

		float weight_pregnant = settingsFragment.weight;
		if(calendarFragment.IsDateInObservationPeriod(context, date)) { // только в период наблюдения
			
			// calendarFragment.dates is used when it holds more than one date. Otherwise the dates
			// are read from ConceptioDeMente.FILE_TODAY.
			int dates[]	= calendarFragment.dates != null && 1 < calendarFragment.dates.length ? calendarFragment.dates
					: ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
			if(dates != null && dates.length > 0) {
	
				// Scanning from the end picks the latest entry on or before date, provided dates
				// are ascending. Index 0 is always looked at as a last resort, even when it lies
				// after date. A non-Float value becomes 0, so the scan goes on, and so does a
				// null lookup, which leaves weight_pregnant as it was.
				for(int index = dates.length - 1; index >= 0; index--) {	
					if(index == 0 || dates[index] <= date) {
						Object storedValue = healthFragment.getValueByMasque(context, dates[index], "wgt");
						if(storedValue != null) try { weight_pregnant = (Float)storedValue; } catch (Exception e) { weight_pregnant = 0; };
						if(storedValue != null && 0 < weight_pregnant) break;
					}
				}
			}
			// When nothing positive was found, the result falls back to the static weight
			// currently held.
			if(0 >= weight_pregnant) weight_pregnant = weight;		
			
		}
		return weight_pregnant;
	}
	
	/**
	 * The same search as getWeightForDate over "tmp" values. The starting value and the fallback
	 * are both the static temperature.
	 */
	public static float getTemperatureForDate(Context context, int date) {
		
		float temperature_pregnant = temperature;
		if(calendarFragment.IsDateInObservationPeriod(context, date)) { // только в период наблюдения
			
			int dates[]	= calendarFragment.dates != null && 1 < calendarFragment.dates.length ? calendarFragment.dates
					: ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
	
			temperature_pregnant = temperature;
			if(dates != null && dates.length > 0) {
	
				for(int index = dates.length - 1; index >= 0; index--) {	
					if(index == 0 || dates[index] <= date) {
						Object storedValue = healthFragment.getValueByMasque(context, dates[index], "tmp");
						if(storedValue != null) try { temperature_pregnant = (Float)storedValue; } catch (Exception e) { temperature_pregnant = 0; };
						if(storedValue != null && 0 < temperature_pregnant) break;
					}
				}
			}		
			if(0 >= temperature_pregnant) temperature_pregnant = temperature;
		}
		return temperature_pregnant;
	}

}
