/*
 * Non-visit-time statuses, each stored as a single character in Code.
 */
package com.zenlano.rsl.interfaces.constants;

public enum NonVisitTimeStatuses
{
     Open('O')
    ,Decline('D')
    ,Approved('A')
    ;

    private NonVisitTimeStatuses(char status) { Code = status; }

    public final char Code;
}
