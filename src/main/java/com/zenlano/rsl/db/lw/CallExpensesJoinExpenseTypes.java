/*
 * Holds one row made of the ten fields that CallExpenses carries, with ROWID and active prefixed
 * CE_, plus ET_ROWID, ET_active, description and etid. Rows are built all at once through the
 * fourteen-argument constructor, or empty through the default constructor and filled by setters.
 * Every setter stores its value and then calls updateLWState from LWBase. Reason, vendor and
 * description are first measured by checkLength against limits of 30, 30 and 50 characters.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class CallExpensesJoinExpenseTypes extends LWBase
{
    private Integer _CE_ROWID;
    private Integer _acid;
    private Character _CE_active;
    private Double _amount;
    private Long _caid;
    private Long _expid;
    private Integer _exptype;
    private String _reason;
    private Character _transType;
    private String _vendor;
    private Integer _ET_ROWID;
    private Character _ET_active;
    private String _description;
    private Integer _etid;

    /**
     * All arguments are positional, and several adjacent ones share a type. Swapping reason and
     * vendor, for instance, compiles and silently puts each value in the other field. Fields are
     * set directly, so no length check runs here.
     */
    public CallExpensesJoinExpenseTypes(Integer _CE_ROWID, Integer _acid, Character _CE_active, Double _amount, Long _caid, Long _expid, Integer _exptype, String _reason, Character _transType, String _vendor, Integer _ET_ROWID, Character _ET_active, String _description, Integer _etid)
    {
        this._CE_ROWID = _CE_ROWID;
        this._acid = _acid;
        this._CE_active = _CE_active;
        this._amount = _amount;
        this._caid = _caid;
        this._expid = _expid;
        this._exptype = _exptype;
        this._reason = _reason;
        this._transType = _transType;
        this._vendor = _vendor;
        this._ET_ROWID = _ET_ROWID;
        this._ET_active = _ET_active;
        this._description = _description;
        this._etid = _etid;
    }

    /**
     * Default constructor. Every property will be null.
     */
    public CallExpensesJoinExpenseTypes()
    {
    }

    public Integer getCE_ROWID()
    {
        return this._CE_ROWID;
    }

    public void setCE_ROWID(Integer value)
    {
        this._CE_ROWID = value;
        updateLWState();
    }

    public Integer getacid()
    {
        return this._acid;
    }

    public void setacid(Integer value)
    {
        this._acid = value;
        updateLWState();
    }

    public Character getCE_active()
    {
        return this._CE_active;
    }

    public void setCE_active(Character value)
    {
        this._CE_active = value;
        updateLWState();
    }

    public Double getamount()
    {
        return this._amount;
    }

    public void setamount(Double value)
    {
        this._amount = value;
        updateLWState();
    }

    public Long getcaid()
    {
        return this._caid;
    }

    public void setcaid(Long value)
    {
        this._caid = value;
        updateLWState();
    }

    public Long getexpid()
    {
        return this._expid;
    }

    public void setexpid(Long value)
    {
        this._expid = value;
        updateLWState();
    }

    /**
     * exptype and etid are separate Integer fields, and neither setter touches the other.
     */
    public Integer getexptype()
    {
        return this._exptype;
    }

    public void setexptype(Integer value)
    {
        this._exptype = value;
        updateLWState();
    }

    public String getreason()
    {
        return this._reason;
    }

    public void setreason(String value)
    {
        if (value != null)
        {
            checkLength("reason", 30, value.length());
        }
        this._reason = value;
        updateLWState();
    }

    public Character gettransType()
    {
        return this._transType;
    }

    public void settransType(Character value)
    {
        this._transType = value;
        updateLWState();
    }

    public String getvendor()
    {
        return this._vendor;
    }

    /**
     * Follows the same 30-character rule as setreason. Null is stored without a check, and any
     * other value reaches checkLength as ("vendor", 30, length) before the field is replaced.
     */
    public void setvendor(String value)
    {
        if (value != null)
        {
            checkLength("vendor", 30, value.length());
        }
        this._vendor = value;
        updateLWState();
    }

    public Integer getET_ROWID()
    {
        return this._ET_ROWID;
    }

    public void setET_ROWID(Integer value)
    {
        this._ET_ROWID = value;
        updateLWState();
    }

    public Character getET_active()
    {
        return this._ET_active;
    }

    public void setET_active(Character value)
    {
        this._ET_active = value;
        updateLWState();
    }

    public String getdescription()
    {
        return this._description;
    }

    public void setdescription(String value)
    {
        // Description gets a wider 50-character limit than reason and vendor. The literal
        // "description" is the field name passed to checkLength.
        if (value != null)
        {
            checkLength("description", 50, value.length());
        }
        this._description = value;
        updateLWState();
    }

    public Integer getetid()
    {
        return this._etid;
    }

    public void setetid(Integer value)
    {
        this._etid = value;
        updateLWState();
    }
}
