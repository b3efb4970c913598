/*
 * An Activity that shows the ask layout with a scrollable text passed in the "text" extra. A
 * "button" extra set to true shows an exit button that closes it through finish.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

@SuppressLint("NewApi")
public class exView extends Activity
{
	private TextView tvManual = null;
	public static long start = 0;
	public static long end = 0;
	private ImageButton buttonExit = null;
	private String strAdditional = null;

  protected int idImage = 100;
	protected int idText = 1000;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				 
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.ask);
		
		
		Bundle arguments = getIntent().getExtras();
		// With no extras, the text becomes "" and shows as an empty view; with extras but no
		// "text" key it stays null and the view is hidden.
		if(null!=arguments){
			
			if(arguments.containsKey("text")){			
				this.strAdditional = arguments.getString("text");
				
			}
			
			if(arguments.containsKey("button")){
				// When the flag is false or absent, the exit button keeps the visibility set in
				// the layout.
				if(arguments.getBoolean("button")){
					buttonExit = (ImageButton) findViewById(R.id.buttonExit);
					buttonExit.setVisibility(View.VISIBLE);
					buttonExit.setOnClickListener(new View.OnClickListener() {
			  			@Override
			  			public void onClick(View v) {
			  				finish();
			  		}});
				}
			}

		} else {
			this.strAdditional = "";			
		}

		tvManual = (TextView) findViewById(R.id.manual);
		if(null!=this.strAdditional){
			tvManual.setVisibility(View.VISIBLE);
			// This lets the text be moved through and selected with the arrow keys.
			tvManual.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			tvManual.setBackgroundResource(R.drawable.text_space);
			tvManual.setText(this.strAdditional);
		} else {
			tvManual.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// The exit button's click also ends up here, so a GC request precedes every close done
		// through this method.
		System.gc();
		super.finish();
	} 
}
