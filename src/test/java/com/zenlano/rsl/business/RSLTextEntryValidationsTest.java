/*
 * Checks RSLTextEntryValidations: a required flag, an enforced change from the starting text, a
 * switch for asterisks and the error message of the last check. A failing check sets the message
 * and a passing one clears it.
 */
package com.zenlano.rsl.business;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules a text-entry screen applies to what was typed before it saves.
 */
public class RSLTextEntryValidationsTest
{
    /**
     * Message given both for blank required text and for text left unchanged when a change is
     * enforced.
     */
    private static final String EMPTY = "Please enter some text.";

    @Test
    public void requiredTextMustHoldMoreThanBlanks()
    {
        // Nothing is required by default, so an empty string passes.
        RSLTextEntryValidations rules = new RSLTextEntryValidations(null);
        assertTrue(rules.isValid(""));

        rules.setIsRequired(true);
        assertFalse(rules.isValid(null));
        assertEquals(EMPTY, rules.getErrorMessage());
        assertFalse(rules.isValid("   "));
        assertTrue(rules.isValid(" x "));
        // A passing check clears the previous message.
        assertEquals("", rules.getErrorMessage());
    }

    @Test
    public void enforcedChangeRejectsTheStartingTextIgnoringCaseAndOuterBlanks()
    {
        RSLTextEntryValidations rules = new RSLTextEntryValidations("Hello");
        assertTrue(rules.isValid("Hello"));

        rules.setEnforceChange(true);
        // Trimmed and compared ignoring case, " hello " matches the starting "Hello" and is
        // refused.
        assertFalse(rules.isValid(" hello "));
        assertEquals(EMPTY, rules.getErrorMessage());
        assertTrue(rules.isValid("Hello there"));

        RSLTextEntryValidations fromNothing = new RSLTextEntryValidations(null);
        fromNothing.setEnforceChange(true);
        // With no starting text, null counts as unchanged and fails.
        assertFalse(fromNothing.isValid(null));
        assertTrue(fromNothing.isValid("new"));
    }

    @Test
    public void asterisksAreRefusedOnlyWhenSwitchedOff()
    {
        RSLTextEntryValidations rules = new RSLTextEntryValidations("");
        // Asterisks are allowed until setAllowAsterisk(false).
        assertTrue(rules.isValid("Smith*"));

        rules.setAllowAsterisk(false);
        assertFalse(rules.isValid("Smith*"));
        assertTrue(rules.getErrorMessage().contains("asterisk"));
        assertTrue(rules.isValid("Smith"));
    }
}
