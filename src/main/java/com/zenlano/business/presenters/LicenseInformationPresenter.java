/*
 * Supplies a fixed two-level list of third-party license notices. The constructor builds one group
 * each for OpenSSL, SQLCipher and Lua, and each group has a single child row whose text is
 * "Regarding <name> ..." followed by the notice loaded from the resource strings. The list
 * callbacks index into that list and do not consult listId.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ListHolder;

import java.util.ArrayList;

public class LicenseInformationPresenter extends BasePresenter
{
    /**
     * The row layout and text ids are offsets from LIST, which keeps them distinct from it.
     */
    public static final int LIST = 10;

    public static final int LIST_GROUPROW_LAYOUT = LIST + 1;
    public static final int LIST_GROUPROW_TEXT = LIST + 2;
    public static final int LIST_CHILDROW_LAYOUT = LIST + 3;
    public static final int LIST_CHILDROW_TEXT = LIST + 4;

    private ArrayList<ListHolder> _license = new ArrayList<ListHolder>();

    public LicenseInformationPresenter()
    {
        initialize();
    }

    private static String SQLCipherLiscenseText()
    {
        return _system.Resources().getResourceString("SQLCipherLicenseText");
    }

    private static String openSSLLicenseText()
    {
        return _system.Resources().getResourceString("OpenSSLLicenseText");
    }

    private static String LuaLicenseText()
    {
        return _system.Resources().getResourceString("KahluaLicenseText");
    }

    /**
     * The group row carries only the license name; the notice text sits in its one child.
     */
    private static ListHolder createGroupLH(String licenseName, String licenseText)
    {
        ListHolder h = new ListHolder(LIST_GROUPROW_LAYOUT);
        h.setText(LIST_GROUPROW_TEXT, licenseName);

        ListHolder childH = new ListHolder(LIST_CHILDROW_LAYOUT);
        childH.setText(LIST_CHILDROW_TEXT, "Regarding " + licenseName + " ...\n\n" + licenseText);

        h.addChild(childH);
        return h;
    }

    private void initialize()
    {
        _license.add(createGroupLH("OpenSSL", openSSLLicenseText()));
        _license.add(createGroupLH("SQLCipher", SQLCipherLiscenseText()));
        _license.add(createGroupLH("Lua", LuaLicenseText()));
    }

    @Override
    public int getListItemCount(int listId)
    {
        return _license.size();
    }

    @Override
    public Object getListItemData(int listId, int groupIndex)
    {
        return _license.get(groupIndex);
    }

    @Override
    public Object getListItemData(int listId, int groupIndex, int childIndex)
    {
        return _license.get(groupIndex).getChild(childIndex);
    }

    /**
     * Always 1, because createGroupLH attaches exactly one child to each group.
     */
    @Override
    public int getListItemCount(int listId, int groupIndex)
    {
        return 1;
    }
}
