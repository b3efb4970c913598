/*
 * Holds one reminder: an id that is -1 by default, a date string and the reminder text, each with
 * a plain getter and setter and no checks on the values.
 */
package com.norlaza;

public class Remind
{
    private int _id=-1;
    private String strDate=null;
    private String strRemind=null;

    /**
     * Stores all three values as given, nulls included, so a -1 id or a null text can only come
     * from the caller.
     */
    public Remind(int _id, String strDate, String strRemind)
        {
            this._id = _id;
            this.strDate = strDate;
            this.strRemind = strRemind;
        }

    public int getId()
        {
            return (this._id);
        }

        public void setId(int id)
        {
            this._id = id;
        }

        public String getDate()
        {
            return (this.strDate);
        }

        public void setDate(String aDate)
        {
            this.strDate = aDate;
        }

        public String getRemind()
        {
            return (this.strRemind);
        }

        public void setRemind(String aRemind)
        {
            this.strRemind = aRemind;
        }

}
