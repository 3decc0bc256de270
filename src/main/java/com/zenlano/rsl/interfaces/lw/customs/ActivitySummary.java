/*
 * Holds referral counts for one ReferralType, split into four payer groups plus a total. The
 * four-count constructor derives the total from the counts, while each setter changes only its own
 * field.
 */
package com.zenlano.rsl.interfaces.lw.customs;

import com.zenlano.rsl.interfaces.constants.ReferralType;

/**
 * Referral activity summary, counted per payer type
 */
public class ActivitySummary
{
    private ReferralType _item;
    private int _medicaidCount;
    private int _medicareCount;
    private int _otherCount;
    private int _privateCount;
    /**
     * Derived only by the four-count constructor; afterwards it changes only through setTotal, so
     * callers that adjust counts must keep it consistent themselves.
     */
    private int _total;
    
    public ActivitySummary()
    {
        _item = null;
        _medicaidCount = 0;
        _medicareCount = 0;
        _otherCount = 0;
        _privateCount = 0;
        _total = 0;
    }
    
    public ActivitySummary(ReferralType item, int medicaid, int medicare, int other, int prvt)
    {
        _item = item;
        _medicaidCount = medicaid;
        _medicareCount = medicare;
        _otherCount = other;
        _privateCount = prvt;
        // For example, 2 medicaid, 3 medicare, 1 other and 4 private give a total of 10; int
        // addition wraps silently if the sum exceeds Integer.MAX_VALUE.
        _total = medicaid + medicare + other + prvt;
    }

    public ReferralType getReferralType()
    {
        return _item;
    }

    public void setReferralType(ReferralType _item)
    {
        this._item = _item;
    }

    public int getMedicaidCount()
    {
        return _medicaidCount;
    }

    public void setMedicaidCount(int _medicaid)
    {
        this._medicaidCount = _medicaid;
    }

    public int getMedicareCount()
    {
        return _medicareCount;
    }

    public void setMedicareCount(int _medicare)
    {
        this._medicareCount = _medicare;
    }

    public int getOtherCount()
    {
        return _otherCount;
    }

    public void setOtherCount(int _other)
    {
        this._otherCount = _other;
    }

    public int getPrivateCount()
    {
        return _privateCount;
    }

    public void setPrivateCount(int _private)
    {
        this._privateCount = _private;
    }

    public int getTotal()
    {
        return _total;
    }

    public void setTotal(int _total)
    {
        this._total = _total;
    }
}
