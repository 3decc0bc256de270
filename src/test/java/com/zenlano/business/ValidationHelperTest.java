package com.zenlano.business;

import com.zenlano.business.ValidationHelper.SeverityLevel;
import com.zenlano.business.ValidationHelper.ValidationMessage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The editors (calls, expenses, non-call time, referral requests) collect their field checks here
 * and show the first message, so the order decides what the user is told.
 */
public class ValidationHelperTest
{
    @Test
    public void theWorstThenHighestPriorityMessageComesFirstAndTiesKeepTheirOrder()
    {
        // The warning goes in first with priority 9 and still sorts last, so severity outranks
        // priority.
        ValidationHelper helper = new ValidationHelper();
        helper.addMessage("warn", SeverityLevel.Warning, 9);
        helper.addMessage("first error", SeverityLevel.Error);
        helper.addMessageForControl("second error", SeverityLevel.Error, 42);
        // This error is added last but carries priority 5, so it sorts ahead of the two errors
        // added without one. Those two tie and keep the order they were added in.
        helper.addMessage("urgent error", SeverityLevel.Error, 5);

        ValidationMessage[] messages = helper.getValidationMessages();
        assertEquals("urgent error", messages[0].Message);
        assertEquals("first error", messages[1].Message);
        assertEquals("second error", messages[2].Message);
        assertEquals(42, messages[2].ControlID);
        assertEquals("warn", messages[3].Message);
        assertEquals(SeverityLevel.Error, helper.getWorstSeverityLevel());

        helper.clear();
        assertEquals(0, helper.getMessageCount());
        // An empty helper reports UNKNOWN, not null, as its worst level.
        assertEquals(SeverityLevel.UNKNOWN, helper.getWorstSeverityLevel());
    }
}
