/*
 * Builds the day page of the calendar: it inflates the layout, keeps its views in static fields,
 * and fills them through reset() for calendarFragment.currentDate. The page shows a pregnancy
 * header, a description, measures, feeling and symptoms, plus the note stored in the reminder
 * database for that day. Because the views and notes are static, every static method works on the
 * single most recently created view, and reset() does nothing until onCreateView has set mainView.
 * The note editor keeps strNotes, lastDate and the Save/Reminder buttons in step, and
 * checkLoseNotes uses those fields to offer saving a note left on a previous day. The span()
 * helper styles every text block, including the contraindication lists shown by the medical
 * button.
 */
package com.norlaza;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class editFragment extends Fragment {
	
	/**
	 * Set to true after the first reset() from either onCreateView or setUserVisibleHint. While it
	 * is true, setUserVisibleHint does not call reset() again.
	 */
	private	boolean	isFragmentLoaded = false;
	
	/**
	 * Taken from the container in onCreateView. Every listener below reads strings, resources and
	 * system services through it, so it must be set before reset() or any click can run.
	 */
	private static Context editContext = null; /** VERY IMPORTANT (the base context) */

	/**
	 * Public because checkLoseNotes hands this same editor to dialogs.dialogNotes.
	 */
	public static EditText etNotes = null; 
	private static TextView info = null;
	private static TextView header = null;
	private static TextView measures_data = null;
	private static TextView preg_description = null;
	KeyboardView keyboardView;
	/**
	 * The day whose stored note reset() last loaded into etNotes. checkLoseNotes treats a
	 * difference from calendarFragment.currentDate as the user having left that day.
	 */
	public static int lastDate = 0;
	
	/**
	 * The latest note text. reset() sets it from the database, afterTextChanged sets it on each
	 * edit, and the Save click sets it from the editor. checkLoseNotes compares it with the stored
	 * reminder.
	 */
	public static String strNotes=null;
	
	/**
	 * The day the page is editing. Save, Reminder and the reminder-button visibility use it, and
	 * reset() overwrites it with currentDate.
	 */
	private static int date = 0;
	private static View mainView = null;
	private static CardView cardView = null;
	private static ImageButton ibSave = null, buttonReminder = null;
	int testMode = 0;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
public		View	onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   
	
	// Without a container there is no context to wire listeners with, so the bare inflated view is
	// returned and nothing below runs.
	mainView = inflater.inflate(R.layout.day_page, container, false);
	if (null != container) {
		editContext=container.getContext();
	} else return mainView; 
	// Only a non-positive date is replaced here; reset() later sets it to currentDate in any case.
	if (0 >= date) date = calendarFragment.currentDate;
	
	cardView = (CardView) mainView.findViewById(R.id.cardView);
	
	// The global parent mode is forced to mother-only for the view lookups and restored at the end
	// of them, so the rest of the app sees it unchanged.
	int saveModeParent = ConceptioDeMente.modeParent;
	ConceptioDeMente.modeParent = ConceptioDeMente.iMotherOnly;
	
	header = (TextView) mainView.findViewById(R.id.pregnancyTitle);
	preg_description = (TextView) mainView.findViewById(R.id.pregnancyDescription);
	measures_data =(TextView) mainView.findViewById(R.id.measures_data);
	info = (TextView) mainView.findViewById(R.id.dayDescription);
	info.setMovementMethod(new ScrollingMovementMethod());
	// The day description is kept only when diary or remind mode is on; reset() applies the same
	// test before loading feeling and symptoms.
	if (settingsFragment.bModeDiary || settingsFragment.bModeRemind) {
		} else {
			info.setVisibility(mainView.GONE);
			}
	
	ConceptioDeMente.modeParent = saveModeParent;
	
	ImageButton btnContraindications = (ImageButton) mainView.findViewById(R.id.buttonMedical);
	btnContraindications.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick (View btn) {
			// The dialog title is the contraindications heading followed by a smaller, red,
			// centred italic disclaimer.
			SpannableStringBuilder spanTitle = new SpannableStringBuilder(editContext.getString(R.string.contraindications));
			spanTitle.append("\n");
			spanTitle.append(span(editContext, 
					editContext.getString(R.string.disclaim), 
					Typeface.ITALIC, 0.6f, 
					R.color.myColorRed, 
					true));
			
			// The pregnancy week is the number of days since settingsFragment.pregnancy, divided
			// by 7, plus 1. For example, day 100 with a start of 30 gives 70/7+1 = 11. Integer
			// division truncates toward zero, so a day 10 days before the start gives -1+1 = 0,
			// which the next line raises to 1.
			int inWeeks=(calendarFragment.currentDate-settingsFragment.pregnancy)/7+1; 
			inWeeks=Math.max(inWeeks,1);
			
			int Trimestre = healthFragment.getTrimestre(btn.getContext(),calendarFragment.currentDate);
			SpannableStringBuilder spanNow = getActualSpanContrindications(editContext,inWeeks,Trimestre);
			SpannableStringBuilder spanStrongly = getStronglyUnrecommendedList(editContext);
			SpannableStringBuilder spanGeneral = getUnrecommendedList(editContext);
			// Shows the title, the list for the current week and trimester, the strongly
			// unrecommended list and the general list as four parts of one message.
			PregPager.messageImportant(btn.getContext(),
					spanTitle,spanNow,spanStrongly,spanGeneral);
		}
	});
	
	// Declared final so the editor's click listener can capture it.
	final InputMethodManager imm = (InputMethodManager) editContext.getSystemService(editContext.INPUT_METHOD_SERVICE);
	etNotes = (EditText) mainView.findViewById(R.id.etNotes);
	etNotes.setHintTextColor(editContext.getResources().getColor(R.color.myColorBrownLight));
	etNotes.setOnClickListener(new View.OnClickListener() {			
		@Override
		public	void	onClick(View v) {
			// Clears the hint placed by dialogs.activeHint before forcing the soft keyboard up.
			dialogs.clearHint(v);
				imm.showSoftInput(etNotes, InputMethodManager.SHOW_FORCED);
			}
		});
	etNotes.setMovementMethod(new ScrollingMovementMethod());
	etNotes.addTextChangedListener(new TextWatcher() {						
		@Override
		public	void	onTextChanged(CharSequence s, int start, int before, int count) {}						
		@Override
		public	void	beforeTextChanged(CharSequence s, int start, int count, int after) {}						
		@Override
		public	void	afterTextChanged(Editable s) {
			// The Save button appears only while the editor holds text. The Reminder button
			// appears only in remind mode, for today or later, with non-empty text. Reminder uses
			// INVISIBLE rather than GONE so its layout space stays. This watcher uses ibSave and
			// buttonReminder, which are assigned further down, so any text change must come after
			// they are found; the first one comes from reset() at the end of onCreateView.
			int vis = View.VISIBLE;
			if (etNotes.getText().length() <= 0) vis = View.GONE;
			dialogs.setVisibilityFor(ibSave,vis);
			buttonReminder.setVisibility((settingsFragment.bModeRemind && !(calendarFragment.NOW > date)
					&& (etNotes.getText() != null) && (etNotes.getText().length() > 0))
					? View.VISIBLE : View.INVISIBLE);
			strNotes=s.toString();		
		}
	});
	
	ibSave = (ImageButton) mainView.findViewById(R.id.buttonSave);
	ibSave.setOnClickListener(new View.OnClickListener() {		
		@Override
		public	void	onClick(View v) {
			// The button's content description is shown as a toast. BadTokenException is caught so
			// a toast on a window that is gone does not stop the save.
			try	{
				new MyToast(editContext, 
						v.getContentDescription().toString(), 
						Toast.LENGTH_LONG).MakeToast(v);
					}		
			catch	(WindowManager.BadTokenException e) { e.printStackTrace(); }
			// Only non-empty text is written. A confirmation naming the app is shown only when
			// saveToConceptioCalendar reports success.
			strNotes=etNotes.getText().toString(); 
			if ((null != strNotes) && (0 < strNotes.length())) {				
				boolean	res=ConceptioDeMente.saveToConceptioCalendar(editContext, strNotes, date);
				if (res == true) PregPager.messageAbout(editContext, 
						new StringBuilder(editContext.getString(R.string.calendarMessage)).append(" ").append(editContext.getString(R.string.app_name)).toString(), 
						strNotes);
			}
		}
	});
	
	buttonReminder = (ImageButton) mainView.findViewById(R.id.buttonReminder);
	buttonReminder.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try	{
				new MyToast(editContext, 
						v.getContentDescription().toString(), 
						Toast.LENGTH_LONG).MakeToast(v);
					}		
			catch	(WindowManager.BadTokenException e) { e.printStackTrace(); }
			
			// Without READ_CALENDAR it asks for both read and write, but it does not wait for the
			// answer before opening the reminder dialog below.
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(editContext,
					permission.READ_CALENDAR)) {
				String [] request={permission.READ_CALENDAR,permission.WRITE_CALENDAR};
				PregPager.requestMultiplePermissions(editContext, request);
				}
			
			// This local shadows the static strNotes, so the reminder path copies the editor text
			// without changing the field that checkLoseNotes reads.
			String strNotes="";
			if (0 < etNotes.getText().length())
				strNotes = new StringBuilder(strNotes).append(etNotes.getText()).toString();
			calendarFragment.aboutReminder(editContext, 
					editContext.getString(R.string.questionReminder),
					strNotes,
					date);
			}
		});
	

	// A null vSpecial makes reset() also load the day's note and set the button states.
	// isFragmentLoaded then keeps setUserVisibleHint from doing it twice.
	reset(editContext,null);
	isFragmentLoaded = true;
	
	return mainView;
	}
	
	// We call explicitly garbage collector at end of its life
	@Override
