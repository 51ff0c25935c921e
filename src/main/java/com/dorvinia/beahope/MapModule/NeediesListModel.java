/*
 * Holds a name, a phone number and an ID as strings for one list entry.
 * AdapterRecyclerViewNeediesList shows the name and phone and passes the ID on. The empty
 * constructor leaves all three null.
 */
package com.dorvinia.beahope.MapModule;

public class NeediesListModel {

    private String Name,Needy_Phone,ID;

    public NeediesListModel(String name, String needy_Phone, String ID) {
        Name = name;
        Needy_Phone = needy_Phone;
        this.ID=ID;
    }

    public NeediesListModel(){

    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNeedy_Phone() {
        return Needy_Phone;
    }

    public void setNeedy_Phone(String needy_Phone) {
        Needy_Phone = needy_Phone;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

}
