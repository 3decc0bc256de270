/*
 * Turns the single-character transaction code stored with a record into an enum value. From that
 * value it works out two things: which type an edit should carry, and whether a change is still
 * waiting on the server.
 */
package com.zenlano.rsl.interfaces.constants;

import com.zenlano.core.Logger;

public enum TransactionType 
{
    Add('A'),
    Delete('D'),
    Update('U'),
    Unchanged('S');
    
    public static final String serverTransactionIsPendingMessage = 
        "This item cannot be modified due to pending changes made in a previous visit.";
    public final char Code;
    
    private TransactionType(char code)
    {
        this.Code = code;
    }
    
    /**
     * A null code is logged and treated as Add. An unrecognised code also gives Add, but without
     * logging.
     */
    public static TransactionType transTypeDBStringToEnum(Character dbString)
    {
        if(dbString == null)
        {
            Logger.info("TransactionType", "transtypeDBString was null, returning ADD");
            return Add;
        }
        for(TransactionType type : TransactionType.values())
        {
            if(type.Code == dbString)
            {
                return type;
            }
        }
        
        return Add;
    }
    
    /**
     * Editing an Unchanged ('S') row gives Update; any other type, such as Add, is returned as is.
     */
    public static TransactionType evalTranstypeForUpdate(TransactionType type)
    {
        return type == Unchanged ? Update : type; 
    }
    
    public static TransactionType evalTranstypeForUpdate(Character dbString)
    {
        return TransactionType.evalTranstypeForUpdate(TransactionType.transTypeDBStringToEnum(dbString));
    }
    
    /**
     * True only for Unchanged with no server id, meaning null or -1: 'S' with null gives true, 'S'
     * with 42 gives false.
     */
    public static boolean serverTransactionIsPending(TransactionType transtype, Integer serverId)
    {
        return (transtype == Unchanged) && (serverId == null || serverId == -1);
    }
    
    public static boolean serverTransactionIsPending(Character dbString, Integer serverId)
    {
        return TransactionType.serverTransactionIsPending(TransactionType.transTypeDBStringToEnum(dbString), serverId);
    }
    
    public boolean equals(Character code)
    {
        return code != null && this.Code == code;
    }
}