protected void finalize() throws Throwable {
	System.gc();
	super.finalize();
	}
	
	@Override
public 	void 	setUserVisibleHint (boolean isVisibleToUser)
{
	super.setUserVisibleHint(isVisibleToUser);
	// The page is filled when it first becomes visible, only if onCreateView has not done so and a
	// context is already known.
	if (isVisibleToUser && !isFragmentLoaded && (null != editContext)) {
		reset(editContext,null);
		isFragmentLoaded = true;
		}
	}


/**
 * Runs when the calendar has moved away from lastDate and a note is held in strNotes. It looks up
 * the reminder stored for lastDate and, if there is none or the stored text does not contain the
 * note, opens a dialog to save the note for that day. Containment is enough, so a stored reminder
 * that includes the note as part of a longer text counts as saved. It must run before reset() for
 * the new day, because reset() overwrites strNotes and sets lastDate to currentDate, which makes
 * the check false.
 */
public static void	checkLoseNotes (final Context context) {

	if ((lastDate>0)&&(lastDate!=calendarFragment.currentDate)&&(null!=strNotes)&&(0<strNotes.length())){

		String strRemind = null;
		Remind remind;
		// The database is opened, queried once by the "date" column using the formatted day, and
		// closed at once.
		sqlRemindBase rBase = new sqlRemindBase(context, ConceptioDeMente.FILE_REMIND ,
				null, ConceptioDeMente.FILE_REMIND_VERSION);
		String strDate = ConceptioDeMente.getCorrectDate(lastDate);
		remind = rBase.findRemind("date", strDate);
		rBase.close();
		if (null != remind) strRemind=remind.getRemind();
		if ((null == strRemind)||(0>=strRemind.length())||!strRemind.contains(strNotes)){		
	
			// dialogs.strTextSave receives the note text for the dialog to save; the dialog title
			// is the formatted lost day followed by the saveCorrection text.
			dialogs.strTextSave=strNotes;
			dialogs.dialogNotes (context,new StringBuilder(ConceptioDeMente.getCorrectDate(lastDate))
				.append(" ").append(context.getString(R.string.saveCorrection)).toString(),
				etNotes,lastDate);
			}
		}
	}

