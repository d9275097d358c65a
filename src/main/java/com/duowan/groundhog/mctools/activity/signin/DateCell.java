package com.duowan.groundhog.mctools.activity.signin;

//Class to hold date label and date string
class DateCell {
    public DateCell() {   
    }
    
    public DateCell(String label, String date) {
        this.label = label;
        this.date = date;
    }
    
    public String label;
    public String date;
}
