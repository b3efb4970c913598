/*
 * Holds one dated record: an id, a date string, weight, temperature, two integer fields
 * (mns_intensity and ovl_prs), a second date string, a health code string and an integer feeling
 * code, each with a plain getter and setter and no checks. The constructor sets only six of these
 * fields, so copyEntry, which goes through that constructor, returns a copy whose mns_intensity,
 * ovl_prs and lastSexDate are back at their defaults of -1, -1 and null.
 */
package com.norlaza;

public class Entry
{
    /**
     * Stays -1 only until the constructor runs, since the constructor always assigns the id it is
     * given.
     */
    private int _id = -1;
    private String strDate = null;

    private float weight = 0;  // weight
    private float temperature = 0; // temperature

    /**
     * The -1 start values are never set by the constructor, only by setMnsIntensity and
     * setOvlIntensity.
     */
    private int mns_intensity = -1;
    private int ovl_prs =  -1;

    private String lastSexDate = null;

    /**
     * This default of 27 '0' characters is always replaced by the constructor, which stores
     * cHealth as given, even null.
     */
    private String codeHealth = "000000000000000000000000000";

    private int codeFeeling = 0;

    public Entry(int _id, String date, float mWeight, float mTemperature, String cHealth, int cFeeling)
    {
        this._id = _id;
        this.strDate = date;
        this.weight =  mWeight;
        this.temperature = mTemperature;
        this.codeHealth = cHealth;
        this.codeFeeling = cFeeling;
    }

    /**
     * Copies only the six constructor fields; the copy's strings are the same String objects,
     * which is harmless because String is immutable.
     */
    public Entry copyEntry()
    {
        return (new Entry(getId(), getDate(), getWeight(), getTemperature(), getCodeHealth(), getCodeFeeling()));
    }

    public int getId()
    {
        return (this._id);
    }

    public void setId(int anId)
    {
        this._id = anId;
    }

    public String getDate()
    {
        return (this.strDate);
    }

    public void setDate(String aDate)
    {
        this.strDate = aDate;
    }

    public float getWeight()
    {
        return (this.weight);
    }

    public void setWeight(float aWeight)
    {
        this.weight = aWeight;
    }

    public float getTemperature()
    {
        return (this.temperature);
    }

    public void setTemperature(float aTemperature)
    {
        this.temperature = aTemperature;
    }

    public int getMnsIntensity()
    {
        return (this.mns_intensity);
    }

    public void  setMnsIntensity(int aMnsIntensity)
    {
        this.mns_intensity = aMnsIntensity;
    }

    /**
     * Reads and writes the field ovl_prs, not a field with Ovl in its name.
     */
    public int getOvlIntensity()
    {
        return (this.ovl_prs);
    }

    public void setOvlIntensity(int aOvlIntensity)
    {
        this.ovl_prs = aOvlIntensity;
    }

    public String getLastSexDate()
    {
        return (this.lastSexDate);
    }

    public void setLastSexDate(String theLastSexDate)
    {
        this.lastSexDate = theLastSexDate;
    }

    public String getCodeHealth()
    {
        return (this.codeHealth);
    }

    public void setCodeHealth(String aCodeHealth)
    {
        this.codeHealth = aCodeHealth;
    }

    public int getCodeFeeling()
    {
        return (this.codeFeeling);
    }

    public void setCodeFeeling(int aCodeFeeling)
    {
        this.codeFeeling = aCodeFeeling;
    }
}