@SuppressLint("NewApi")
public 	static void reset (Context context,View vSpecial)
{	
	// reset() does nothing until onCreateView has inflated the page and a context is given.
	if ((context==null)||(null==mainView)) return;
	if (0 >= calendarFragment.currentDate) // opened at start, before the calendar chose a day: today
		calendarFragment.getDateTitle(context);
	
	// Light yellow is the background outside pregnancy; pregnancy days take the trimester colour
	// from healthFragment.
	int idBack = R.color.myColorYellowLight;
	
	if (healthFragment.isPregnancyTime(context, 
			calendarFragment.currentDate,
			calendarFragment.currentDate)) {
		idBack = healthFragment.getColorByTrimestre(context, calendarFragment.currentDate);
		}
	
	int	color = context.getResources().getColor(idBack);
	
	cardView.setCardBackgroundColor(color);
	
	header.setText(getHeader(context));
	// Three cases are handled. For a future day inside the observation period, only the pregnancy
	// description is shown. For today or a past day inside the period, the description is shown,
	// and when diary or remind mode is on, measures, feeling and symptoms are shown too. Outside
	// the period, only the pregnancy description is shown.
	if (calendarFragment.IsDateInObservationPeriod(context,calendarFragment.currentDate)) {
		if (calendarFragment.NOW < calendarFragment.currentDate){
			measures_data.setVisibility(mainView.GONE);
			info.setVisibility(mainView.GONE);
			if (healthFragment.isPregnancyTime(context, 
					calendarFragment.currentDate, calendarFragment.currentDate)) {
				SpannableStringBuilder spanPregDescription = getPregnancyDescription(context);
				if (null != spanPregDescription) {
					preg_description.setVisibility(mainView.VISIBLE);
					preg_description.setText(spanPregDescription);
					}
				else preg_description.setVisibility(mainView.GONE);
				}
			else preg_description.setVisibility(mainView.GONE);
			}
		else {
			preg_description.setVisibility(mainView.VISIBLE);
			measures_data.setVisibility(mainView.VISIBLE);
			info.setVisibility(mainView.VISIBLE);
			
			SpannableStringBuilder spanPregDescription = getPregnancyDescription(context);
			if (null != spanPregDescription) preg_description.setText(spanPregDescription);
			else preg_description.setVisibility(mainView.GONE);
			
			if (!settingsFragment.bModeDiary && !settingsFragment.bModeRemind) {
				measures_data.setVisibility(mainView.GONE);
				// Returning here ends reset(), so the note loading and the button updates below
				// run only when diary or remind mode is on.
				return; // not loading informations
				}
				
			SpannableStringBuilder spanMeasures = getMeasures(context);
			if (null == spanMeasures) measures_data.setVisibility(mainView.GONE);
			else {
				measures_data.setVisibility(mainView.VISIBLE);
				measures_data.setText(spanMeasures);
				}
			
			SpannableStringBuilder feeling = getGeneralFeeling(context);
			// setText replaces the previous day's text, so the symptoms appended next follow only
			// this day's feeling.
			if (null != feeling) info.setText(feeling);	// attention, settext
			
			SpannableStringBuilder symptoms = getSymptoms(context);
			if (null != symptoms) info.append(symptoms);
			else if ((null==feeling)&&(null==symptoms)) info.setVisibility(mainView.GONE);
			}
		}
	else {
		if (healthFragment.isPregnancyTime(context, 
				calendarFragment.currentDate, calendarFragment.currentDate)) {
			SpannableStringBuilder spanPregDescription = getPregnancyDescription(context);
			if (null != spanPregDescription) {
				preg_description.setVisibility(mainView.VISIBLE);
				preg_description.setText(spanPregDescription);
				}
			else preg_description.setVisibility(mainView.GONE);
			}
		else preg_description.setVisibility(mainView.GONE);
		measures_data.setVisibility(mainView.GONE);
		info.setVisibility(mainView.GONE);
		}
	
	// A non-null vSpecial leaves the note and the buttons untouched; every call in this class
	// passes null.
	if ((null == vSpecial)&&(null != etNotes)) {
	
		// Set the current Date
		date=calendarFragment.currentDate; 
		// If no date title can be built, the method stops and leaves the editor holding the
		// previous note.
		String		strTitle = calendarFragment.getDateTitle(context);
		if (null != strTitle) {
			TextView	tvDate = (TextView) mainView.findViewById(R.id.date);
			tvDate.setText(strTitle);
			// Today gets its own background drawable so it stands apart from other selected days.
			if (calendarFragment.NOW == calendarFragment.currentDate) tvDate.setBackgroundResource(R.drawable.selected_day_now);
			else tvDate.setBackgroundResource(R.drawable.selected_day);
			}
		
		else return;
	
		Remind remind;
		sqlRemindBase rBase = new sqlRemindBase(context, ConceptioDeMente.FILE_REMIND ,
				null, ConceptioDeMente.FILE_REMIND_VERSION);
		String strDate = ConceptioDeMente.getCorrectDate(date);
		remind = rBase.findRemind("date", strDate);		
		rBase.close();
		
		// The note becomes empty when no reminder is stored for the day. setText fires the text
		// watcher, which copies the same text back into strNotes.
		strNotes=((null!=remind) ? remind.getRemind() : null);
		if ((null!=strNotes)&&(0<strNotes.length()))	etNotes.setText(strNotes);
		else etNotes.setText("");
		// Records the day this note belongs to, for checkLoseNotes.
		lastDate=calendarFragment.currentDate;
		etNotes.clearFocus();
		}
	
	if (null == vSpecial) {
		// Save stays hidden when the editor is empty or still equals the loaded note, that is,
		// when nothing is new. Just after loading a stored note the watcher has shown Save, and
		// this step hides it again because the two texts match.
		int vis = View.VISIBLE;
		if ((etNotes == null) 
				|| (etNotes.getText().length() <= 0) 
				|| ((null!=strNotes) && (strNotes.equals(etNotes.getText().toString())))) 
			vis = View.GONE; 
		dialogs.setVisibilityFor(ibSave,vis);
		
		// Reminder is hidden without remind mode, for days before NOW or when the notes are empty.
		buttonReminder.setVisibility(!settingsFragment.bModeRemind || (calendarFragment.NOW > date) 
				|| (etNotes.getText() == null) 
				|| (etNotes.getText().length() <= 0) ? View.INVISIBLE : View.VISIBLE);
		// With no stored note, dialogs.activeHint puts the hint back in the empty editor.
		if ((etNotes != null) 
				&& ((null == strNotes) 
						|| (0>= strNotes.length()))) {
			dialogs.activeHint(context,etNotes);
			}
		}
	}
	
	/**
	 * During pregnancy the header reads the trimester and the week in Roman numerals. For example,
	 * trimester 2 and week 14 give "II" and "XIV". Outside pregnancy the out-of-observation banner
	 * is used instead.
	 */
	public static SpannableStringBuilder getHeader(Context context) {
		SpannableStringBuilder header;
		if (healthFragment.isPregnancyTime(context, 
				calendarFragment.currentDate,
				calendarFragment.currentDate)) {
			int inWeeks=(calendarFragment.currentDate-settingsFragment.pregnancy)/7+1; 
			inWeeks=Math.max(inWeeks,1);
		
			int Trimestre = healthFragment.getTrimestre(context, calendarFragment.currentDate);
			String strHeader=new StringBuilder(context.getString(R.string.pregnancy))
				.append(": \t").append(onNumToRom(Trimestre))
				.append(" ").append(context.getString(R.string.trimester))
				.append("\n\t\t\t\t").append(onNumToRom(inWeeks)).append(" ").append(context.getString(R.string.week))
				.toString();
			header = new SpannableStringBuilder(strHeader);
			}
		else header = aboutDayOutOfObservation(context,calendarFragment.currentDate);
		
		return header;
		}
	
	/**
	 * Returns null outside pregnancy. Otherwise it returns the week's phase in bold blue, followed
	 * by the week's details in italic violet when healthFragment has details for that week.
	 */
	public static SpannableStringBuilder getPregnancyDescription(Context context)
		{
		SpannableStringBuilder spanDescription;
		if (!healthFragment.isPregnancyTime(context, 
				calendarFragment.currentDate,
				calendarFragment.currentDate))
			spanDescription = null;
		else {
			int inWeeks=(calendarFragment.currentDate-settingsFragment.pregnancy)/7+1; 
			inWeeks=Math.max(inWeeks,1);
			String strDescription;
			spanDescription = new SpannableStringBuilder();
			strDescription = healthFragment.phasePregnancy(context, inWeeks);
			// span() returns a new builder, so the empty one created above is replaced here.
			spanDescription = span(context, 
							strDescription, 
							Typeface.BOLD, 
							1.0f, 
							R.color.myColorBlueBlue, 
							false);
			strDescription = healthFragment.detailsPregnancy(context, inWeeks);
			if (null != strDescription) {
				spanDescription.append(span(context, 
						strDescription, 
						Typeface.ITALIC, 
						1.0f, 
						R.color.myColorViolet, 
						false));
				}
			}
		return spanDescription;
		}
	
	/**
	 * Returns null outside the observation period. Otherwise it returns two bold lines, weight and
	 * then temperature, with no size or colour (the -1 arguments). The unit is F when the
	 * temperature mode equals feelingFragment.far, and C in every other case.
	 */
	public static SpannableStringBuilder getMeasures(Context context)
		{
		SpannableStringBuilder spanMeasures;
		if (!calendarFragment.IsDateInObservationPeriod(context,calendarFragment.currentDate))
			spanMeasures = null;
		else {
			spanMeasures = new SpannableStringBuilder();
			
			SpannableStringBuilder spanWeight = span(context, 
					new StringBuilder(context.getString(R.string.weight)).append(" ")
						.append(feelingFragment.getValue(context, feelingFragment.weight))
						.toString(), 
					Typeface.BOLD, 
					-1.0f, 
					-1, 
					false);
			
			SpannableStringBuilder spanTemperature = span(context,
					new StringBuilder(context.getString(R.string.temperature)).append(" ")
						.append(feelingFragment.getDegree(feelingFragment.temperature)).append(" ")
						.append((feelingFragment.far == feelingFragment.mode_temperature)   
								? context.getString(R.string.F)
								: context.getString(R.string.C))
						.toString(),
					Typeface.BOLD,
					-1.0f, 
					-1, 
					false);
			
			// This starts again from an empty builder, so only the weight line, a line break and
			// the temperature line are returned.
			spanMeasures = new SpannableStringBuilder();
			spanMeasures.append(spanWeight);
			spanMeasures.append("\n");
			spanMeasures.append(spanTemperature);
			}
		return spanMeasures;
		}
	
	/**
	 * Returns null outside the observation period. feelingFragment.feeling is read as a string of
	 * '0' and '1' characters: a good mode shows the "max" text, otherwise the "min" text is shown
	 * and, when any flag is set, each set flag among flu, insomnia, drowsiness and tiredness adds
	 * an italic line. A tone heading (active, passive or neutral) follows, with the mood flags
	 * listed below it.
	 */
	public static SpannableStringBuilder getGeneralFeeling(Context context) 
		{
		SpannableStringBuilder feeling;
		if (!calendarFragment.IsDateInObservationPeriod(context,calendarFragment.currentDate))
			feeling = null;
		else {
			feeling = new SpannableStringBuilder();		
			String strHealthState;
			
			strHealthState = new StringBuilder(context.getString(R.string.general_estimate)).append(":").toString();
			feeling.append(span(context, 
					strHealthState, 
					Typeface.BOLD, 
					1.1f, 
					R.color.myColorBlueBlue, 
					false));
			
			SpannableStringBuilder spanFeelingDetail;			
			feeling.append("\n\t\t");
			if (feelingFragment.mode_good == feelingFragment.mode_Feeling) {
				feeling.append(new StringBuilder(context.getString(R.string.test_health_phys_max))
						.append("\n").toString());
				}
			else {
				feeling.append(context.getString(R.string.test_health_phys_min));
				// StringFromBinaryToInt greater than zero means at least one character of the
				// feeling code is set, so the four single positions are checked only then.
				if (0 < calendarFragment.StringFromBinaryToInt(feelingFragment.feeling)) {
					spanFeelingDetail = new SpannableStringBuilder();
					if ('0' != feelingFragment.feeling.charAt(feelingFragment.posFlue)) spanFeelingDetail 
							.append(span(context, "\n\t\t" + context.getString(R.string.flu), Typeface.ITALIC, -1.0f, -1, false));
					if ('0' != feelingFragment.feeling.charAt(feelingFragment.posInsomnia)) spanFeelingDetail 
							.append(span(context, "\n\t\t" + context.getString(R.string.insomnia), Typeface.ITALIC, -1.0f, -1, false));
					if ('0' != feelingFragment.feeling.charAt(feelingFragment.posDrowse)) spanFeelingDetail 
							.append(span(context, "\n\t\t" + context.getString(R.string.drowse), Typeface.ITALIC, -1.0f, -1, false));
					if ('0' != feelingFragment.feeling.charAt(feelingFragment.posTiredness)) spanFeelingDetail 
							.append(span(context, "\n\t\t" + context.getString(R.string.tiredness), Typeface.ITALIC, -1.0f, -1, false));
					if (null != spanFeelingDetail) feeling.append(spanFeelingDetail);
					}
				}
			feeling.append("\n");
			
			strHealthState = new StringBuilder(context.getString(R.string.tone)).append(" ").toString();
			if (feelingFragment.tone_active == feelingFragment.mode_Tone) strHealthState
					= new StringBuilder(strHealthState).append(context.getString(R.string.active)).toString();
			else if (feelingFragment.tone_passive == feelingFragment.mode_Tone) strHealthState
					= new StringBuilder(strHealthState).append(context.getString(R.string.passive)).toString();
			else strHealthState 
					= new StringBuilder(strHealthState).append(context.getString(R.string.neutral)).toString();
			strHealthState = new StringBuilder(strHealthState).append(":").toString();
			feeling.append(span(context, 
					strHealthState, 
					Typeface.BOLD, 
					1.1f, 
					R.color.myColorBlueBlue, 
					false));
			// consecutive string ids, each one mapped to a position in the feeling code
			for (int iCur = R.string.melancholic; iCur <= R.string.sexual; iCur++)
				{
				// The character index is the distance from the first id. For example, the third
				// string in the range reads feeling.charAt(2), so the feeling code must be at
				// least as long as the number of ids in the range, or charAt throws.
				if ('1' == feelingFragment.feeling.charAt(iCur - R.string.melancholic)) spanFeelingDetail = span(context, 
								"\n\t\t" + context.getString(iCur), 
								Typeface.ITALIC, 
								-1.0f, 
								-1, 
								false);
				else spanFeelingDetail = null;
				if (null != spanFeelingDetail) feeling.append(spanFeelingDetail);
				}
			}
		return feeling;
		}
	
	/**
	 * Never returns null. Outside the observation period it gives an estimate note, the general
	 * estimate and, during pregnancy, the symptoms expected for that week. Inside the period it
	 * lists every recorded symptom from healthFragment.code: a '1' at a group position (headaches,
	 * dermatology, edema, gastro, cardio) lists the positions after it that carry an intensity.
	 */
	public static SpannableStringBuilder getSymptoms (Context context)
		{
		SpannableStringBuilder symptoms = new SpannableStringBuilder();
		String strHealthState;
		SpannableStringBuilder spanHealthDetail = new SpannableStringBuilder();
		
		symptoms = new SpannableStringBuilder();
		if (!calendarFragment.IsDateInObservationPeriod(context,calendarFragment.currentDate))
			{
			// Days without records show text marked as an estimate instead of measured values.
			strHealthState = "\n(" + context.getString(R.string.estimate_value) + ")\n";
			symptoms = span(context, 
					strHealthState, 
					Typeface.ITALIC, 
					1.1f, 
					-1, 
					false);
			strHealthState = context.getString(R.string.general_estimate);
			symptoms.append(span(context, 
					strHealthState, 
					Typeface.ITALIC, 
					1.1f, 
					-1, 
					false));
			symptoms.append("\n\t\t");
			if (healthFragment.isPregnancyTime(context, 
					calendarFragment.currentDate,
					calendarFragment.currentDate)) {
				int inWeeks=(calendarFragment.currentDate-settingsFragment.pregnancy)/7+1; 
				inWeeks=Math.max(inWeeks,1);
				// The expected symptoms are added under a bold italic heading only when
				// healthFragment returns non-empty text for the week.
				String strPregnancySymptms = healthFragment.getPregnancySymptoms(context,inWeeks);
				if ((null != strPregnancySymptms)&&(0<strPregnancySymptms.length())) 
					{ 
					spanHealthDetail
						= span(context, 
							"\n" + context.getString(R.string.symptoms) + ":", 
							Typeface.BOLD_ITALIC, 
							1.1f, 
							-1, 
							false);
					spanHealthDetail.append(span(context, 
							strPregnancySymptms, 
							Typeface.ITALIC, 
							-1.0f, 
							-1, 
							false));
					symptoms.append(spanHealthDetail);
					symptoms.append("\n");
					}			
				}						
			}
		else
			{
			if ('1' == healthFragment.code.charAt(healthFragment.headaches)
					|| '1' == healthFragment.code.charAt(healthFragment.dermatology)
					|| '1' == healthFragment.code.charAt(healthFragment.edema)
					|| '1' == healthFragment.code.charAt(healthFragment.gastro)
					|| '1' == healthFragment.code.charAt(healthFragment.cardio) 
					|| 0 < healthFragment.bleeding)
				{
				spanHealthDetail = span(context, "\n" + context.getString(R.string.symptoms) + ":", Typeface.BOLD, 1.1f, R.color.myColorBlueBlue, false);
				symptoms.append(spanHealthDetail);							
				if ('1' == healthFragment.code.charAt(healthFragment.headaches))
					{
					// Each symptom string id is paired with the code position after the group
					// flag. The first id reads headaches+1, and each later id reads the next
					// position, so the ids and the positions must stay in the same order.
					// getCodeFromPosition gives the intensity, and 0 means the symptom is not
					// recorded.
					for (int iCur = R.string.migraines, iPos = healthFragment.headaches + 1; iCur <= R.string.dizziness; iCur++, iPos++)
						{
						int iRes = 
								healthFragment.getCodeFromPosition(iPos);
						if (0 < iRes)
							{
							// intensity names are consecutive string ids
							String strIntensity 
								= context.getString(R.string.weak + (iRes - 1));
							spanHealthDetail 
								= span(context, 
									"\n\t\t" + context.getString(iCur) + " (" + strIntensity + ")", 
									Typeface.ITALIC, 
									-1.0f, 
									-1, 
									false);
							symptoms.append(spanHealthDetail);
							}
						}
					}
				if ('1' == healthFragment.code.charAt(healthFragment.dermatology))
					{
					// Same pairing as for headaches, from itchiness through rashes, starting at
					// the position after the dermatology flag.
					for (int iCur = R.string.itchiness, iPos = healthFragment.dermatology + 1; 
							iCur <= R.string.rashes; iCur++, iPos++)
						{
						int iRes 
							= healthFragment.getCodeFromPosition(iPos);
						if (0 < iRes)
							{
							String strIntensity = context.getString(R.string.weak + (iRes - 1));
							spanHealthDetail 
								= span(context, 
									"\n\t\t" + context.getString(iCur) + " (" + strIntensity + ")", 
									Typeface.ITALIC, 
									-1.0f, 
									-1, 
									false);
							symptoms.append(spanHealthDetail);
							}
						}
					}
				if ('1' == healthFragment.code.charAt(healthFragment.edema))
					{
					// Same pairing, from breast_sensitivity through pelvic_pain, after the edema
					// flag.
					for (int iCur = R.string.breast_sensitivity, iPos = healthFragment.edema + 1; iCur <= R.string.pelvic_pain; iCur++, iPos++)
						{
						int iRes 
							= healthFragment.getCodeFromPosition(iPos);
						if (0 < iRes)
							{
							String strIntensity = context.getString(R.string.weak + (iRes - 1));
							spanHealthDetail = span(context, 
									"\n\t\t" + context.getString(iCur) + " (" + strIntensity + ")", 
									Typeface.ITALIC, 
									-1.0f, 
									-1, 
									false);
							symptoms.append(spanHealthDetail);
							}
						}
					}
				if ('1' == healthFragment.code.charAt(healthFragment.gastro))
					{
					// Same pairing, from constipation through gas, after the gastro flag.
					for (int iCur = R.string.constipation, iPos = healthFragment.gastro + 1;
							iCur <= R.string.gas; iCur++, iPos++)
						{
						int iRes 
						=	healthFragment.getCodeFromPosition(iPos);
						if (0 < iRes)
							{
							String strIntensity 
								= context.getString(R.string.weak + (iRes - 1));
							spanHealthDetail = span(context, 
									"\n\t\t" + context.getString(iCur) + " (" + strIntensity + ")", 
									Typeface.ITALIC, 
									-1.0f, 
									-1, 
									false);
							symptoms.append(spanHealthDetail);
							}
						}
					}
				if ('1' == healthFragment.code.charAt(healthFragment.cardio))
					{
					// Same pairing, from heart_pain through fingers_stupor, after the cardio flag.
					for (int iCur = R.string.heart_pain, iPos = healthFragment.cardio + 1;
							iCur <= R.string.fingers_stupor; iCur++, iPos++)
						{
						int iRes 
								=	healthFragment.getCodeFromPosition(iPos);
						if (0 < iRes)
							{
							String strIntensity 
								= context.getString(R.string.weak + (iRes - 1));
							spanHealthDetail 
								= span(context, 
									"\n\t\t" + context.getString(iCur) + " (" + strIntensity + ")", 
									Typeface.ITALIC, 
									-1.0f, 
									-1, 
									false);
							symptoms.append(spanHealthDetail);
							}
						}
					}
				if (0 < healthFragment.bleeding)
					{
					// The bleeding value picks the kind of bleeding by id offset, so a value of 1
					// gives R.string.watery and 2 gives the id after it. The intensity is read
					// from the position after spotting_bleeding.
					int iCur = R.string.watery - 1 + healthFragment.bleeding; 
					int iPos = healthFragment.spotting_bleeding + 1; 
					int iRes 
						= healthFragment.getCodeFromPosition(iPos);
					if (0 < iRes) 
						{
						strHealthState = "\n\t\t" + context.getString(R.string.spotting_bleeding) + " ";
						spanHealthDetail 
							= span(context, 
								strHealthState, 
								Typeface.ITALIC, 
								-1.0f, 
								-1, 
								false);
						symptoms.append(spanHealthDetail);
						String strIntensity = context.getString(R.string.weak + (iRes - 1));
						spanHealthDetail 
							= span(context, 
									new StringBuilder(context.getString(iCur))
									.append(" (").append(strIntensity)
									.append(")").toString(), 
								Typeface.ITALIC, 
								-1.0f, 
								-1, 
								false);
						symptoms.append(spanHealthDetail);
						}
					}					
				}
			}
		return symptoms;
		}
	
	/**
	 * Builds one centred, bold italic, enlarged, dark violet block: the formatted date, then
	 * "forecast:" on its own line only for days after NOW, then the uncorrectDate alert and
	 * "(estimate_value)" on the next line.
	 */
	public static SpannableStringBuilder aboutDayOutOfObservation (Context context, 
			int date)
{
	String		strDate, strForecast, strService, strAlert;
	SpannableStringBuilder sb = new SpannableStringBuilder();
	
	strDate=ConceptioDeMente.getCorrectDate(date);
	strDate=new StringBuilder(strDate).append(" ").toString();
	strForecast = (date>calendarFragment.NOW) ? new StringBuilder(context.getString(R.string.forecast)).append(":\n").toString() : "";
	strAlert=context.getString(R.string.uncorrectDate);
	strService=new StringBuilder(strDate).append(strForecast).append(strAlert).append("\n").toString();
	strService = new StringBuilder(strService).append("(").append(context.getString(R.string.estimate_value)).append(")").toString();
	sb.append(span(context, strService , Typeface.BOLD_ITALIC, 1.2f, R.color.myColorVioletDark, true));
	return sb;
}

	/**
     * Create SpannableStringBuilder for colored text output
     * @param context		Context
     * @param str			source string
     * @param typeFace		type of style
     * @param size			size of text
     * @param color			color of text
     * @param center		if need text align in center
     * @return 			Spannable string
     */
	@SuppressWarnings("deprecation")
