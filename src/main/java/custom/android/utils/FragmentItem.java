/*
 * Pairs a fragment with the day it shows, kept as text and optionally as a Date; the Date is not
 * set by the constructor and stays null until setDate is called.
 */
package custom.android.utils;

import android.support.v4.app.Fragment;

import java.util.Date;

public class FragmentItem {
    private Fragment fragment;
    private String date_string;
    private Date date;
    public FragmentItem(Fragment f, String ds){
        fragment = f;
        date_string = ds;
    }

    public void setFragment(Fragment f){
        fragment = f;
    }

    public void setDateString(String ds){
        date_string = ds;
    }

    public void setDate(Date d){
        date = d;
    }

    public Fragment getFragment(){
        return fragment;
    }

    public String getDateString(){
        return date_string;
    }

    public Date getDate(){
        return date;
    }
}
