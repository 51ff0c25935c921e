/*
 * Holds a reporter name, a phone and a report date as strings, with a getter and setter for each.
 * The empty constructor leaves all three fields null until the setters fill them.
 */
package com.dorvinia.beahope.MapModule;

public class Neddies_Model {

    private String Reporter_Name;
    private String Fake_Phone;
    private String Report_Date;

    public Neddies_Model(){}

    /**
     * The arguments are assigned in order: name, phone, date.
     */
    public Neddies_Model(String name, String phone, String date) {
        Reporter_Name = name;
        Fake_Phone = phone;
        Report_Date = date;
    }

    public String getReporter_Name() {
        return Reporter_Name;
    }

    public void setReporter_Name(String name) {
        this.Reporter_Name = name;
    }

    public String getFake_Phone() {
        return Fake_Phone;
    }

    public void setFake_Phone(String phone) {
        this.Fake_Phone = phone;
    }

    public String getReport_Date() {
        return Report_Date;
    }

    public void setReport_Date(String date) {
        this.Report_Date = date;
    }

}
