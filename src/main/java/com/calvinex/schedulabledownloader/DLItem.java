/*
 * Plain record for one download schedule. BootBroadcastReceiver reads it from JSON through Gson,
 * and CustomListAdapter shows it in a list row. Gson matches JSON keys to these field names, so
 * renaming a field stops saved values from loading into it.
 */
package com.calvinex.schedulabledownloader;

public class DLItem {
    /**
     * Passed to DLService as the URL extra and shown as the row's first line.
     */
    private String strUrl;
    /**
     * Year, month and day are used only by ONCE schedules. The month is 1-based, with January as
     * 1.
     */
    private int intYear;
    private int intDay;
    /**
     * Hour and minute go into Calendar.HOUR_OF_DAY and MINUTE for both schedule types.
     */
    private int intHh;
    private int intMm;
    private int intMonth;
    /**
     * Per-item switch; when false, no alarm is created for the item.
     */
    private boolean blOnoff;
    /**
     * Weekday flags, read only for WEEKLY schedules; each true flag gets its own weekly alarm.
     */
    private boolean blSun;
    private boolean blMon;
    private boolean blTue;
    private boolean blWed;
    private boolean blThu;
    private boolean blFri;
    private boolean blSat;
    /**
     * Passed to DLService as the FILENAMEMODE and FILENAME extras.
     */
    private String strFileNameMode;
    private String strFilename;
    /**
     * Schedule type; the receiver and adapter act only on "WEEKLY" or "ONCE".
     */
    private String strWkl;


    public String getstrUrl(){
        return strUrl;
    }
    public void setstrUrl(String strUrl){
        this.strUrl=strUrl;
    }

    public int getintYear(){
        return intYear;
    }
    public void setintYear(int intYear){
        this.intYear = intYear;
    }

    public int getintDay(){
        return intDay;
    }
    public void setintDay(int intDay){
        this.intDay = intDay;
    }

    public int getintHh(){
        return intHh;
    }
    public void setintHh(int intHh){
        this.intHh = intHh;
    }

    public int getintMm(){
        return intMm;
    }
    public void setintMm(int intMm){
        this.intMm = intMm;
    }

    public int getintMonth(){
        return intMonth;
    }
    public void setintMonth(int intMonth){
        this.intMonth = intMonth;
    }

    public boolean getblOnoff (){
        return blOnoff;
    }
    public void setblOnoff(boolean blOnoff){
        this.blOnoff = blOnoff;
    }

    public boolean getblSun (){
        return blSun;
    }
    public void setblSun(boolean blSun){
        this.blSun = blSun;
    }

    public boolean getblMon (){
        return blMon;
    }
    public void setblMon(boolean blMon){
        this.blMon = blMon;
    }

    public boolean getblTue (){
        return blTue;
    }
    public void setblTue(boolean blTue){
        this.blTue = blTue;
    }
    public boolean getblWed(){ return blWed; }
    public void setblWed(boolean blWed){
        this.blWed = blWed;
    }

    public boolean getblThu(){ return blThu; }
    public void setblThu(boolean blThu){
        this.blThu = blThu;
    }

    public boolean getblFri(){
        return blFri;
    }
    public void setblFri(boolean blFri){
        this.blFri = blFri;
    }

    public boolean getblSat(){ return blSat; }
    public void setblSat(boolean blSat){
        this.blSat = blSat;
    }

    public String getstrWkl(){
        return strWkl;
    }
    public void setstrWkl(String strWkl){
        this.strWkl = strWkl;
    }


    public String getStrFileNameMode(){
        return strFileNameMode;
    }
    public void setStrFileNameMode(String StrFileNameMode){
        this.strFileNameMode = StrFileNameMode;
    }

    public String getStrFilename(){
        return strFilename;
    }
    public void setStrFilename(String StrFilename){
        this.strFilename = StrFilename;
    }

}
