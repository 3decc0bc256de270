/*
 * Order types, each with a numeric ID and a service line. IDs are not unique: POCUPDATE_HH and
 * POCUPDATE_HOSPICE share 2, so a bare ID cannot tell them apart, and isPOCUpdateOrderType tests
 * that shared value. getOrderTypeByID maps a fixed set of IDs through a switch and falls back to
 * UNKNOWN.
 */
package com.zenlano.rsl.interfaces.constants;

public enum OrderTypes
{
     ROC(4, ServiceLineType.HomeHealth)
    ,PO(6, ServiceLineType.HomeHealth)
    ,DIS(8, ServiceLineType.HomeHealth)
    ,HOLD(10, ServiceLineType.HomeHealth)
    ,FU(11, ServiceLineType.HomeHealth)
    ,AO(20, ServiceLineType.HomeHealth)
    ,SRV(25, ServiceLineType.HomeHealth)
    ,ORDERS485(1, ServiceLineType.HomeHealth)
    ,HPOC(30, ServiceLineType.Hospice)
    ,HPO(35, ServiceLineType.Hospice)
    ,HREC(40, ServiceLineType.Hospice)
    ,HAO(45, ServiceLineType.Hospice)
    ,HDC(50, ServiceLineType.Hospice)
    ,POCUPDATE_HH(2, ServiceLineType.HomeHealth)
    ,POCUPDATE_HOSPICE(2, ServiceLineType.Hospice)
    ,UNKNOWN(-1, ServiceLineType.HomeHealth)
    ;
	

    private OrderTypes(int id, ServiceLineType serviceType)
    {
        ID = id;
        SLType = serviceType;
    }
	
    public final int ID;
    /**
     * Service line the type belongs to; UNKNOWN is given HomeHealth as well.
     */
    public final ServiceLineType SLType;

    public static OrderTypes getOrderTypeByID(int id)
    {
        OrderTypes result;

        // Only the eleven IDs with a case map to a constant. Any other ID, such as -1 or the
        // shared 2, gives UNKNOWN rather than null.
        switch (id)
        {
            case 4://ServiceLineType.HomeHealth
                result = ROC;
                break;
            case 6://ServiceLineType.HomeHealth
                result = PO;
                break;
            case 8://ServiceLineType.HomeHealth
                result = DIS;
                break;
            case 10://ServiceLineType.HomeHealth
                result = HOLD;
                break;
            case 11://ServiceLineType.HomeHealth
                result = FU;
                break;
            case 20://ServiceLineType.HomeHealth
                result = AO;
                break;
            case 30://ServiceLineType.Hospice
                result = HPOC;
                break;
            case 35://ServiceLineType.Hospice
                result = HPO;
                break;
            case 40://ServiceLineType.Hospice
                result = HREC;
                break;
            case 45://ServiceLineType.Hospice
                result = HAO;
                break;
            case 50://ServiceLineType.Hospice
                result = HDC;
                break;
            default:
                result = UNKNOWN;
        }
        return result;
    }
    
    /**
     * Takes a raw ID, not a constant, and is true only for 2, the value both plan-of-care update
     * constants share, so isPOCUpdateOrderType(2) is true whatever the service line.
     */
    public static boolean isPOCUpdateOrderType(final int orderType)
    {
        return orderType == POCUPDATE_HH.ID || orderType == POCUPDATE_HOSPICE.ID;
    }
}
