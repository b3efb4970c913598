/*
 * Binds a list of titles to rows, each with an icon, a title and, for weight and temperature, a
 * radio group of units. The chosen unit index goes into static fields of feelingFragment. Tapping
 * the icon or the title highlights the row, sets the chart kind in ConceptioDeMente, redraws
 * lifeDiagramFragment when checkTabs allows it and selects the chart tab. list, context and
 * vActive are static, so a new adapter or a rebind changes them for every instance.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Класс построит форму в соответствии с данными, необходимый интерфейс RecyclerAdapter
 */
public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.viewHolder> {

    /**
     * Set by each constructor call, so the latest adapter's list is the one used everywhere.
     */
    static List<String> list=null;
    private static Context context;
    /**
     * Radio buttons get ids starting at this value, so checkedId minus idRadio is the unit index;
     * with a base of 1, pounds gets id 2 and index 1.
     */
    private static int idRadio=1;
    /**
     * Kept between clicks, so once set, any later click on the icon selects this tab again.
     */
    private static ActionBar.Tab changedTab=null;
    /**
     * The layout of the highlighted row; onBindViewHolder compares it by identity, so the
     * highlight follows whichever holder owns that layout.
     */
    public static View vActive=null;
    
    Resources res;
    
    /**
     * Создает View object (View holder)
     */
    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler,parent,false);
        // The static context and res are refreshed from the parent each time a holder is created.
        context=parent.getContext();
        res=context.getResources();
        return new viewHolder(v);
    }

    /**
     * Количество объектов в списке
     */
    @Override
    public int getItemCount()
    {
        return list.size();
    }
    
    /**
     * Заполняем строки в списке
     */
    @Override
    public void onBindViewHolder(final viewHolder listViewItem, int position){
    	
        final String recyclerTitle=list.get(position);
        
       	if (vActive==listViewItem.layout) {
	        listViewItem.layout.setBackgroundResource(R.color.myColorYellowDark);
       	} else {
	        listViewItem.layout.setBackgroundResource(R.color.myColorYellow);
       	}
        listViewItem.title_chart.setText(recyclerTitle);
        listViewItem.title_chart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the title runs the icon's click handler.
				listViewItem.image.performClick();
			}
		});

        // Ids run from idRadio upward, one per unit, so for weight they are 1, 2 and 3.
        int lastId=idRadio;
        int[] strRadio=null;
        if (recyclerTitle.equals(context.getString(R.string.weight))) {
        	strRadio=new int[]{R.string.kilograms, R.string.pounds, R.string.stones};
		} else if (recyclerTitle.equals(context.getString(R.string.temperature))) {
			strRadio=new int[]{R.string.C, R.string.F};
		}

        // The iBoth parent mode is replaced with iMotherOnly on every bind.
        if (ConceptioDeMente.iBoth==ConceptioDeMente.modeParent) {
        	ConceptioDeMente.modeParent=ConceptioDeMente.iMotherOnly;
        }
        if (null!=strRadio) {
        	listViewItem.rgVariable.setVisibility(View.VISIBLE);
    		listViewItem.rgVariable.setOnCheckedChangeListener(new radioClick(context, recyclerTitle));
    		// A rebound holder still has the buttons of its last row.
    		listViewItem.rgVariable.removeAllViews();
    		
    		for (int j=0; j<strRadio.length; j++) {
    			RadioButton rb=new RadioButton(context);
    			rb.setButtonDrawable(context.getResources().getDrawable(R.drawable.radiobutton_design));
    			rb.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    			TextViewCompat.setTextAppearance(rb, R.style.additionalText);
    			rb.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
    			rb.setText(context.getString(strRadio[j]));
    			if (recyclerTitle.equals(context.getString(R.string.weight))) {
    				// A button is checked when the stored index equals its position; for example,
    				// mode_weights 1 checks the second button.
    				rb.setChecked(feelingFragment.mode_weights==(lastId-idRadio));
				} else if (recyclerTitle.equals(context.getString(R.string.temperature))) {
					rb.setChecked(feelingFragment.mode_temperature==(lastId-idRadio));
				} else {
					rb.setChecked((lastId-idRadio)==(ConceptioDeMente.modeParent-ConceptioDeMente.iMotherOnly));
				}
    			rb.setId(lastId);
        		listViewItem.rgVariable.addView(rb);
        		
        		lastId++;
			}
		}
        
        listViewItem.image.setContentDescription(recyclerTitle);
        listViewItem.image.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {

				LinearLayout ll=(LinearLayout)v.getParent();
				// A second tap on the highlighted row keeps the highlight but still goes on to set
				// the mode and switch tabs.
				if (null!=vActive && vActive==ll) {

				} else {
					if (null!=vActive) {
				        vActive.setBackgroundResource(R.color.myColorYellow);
					}
			        ll.setBackgroundResource(R.color.myColorYellowDark);
			        vActive=ll;
				}
				
				if (null!=vActive) {
					// Setting needDate to the selected date makes a later pinch on the chart
					// centre on that day.
					ConceptioDeMente.needDate=calendarFragment.currentDate;
					
					// An interstitial ad is loaded only when paidMode is 0 and an ad request
					// exists.
					if (PregPager.paidMode==0 && null!=PregPager.adRequest) {
						PregPager.interstitial.loadAd(PregPager.adRequest);
					}
					
					if (v.getContentDescription().equals(context.getString(R.string.weight))) { //Весы, смена настроек и переход нужна
				        	ConceptioDeMente.modeGraphics=ConceptioDeMente.iMode_Weight;
				        	
				        	// The chart is redrawn only when checkTabs reports the chart fragment;
				        	// the tab is chosen either way.
				        	if (PregPager.checkTabs(context, "lifeDiagramFragment")) {
				        		lifeDiagramFragment.reset(context);
				        	}
				        	changedTab=PregPager.lifeTab;
							
					} else if (v.getContentDescription().equals(context.getString(R.string.temperature))) { //ВБТ, смена настроек и переход нужна
				        	ConceptioDeMente.modeGraphics=ConceptioDeMente.iMode_Temperature;
				        	
				        	if (PregPager.checkTabs(context, "lifeDiagramFragment")) {
				        		lifeDiagramFragment.reset(context);
				        	}
				        	changedTab=PregPager.lifeTab;
					}
					if (changedTab!=null){
						changedTab.select();
					}
				}
			}
		});

        if (recyclerTitle.equals(context.getString(R.string.weight))) {
        	listViewItem.image.setImageResource(R.drawable.ic_weights);

        } else if (recyclerTitle.equals(context.getString(R.string.temperature))) {
        	listViewItem.image.setImageResource(R.drawable.ic_temperature);
        }
    }
    
    public recyclerAdapter(List<String> pTitles){
    	list = pTitles;
    }

    /**
     * Caches the row's views from item_recycler once, so binding does not look them up again.
     */
    static public class viewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView title_chart;
        ImageButton buttonDo;
        RadioGroup rgVariable;
        LinearLayout layout;

        public viewHolder(View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.image);
            title_chart=(TextView)itemView.findViewById(R.id.title_chart);
            rgVariable=(RadioGroup)itemView.findViewById(R.id.rgVariable);
            layout=(LinearLayout)itemView.findViewById(R.id.layout); 
        }
    }
    
/**
 * Turns a checked id back into an index by subtracting idRadio; for titles other than weight and
 * temperature, id idRadio+1 selects father-only and any other id selects mother-only.
 */
public static class radioClick implements RadioGroup.OnCheckedChangeListener{
		
		Context context;
		String modeTitle;
		
		/**
		 * Private, so only this adapter creates it, binding each one to the title of its row.
		 */
		private radioClick(Context c, String smodeTitle) {
			context=c;
			modeTitle=smodeTitle;
		}
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
 	        if (modeTitle.equals(context.getString(R.string.weight))) {
				feelingFragment.mode_weights=checkedId-idRadio;
			} else if (modeTitle.equals(context.getString(R.string.temperature))) {
				feelingFragment.mode_temperature=checkedId-idRadio;
			} else { // Параметры графика - для мамы и папы
				if (checkedId==idRadio+1) { // Папа
					ConceptioDeMente.modeParent=ConceptioDeMente.iFatherOnly;
				} else { // Мама
					ConceptioDeMente.modeParent=ConceptioDeMente.iMotherOnly;
				}
			}
		}
	}
}
