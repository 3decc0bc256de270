/*
 * Hands the base SQL runner presenter a list holding one database entry, labelled "RSL", that
 * wraps the given database.
 */
package com.zenlano.rsl.business.presenters.maint;

import com.zenlano.business.presenters.SQLRunnerPresenter;
import com.zenlano.interfaces.IDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionality for running SQL against the local rsl databases
 */
public class RSLSQLRunnerPresenter extends SQLRunnerPresenter
{
    public RSLSQLRunnerPresenter(IDatabase db)
    {
        super(getDBList(db));
    }

    private static List<DBEntry> getDBList(final IDatabase db)
    {
        // The initial capacity of three only sizes the list, which ends up holding one entry.
        List<DBEntry> databases = new ArrayList<DBEntry>(3);
        databases.add(new DBEntry("RSL",db));
        return databases;
    }


}
