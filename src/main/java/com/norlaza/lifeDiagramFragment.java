/*
 * Draws a weight or temperature chart over a date window held in the static fields start and end,
 * and lets the user pan, zoom and tap it. reset() collects the dates that have a value for the
 * chosen kind, sets min and max, picks the window for the current mode and redraws through
 * chartFragment. OnImageTouchListener changes the same window on each gesture, clamps it with
 * checkingStartEnd(), rebuilds dia and redraws. All chart state is static, so it is shared by
 * every instance of the fragment and can be driven from other classes through reset().
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * Выбор режима графика, отображение графика функцональности
 * 
 */
public class lifeDiagramFragment extends Fragment {
	
	/**
	 * The views are static so that the static reset() can reach them; they stay null until
	 * onCreateView() runs with a non-null container, and until then reset() does nothing.
	 */
	public static ImageView imView=null;
	private static TextView tvDateTitle=null;
	private static TextView tvTitle=null;
	private static ImageButton buttonShow=null;
 	
    protected static Bitmap bitmap=null;
    private static Context fragmentContext=null;
    
    /**
     * Null when fewer than two dates match; reset() reads its first and last elements as min and
     * max, so it relies on the order datesFromFile returns.
     */
    protected static int[] dates=null; // Массив всех дат подходящих по маске
    public static int start=0; // Начальная дата для построения графика - от текущей даты отнимаем 1 месяц
    public static int min=0; // Минимальная дата для в полном графике
    public static int end=0; // Конечная дата для построения графика
    public static int max=0; // Максимальная дата для в полном графике
    
    /**
     * mode_chart switches between these two values when the show button is pressed: last shows
     * about a month ending at currentDate, full spans every stored date.
     */
    final static int mode_last=0;
    final static int mode_full=1;
    static int mode_chart=0;
    
    /**
     * Rebuilt from healthFragment.getDiagram for the new window before each touch redraw.
     */
    public static float[][] dia=null;
    
    
    /**
     * Stops setUserVisibleHint() from drawing again after onCreateView() has already drawn.
     */
    boolean isFragmentLoaded = false;   // flag to ensure work is done only if needed
	
