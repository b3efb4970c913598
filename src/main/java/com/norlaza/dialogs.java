/*
 * Static helpers shared across the app: builders for themed alert dialogs with custom title and
 * message views and styled list rows, a notes editor that drives a custom on-screen keyboard, a
 * blinking hint icon, storage, network and Play services checks, and zip, unzip and CSV export of
 * app data in a public external folder. Most dialog builders go through dialogGrypto, which
 * inflates its views from the Activity found by unwrap. Several static fields hold shared state:
 * strTextSave carries note text between dialogNotes calls, keyboardView and keyboardAlert hold the
 * keyboard that dialogNotes and onAddInsDateTouchListener both use, and times counts hint blinks.
 * The archive helpers create the folder and check storage permission before they read or write
 * files.
 */
package com.norlaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class dialogs 
{
	public static String FILE_ARCHIVING = "archiving_";
	/**
	 * Folder name given to Environment.getExternalStoragePublicDirectory by zip, unzip and
	 * csvCreation; the trailing slash is part of the name passed in.
	 */
	public static String FILE_ARCHIVING_PATH = "MCCalendar/";
	public static String ZIP_FILE = "zip_archiving_";
	public static String arch_extension = "arh";
	public static String zip_extension = "zip";
	public static String txt_extension = "txt";
	public static String csv_file = "generalData";
	public static String csv_extension = "csv";
	/**
	 * The one character that convertBeforeZipping puts in place of each '\n' and
	 * convertAfterUnzipping turns back into '\n'. Text that already holds this character gains
	 * extra line breaks on the way back.
	 */
	private static char sep = (char) 0x00B8;
	/**
	 * Chunk size in bytes for each read in zip, and also the buffer size of its
	 * BufferedInputStream.
	 */
	private static int BUFFER = 1024;
	/**
	 * Names of the data files to bundle, taken from ConceptioDeMente constants.
	 */
	public static String[] FILES_FOR_ARCHIVING = { ConceptioDeMente.FILE_SETTINGS, 
														ConceptioDeMente.FILE_REMIND, 
														ConceptioDeMente.FILE_TODAY };

	static Button cntrlButton = null;
	
	/**
	 * Keyboard view inflated by the latest dialogNotes call that had an Activity.
	 * onAddInsDateTouchListener builds a date keyboard on it when keyboardAlert is still null.
	 */
	private static KeyboardView keyboardView = null;
	/**
	 * Keyboard controller shared by dialogNotes and onAddInsDateTouchListener. Each dialogNotes
	 * call that has an Activity replaces it.
	 */
	private static cryptoKeyboard keyboardAlert = null;
	
	/**
	 * Listener with an empty body, so item clicks routed to it have no effect.
	 */
	public static AdapterView.OnItemClickListener singleChoiceListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}
	};
	
	/**
	 * Note text kept between dialogNotes calls. When it is non-null, the next dialog starts from
	 * it instead of from the EditText's text. Save resets it to null.
	 */
	public static String strTextSave = null;
	
	/**
	 * setView compares its multiChoice argument with this value to decide whether to append a
	 * date.
	 */
	public static int multi_choice = 1;
    
	/**
	 * The only dialog id that onCreateDialog handles.
	 */
	public static final int DIALOG_FREE = 0;
	
	/**
	 * List adapter for multiChoice: rows come from multiple_choice_item, and each row that is a
	 * CheckedTextView gets the additionalText style and a check-box check mark.
	 */
	public static class CustomMultiAdapter extends ArrayAdapter<String>
	{
		public CustomMultiAdapter(Context context, String[] items)
		{
			super(context, R.layout.multiple_choice_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			if(view instanceof CheckedTextView)
			{
				CheckedTextView checkedView = (CheckedTextView) view;
			    // The style and the check mark are applied on every call because convertView may
			    // be a recycled row.
			    TextViewCompat.setTextAppearance(checkedView, R.style.additionalText);
			    checkedView.setCheckMarkDrawable(R.drawable.check_box_design); 
			}

			return view;
		}
	}
	
	/**
	 * List adapter for singleChoice: it styles each CheckedTextView row with a radio-button check
	 * mark and an optional leading icon, placed 12 dp from the text.
	 */
	public static class CustomSingleChoiceAdapter extends ArrayAdapter<String>
	{
		/**
		 * Icons indexed by row position. Null, or an array shorter than the item list, leaves the
		 * extra rows without an icon.
		 */
		private Drawable[] images = null;
		
		public CustomSingleChoiceAdapter(Context context, String[] items, Drawable[] idImages)
		{
			super(context, R.layout.single_choice_item, items);
			images = idImages;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			if(view instanceof CheckedTextView)
			{
				CheckedTextView checkedView = (CheckedTextView) view;
			    TextViewCompat.setTextAppearance(checkedView, R.style.additionalText);
			    checkedView.setCheckMarkDrawable(R.drawable.radiobutton_design);
			    if(images != null && position < images.length)
			    {
			    	// From API 17 the icon goes on the start side, so it follows right-to-left
			    	// layouts. Older versions only have the left-side setter.
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
			    	{
				    	checkedView.setCompoundDrawablesRelativeWithIntrinsicBounds(images[position], null, null, null);
				    }
				    else
				    {
				    	checkedView.setCompoundDrawablesWithIntrinsicBounds(images[position], null, null, null);
				    }
			    }
			    
			    // Converts 12 dp to pixels for this screen; at density 2.0 that is 24 px.
			    checkedView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
			}

			return view;
		}
	}

	/**
	 * Builds the themed dialog through dialogGrypto and fills its body with
	 * CustomSingleChoiceAdapter rows. No item click listener is passed, and the caller is the one
	 * that creates and shows the builder.
	 */
	public static AlertDialog.Builder singleChoice(Context context, String[] ListItems, Drawable[] images,
													String title, String message) 
	{
		AlertDialog.Builder myDialog = dialogs.dialogGrypto(context, title, message);
		
		myDialog.setAdapter(new dialogs.CustomSingleChoiceAdapter(context, ListItems, images), null);

		return myDialog;
	}

	/**
	 * Same as singleChoice, but the rows come from CustomMultiAdapter with check boxes and no
	 * icons.
	 */
	public static AlertDialog.Builder multiChoice(Context context, String[] ListItems, String title, 
													String message) 
	{
		AlertDialog.Builder myDialog = dialogs.dialogGrypto(context, title, message);

		myDialog.setAdapter(new dialogs.CustomMultiAdapter(context, ListItems), null);

		return myDialog;
	}
	
	/**
	 * Walks the ContextThemeWrapper chain until it reaches an Activity. A null context returns
	 * null. A chain that ends in a context that is not an Activity makes the final cast throw
	 * ClassCastException.
	 */
	static Activity unwrap(Context context) 
	{
        while (!(context instanceof Activity) && context instanceof ContextThemeWrapper) 
        {
                context = ((ContextThemeWrapper) context).getBaseContext();
        }

        return (Activity) context;
}

	/**
	 * Returns a non-cancelable builder themed with QuoAlert. A non-empty title becomes a custom
	 * title view with the actionBarTitle style. A non-empty message becomes the body view with the
	 * additionalText style on the text_allert background. Both are inflated from the same
	 * alert_title layout. The title needs unwrap to give an Activity. The message reuses the
	 * inflater fetched for the title, or else fetches one from that Activity.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	public static AlertDialog.Builder dialogGrypto(Context context, String title, String message)
	{					
		// The theme wrapper styles only the dialog built by this builder, not the caller's
		// context.
		ContextThemeWrapper ctxThemeW = new ContextThemeWrapper(context, R.style.QuoAlert);
		Activity act = dialogs.unwrap(context);
		LayoutInflater inflater = null;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctxThemeW);
    	
    	if (title != null && title.length() > 0)
    	{
    		if (act != null)
    		{
    			inflater = act.getLayoutInflater();
    			View viewTitleAlert = inflater.inflate(R.layout.alert_title, null);
    			TextView myTitle = (TextView) viewTitleAlert.findViewById(R.id.title);
    			myTitle.setText(title);
    			TextViewCompat.setTextAppearance(myTitle, R.style.actionBarTitle);
    			dialog.setCustomTitle(viewTitleAlert); 
    		}
    	}	
    	
    	if (message != null && message.length() > 0)
    	{
	    	if(inflater == null)
	    	{
	    		inflater = act.getLayoutInflater();	
	    	}
	    	
	    	View viewMessageAlert = inflater.inflate(R.layout.alert_title, null);		
	    	TextView myMessage = (TextView) viewMessageAlert.findViewById(R.id.title);
	    	myMessage.setText(message);
	    	// A ScrollingMovementMethod lets a long message scroll inside the view instead of
	    	// stretching the dialog.
	    	myMessage.setMovementMethod(new ScrollingMovementMethod());
	    	TextViewCompat.setTextAppearance(myMessage, R.style.additionalText);		    	
	    	viewMessageAlert.setBackgroundResource(R.drawable.text_allert);	    	
	    	dialog.setView(viewMessageAlert);
    	}
    	
		// With cancelable set to false, the back key and outside taps do not close the dialog;
		// only its buttons or code can.
		dialog.setCancelable(false);
    	
		return dialog;
	}

	/**
	 * Builds the same dialog as dialogGrypto, but takes SpannableStringBuilder text so that
	 * colours and other spans reach the title and message views.
	 */
	@SuppressLint("InflateParams")
	public static AlertDialog.Builder dialogSpan(Context context, SpannableStringBuilder title, 
					SpannableStringBuilder message)
	{					
		ContextThemeWrapper ctxThemeW = new ContextThemeWrapper(context, R.style.QuoAlert);
		Activity act = dialogs.unwrap(context);
		LayoutInflater inflater = null;			
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctxThemeW);
    	
    	if (title != null && title.length() > 0)
    	{
    		if (act != null)
    		{
    			inflater = act.getLayoutInflater();
    			View viewTitleAlert = inflater.inflate(R.layout.alert_title, null);
    			TextView myTitle = (TextView) viewTitleAlert.findViewById(R.id.title);
    			myTitle.setText(title);
    			TextViewCompat.setTextAppearance(myTitle, R.style.actionBarTitle);
    			dialog.setCustomTitle(viewTitleAlert);    			
    		}
    	}	
    	
    	if (message != null && message.length() > 0)
    	{
	    	if(inflater == null)
	    	{
	    		inflater = act.getLayoutInflater();
	    	}
	    	
	    	View viewMessageAlert = inflater.inflate(R.layout.alert_title, null);		
	    	TextView myMessage = (TextView) viewMessageAlert.findViewById(R.id.title);
	    	myMessage.setText(message);
	    	myMessage.setMovementMethod(new ScrollingMovementMethod());
	    	TextViewCompat.setTextAppearance(myMessage, R.style.additionalText);	    		
	    	viewMessageAlert.setBackgroundResource(R.drawable.text_allert);	    	
	    	dialog.setView(viewMessageAlert);		
    	}		
			
    	dialog.setCancelable(false);
		
    	return dialog;
	}
	
	/**
	 * Parses html into styled text and covers its whole length with one InternalURLSpan. A tap
	 * anywhere on it opens postView with the first URLSpan's address as the "mail" extra and
	 * "dontAdd" set to true. If the html held no link, the tap does nothing.
	 */
	public static SpannableString addLink(Context context, String html)
	{
		final SpannableString span = new SpannableString(Html.fromHtml(html));

		span.setSpan(new InternalURLSpan(new View.OnClickListener() 
		{
			public void onClick(View widget) 
			{
				// The spans are looked up at click time on the same SpannableString, so only the
				// first link counts even when there are several.
				URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
				if(null != urls && urls.length > 0)
				{
					Intent intentLink = new Intent(context, postView.class);
					intentLink.putExtra("mail", urls[0].getURL());
					intentLink.putExtra("dontAdd", true);
					context.startActivity(intentLink);
				}
			}
		}), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	

		return span;
	}
	
	/**
	 * Estimates the physical diagonal from pixels divided by dpi. For example, 1080 x 1920 px at
	 * 420 dpi gives sides of about 2.57 and 4.57 inches and a diagonal near 5.2, so the result is
	 * false. At 6.0 inches or more it returns true.
	 */
	public static boolean isTablet(Context context) 
	{
		boolean boolTablet = false;

		try
		{
		    DisplayMetrics dm = new DisplayMetrics();
		    unwrap(context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		    double screenInches = Math.sqrt(x + y); // inches

		    if (screenInches >= 6.0) 
		    {
		    	boolTablet = true;
		    }
		}
		catch(Throwable th)
		{
			// Any error, including a context that does not unwrap to an Activity, counts as not a
			// tablet.
			boolTablet = false;
		}
		
		return boolTablet;
	}
	
	/**
	 * Returns true only when there is an active network that reports both available and connected.
	 * A missing service or any thrown error gives false.
	 */
	public static boolean isNetworkConnectionEnabled(Context context)
	{
		boolean boolConnectionEnabled = false;
		
		try
		{
			ConnectivityManager connManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected ())
			{
				boolConnectionEnabled = true;
			}
		}
		catch(Throwable th)
		{
			boolConnectionEnabled = false;
		}
	
		return boolConnectionEnabled;
	}
	
	/**
	 * Only DIALOG_FREE is built: a translucent, title-less, non-cancelable dialog that shows the
	 * spinner layout. Any other id returns null. The dialog is returned without being shown.
	 */
	public static Dialog onCreateDialog(Context context, int id)
	{
	  Dialog dialog = null;
	    
		switch (id)
		{
			case DIALOG_FREE:
			{
				dialog = new Dialog(context, android.R.style.Theme_Translucent);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.spinner);
				dialog.setCancelable(false);
			}
			break;
		}
			
		return dialog;
	}
	
	/**
	 * Opens a notes editor filled from strTextSave or from et, with a custom keyboard placed under
	 * it. Save stores non-empty text for date through ConceptioDeMente.saveToConceptioCalendar,
	 * then clears et and strTextSave. Cancel reopens the dialog under the changesAreExist title,
	 * carrying the current text in strTextSave, only when strTextSave is already non-null, differs
	 * from et's text, and the current title is not that one. Otherwise Cancel clears et.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	public static void dialogNotes(Context context, String title, EditText et, 
									int date)
	{	
		final int selectedDate = date;
		final Context ctx = context;
		Activity act = dialogs.unwrap(context);
		final EditText workingEt = et; 
		final String strTitle = title;
		final EditText etNotes = new EditText(ctx);
		etNotes.setBackground(context.getResources().getDrawable(R.drawable.edit_text));
		if(dialogs.isTablet(context))
		{
			// Tablet sizing: the height is 60 px and the text size is 35 sp.
			etNotes.setHeight(60);
			etNotes.setTextSize(35);
		}
		if(null != strTextSave)
		{
			etNotes.setText(strTextSave);
		}
		else
		{
			etNotes.setText(et.getText().toString());
			strTextSave = null;
		}
		etNotes.setGravity(Gravity.TOP);
		etNotes.setBackgroundResource(R.drawable.text_allert);
		TextViewCompat.setTextAppearance(etNotes, R.style.additionalText);  
		etNotes.setMinLines(3);
		etNotes.setMaxLines(20);
        etNotes.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etNotes.setVerticalScrollBarEnabled(true);			                    
		etNotes.setMovementMethod(new ScrollingMovementMethod());
        etNotes.setSingleLine(false);
		// Asks the system to hide its soft keyboard, because the custom keyboard added below takes
		// its place.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etNotes.getWindowToken(), 0); 
		etNotes.setId(1);
		// The leading newline pads the custom title view. The cancel handler compares strTitle,
		// the title without that newline, with changesAreExist; that check stops a second
		// automatic reopen.
		AlertDialog.Builder alDgBuilder = dialogs.dialogGrypto(ctx, "\n" + title, null);
		alDgBuilder.setCancelable(false);
		alDgBuilder.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
					String strNotes = etNotes.getText().toString();
					if( (null != strTextSave) &&
							      !strTextSave.equals(workingEt.getText().toString()) &&
							      !strTitle.equals(ctx.getString(R.string.changesAreExist)) )
					{
						strTextSave = strNotes;
						dialogs.dialogNotes(ctx, ctx.getString(R.string.changesAreExist), 
								workingEt, selectedDate);
					}
					else workingEt.setText("");
				}
			}).setNeutralButton(ctx.getString(R.string.save), new DialogInterface.OnClickListener()
		{			
			@SuppressLint({ "NewApi", "HandlerLeak" })
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel(); 
				String strNotes = etNotes.getText().toString();
				// Empty notes are not saved, but et is cleared either way.
				if( strNotes.length() > 0)
				{
					ConceptioDeMente.saveToConceptioCalendar(ctx, strNotes, selectedDate);
				}
				workingEt.setText("");
				strTextSave = null;
			}
		});
		
		// The keyboard view is rebuilt only when an Activity is found. Otherwise keyboardView and
		// keyboardAlert keep what the previous call left there.
		if(act != null)
		{
			LayoutInflater inflater = act.getLayoutInflater();
			keyboardView = (KeyboardView) inflater.inflate(R.layout.keyboard, null);
			
			alertKeyboard ak = new alertKeyboard();
			// The controller returned for etNotes is stored in the shared keyboardAlert field,
			// where onAddInsDateTouchListener can also reach it.
			keyboardAlert = ak.editViewKeyboard(null, etNotes, keyboardView, alertKeyboard.iText);				
	
			if(keyboardAlert != null)
			{
				keyboardAlert.registerEditText(R.id.keyboard, etNotes);
				keyboardAlert.showKeyboard(etNotes);
			}
		}
		
		LinearLayout lInsert = new LinearLayout(ctx);
		lInsert.setOrientation(LinearLayout.VERTICAL);
		// The container takes focus and etNotes clears its own, so the editor does not start
		// focused and trigger a keyboard when the dialog opens.
		lInsert.setFocusable(true);
		lInsert.setFocusableInTouchMode(true);
		lInsert.requestFocus();
		lInsert.addView(etNotes);
		etNotes.clearFocus();
		
		if(keyboardView != null)
		{
			lInsert.addView(keyboardView);
		}
		
		alDgBuilder.setView(lInsert);
		AlertDialog alDialog = alDgBuilder.create();
		// These flags keep the system keyboard hidden and let the window resize, rather than pan,
		// when the space changes.
		alDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// AlertDialog buttons exist only after show(), so the window sizing and button styling
		// below have to follow this call.
		alDialog.show();
		
		// On phones in portrait the dialog is stretched to the full display size. Tablets and
		// landscape keep the default dialog size.
		if(!isTablet(ctx) && Configuration.ORIENTATION_LANDSCAPE != ctx.getResources().getConfiguration().orientation)
		{
			int width = unwrap(ctx).getWindowManager().getDefaultDisplay().getWidth();
			int height = unwrap(ctx).getWindowManager().getDefaultDisplay().getHeight();
			alDialog.getWindow().setLayout(width, height);
		}		
		
		Button buttonNeutral = alDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		buttonNeutral.setTextColor(context.getResources().getColor(R.color.myColorBlack));			
		buttonNeutral.setBackgroundResource(R.drawable.action_button_oval);
		if(isTablet(ctx))
		{
			buttonNeutral.setTextSize(35);
		}
		
		Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		buttonNegative.setTextColor(context.getResources().getColor(R.color.myColorBlack));	
		buttonNegative.setBackgroundResource(R.drawable.action_button_oval);
		if(isTablet(ctx))
		{
			buttonNegative.setTextSize(35);
		}
		
		// Focus moves to Save so that the editor does not start focused.
		buttonNeutral.requestFocus();
	}
	
	/**
	 * Builds a text view from alert_title. A non-empty strToRed is coloured red and has
	 * strForEveryTime plus a space in front of it. Without strToRed, only strForEveryTime is
	 * shown. When both are missing, the view is empty.
	 */
	@SuppressLint("InflateParams")
	public static View setView(Context context, String strToRed, int multiChoice,
			String strForEveryTime, int beginDate)
	{
		Activity act = unwrap(context);
    	LayoutInflater inflater = act.getLayoutInflater();		
		View 						   viewAlert = inflater.inflate(R.layout.alert_title, null);
		SpannableStringBuilder sBuilderSuccess = new SpannableStringBuilder();

    	if (strToRed != null && strToRed.length() > 0)
		{				                      		
			SpannableStringBuilder sBuilder = new SpannableStringBuilder(strToRed);			
	        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);   			
			sBuilder.setSpan(fcs, 0, strToRed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			
			// A date is appended only when multiChoice equals multi_choice and beginDate is
			// greater than calendarFragment.NOW. The text then reads: red text, a space,
			// ConceptioDeMente.getCorrectDate(beginDate). Because the span is inclusive at both
			// ends, the appended date is red too.
			if(multi_choice == multiChoice)
    		{
				if(beginDate > 0)
				{
					int date = 0;
					
					if(beginDate > calendarFragment.NOW)
					{
						date = beginDate;
					}

					if(date != 0)sBuilder.append(" " + ConceptioDeMente.getCorrectDate(date));									
				}
			}
            
			if( strForEveryTime != null )
			{
				sBuilderSuccess.append(strForEveryTime + " ");				
			}
			
            sBuilderSuccess.append(sBuilder);    
		}
		else
		{
			if( strForEveryTime != null )
			{
				sBuilderSuccess.append(strForEveryTime);				
			}
		}
    	
    	TextView myTitle = (TextView) viewAlert.findViewById(R.id.title);
		myTitle.setText(sBuilderSuccess);	
		
		return viewAlert;
	}
	
	/**
	 * One-second blink: it fades in over the first 500 ms while slowing down, then fades out from
	 * 500 ms to 1000 ms while speeding up. The set is built with false so each child keeps its own
	 * interpolator.
	 */
	public static Animation fadeAnimation() 
	{
	      Animation in = new AlphaAnimation(0.0f, 1.0f);
	      in.setInterpolator(new DecelerateInterpolator());
	      in.setDuration(500);

	      Animation out = new AlphaAnimation(1.0f, 0.0f);
	      out.setInterpolator(new AccelerateInterpolator());
	      out.setStartOffset(500);
	      out.setDuration(500);

	      AnimationSet anim = new AnimationSet(false);
	      anim.addAnimation(in);
	      anim.addAnimation(out);

	      return anim;
	   }
	
	/**
	 * Plays the default notification sound once. Any failure, such as a null ringtone, is
	 * swallowed.
	 */
	public static void Beep(Context context)
	{
		try
		{
	        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        Ringtone r = RingtoneManager.getRingtone(context, notification);
	        r.play();     
		}
		catch (Exception e) {/* do nothing */}
	}

	/**
	 * Adds a tappable blinking hint icon below viewForHint and right-aligned with it, in the same
	 * parent. The RelativeLayout rules take effect only when that parent is a RelativeLayout. A
	 * previous hint stored in PregPager.hintView is removed from this parent first. A tap removes
	 * the icon. When a blink ends, the listener starts a new fadeAnimation and counts the restarts
	 * in the shared times field.
	 */
	public static ImageView activeHint(final Context context, View viewForHint)
	{
		if(viewForHint == null)
		{
			return null;
		}
		final ViewGroup 		 viewGroup = (ViewGroup) viewForHint.getParent(); 
		if(PregPager.hintView != null)
		{
			viewGroup.removeView(PregPager.hintView);
		}
		final ImageView hintImage = new ImageView(context);
   	    hintImage.setClickable(true);
		hintImage.setBackgroundResource(R.drawable.ic_hint);      	    
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
        params.addRule(RelativeLayout.BELOW, viewForHint.getId());
        // Leaves a 10 px gap between the target view and the icon.
        params.setMargins(0, 10, 0, 0);
        params.addRule(RelativeLayout.ALIGN_RIGHT, viewForHint.getId());
        hintImage.setLayoutParams(params);
        viewGroup.addView(hintImage);
        
		
		final Animation a = fadeAnimation();
		
		hintImage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				a.cancel();
				// Dropping the listener means that cancelling this first animation does not start
				// another blink from onAnimationEnd.
				a.setAnimationListener(null);
				viewGroup.removeView(hintImage);	
			}
		});
		
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.RESTART);
 			
		a.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				Animation a = fadeAnimation();				
				a.setAnimationListener(this);
				
				// The counter is static and checked before each increment. Starting from 0, the
				// icon blinks up to 15 more times and is then hidden; after that it stays in the
				// layout, gone.
				if(15 <= times)
				{
					a.cancel();
					hintImage.setVisibility(View.GONE);
				}
				else
				{					
					++times;
					hintImage.startAnimation(a);	
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationStart(Animation animation) 
			{
			}
		});
     		        
        hintImage.startAnimation(a);
        // Stored so that the next activeHint or clearHint call can take it out of the layout.
        PregPager.hintView = hintImage;
        
        return hintImage;
	}
	
	/**
	 * Counts hint restarts for activeHint. It is shared by all hints because it is static.
	 */
	static int times = 0;
	
	/**
	 * Removes PregPager.hintView from viewForHint's parent. The hint field itself stays set, and
	 * nothing happens when the parent is null.
	 */
	public static void clearHint(View viewForHint)
	{
		if(PregPager.hintView != null)
		{
			ViewGroup viewGroup = (ViewGroup) viewForHint.getParent();
			if(viewGroup != null)
			{
				viewGroup.removeView(PregPager.hintView);	
			}				
		}
	}

	/**
	 * Below API 23 it uses the older setter with a drawable loaded through getDrawable. From API
	 * 23 it sets the resource id directly.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(Context context,
			View view, int idDrawable) 
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
		{
			view.setBackgroundDrawable(getDrawable(context, idDrawable));
		}
		else
		{
			view.setBackgroundResource(idDrawable);
		}		
	}
	
	/**
	 * Before API 23 it goes through Resources.getDrawable without a theme. From API 23
	 * Context.getDrawable also resolves theme attributes.
	 */
	@SuppressLint("NewApi")
	public static Drawable getDrawable(Context context, int idDrawable) 
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
		{
			return context.getResources().getDrawable(idDrawable);
		}
		else
		{
			return context.getDrawable(idDrawable);
		}		
	}
	
	/**
	 * On API 23 and above the change is animated in the parent with a two-second slide plus fade.
	 * Showing slides from the bottom with LinearOutSlowIn; hiding slides toward the top with
	 * FastOutLinearIn. beginDelayedTransition must run before setVisibility so that the transition
	 * records the starting state. Older versions only set the visibility.
	 */
	@SuppressLint("NewApi")
	static void setVisibilityFor ( View view, int intAction ) 
	{
	   if ( Build.VERSION_CODES.M <= Build.VERSION.SDK_INT ) 
	   {
	      TransitionSet set = new TransitionSet ()
	         .addTransition ( new Slide ( intAction == View.VISIBLE ? Gravity.BOTTOM : Gravity.TOP ) )
	         .addTransition ( new Fade () )
	         .setDuration ( 2000 )
	         .setInterpolator ( intAction == View.VISIBLE ? 
	        		 					new LinearOutSlowInInterpolator()
	                                    : 
	                                    new FastOutLinearInInterpolator() );
	      TransitionManager.beginDelayedTransition ( ( ViewGroup ) view.getParent (), set );
	   }
	   
	   view.setVisibility ( intAction );
	}

 	/**
 	 * Only the read permission is checked. When it is missing, read and write are both requested
 	 * through PregPager.requestMultiplePermissions.
 	 */
 	@SuppressLint("InlinedApi")
	public static void verifyStoragePermissions(Activity activity) 
	{
        // Check if we have read permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) 
        {
           // We don't have permission so prompt the user
           PregPager.requestMultiplePermissions(activity, new String[]
        		   {
        		       Manifest.permission.READ_EXTERNAL_STORAGE,
        		       Manifest.permission.WRITE_EXTERNAL_STORAGE
        		   });
        }
    }
	
	/**
	 * Replaces every '\n' with sep, one at a time from the left, until none remain. For example,
	 * "a\nb\n" becomes a, sep, b, sep. Each pass removes exactly one newline, so the loop ends.
	 */
	public static String convertBeforeZipping(String text)
	{
		while(-1 != text.indexOf('\n'))
		{
			String left = null;
			String right = null;
			
			if(text.indexOf('\n') < text.length() - 1)
			{
				left = text.substring(0, text.indexOf('\n'));
				right = text.substring(text.indexOf('\n') + 1);
				text = left + sep + right;
			}
			else
			{
				left = text.substring(0, text.indexOf('\n'));;
				text = left + sep;
			}
		}
		return text;
	}
	
	/**
	 * The reverse of convertBeforeZipping: each sep becomes '\n', left to right, until none
	 * remain.
	 */
	public static String convertAfterUnzipping(String text) 
	{
		while(-1 != text.indexOf(sep))
		{
			String left = null;
			String right = null;

			if(text.indexOf(sep) < text.length() - 1)
			{
				left = text.substring(0, text.indexOf(sep));
				right = text.substring(text.indexOf(sep) + 1);
				text = left + '\n' + right;
			}
			else
			{
				left = text.substring(0, text.indexOf(sep));;
				text = left + '\n';
			}
		}
		return text;
	}

	/**
	 * Packs each sourceFiles name, read as name.arh from the MCCalendar public folder, into
	 * targetFile.zip in the same folder. Returns true only after every file is copied and the
	 * stream is closed. A missing source file or any IO error returns false.
	 */
	public static boolean zip(Context context, String[] sourceFiles, String targetFile) 
    {
		boolean boolResult = false;
    	File dirFile = new File(Environment.getExternalStoragePublicDirectory(FILE_ARCHIVING_PATH).getAbsolutePath());
        if(!dirFile.exists())
        {
        	dirFile.mkdirs();
        }
        File fullFile = new File(dirFile, targetFile + ".zip");
        verifyStoragePermissions(dialogs.unwrap(context));
        
        try (FileOutputStream    dest = new FileOutputStream(fullFile);
             ZipOutputStream     out = new ZipOutputStream(new BufferedOutputStream(
                                         dest)))
        {
            byte                data[] = new byte[BUFFER];

            for (int i = 0; i < sourceFiles.length; i++) 
            {
                File fileToArchive = new File(dirFile, sourceFiles[i] + ".arh");
                try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(fileToArchive), BUFFER))
                {
                    // The entry name is the text after the last '/'. A path ending in /notes.arh
                    // gives the entry notes.arh, so the archive has no folders.
                    ZipEntry entry = new ZipEntry(fileToArchive.toString().substring(
                    							  fileToArchive.toString().lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    // Copies in chunks of up to BUFFER bytes. The count may be smaller on the last
                    // read, and -1 marks the end.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) 
                    {
                       out.write(data, 0, count);
                    }
                }
            }

            // Closing here writes the zip's central directory before success is reported. The
            // automatic close that follows does nothing more.
            out.close();
            
			boolResult = true;
        } 
        catch (Exception e)
        {
        	boolResult = false;
        }
        
        return boolResult;
    }
 
    /**
     * Extracts aZipFile.zip from the MCCalendar public folder into the public folder named
     * aExternalDir, one file per entry under its entry name. Returns false, doing nothing, when
     * the MCCalendar folder is missing, and false on any IO error.
     */
    public static boolean unzip(Context context, String aZipFile, String aExternalDir)
    {
    	boolean boolResult = false;
    	verifyStoragePermissions(dialogs.unwrap(context));
    	File dirFile = new File(Environment.getExternalStoragePublicDirectory(FILE_ARCHIVING_PATH).getAbsolutePath());
        if(dirFile.exists())
        {    	
        	File fullFile = new File(dirFile, aZipFile + ".zip");
        	File extDir = new File(Environment.getExternalStoragePublicDirectory(aExternalDir).getAbsolutePath());
	        
        	try 
	        {
	            // fin is not in the resource list, but closing zin also closes the stream it
	            // wraps.
	            FileInputStream fin = new FileInputStream(fullFile);
	            
	            try (ZipInputStream zin = new ZipInputStream(fin))
	            {
	                ZipEntry zentry = null;
	                while ((zentry = zin.getNextEntry()) != null) 
	                {
	                    File targ_file = new File(extDir, zentry.getName());
	                    
	                    // skip entries that would land outside the target directory
	                    if(!targ_file.getCanonicalPath().startsWith(extDir.getCanonicalPath() + File.separator))
	                    {
	                        zin.closeEntry();
	                        continue;
	                    }
	                    
	                    try (FileOutputStream fout = new FileOutputStream(targ_file))
	                    {
	                        // Copies one byte per read until -1 marks the end of the current
	                        // entry.
	                        for (int c = zin.read(); c != -1; c = zin.read())
	                        {
	                            fout.write(c);
	                        }
	                    }
	
	                    zin.closeEntry();
	                }
	                
	                // Success is reported once every entry has been visited, including any that
	                // were skipped.
	                boolResult = true;
	            } 
	            catch (Exception ex2)
	            {
	            	boolResult = false;
	            }
	        } 
	        catch (Exception ex) 
	        {
	        	boolResult = false;
	        }
        }
        
        return boolResult;
    }

    public static boolean externalMemoryAvailable() 
    {
        // True only in the MEDIA_MOUNTED state. Read-only mounts and all other states give false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 
     * @return Number of bytes available on the internal storage.
     */
    public static long getAvailableInternalMemorySize() 
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Block size times free blocks, held as long so the product does not overflow int. For
        // example, 4096 x 1,000,000 gives 4,096,000,000 bytes.
        return availableBlocks * blockSize;
    }
    
    /**
     * 
     * @return Total number of bytes on the internal storage. 
     */
    public static long getTotalInternalMemorySize() 
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    
    /**
     * 
     * @return Number of bytes available on the external storage.
     */
    public static long getAvailableExternalMemorySize() 
    {
        // Stays 0 when external storage is not mounted.
        long memorySize = 0;

    	if (externalMemoryAvailable()) 
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            memorySize = availableBlocks * blockSize;
        }
        
        return memorySize;      
    }
    
    /**
     * 
     * @return Total number of bytes on the external storage.
     */
    public static long getTotalExternalMemorySize() 
    {
        // Stays 0 when external storage is not mounted.
        long memorySize = 0;
        if (externalMemoryAvailable()) 
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            memorySize = totalBlocks * blockSize;
        }
        
        return memorySize;
    }
    
    /**
     * Scales to KB and then MB by integer division, which drops the remainder, and puts commas
     * every three digits. Values under 1024 get no suffix. For example, 5,000,000 becomes 4882 KB
     * and then 4 MB, giving "4MB", while 2,000,000,000 gives "1,907MB".
     */
    public static String formatSize(long size) 
    {
        String suffix = null;

        if (size >= 1024) 
        {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024)
            {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas are inserted from the right. The offset starts three digits from the end and
        // moves left by three each time, so "1234567" becomes "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0)
        {
          resultBuffer.insert(commaOffset, ',');
          commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
    
    /**
     * Reads the single character of codes at position as a digit. A character that is not a digit
     * gives 0.
     */
    private static int getCodeFromPosition(String codes, int position)
    {
    	int intCode = 0;
    	String strCode = "" + codes.charAt(position);
    	
    	try
    	{
    		intCode = Integer.parseInt(strCode);
    	}
    	catch(NumberFormatException nfe)
    	{
    		intCode = 0;
    	}
   	
    	return intCode;
    }
    
    /**
     * Writes generalData.csv into the MCCalendar public folder. The first row holds localized
     * column names. Then there is one row per date found in FILE_TODAY: the date, weight with its
     * unit, temperature with its unit, and an intensity word or an empty cell for each symptom
     * decoded from the stored health code. IO errors are passed to the caller.
     */
    public static void csvCreation(Context context) throws IOException
    {
    	final String COMMA_DELIMITER = ",";
    	
    	File dirFile = new File(Environment.getExternalStoragePublicDirectory(FILE_ARCHIVING_PATH).getAbsolutePath());
        if(!dirFile.exists())
        {
        	dirFile.mkdirs();
        }
        File fullFile = new File(dirFile, csv_file + "." + csv_extension);
        verifyStoragePermissions(dialogs.unwrap(context));
    	
        FileWriter fileWriter = new FileWriter(fullFile);
        // The header order must match the order of the cells written for each date below: date,
        // weight, temperature, then the symptom groups in the order of the loops.
        fileWriter.append(context.getString(R.string.date) + COMMA_DELIMITER);
        fileWriter.append(context.getString(R.string.weight) + COMMA_DELIMITER);
        fileWriter.append(context.getString(R.string.temperature) + COMMA_DELIMITER);
        
        fileWriter.append(context.getString(R.string.migraines) + COMMA_DELIMITER);   
        fileWriter.append(context.getString(R.string.dizziness) + COMMA_DELIMITER);   
        
        fileWriter.append(context.getString(R.string.itchiness) + COMMA_DELIMITER);   
        fileWriter.append(context.getString(R.string.irritation) + COMMA_DELIMITER);   
        fileWriter.append(context.getString(R.string.rashes) + COMMA_DELIMITER);  
        
        fileWriter.append(context.getString(R.string.breast_sensitivity) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.bloating) + COMMA_DELIMITER);   
        fileWriter.append(context.getString(R.string.night_sweats) + COMMA_DELIMITER);   
        fileWriter.append(context.getString(R.string.body_aches) + COMMA_DELIMITER); 
        fileWriter.append(context.getString(R.string.hot_flashes) + COMMA_DELIMITER); 
        fileWriter.append(context.getString(R.string.pelvic_pain) + COMMA_DELIMITER); 
        
        fileWriter.append(context.getString(R.string.constipation) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.queasiness) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.abdominal_cramps) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.dyspepsia) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.gas) + COMMA_DELIMITER);  

        fileWriter.append(context.getString(R.string.heart_pain) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.unstable_blood_pressure) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.heavy_breathing) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.fingers_stupor) + COMMA_DELIMITER);  
        fileWriter.append(context.getString(R.string.spotting_bleeding) + COMMA_DELIMITER); 
        
        fileWriter.append("\n");
        
        int[] dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
        if(dates != null)
        {
        	for(int date : dates)
        	{
        		String strDate = ConceptioDeMente.getCorrectDate(date);
        		fileWriter.append(strDate + COMMA_DELIMITER);
        		// The order of these keys sets the column order: weight, temperature, then the
        		// health code that fills all the symptom columns.
        		String[] masques = {"wgt", "tmp", "hlh"};
        		
        		for(String masque : masques)
        		{
        			Object storedValue = healthFragment.getValueByMasque(context, date, masque);
        			
        			// A missing value writes no text. For wgt and tmp the comma below is still
        			// added, but for hlh no symptom cells are written, so that row is shorter.
        			if(storedValue == null)
        			{
        			}	
        			else if("wgt".equals(masque) || "tmp".equals(masque))
    				{
        				// The stored value is converted to the chosen display unit by
        				// feelingFragment and rounded to one decimal. The unit caption follows it
        				// with no space.
        				float value = (float) storedValue;
        				value = "wgt".equals(masque) ? feelingFragment.getValue(value) : feelingFragment.getDegreeFloat(value);
        				value = ConceptioDeMente.rounding(value, 1);
        				fileWriter.append("" + value);
        			
        				if("wgt".equals(masque))
        				{
        					// Pounds or stones when mode_weights matches lb or st; kilograms
        					// otherwise.
        					fileWriter.append(feelingFragment.lb == feelingFragment.mode_weights ? context.getString(R.string.pounds) :
        		           		 		  feelingFragment.st == feelingFragment.mode_weights ? context.getString(R.string.stones) : context.getString(R.string.kilograms));
        				}
        				else
        				{
        					// Fahrenheit when mode_temperature matches far; Celsius otherwise.
        					fileWriter.append(feelingFragment.far == feelingFragment.mode_temperature ? context.getString(R.string.F) : context.getString(R.string.C));
        				}
    				}
        			else if("hlh".equals(masque))
        			{
        				// code starts as "0" and takes the stored string. If the cast throws, the
        				// catch pads "0" with zeros up to spotting_bleeding + 2 characters, so the
        				// reads below find a 0 at each position.
        				String code = "0";
        				
        				try
        				{
        					code = (String) storedValue;
        				}
        				catch(Exception e)
        				{
        					for(int i = 0; i < healthFragment.spotting_bleeding + 2; i++)
        					{
        						if(healthFragment.spotting_bleeding + 2 > code.length())
        						{
        							code += "0";
        						}
        					}
        				}
        				int intCode = 0;
        				// Each group reads one digit per symptom, starting one place after the
        				// group's marker index in healthFragment. The loop variable only bounds
        				// the count: the loop runs once for each string id from the group's first
        				// caption to its last.
        				int position = healthFragment.headaches + 1;
        				
        				// intensity captions are consecutive string resources starting at R.string.weak
        				for(int i = R.string.migraines; i <= R.string.dizziness; ++i)
        				{
        					intCode = getCodeFromPosition(code, position);
        					
        					if(intCode > 0)
    					    {
        						// A digit d above 0 picks the caption at R.string.weak + d - 1, so
        						// 1 is weak itself and 2 is the id right after it. A 0 leaves the
        						// cell empty.
        						String strIntencity = context.getString(R.string.weak + intCode - 1);
        						fileWriter.append(strIntencity);	
    					    }
        					
        					// Every symptom cell ends with a comma, even when empty, so the
        					// columns stay lined up with the header.
        					fileWriter.append(COMMA_DELIMITER);
        					
        					++position;
        				}
        				
        				position = healthFragment.dermatology + 1;
        				
        				for(int i = R.string.itchiness; i <= R.string.rashes; ++i)
        				{
        					intCode = getCodeFromPosition(code, position);
        					
        					if(intCode > 0)
    					    {
        						String strIntencity = context.getString(R.string.weak + intCode - 1);
        						fileWriter.append(strIntencity);	
    					    }
        					
        					fileWriter.append(COMMA_DELIMITER);
        					
        					++position;
        				}
        				
        				position = healthFragment.edema + 1;
        				
        				for(int i = R.string.breast_sensitivity; i <= R.string.pelvic_pain; ++i)
        				{
        					intCode = getCodeFromPosition(code, position);
        					
        					if(intCode > 0)
    					    {
        						String strIntencity = context.getString(R.string.weak + intCode - 1);
        						fileWriter.append(strIntencity);	
    					    }
        					
        					fileWriter.append(COMMA_DELIMITER);
        					
        					++position;
        				}
        				
        				position = healthFragment.gastro + 1;
        				
        				for(int i = R.string.constipation; i <= R.string.gas; ++i)
        				{
        					intCode = getCodeFromPosition(code, position);
        					
        					if(intCode > 0)
    					    {
        						String strIntencity = context.getString(R.string.weak + intCode - 1);
        						fileWriter.append(strIntencity);	
    					    }
        					
        					fileWriter.append(COMMA_DELIMITER);
        					
        					++position;
        				}
        				
        				position = healthFragment.cardio + 1;
        				
        				for(int i = R.string.heart_pain; i <= R.string.fingers_stupor; ++i)
        				{
        					intCode = getCodeFromPosition(code, position);
        					
        					if(intCode > 0)
    					    {
        						String strIntencity = context.getString(R.string.weak + intCode - 1);
        						fileWriter.append(strIntencity);	
    					    }
        					
        					fileWriter.append(COMMA_DELIMITER);
        					
        					++position;
        				}
        				
        				// Spotting reads position spotting_bleeding itself, not one past it, and
        				// its captions start at R.string.watery.
        				position = healthFragment.spotting_bleeding;
        				
       					intCode = getCodeFromPosition(code, position);
        					
       					if(intCode > 0)
    					{
       						String strDefluvium = context.getString(R.string.watery + intCode - 1);
       						fileWriter.append(strDefluvium);	
    					}
        					
       					fileWriter.append(COMMA_DELIMITER);
        			}
        			
        			// The hlh cells already end with their own commas, so only wgt and tmp get one
        			// here.
        			if(!"hlh".equals(masque))
        			{
        				fileWriter.append(COMMA_DELIMITER);
        			}
        		}
        		
        		fileWriter.append("\n");
        	}
        }
        
        fileWriter.flush();
        fileWriter.close();
    }
    
    /**
     * Shows raw file text in exView with the "button" extra set to true. With a file name, only
     * that file is shown. With null, the settings, today and reminds files are joined under
     * SETTINGS, TODAY and REMINDS headings, separated by blank lines.
     */
    public static void getData(Context context, String strFileName)
    {
    	String strData;
    	
    	if(strFileName != null)
    	{
    		strData = ConceptioDeMente.openFile(context, strFileName, null);
    	}
    	else
    	{
    		strData = "SETTINGS\n";
    		strData += ConceptioDeMente.openFile(context, ConceptioDeMente.FILE_SETTINGS, null);
    		strData += "\n\nTODAY\n";
    		strData += ConceptioDeMente.openFile(context, ConceptioDeMente.FILE_TODAY, null);
    		strData += "\n\nREMINDS\n";
    		strData += ConceptioDeMente.openFile(context, ConceptioDeMente.FILE_REMIND, null);
    	}

		Intent intent = new Intent(context, exView.class);
		intent.putExtra("button", true);
		intent.putExtra("text", strData);
		context.startActivity(intent);
 	}
    
    /**
     * Returns true only when Google Play services reports SUCCESS. Every other result code gives
     * false.
     */
    static boolean isGooglePlayServicesAvailable(Context context) 
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if(ConnectionResult.SUCCESS == resultCode)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Builds a source-pixel map that mirrors x to width - 1 - x and/or y to height - 1 - y, then
     * lets offsetFilterAbs copy pixels by it. With width 4 and a horizontal flip, column 0 takes
     * column 3. With both flags false the result is a plain mutable ARGB_8888 copy.
     */
    static Bitmap Flip(Bitmap src, boolean bFlipHorz, boolean bFlipVert) 
    {
    	int SrcW = src.getWidth();
    	int SrcH = src.getHeight();
    	
		int x;
		int y;
    	// Indexed [x][y] with one Point per pixel, so memory grows with width times height.
    	Point[][] ptFlip = new Point[SrcW][SrcH];
		
		// Set the default position
		for(x=0;x<SrcW;x++)
		{
			for(y=0;y<SrcH;y++)
			{
				ptFlip[x][y]=new Point();
				ptFlip[x][y].x=x;
				ptFlip[x][y].y=y;
			}
		}
		
		// Do the transformation
		for(x=0;x<SrcW;x++)
		{
			for(y=0;y<SrcH;y++)
			{
				ptFlip[x][y].x=(bFlipHorz?(SrcW-(x+1)):x);
				ptFlip[x][y].y=(bFlipVert?(SrcH-(y+1)):y);
			}
		}
		
		return offsetFilterAbs(src,ptFlip);
    }
    
    /**
     * Copies src into a mutable ARGB_8888 bitmap, then sets each pixel (x, y) from src at
     * OffsetMap[x][y]. Map entries outside the bitmap leave the copied pixel as it was. OffsetMap
     * must cover at least width by height in [x][y] order.
     */
    static Bitmap offsetFilterAbs(Bitmap src, Point OffsetMap[][]) 
    {
    	// Pixels are read from the untouched src while written to the copy, so a pixel that has
    	// already been moved is never read again.
    	Bitmap 		     	  b = src.copy(Bitmap.Config.ARGB_8888, true);
    	int                   nWidth=b.getWidth();
    	int                   nHeight=b.getHeight();
    	int                   x;
    	int                   y;
    	int                   xOffset;
    	int                   yOffset;

    	for(y=0;y<nHeight;y++)
    	{
    		for(x=0;x<nWidth;x++)
    		{
        		xOffset = OffsetMap[x][y].x;
        		yOffset = OffsetMap[x][y].y;
    			if(yOffset>=0 && nHeight>yOffset && xOffset>=0 && nWidth>xOffset)
    			{
    				// Any exception from reading or writing one pixel skips only that pixel.
    				try
    				{
    				  b.setPixel(x,y,src.getPixel(xOffset,yOffset));
    				}
					catch (Exception e)
					{
		    		}
    			}
    		}
    	}
    	
  	return b;
    }
    
    /**
     * A BitmapDrawable returns its own backing bitmap. Any other drawable is drawn into a new
     * ARGB_8888 bitmap sized by its bounds, or by its intrinsic size when the bounds are empty. A
     * size of zero or less becomes 1, so a drawable with intrinsic size -1 gives a 1x1 bitmap. The
     * drawable's bounds are reset to the bitmap size as a side effect.
     */
    static Bitmap drawableToBitmap (Drawable drawable) 
    {
        Bitmap bitmap = null;

        if (drawable == null) 
        { 
            return null;
        } 
        else if (drawable instanceof BitmapDrawable) 
        { 
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        int width;
        int height;
        	
        if(drawable.getBounds().isEmpty())
        {
        	 width = drawable.getIntrinsicWidth();
        	 height = drawable.getIntrinsicHeight();
        }
        else
        {
        	width = drawable.getBounds().width();
        	height = drawable.getBounds().height();
        }
        	
        if(width <= 0) width = 1;
        if(height <= 0) height = 1;
        	
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    
    /**
     * On touch-down it shows the shared custom keyboard for the touched EditText, first creating a
     * date-layout cryptoKeyboard on keyboardView if none exists, then places a visible cursor at
     * the end. Only ACTION_DOWN returns true, so other events reach the view's own handling. Each
     * touch installs a new instance of this listener on the view.
     */
    public static class onAddInsDateTouchListener implements View.OnTouchListener
    {
    	@SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouch(View v, MotionEvent me) 
        {
        	boolean consumed = false;
        	EditText et = (EditText) v;

        	if(et != null)
        	{
            	et.setOnTouchListener(new onAddInsDateTouchListener());
            	if(me.getAction() == MotionEvent.ACTION_DOWN)		                    		
            	{   
            		if(keyboardAlert == null)
            		{
            			keyboardAlert = new cryptoKeyboard(null, keyboardView, 
		            			R.xml.date);	
            		}
            		
            		if(keyboardAlert != null)
            		{
            			keyboardAlert.registerEditText(-1, et);
            			keyboardAlert.showKeyboard(et);
            			et.setSelection(et.getText().toString().length());
            			et.setCursorVisible(true);
            		}
            								
                    consumed = true;
            	}
        	}
        	
           return consumed;
        }
    };
    
    /**
     * For any system language other than Russian, it switches the app's resources to English while
     * keeping the system locale's layout direction. Russian systems keep their default
     * configuration.
     */
    static void changeLocaleConfig(Context context)
    {
		Locale locale = Locale.getDefault();		// current system locale
		
		if(!locale.getLanguage().contains("ru"))
		{
	    	Configuration config = context.getResources().getConfiguration();		// get the configuration (setting to English language)
	    	config.setLocale(new Locale("en", "USA"));								// now we've got a configuration that always be in English
	    	config.setLayoutDirection(locale);										// layout direction follows the system locale
			context.createConfigurationContext(config);
			
			// updateConfiguration changes this context's resources in place, so strings loaded
			// afterwards come from the English resources.
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
    }

	/**
	 * A ClickableSpan that hands each tap to the listener given at construction, which lets
	 * addLink run its own handling for the whole text.
	 */
	static class InternalURLSpan extends ClickableSpan 
	{
		View.OnClickListener mListener;
		public InternalURLSpan(View.OnClickListener listener) { mListener = listener; }
		@Override
		public void onClick(View widget) { mListener.onClick(widget); }
	}
}
