/*
 * Draws a line chart of dated values on a yellow background inside a custom View. The constructor
 * stores the context, a requested date range, the data rows and a mode; onDraw narrows that range
 * to the data's dates and derives two scales, passX (dates per pixel) and passY (pixels per value
 * unit), which every later drawing step shares. The drawing order is value-axis grid and labels,
 * date labels, per-day color stripes, a dashed marker at the current date, weight-norm bands, the
 * value polyline and a legend. It reads static fields of calendarFragment, settingsFragment and
 * feelingFragment, and it uses the static helpers getIndexForCompare and makePunktir for positions
 * and dashed lines.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * Chart of weight, temperature or fertility values over dates.
 * 
 * dia[0] holds the dates, dia[1] (and optionally dia[2], dia[3]) the values.
 */
public class diaLife extends View
{
	/**
	 * Color resource id for the dashes at the current date; being static, it is shared by every
	 * chart instance.
	 */
	public static int colorNOW = R.color.myColorRed;
    Context contextDia;
    /**
     * start and finish are in the same units as dia[0]; each onDraw clamps them to the first and
     * last data date, so repeated draws can only narrow the range.
     */
    int start = 0;
    int finish = 100;
    /**
     * Compared with the ConceptioDeMente.iMode_* constants to pick the unit label, the label
     * conversion and whether weight norms are drawn.
     */
    int mode = -1;
    /**
     * dia[0] is expected in ascending order, because the range clamp takes its first and last
     * entries as the bounds and getIndexForCompare searches intervals; dia[1] is the plotted
     * series, and dia[2] and dia[3] only widen the value range.
     */
    public float[][] dia = null;

    public diaLife(Context context, int iStart, int iFinish, float[][] diagram, int iMode)
    {
        super(context);
        this.contextDia = context;
        this.start = iStart;
        this.finish = iFinish;
        this.dia = diagram;
        this.mode = iMode;
    }

    @Override
    protected void finalize() throws Throwable {
    	System.gc();
        super.finalize();
    }
    
