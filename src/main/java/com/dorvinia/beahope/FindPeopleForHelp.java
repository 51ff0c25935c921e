package com.dorvinia.beahope;

/**
 * The user's map: AdminFindPeopleForHelp with the own location kept under Users/<uid>.
 */
public class FindPeopleForHelp extends AdminFindPeopleForHelp {

    public FindPeopleForHelp() {
        ownLocationNode = "Users";
    }
}