	@Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fertility , container , false);
        
        // With a null container nothing is bound, reset() is not called and isFragmentLoaded stays
        // false.
        if (container != null) {
	        fragmentContext=container.getContext();
	        tvDateTitle=(TextView)view.findViewById(R.id.date_title);
	        tvTitle=(TextView)view.findViewById(R.id.title_diagram);
	        imView=(ImageView)view.findViewById(R.id.diagram);
	        imView.setOnTouchListener(new OnImageTouchListener(fragmentContext));
	        buttonShow=(ImageButton)view.findViewById(R.id.show);
	        // Shown at first; reset() hides it when the last-mode window already covers all the
	        // data.
	        buttonShow.setVisibility(View.VISIBLE);
	        buttonShow.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// For example, a press in last mode switches to full and shows the minus icon;
					// the next press returns to last with the plus icon.
					if (mode_last==mode_chart) {
						mode_chart=mode_full;
						buttonShow.setImageDrawable(dialogs.getDrawable(fragmentContext, R.drawable.ic_minus));
					} else {
						mode_chart=mode_last;
						buttonShow.setImageDrawable(dialogs.getDrawable(fragmentContext, R.drawable.ic_plus));
					}
					// Recomputes start and end for the new mode and redraws.
					reset(fragmentContext); 
					
				}
			});
	        
	        reset(fragmentContext);
	        isFragmentLoaded=true;    
        }
        
        return view;
    }
	
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // fragmentContext is static, so this can draw for an instance whose own view was never
        // bound, as long as an earlier instance captured a context.
        if (isVisibleToUser && !isFragmentLoaded && fragmentContext!=null) {
            reset(fragmentContext);
            isFragmentLoaded=true;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
    	System.gc();
    	super.finalize();
    }
	
    /**
     * Сброс настроек графика (дата на которой он построен)
     * @param context
     */
	public static void reset(Context context) {
				
		// Calling this before any view exists is a no-op.
		if (context!=null && tvDateTitle!=null) {
			

			String strTitle=calendarFragment.getDateTitle(context);
			if (strTitle!=null) {
				tvDateTitle.setText(strTitle);
				
				// The title gets a different background when the selected date is today.
				if (calendarFragment.NOW==calendarFragment.currentDate) {
					tvDateTitle.setBackgroundResource(R.drawable.selected_day_now);
				} else {
					tvDateTitle.setBackgroundResource(R.drawable.selected_day);
				}
				
				String masque=null;
				// Modes other than weight and temperature leave masque null, so dates becomes null
				// and the chart is not redrawn.
				if (ConceptioDeMente.iMode_Weight==ConceptioDeMente.modeGraphics) {
					masque="wgt"; 
				} else if (ConceptioDeMente.iMode_Temperature==ConceptioDeMente.modeGraphics) {
					masque="tmp"; 
				}
				if (masque!=null) {
					dates=getDatesByMasq(context, masque);
				} else {
					dates=null;
				}
					
				// When dates is null, min, max, start and end keep their previous values.
				if (dates!=null) {
					min=dates[0]; // Минимальная дата для в полном графике
					max=dates[dates.length-1]; // Максимальная дата для в полном графике
					// Raising max to NOW lets the window reach today even when the last entry is
					// older.
					max=Math.max(max, calendarFragment.NOW);
					
					// Example: currentDate 100, monthLong 30, min 50, max 120 gives start 70 and
					// end 105 in last mode, or start 50 and end 125 in full mode.
					start=(mode_full==mode_chart) ? min : Math.max((calendarFragment.currentDate-ConceptioDeMente.monthLong), min); // Начальная дата для построения графика - от текущей даты отнимаем размер графика
					end=(mode_full==mode_chart) ? (max+5) : Math.min(calendarFragment.currentDate, max)+5; // Конечная дата для построения графика + 5 дней
					
					// The toggle is shown when data lies before the last-mode window or more than
					// 5 days after currentDate.
					if (min<(calendarFragment.currentDate-ConceptioDeMente.monthLong) || max>(calendarFragment.currentDate+5)) {
						buttonShow.setVisibility(View.VISIBLE);
					} else {
						buttonShow.setVisibility(View.GONE);
					}
					
					if (tvTitle!=null) {
						if (ConceptioDeMente.iMode_Weight==ConceptioDeMente.modeGraphics) {
							tvTitle.setText(context.getString(R.string.title_weight));
						} else if (ConceptioDeMente.iMode_Temperature==ConceptioDeMente.modeGraphics) {
							tvTitle.setText(context.getString(R.string.title_temperature));
						}						
					}
					
					if (imView!=null) {
						// Draws straight into imView, using the window just computed.
						chartFragment.compGraphics(context, imView, start, end, ConceptioDeMente.modeGraphics, ConceptioDeMente.modeParent);
					}
				}
			}	

		}											 
	}

	/**
	 * Собираем даты, подходящие по маске
	 * @param context
	 * @param strMasq Маска для выборки дат
	 * @return
	 */
	public static int[] getDatesByMasq(Context context, String strMasq) {
        // Returns, in file order, the dates from FILE_TODAY for which getValueByMasque gives a
        // non-null value; returns null for a null or empty mask, when no dates are read, or when
        // fewer than two dates match.
        int[] datesPresent;
        int[] dates;
		if (null!=strMasq && 0<strMasq.length()) {
        	datesPresent=ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
	        if (null!=datesPresent) {
	       		List<Integer> listItems=new ArrayList<Integer>();
	       		Object value;
				for (int date : datesPresent) {				
	        		value=healthFragment.getValueByMasque(context, date, strMasq);
	        		if (null!=value) {
						listItems.add(date);
					}
				}
		       	// A single match counts as no data, so any returned array has at least two
		       	// elements.
		       	if (1<listItems.size()) {
					dates=new int[listItems.size()];
			    	for (int i=0; i<listItems.size(); i++) {
			    		dates[i]=listItems.get(i);
			    	} 
				} else {
					dates=null;
				}
			} else {
				dates=null;
			}
        } else {
			dates=null;
		}
		return dates;
	}
	

	/**
	 * Апгрейд компонента ImageView с возможность приблизить и отдалить график распив или двигая пальцем
	 *
	 */
	public static class OnImageTouchListener implements View.OnTouchListener {
		/**
		 * The point where the first finger went down, used both for tap detection and as the
		 * origin of a drag.
		 */
		PointF startPoint = new PointF();    
		PointF midPoint = new PointF();
		Context imageContext=null;
		/**
		 * A release counts as a tap only when it comes within 200 ms of the press and within a
		 * distance of 15, as measured by chartFragment.distance.
		 */
		int click_maximal_time=200;
		int click_maximal_distance=15;
	    
		private long timePress = -1;
	    /**
	     * The spacing between the two fingers when the second one went down; pinch ratios are
	     * measured against it.
	     */
	    float oldDist = 1f;
	    /**
	     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch.
	     */
	    int mode = 0;
	    /**
	     * The window before the latest change, which checkingStartEnd() restores when a change
	     * would leave it too narrow.
	     */
	    int prevStart=0;
	    int prevEnd=0;
	    /**
	     * The window at the moment of the press; a drag offsets this value, so repeated MOVE
	     * events do not add up.
	     */
	    int pressStart=0;
	    int pressEnd=0;
	    
		 
		public OnImageTouchListener(Context context) {
			imageContext=context;
		}
	    
	    /**
	     * Euclidean distance between pointers 0 and 1; both callers wrap it in a try because it
	     * needs a second pointer.
	     */
	    private float spacing(MotionEvent event) {
	    	float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        return (float)Math.sqrt(x * x + y * y);
	    }

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Taken before any change, so the pan and zoom steps in this event scale with the
			// window width at the time of the event.
			int range=lifeDiagramFragment.end-lifeDiagramFragment.start;
	        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN is matched for any
	        // finger.
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        
	            case MotionEvent.ACTION_DOWN: // первое нажатие 
	            	startPoint.set(event.getX(), event.getY());
	            	timePress = System.currentTimeMillis();
	            	// A drag moves the window it had when the finger went down.
	            	pressStart=start;
	            	pressEnd=end;
	            	mode = 1;
	                return true;
	            case MotionEvent.ACTION_POINTER_DOWN: // второй раз нажали (масштабирование)
	                try {
	                	// If spacing fails, oldDist keeps its previous value.
	                	oldDist = spacing(event);
	                } catch (Exception e) {}
	                mode = 2;
	                return true;
	            case MotionEvent.ACTION_UP:
	            	
	            	float endX = event.getX();
	            	float endY = event.getY();
	            	// Both conditions must hold; a long press or a slide counts as a pan, not a
	            	// tap.
	            	boolean isClick = ((System.currentTimeMillis() - timePress < click_maximal_time) 
	            	            			&& (click_maximal_distance > chartFragment.distance(imageContext, endX, endY, startPoint.x, startPoint.y)));
	            	
		        	
		        	if (isClick) {
		        		// Выяснить дату для дня на которой нажали 
		        		ConceptioDeMente.reper = (int)startPoint.x;
		        		ConceptioDeMente.needDate = 0;
		        		
		        		
	                	// The window is unchanged here, but it is still clamped to [min, max]
	                	// before drawing.
	                	checkingStartEnd();
		        		
		        		// перерисовка
					    try {
							dia=healthFragment.getDiagram(imageContext, start, end, (ConceptioDeMente.iMode_Weight==ConceptioDeMente.modeGraphics) ? "wgt" : "tmp");
       			            Bitmap bitmap=chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.modeGraphics, ConceptioDeMente.modeParent); 
	       			    	// With no bitmap, the no-dates message is shown and reset() rebuilds
	       			    	// everything from the stored data; any throwable in the redraw is
	       			    	// swallowed and the old image stays.
	       			    	if (bitmap!=null) {
	       			    		((ImageView)v).setImageBitmap(bitmap);
							} else {
								PregPager.messageAbout(imageContext, null, imageContext.getString(R.string.noDates));

			                	reset(imageContext);
							}
						} catch (Throwable e) {
						}
	        		}
	        		// ACTION_UP and ACTION_POINTER_UP fall through to the end, which clears mode.
	        		break;
	        		
		        case MotionEvent.ACTION_POINTER_UP:
		        	break;
	                 
	            case MotionEvent.ACTION_MOVE:
	                if (mode == 1) { // движение пальцем
	                	
	        		  	// delta works out to range*moveX/(5*width); with width 500, a move of 100
	        		  	// and range 35 it is 1.4, so start 70 becomes (int)68.6 = 68 and dragging
	        		  	// right moves the window to earlier dates.
	        		  	float moveX=event.getX()-startPoint.x;
	                	if (0!=moveX) {
		            		// Uses the static imView for the width, not the touched view v.
		            		float amplitude=imView.getWidth()/moveX;
		            		float delta=range/(5f*amplitude);
		            		prevStart=start;
		            		prevEnd=end;
		            		start=(int)(pressStart-delta);
		            		end=(int)(pressEnd-delta);
		            		
		                	checkingStartEnd();
	
			        		// перерисовка
						    try {
								dia=healthFragment.getDiagram(imageContext, start, end, (ConceptioDeMente.iMode_Weight==ConceptioDeMente.modeGraphics) ? "wgt" : "tmp");
	       			            Bitmap bitmap=chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.modeGraphics, ConceptioDeMente.modeParent); 
		       			    	if (bitmap!=null) {
		       			    		((ImageView)v).setImageBitmap(bitmap);
								} else {
									PregPager.messageAbout(imageContext, null, imageContext.getString(R.string.noDates));
				                	reset(imageContext);
								}
							} catch (Throwable e) {
							}
	                		 
		            	 }
	                	
	                	
	                } else if (mode == 2) {
	                	// oldDist keeps its value from ACTION_POINTER_DOWN, so every MOVE event
	                	// applies another step sized from the whole pinch so far.
	                	float newDist=0;
	                	//zoom
	                    try {
	                    	newDist = spacing(event);
	                    } catch (Exception e) {}

	                	// Skips the step when either spacing is zero or the fingers are 10 or less
	                	// apart.
	                	if (0!=newDist && 0!=oldDist && !(10f>=newDist)) {

		                	// Example: range 40 and spacing going from 100 to 200 give a ratio of
		                	// 2 and a deltaX of 2, so spreading the fingers narrows the window by
		                	// 2 days.
		                	float ratio=newDist/oldDist;
		                    float deltaX=range/(10f*ratio);
		                    prevStart=start;
		            		prevEnd=end;
		                    
		        			// Дата (на масшабированом графике)
	        			    if (start<=ConceptioDeMente.needDate && end>=ConceptioDeMente.needDate) {
	        			    	float newRange=range;
		                	    if (newDist>oldDist) {
			                	    newRange-=deltaX;
		                	    } else {
			                	    newRange+=deltaX;
		                	    }
		                	    start=(int)(ConceptioDeMente.needDate-(newRange/2f));
		                	    end=(int)(ConceptioDeMente.needDate+(newRange/2f));
	        			    } else {
		                	    // Otherwise each edge moves by deltaX/2: inward when spreading,
		                	    // outward when pinching.
		                	    if (newDist>oldDist) {
			                	    start=(int)(start+(deltaX/2f));
			                		end=(int)(end-(deltaX/2f));
		                	    } else {
			                	    start=(int)(start-(deltaX/2f));
			                		end=(int)(end+(deltaX/2f));
		                	    }
	        			    }
		                	
		                	checkingStartEnd();
		                	
        			        // перерисовка
						    try {
								dia=healthFragment.getDiagram(imageContext, start, end, (ConceptioDeMente.iMode_Weight==ConceptioDeMente.modeGraphics) ? "wgt" : "tmp");
	       			            Bitmap bitmap=chartFragment.makeGraphics(imageContext, start, end, ConceptioDeMente.modeGraphics, ConceptioDeMente.modeParent); 
		       			    	if (bitmap!=null) {
		       			    		((ImageView)v).setImageBitmap(bitmap);
								} else {
									PregPager.messageAbout(imageContext, null, imageContext.getString(R.string.noDates));
				                	reset(imageContext);
								}
							} catch (Throwable e) {
							}
		                }
	                }
	                 
	                return true;
	            default:
	            	return true;
	        }

	        // Only the ACTION_UP and ACTION_POINTER_UP cases reach this line; every other case
	        // returns earlier.
	        mode = 0;
	        return true;		
		}
		
		private void checkingStartEnd() {
        	// Clamps the window to [min, max]; a window before min moves to it whole. If clamping
        	// leaves it under 5 days wide, prevStart and prevEnd are restored, so a gesture pressed
        	// against an edge stops instead of shrinking the chart.
        	if (start<min) {
        		// Example: min 50, start 45, end 80 becomes start 50, end 85, keeping the width.
        		end+=min-start;
        		start=min;
        	}
        	// Example: max 120 and end 125 gives end 120, so this edge narrows instead of
        	// shifting.
        	if (end>max) {
        		end=max;
        	}
        	
        	// Устанавливаем минимум на 5 дней
        	if ((end-start)<5) {
        		// After a tap, prevStart and prevEnd still hold the values from the last drag or
        		// pinch.
        		start=prevStart;
        		end=prevEnd;
        	}
		}

	} 
	
}
