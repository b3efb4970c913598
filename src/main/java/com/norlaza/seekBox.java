package com.norlaza;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.TextViewCompat;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * It's a component for the understandable display of the state of four controls as SEEK BAR.
 */
public class seekBox implements SeekBar.OnSeekBarChangeListener {

	//Sets the value of the state of the SEEK BAR.
	private static boolean value = false;

	//It's a generalized handle of the context of the application.
	private Context context = null;
	
	//Sets the friendly behavior of the SEEK BAR check box.
	public seekBox (Context context, boolean value) {
		this.context = context;
		seekBox.value = value;
	}
	
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		TextView textView = getTextViewBySeekBar(sb);
		
		// Any progress above zero counts as checked, the same rule isChecked uses; only zero gives
		// the default look.
		if ( 0 < progress ) {
			setProgressDrawable(context, sb, R.drawable.seek_green);
			
			if (null != textView) TextViewCompat.setTextAppearance(textView, R.style.additionalBoldText);
		} else {
			setProgressDrawable(context, sb, R.drawable.seek_default);
			
			if (null != textView) TextViewCompat.setTextAppearance(textView, R.style.additionalText);
		} //if

		// The colour is set after the text appearance, because applying an appearance can replace
		// the text colour.
		if (null != textView) textView.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
	} //onProgressChanged
	
	@Override
	public void onStartTrackingTouch(SeekBar sb) {
		
	}

	
	@Override
	public void onStopTrackingTouch(SeekBar sb) {
		// The value field is static, so every seekBox shares it and the last released bar
		// overwrites it.
		value = isChecked(sb);
		
		// We save the new value for your current health issue.
		TextView textView = getTextViewBySeekBar(sb);
		if ( null != textView )
			feelingFragment.setValueIntoFeeling(context, value, textView);
			
		// The whole feeling state is saved for the current date on every release, even when no
		// label matched the bar.
		calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, "fln", feelingFragment.feeling);
	}

	private TextView getTextViewBySeekBar(SeekBar sb) {
		TextView textView = null;
		
		// Only the four known bar ids map to a label; any other bar gives null, and callers then
		// skip label updates.
		switch (sb.getId()) {
		case R.id.flu: textView = feelingFragment.tvFlu; 
			break;

		case R.id.insomnia: textView = feelingFragment.tvInsomnia; 
			break;

		case R.id.drowse: textView = feelingFragment.tvDrowse; 
			break;

		case R.id.tiredness: textView = feelingFragment.tvTiredness; 
			break;

		default: break;
		} //switch
		
		return textView;
	}

	
	public static boolean isChecked(SeekBar sb) {
		return 0 < sb.getProgress();
	}

	
	/**
	 * Sets the style for the SEEK BAR control. The bounds of the current progress drawable are kept for the new one.
	 */
	public void setProgressDrawable (Context context, SeekBar sb, int rDrawable) {
		Rect backupBounds = sb.getProgressDrawable().getBounds();

		sb.setProgressDrawable (
				context.getResources().getDrawable(rDrawable));

		sb.getProgressDrawable().setBounds(backupBounds);
	}
} //seekBox
