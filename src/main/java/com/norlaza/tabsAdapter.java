/*
 * Feeds the main ViewPager from a list of page fragments, each paired by index with an on/off
 * flag, and shows only the pages whose flag is set. The constructor fills both lists in tab order.
 * getCount, getVisibleItem and indexForVisibleFragment work on the enabled subset, while
 * isEnabled, setEnabled, getItem and indexForFragment take indices into the full list.
 * instantiateItem turns a visible position into a full-list index before the base class creates or
 * reuses the page, and getItemPosition lets pages move or drop out after setEnabled or
 * switchVisibilityForFragment change a flag and call notifyDataSetChanged.
 */
package com.norlaza;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * It is the adapter for the ViewPager of the main activity.
 */
@SuppressWarnings("deprecation")
public class tabsAdapter extends FragmentPagerAdapter {

	public FragmentManager fragmentManager = null;
	public static boolean bModeLargeScreen = false;
	/**
	 * The list is static, so building a new adapter replaces the list seen through every instance.
	 */
	static List<Fragment> fragments = null;
	
	private Context context = null;
	/**
	 * Runs parallel to fragments: entry i tells whether fragments.get(i) is shown, so both lists
	 * must grow together at the same index.
	 */
	private List<AtomicBoolean> flags = null;
    
	public tabsAdapter(Context context, FragmentManager fm, boolean bModeLarge) {
        super(fm);

    	flags = null;
        fragmentManager = fm;
        this.context = context;
        fragments = new ArrayList<Fragment>();
        bModeLargeScreen = bModeLarge;
        
        flags = new ArrayList<AtomicBoolean>();
        
        // <<<<<<<<<<<<<<<<<<<<<<<< We remove all the fragments, if they are! >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        
        addFragment(settingsFragment.class, null, true);
        // The call order fixes the full-list order; calendarFragment is hidden in large-screen
        // mode, and the diary pages follow settingsFragment.bModeDiary.
        addFragment(calendarFragment.class, null, !bModeLargeScreen);
        addFragment(feelingFragment.class, null, settingsFragment.bModeDiary);
        addFragment(healthFragment.class, null, settingsFragment.bModeDiary);
        addFragment(editFragment.class, null, true);
        addFragment(chartFragment.class, null, settingsFragment.bModeDiary);
        // The life diagram page also needs weight or temperature to be the current graphics mode.
        addFragment(lifeDiagramFragment.class, null, settingsFragment.bModeDiary && (
        		ConceptioDeMente.iMode_Weight == ConceptioDeMente.modeGraphics || ConceptioDeMente.iMode_Temperature == ConceptioDeMente.modeGraphics));
        addFragment(infoFragment.class, null, true);
        
        notifyDataSetChanged();
    } //tabsAdapter

    @Override
    public Fragment getItem(int index) {
		// Takes a full-list index, which instantiateItem supplies.
		return fragments.get(index);
    } //getItem

    public void addFragment (Class<?> aClass, Bundle bundle, boolean bEnabled) {
    	String strFragmentName = aClass.getName();
		// A fragment left in the manager under the class-name tag is removed, and
		// executePendingTransactions finishes that removal at once; both branches then add a fresh
		// instance.
		Fragment fragment = fragmentManager.findFragmentByTag(strFragmentName);
		
		if (null != fragment) {
			fragmentManager.beginTransaction().remove(fragment).commit();
        	fragmentManager.executePendingTransactions();
    			
			fragments.add(Fragment.instantiate(context, strFragmentName, bundle));
			
		} else {
    		fragments.add(Fragment.instantiate(context, strFragmentName, bundle));
    	} //if
    	
    	flags.add(new AtomicBoolean(bEnabled));
    } //addFragment

    public void addFragment (Class<?> aClass, int index, Bundle bundle, boolean bEnabled) {
    	String strFragmentName = aClass.getName();
    	Fragment fragment = fragmentManager.findFragmentByTag(strFragmentName);
		
		if (null != fragment) {
	    	fragmentManager.beginTransaction().remove(fragment).commit();
	    	fragmentManager.executePendingTransactions();
    	} //if
			
    	// The index must lie from 0 to the list size, and the flag goes in at the same index so
    	// the two lists stay aligned.
    	fragments.add(index, Fragment.instantiate(context, strFragmentName, bundle));
    	
    	flags.add(index, new AtomicBoolean(bEnabled));
    } //addFragment