    @SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);
    	
        // One Paint serves every step, so each group of drawing calls sets its own color and
        // stroke width first.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SERIF);      
        paint.setColor(contextDia.getResources().getColor(R.color.myColorYellow));       
        // The background is filled before the data check, so a chart with no data still shows as a
        // yellow area.
        canvas.drawPaint(paint); 
                    
        // The 100 px left and top margins hold the value labels and legend; the 70 px at the
        // bottom hold the date labels.
        float iLeft = 100;
        float iTop = 100;
        float iBottom = canvas.getHeight()-70;
        
        if(null==dia || 0>=dia.length)
        	 return;
        
        // Example: a requested 0..100 with data dated 10..40 becomes start=10, finish=40; the int
        // casts drop fractional dates.
        this.start = (int) Math.max(dia[0][0], this.start);
        this.finish = (int) Math.min(dia[0][dia[0].length-1], this.finish);
       
        // Date d maps to x = (d-start)/passX + iLeft; with width 1100 and range 10..40, passX =
        // 30/1000 = 0.03, so date 25 lands at x = 600.
        float passX = ((float)(this.finish - this.start))/((float)canvas.getWidth()-iLeft);
        
        float min = getMin();
        float max = getMax();
        // A flat series is widened by 1 on each side so the value range is never zero.
        if(min==max){
	      	max++;
	      	min--;
        }
        // Spans under 1.0 are widened around their centre: min 60.2 and max 60.6 become 59.9 and
        // 60.9.
        float iDelta = Math.max((max-min), 1.0f);
        if(iDelta>(max-min)){
	      	min -= (iDelta-(max-min))/2;
	      	max = min + iDelta;
        }
        // Both bounds are rounded to one decimal so the grid labels stay short.
        min = Math.round(min*10); min /= 10.0f;
        max = Math.round(max*10); max /= 10.0f;    
        // Value v maps to y = iBottom - (v-min)*passY; passY is left at 0 when max is 0.
        float passY = (0==max) ? (0) : ((iBottom-iTop)/(max-min));
        
        // Modes other than weight and temperature keep "%" as the unit label.
        String strMeasure = "%";  
        if(ConceptioDeMente.iMode_Weight == mode){
	        if(feelingFragment.lb == feelingFragment.mode_weights)
	        	strMeasure = contextDia.getString(R.string.pounds);
	        else if(feelingFragment.st == feelingFragment.mode_weights)
	        	strMeasure = contextDia.getString(R.string.stones);
	        else
	        	strMeasure = contextDia.getString(R.string.kilograms);	  
        } else if (ConceptioDeMente.iMode_Temperature == mode){
	        if(feelingFragment.far == feelingFragment.mode_temperature){
	        	strMeasure = contextDia.getString(R.string.F);
	        } else {
	        	strMeasure = contextDia.getString(R.string.C);
	        }
        }    
        
        paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        
        float xStartPointFemale = iLeft;
        float yStartPointFemale = iBottom;
              
        // Text size is given in sp and scaled to pixels by setPaintTextSize: 22 on tablets, 17
        // elsewhere.
        if(dialogs.isTablet(this.contextDia)){
        	setPaintTextSize(paint, 22);
        } else {
        	setPaintTextSize(paint, 17);
        }
        
        float xVertical = 4;
        float yVertical = yStartPointFemale;
        final int iPointsCount = 10;
        
        paint.setStrokeWidth(5); 
        canvas.drawCircle(xVertical, yVertical, 4, paint);
        // The bottom label is min, converted by getValue in weight mode and by getDegreeFloat
        // otherwise, and rounded to one decimal.
        canvas.drawText(""+ConceptioDeMente.rounding((ConceptioDeMente.iMode_Weight == mode) ? feelingFragment.getValue(min) : feelingFragment.getDegreeFloat(min), 1), xVertical+6, yVertical, paint);
         //horizontal
        canvas.drawLine(iLeft, iBottom, canvas.getWidth(), iBottom, paint);
        
        for(int i=1; i<iPointsCount; ++i){
        	
        	yStartPointFemale -= (iBottom-iTop)/iPointsCount;
        	
	        String strTempPF;
	        if(ConceptioDeMente.iMode_Weight == mode)
	        	strTempPF = ""+ConceptioDeMente.rounding(feelingFragment.getValue(min+i*(max-min)/iPointsCount), 1);
	        else
	        	strTempPF = ""+ConceptioDeMente.rounding(feelingFragment.getDegreeFloat(min+i*(max-min)/iPointsCount), 1);
	        
			paint.setStrokeWidth(1); //horizontal
			canvas.drawLine(iLeft, yStartPointFemale, canvas.getWidth(), yStartPointFemale, paint);
			
	        canvas.drawCircle(xVertical, yStartPointFemale, 4, paint);
	        canvas.drawText(strTempPF, xVertical+6, yStartPointFemale, paint);
		}       
        
        paint.setStrokeWidth(1);
        canvas.drawText(strMeasure, xVertical + 6, iTop, paint);
        
        // Integer division gives a 1-based week count: 20 days after settingsFragment.pregnancy
        // gives 20/7+1 = 3. The weight bands test this value; the value loop later overwrites it
        // with the week of the last point, which the legend then uses.
        int iWeekNow = (calendarFragment.currentDate-settingsFragment.pregnancy)/7 + 1;
        iWeekNow = (int) Math.max(iWeekNow, 1.0f);
        // 12 date labels on tablets and 8 otherwise, but never more labels than there are points.
        final int iCountDateLabels = Math.min((dialogs.isTablet(this.contextDia)) ?12 :8, dia[0].length);
        float[] fDateLabels = new float[iCountDateLabels];
        // Dates 10..40 with 8 labels give a step of 31/8 = 3.875, so labels fall at 10, 13.875, …
        // 37.125; steps below 1 are raised to 1.
        float fPass = (dia[0][dia[0].length-1]-dia[0][0]+1)/iCountDateLabels;
        if(1.0f>fPass)
        	fPass = 1.0f;
	    for(int i=0;i<fDateLabels.length;++i){
	    	fDateLabels[i] = dia[0][0]+i*fPass;
	    }
        
        // Because start was already raised to at least dia[0][0], this holds only when the
        // requested start did not lie after the first date.
        if(start<=((double)dia[0][0]) && finish>=((double)dia[0][0])){ //mark at the first point
    	    float xMark1 = Math.round(((double)dia[0][0]-start)/passX+iLeft);
    	    float yMark1 = iBottom-(dia[1][0]-min)*passY;
    	    if(yMark1<=iBottom-iTop && calendarFragment.currentDate >= dia[0][0]){
    	        paint.setColor(contextDia.getColor(R.color.myColorRed));
    	        canvas.drawCircle(xMark1, yMark1, 20, paint);
    	        } 
    	    paint.setColor(contextDia.getColor(R.color.myColorBrown));
    	}
        
        
        // Every label gets a thin vertical line; when there are more than four labels, only even
        // indexes also get a dot, text and a thicker line.
        for(int i=0; i<fDateLabels.length; ++i){
        	final float labelCurrent = fDateLabels[i];
            float yWeekTimeline = iBottom;
            float xWeekTimeline = (labelCurrent-start)/passX+iLeft;
            
	         paint.setStrokeWidth(1);
	    	 paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
	    	 canvas.drawLine(xWeekTimeline, iBottom, xWeekTimeline, iTop, paint);
        	
	    	if(4<fDateLabels.length && !(0<=i && 0==i%2))
	    		continue;
	    	 
	    	 paint.setStrokeWidth(5);
        	 paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
        	 canvas. drawCircle(xWeekTimeline, yWeekTimeline+4, 4, paint);
        	 
        	 
        	 String strDate = ConceptioDeMente.getCorrectDate((int)labelCurrent);
        	 // For a string a/b/c, fertility mode keeps "c" and other modes keep "a/b".
        	 if(-1!=strDate.lastIndexOf('/')){ //shorten the date label
	     		if(ConceptioDeMente.iMode_fertility == mode){
	     			strDate = strDate.substring(strDate.lastIndexOf('/')+1);
	     		} else {
	     			strDate = strDate.substring(0, strDate.lastIndexOf('/'));
	     		}
	     	}
        	 
        	 canvas.drawText(strDate, xWeekTimeline-30, yWeekTimeline+50, paint);  
       	 
            
	    	 paint.setStrokeWidth(2);
	    	 paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));
	    	 canvas.drawLine(xWeekTimeline, iBottom, xWeekTimeline, iTop, paint);    	     	 
        }
        
        paint.setStrokeWidth(5);
        paint.setColor(contextDia.getResources().getColor(R.color.myColorBrown));   
      	// Uses calendarFragment.dates if it has more than one entry, otherwise dates read from
      	// FILE_TODAY; only whether the result is non-empty gates the stripes.
      	int[] currentDates = ((null==calendarFragment.dates || 1>=calendarFragment.dates.length) ?
      			ConceptioDeMente.datesFromFile(this.contextDia, ConceptioDeMente.FILE_TODAY) :calendarFragment.dates);
      	if(null!=currentDates && 0<currentDates.length){
        int index1 = -1;
        int index2 = -1;
        // The stripes run one per date unit from the interval holding start to the interval
        // holding finish, colored by getColorByTrimestre. They are drawn over the date grid, and x
        // is clamped so earlier dates stack on the left edge.
        index1 = diaLife.getIndexForCompare(dia, this.start);
        if(-1!=index1)
    		index2 = diaLife.getIndexForCompare(dia, this.finish);
    	if(-1!=index1 && -1!=index2){
    		paint.setStrokeWidth(5);
    		
        	for(float i=dia[0][index1]; i<=dia[0][index2]; i+=1){
        		int iNoTrimestre = healthFragment.getColorByTrimestre(contextDia, (int)i);
	    		paint.setColor(contextDia.getResources().getColor(iNoTrimestre));
	    		float xLine = ((i-start)/passX+iLeft);
	    		xLine = Math.max(xLine, iLeft);
	    		canvas.drawLine(xLine, iTop, xLine, iBottom, paint);
        	}
        	
        	} }
        // The current-date marker appears only when currentDate falls inside an interval of
        // dia[0]; it is drawn as 40 px dashes every 80 px, from the bottom upward.
        int iPositionToday = diaLife.getIndexForCompare(dia, calendarFragment.currentDate);        
        if(0<=iPositionToday && iPositionToday<dia[0].length){        	 
	    	 float xNow = (((float)(calendarFragment.currentDate))-start)/passX+iLeft; 
	    	 
	    	 paint.setStrokeWidth(5);
	    	 paint.setColor(contextDia.getResources().getColor(colorNOW));
	    	for(float i=iBottom; i>=iTop; i-=80){
		    	 canvas.drawLine(xNow, i, xNow, i-40, paint); //vertical dashes
	    	}
    	 }  
        
	      
	    // The bands start at the left edge with the week-14 limits and then advance weekly up to
	    // calendarFragment.NOW, joining each pair of limit points with a dashed segment.
	    if(ConceptioDeMente.iMode_Weight == mode 
	    	&& 14<=iWeekNow){
	    		//dashed lines for the normal weight limits
	    		xStartPointFemale = iLeft;
		      	float yStart = iBottom-(healthFragment.getMinLimitNormalWeight(contextDia, 14)-min)*passY;
		      	float yEnd = iBottom-(healthFragment.getMaxLimitNormalWeight(contextDia, 14)-min)*passY; 
		      	
		      	paint.setStrokeWidth(5);
	      		paint.setColor(contextDia.getResources().getColor(R.color.myColorGreen)); 	      		
	      		
	      		for(float i=dia[0][0]; i<=calendarFragment.NOW; i+=7){
	      			if(0<dia[0][0]){
		      			// The week for i-7 is tested first, so a segment is drawn only when its
		      			// earlier end is in week 14 or later; with pregnancy 0 and i=105 this
		      			// gives (98/7)+1 = 15.
		      			int iCurrentWeek = (int) ((i-7.0f-settingsFragment.pregnancy)/7.0f + 1.0f);
		      			if(14<=iCurrentWeek){
			      			float x = ((i-start)/passX+iLeft);
			      			iCurrentWeek = (int) ((i-settingsFragment.pregnancy)/7.0f + 1.0f);
			    	      	iCurrentWeek = (int) Math.max(iCurrentWeek, 1.0f);
				      		float yStartPrev = iBottom-(healthFragment.getMinLimitNormalWeight(contextDia, iCurrentWeek)-min)*passY;
				      		float yEndPrev = iBottom-(healthFragment.getMaxLimitNormalWeight(contextDia, iCurrentWeek)-min)*passY;
				      	if(14<=iCurrentWeek){
					      		makePunktir(xStartPointFemale, yStart, x, yStartPrev, canvas, paint);
					      		makePunktir(xStartPointFemale, yEnd, x, yEndPrev, canvas, paint);
					      		}
				      	
				      	yStart = yStartPrev;
				      	yEnd = yEndPrev;
				      	xStartPointFemale = x;
		      			}
		      		}	       	
	        	} 	     		
	    }
	        //draw value lines
	        boolean bAnorm = false;
	        // The first point draws nothing, because segments need i>0; it only sets the start of
	        // the next segment.
	        xStartPointFemale = iLeft;
	        yStartPointFemale = iBottom;
	        paint.setStrokeWidth(5);
	        paint.setColor(contextDia.getResources().getColor(R.color.myColorBlueBlue));
			for(int i=0;i<dia[0].length;++i){
				float forX = dia[0][i];
				float x = ((forX-start)/passX+iLeft);
	    	    float y = iBottom-(dia[1][i]-min)*passY;
	    	    	
	    	    int iWeek = (int) ((forX-settingsFragment.pregnancy)/7.0f + 1.0f);
	    	    iWeek = (int) Math.max(iWeek, 1.0f);
	    	    //the legend below depends on the week of the last point
	    	    iWeekNow = iWeek;
	    	    // In weight mode, a segment with both ends in week 14 or later turns red when
	    	    // either end lies outside that week's limits, and bAnorm records this for the
	    	    // legend; otherwise the current color is kept.
	    	    if(ConceptioDeMente.iMode_Weight == mode && i>0 && 14<=iWeek
	    	    		&& 14<=(int) ((dia[0][i-1]-settingsFragment.pregnancy)/7.0f + 1)){
	    	    	float minNeedWeight = healthFragment.getMinLimitNormalWeight(contextDia, iWeek);
	    	    	float maxNeedWeight = healthFragment.getMaxLimitNormalWeight(contextDia, iWeek);
	    	    	
	    	    	int colorNoNorm = R.color.myColorBlueBlue;
	    	    	if(minNeedWeight>dia[1][i]
	    	    			|| minNeedWeight>dia[1][i-1]
	    	    			|| maxNeedWeight<dia[1][i]
	    	    			|| maxNeedWeight<dia[1][i-1]){
	    	    		colorNoNorm = R.color.myColorRed;
		    	    	bAnorm = true;}
			      	paint.setColor(contextDia.getResources().getColor(colorNoNorm));	
	    	    }
			
	    	    // Only points dated at or before NOW are joined. Consecutive dates such as 10 and
	    	    // 11 get a solid line, while a gap such as 10 to 13 is drawn dashed.
	    	    if(calendarFragment.NOW>=forX && i>0){
		    	    	if(dia[0][i]-1>dia[0][i-1])
		    	    		makePunktir(xStartPointFemale, yStartPointFemale, x, y, canvas, paint);
		    	    	else
		    				canvas.drawLine(xStartPointFemale, yStartPointFemale, x, y, paint);
				}					
				// The previous point advances even when no segment was drawn, so the next segment
				// starts from this point.
				yStartPointFemale = y;
				xStartPointFemale = x;
			}
			//legend
			if(ConceptioDeMente.iMode_Weight == mode 
					&& 14<=iWeekNow){
				int iColorNotifications = R.color.myColorGreen;
				paint.setStrokeWidth(3);
		    	paint.setColor(contextDia.getResources().getColor(iColorNotifications));
		    	makePunktir(10, iTop-40, 50, iTop-40, canvas, paint);
		    	makePunktir(10, iTop-20-40, 50, iTop-20-40, canvas, paint);
		    	String strNorm = contextDia.getString(R.string.about_norm); 
		    	canvas.drawText(strNorm, 70, iTop-40, paint);
		    	
		    	if(bAnorm){
					iColorNotifications = R.color.myColorRed;
			    	paint.setColor(contextDia.getResources().getColor(iColorNotifications));
			    	canvas.drawLine(10, iTop+40, 50, iTop+40, paint);
			    	String strAnorm = contextDia.getString(R.string.more_less); 
			    	canvas.drawText(strAnorm, 70, iTop+40, paint);
			    }
			}
    }    
    
    /*
     * Finds the index of the interval in aDia[0] that contains the given date.
     */
    public static int getIndexForCompare(float[][] aDia, int date){    	
    	// Returns i where aDia[0][i] <= date < aDia[0][i+1], or the last index for dates at or
    	// past the last entry; with {10,20,30}, date 25 gives 1, 35 gives 2 and 5 gives -1.
    	int comp = -1;
    	if(null==aDia)
    		return comp;
    	for(int i=0; i<aDia[0].length; ++i){   		
    		if(date<aDia[0][i]
    	   		|| (i!=aDia[0].length-1 && aDia[0][i+1]<=date))
    			continue;
    		return i;
    	}
    	return comp;
    }
    
    
	 /**
	  * Draws a dashed line from (startX, startY) to (endX, endY).
	  */
	 public static void makePunktir(float startX, float startY, float endX, float endY, Canvas canvas, Paint paint){
			// The line is cut into 40 steps; each pass draws one step and then skips ahead, so a
			// horizontal 40 px line gets 1 px dashes every 4 px.
			float iMAX_PAS = 40;
			float prevY = startY;
			float prevX = startX;
			float passY = (endY-startY)/iMAX_PAS;
			float passX = (endX-startX)/iMAX_PAS;
			
			// A zero-length line returns here, because prev would never advance.
			if(0==passY && 0==passX)
				return;
			while(prevY <= Math.max(startY, endY) && prevY >= Math.min(startY, endY)
					&& startY!=endY
					|| (prevX <= Math.max(startX, endX) && prevX >= Math.min(startX, endX)
					&& startX!=endX)){
				float curX = prevX + passX;
				// The clamps keep each dash end between the start and end points whichever way the
				// line runs.
				if(((startX<endX && curX < startX)
						||(startX>endX && curX > startX)))
					curX = startX;
				else if(((startX<endX && curX > endX)
						||(startX>endX && curX < endX)))
					curX = endX;
				float curY = prevY + passY;
				if(((startY<endY && curY < startY)
						||(startY>endY && curY > startY)))
					curY = startY;
				else if(((startY<endY && curY > endY)
						||(startY>endY && curY < endY)))
					curY = endY;
							
				canvas.drawLine(prevX, prevY, curX, curY, paint);
				prevY +=passY*2;
				prevX +=passX*2;
				
				// The extra two-step skip is taken only while prev is still below the larger
				// coordinate; lines that run toward smaller values always get it.
				if(prevY < Math.max(startY, endY))
					prevY +=passY*2;
				if(prevX < Math.max(startX, endX))
					prevX +=passX*2;
				// Stops once both coordinates have passed their maxima; otherwise the while
				// condition ends the loop when prev leaves the span.
				if(prevY >= Math.max(startY, endY) && prevX >= Math.max(startX, endX))
					break;	
			}	
		}
	 
	private float getMax(){
		// Scans each of rows 1 to 3 that exists, starting from dia[1][0].
		float max = dia[1][0];
        if(1!=dia.length){
		for(float fWeight : dia[1]){
			if(max<fWeight)
				max = fWeight;
		}
		if(2<dia.length){
		for(float fTemper : dia[2]){
			if(max<fTemper)
				max = fTemper;
		}}
		if(3<dia.length){		
		for(float fDegree : dia[3]){
			if(max<fDegree)
				max = fDegree;
		}} 
        }
        
		return max;
	}
	
	private float getMin(){
		// Zero and negative values are skipped, and a zero minimum is replaced by the next value:
		// {0, 62.5, 61.0} gives 0, then 62.5, then 61.0.
		float min = dia[1][0];
        if(1!=dia.length){
		for(float fWeight : dia[1]){
			if(0==min || (min>fWeight && 0<fWeight))
				min = fWeight;
		}
		if(2<dia.length){
		for(float fTemper : dia[2]){
			if(0==min || (min>fTemper && 0<fTemper))
				min = fTemper;
		}}
		if(3<dia.length){		
		for(float fDegree : dia[3]){
			if(0==min || (min>fDegree && 0<fDegree))
				min = fDegree;
		}} 
        }
        
		return min;
	}
	
	private void setPaintTextSize(Paint paint, int no_sp){
	    // 17 sp at a scaledDensity of 2 gives 34 px.
	    float scaledSizeInPixels = no_sp * getResources().getDisplayMetrics().scaledDensity;
	    paint.setTextSize(scaledSizeInPixels);
	}

}