public static SpannableStringBuilder span(Context context, String str, int typeFace, float size, int color, boolean center) {
		// Each style covers the whole string, and -1 for the typeface, size or colour skips that
		// style. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting the style. The
		// colour argument is a resource id that is resolved here, not a colour value.
		SpannableStringBuilder script = new SpannableStringBuilder(str);

		if (-1 != typeFace) script.setSpan(new StyleSpan(typeFace), 0, script.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (-1 != size) script.setSpan(new RelativeSizeSpan(size), 0, script.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (-1 != color) {
			script.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, script.length(),0);
			}
		
		if (center) script.setSpan (new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, script.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		return script;

	}
	
/**
 * Converts by greedy subtraction from the largest value down. For example, 14 gives "X" with 4
 * left, then "IV", so the result is "XIV". 1994 gives M, then CM (94 left), then XC (4 left), then
 * IV, so the result is "MCMXCIV". Zero and negative numbers give an empty string, values up to
 * 12000 repeat "M" for the thousands, and larger values give "---".
 */
public	static String onNumToRom(int iInputNum)
		{
		String strRom = "", str2Rom;
		int iCur;
		iCur = (0 < iInputNum) ? iInputNum : 0;
		if (iCur <= 12000)
			{
		    while (1000 <= iCur)
				{
				str2Rom = "M";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 1000;
				}
			if (900 <= iCur)
				{
				str2Rom = "CM";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();
				iCur = iCur - 900;
				}
			if (500 <= iCur)
				{
				str2Rom = "D";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 500;
				}
			if (400 <= iCur)
				{
				str2Rom = "CD";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 400;
				}
			while (100 <= iCur)
				{
				str2Rom = "C";	
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 100;
				}
			if (90 <= iCur)
				{
				str2Rom = "XC";	
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 90;
				}
			if (50 <= iCur)
				{
				str2Rom = "L";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 50;
				}
			if (40 <= iCur)
				{
				str2Rom = "XL";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 40;
				}
			while (10 <= iCur)
				{
				str2Rom = "X";	
				strRom = new StringBuilder(strRom).append(str2Rom).toString();
				iCur = iCur - 10;
				}
			if (9 <= iCur)
				{
				str2Rom = "IX";	
				strRom = new StringBuilder(strRom).append(str2Rom).toString();			
				iCur = iCur - 9;
				}
			if (5 <= iCur)
				{
				str2Rom = "V";
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 5;
				}
			if (4 <= iCur)
				{
				str2Rom = "IV";	
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 4;
				}
			while (1 <= iCur)
				{
				str2Rom = "I";	
				strRom = new StringBuilder(strRom).append(str2Rom).toString();	
				iCur = iCur - 1;
				}
			}
		else strRom = "---";
		return strRom;
		}
	
	/**
	 * For trimester 1 it adds the first-trimester heading and two drug lines. Up to week 22 it
	 * adds the streptomycin line: after week 12 the builder is first replaced by the
	 * second-trimester heading, which drops anything added above, otherwise a blank line separates
	 * it. After week 30 it adds the late-gestation text. Weeks 23 to 30 outside trimester 1 give
	 * an empty builder. For example, week 16 in trimester 2 gives the second-trimester heading
	 * followed by the streptomycin line.
	 */
	static SpannableStringBuilder getActualSpanContrindications(Context context,int inWeeks,int Trimestre)
	{
		SpannableStringBuilder spanNow = new SpannableStringBuilder();
		if (1 == Trimestre) {
			String strGeneralFirstTrimestr = context.getString(R.string.medical_I_tr);
			spanNow = span(context,
					strGeneralFirstTrimestr,
					Typeface.BOLD, 
					1.0f, 
					R.color.myColorBlueDark,
					false);
			spanNow.append("\n");
			 
			String strDrugs = context.getString(R.string.tetracycline_12_weeks);
			strDrugs = new StringBuilder(strDrugs).append("\n").toString();
			strDrugs = new StringBuilder(strDrugs).append(context.getString(R.string.diazepam_12_weeks)).toString();
			spanNow.append(span(context,
					strDrugs, 
					Typeface.ITALIC, 
					0.8f, 
					R.color.myColorBlueDark,
					false));
			spanNow.append("\n");
		}
		 
		if (22 >= inWeeks) {
			if (12 < inWeeks) spanNow = span(context,
					context.getString(R.string.medical_II_tr),
					Typeface.BOLD,
					1.0f,
					R.color.myColorBlueDark,
					false);
			else	spanNow.append("\n");
			spanNow.append(span(context,
					context.getString(R.string.streptomycin_3_5_month), 
					Typeface.ITALIC, 
					0.8f,
					R.color.myColorBlueDark,
					false));
			}
		if (30 < inWeeks) {
			String str = context.getString(R.string.late_gestation);
			// The first line of the late-gestation text becomes a full-size bold subtitle. The
			// rest keeps its leading line break, so it starts on a new, smaller line.
			if (-1 != str.indexOf('\n')) {
				String strSubttitle = str.substring(0, str.indexOf('\n'));
				spanNow.append(span(context,
						strSubttitle, 
						Typeface.BOLD,
						1.0f, 
						R.color.myColorBlueDark,
						false));
				str = str.substring(str.indexOf('\n'));
				}
			spanNow.append(span(context,
					str, 
					Typeface.BOLD,
					0.8f, 
					R.color.myColorBlueDark,
					false));
			}
		return spanNow;
		}
	
	/**
	 * Walks the consecutive string ids from quinine to thalidomide. A string containing a line
	 * break gets a bullet, its first line in bold red as the drug name and the remainder after the
	 * break in small italic dark blue. A string without a break is added whole, in italic, with no
	 * bullet. Each entry ends with a line break.
	 */
	static SpannableStringBuilder getStronglyUnrecommendedList(Context context)
		{
		SpannableStringBuilder spanStrongly = new SpannableStringBuilder();
		
		for(int idString = R.string.quinine; idString <= R.string.thalidomide; idString++) { 
			String str = context.getString(idString);
			if (-1 != str.indexOf('\n')) {
				spanStrongly.append("\u25CF\t");
				String strSubttitle = str.substring(0, str.indexOf('\n'));
				spanStrongly.append(span(context,
						strSubttitle,
						Typeface.BOLD,
						1.0f, 
						R.color.myColorRed, // Drug or drug class
						false));
				// The +1 drops the break, so the description continues on the same line as the
				// bold drug name.
				str = str.substring(str.indexOf('\n') + 1);
				}
			spanStrongly.append(span(context, 
					str,
					Typeface.ITALIC, 
					0.8f, 
					R.color.myColorBlueDark,
					false)); 
			spanStrongly.append("\n");
			}
		return spanStrongly;
		}

	/**
	 * Same layout as the strongly unrecommended list, over the ids from warfarin to statins, with
	 * the drug names in dark magenta.
	 */
	static SpannableStringBuilder getUnrecommendedList(Context context) {
		
		SpannableStringBuilder spanGeneral = new SpannableStringBuilder();
		
		for(int idString = R.string.warfarin; idString <= R.string.statins; idString++) { 
			String str = context.getString(idString);
			if (-1 != str.indexOf('\n')) {
				spanGeneral.append("\u25CF\t");
				String strSubttitle = str.substring(0, str.indexOf('\n'));
				spanGeneral.append(span(context,
						strSubttitle,
						Typeface.BOLD,
						1.0f, 
						R.color.myColorMagentaDark, // Drug or drug class
						false));
				// Here the line break is kept, so each description starts on the line below its
				// drug name.
				str = str.substring(str.indexOf('\n'));
				}
			spanGeneral.append(span(context,
					str, 
					Typeface.ITALIC, 
					0.8f, 
					R.color.myColorBlueDark,
					false)); 
			spanGeneral.append("\n");
			}
		return spanGeneral;
		}

	}