    /**
     * Takes a full-list index, not a visible position.
     */
    public boolean isEnabled(int index) {
        return flags.get(index).get();
    } //isEnabled

    public void setEnabled(int index, boolean isEnabled) {
        flags.get(index).set(isEnabled);
        notifyDataSetChanged();
    } //setEnabled

    /**
     * Returns the first fragment whose simple class name matches, or -1 when none does.
     */
    public int indexForFragment (String anFragmentName) {
    	int fragmentIndex = -1;
        
        for (Fragment fragmentCurrent : fragments) {
        	fragmentIndex++;
        	
        	if (fragmentCurrent.getClass().getSimpleName().equals(anFragmentName)) return fragmentIndex;
        } //for
        
        return -1;
    } //indexForFragment

    /**
     * Counts only enabled fragments: with calendarFragment hidden and the diary pages shown,
     * feelingFragment is full index 2 but visible index 1.
     */
    public int indexForVisibleFragment (String anFragmentName) {
    	int fragmentIndex = -1;
    	
        List<Fragment> fragmentsVisible = getEnabledFragments();

        for (Fragment fragmentCurrent : fragmentsVisible) {
        	fragmentIndex++;
        	
        	if (fragmentCurrent.getClass().getSimpleName().equals(anFragmentName)) return fragmentIndex;
        } //for
        
        return -1;
    } //indexForVisibleFragment

    public Fragment getVisibleItem(int index) {
		return getEnabledFragments().get(index);
    } //getVisibleItem
    
    /**
     * Acts on the first fragment of that class only and returns true only when its flag actually
     * flipped, so the pager is refreshed just on a real change; an unknown name returns false.
     */
    public boolean switchVisibilityForFragment (String anFragmentName, boolean aValue) {
        int fragmentIndex = -1;

        for (Fragment fragmentCurrent : fragments) {
        	fragmentIndex++;
        	
        	if (!fragmentCurrent.getClass().getSimpleName().equals(anFragmentName)) continue;
        	
        	if (aValue != flags.get(fragmentIndex).get()) {
        		flags.get(fragmentIndex).set(aValue);
                notifyDataSetChanged();
                return true;
        	} else return false;
        } //for
        
        return false;
    } //switchVisibilityForFragment
    
    private List<Fragment> getEnabledFragments() {
        List<Fragment> resultList = new ArrayList<Fragment>();
        for (int index =0; index < fragments.size(); index++){
            if (flags.get(index).get())
                resultList.add(fragments.get(index));
        } //for
        
        return resultList;
    } //getEnabledFragments

    @Override
    public int getCount() {
    	// The count is the number of set flags, the same as the size of getEnabledFragments.
    	int numberOfFragmnts = 0;
    	for (AtomicBoolean flag : flags)
    		if (flag.get()) numberOfFragmnts++;
    	
        return numberOfFragmnts;
    } //getCount

    @Override
    public void notifyDataSetChanged() {
        // Any exception from the base refresh is discarded and the call returns normally.
        try {
            super.notifyDataSetChanged();
            
        }catch (Exception e) {
        } //try
    } //notifyDataSetChanged

    @Override
    public int getItemPosition(Object object) {
        // A page takes the place of its class among the visible tabs (a page the pager kept from
        // an earlier adapter included); a page whose tab is hidden is dropped.
        int position = indexForVisibleFragment(object.getClass().getSimpleName());
        return position >= 0 ? position : POSITION_NONE;
    } //getItemPosition

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // The visible position is mapped to the position in the full list of fragments.
        List<Fragment> enabled = getEnabledFragments();
        Fragment fragment = enabled.get(position);
        // Passing the full-list index keeps the default getItemId, which returns the position, the
        // same for each fragment however many tabs are hidden, so the base class finds its cached
        // fragment under the same tag; getItem then receives that full index.
        position = fragments.indexOf(fragment);    
        
        return super.instantiateItem(container, position);
    } //instantiateItem
} //tabsAdapter
