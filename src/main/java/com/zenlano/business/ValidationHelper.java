/*
 * Collects validation messages, each with a severity and a priority, and tracks the highest
 * severity added. getValidationMessages returns the messages sorted most severe first, and clear
 * resets both the list and that severity.
 */
package com.zenlano.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 *
 * Helper class used to accumulate a set of validation messages.
 *
 */
public class ValidationHelper
{
    /**
     * Immutable record; ControlID is UNSPECIFIED_CONTROL_ID (-1) when the message comes through
     * addMessage.
     */
    public static class ValidationMessage
    {
        public final String Message;
        public final SeverityLevel Severity;
        public final int Priority;
        public final int ControlID;

        public ValidationMessage(String message, SeverityLevel severity, int priority, int controlId)
        {
            Message = message;
            Severity = severity;
            Priority = priority;
            ControlID = controlId;
        }
    }

    public static final int UNSPECIFIED_CONTROL_ID = -1;
    private ArrayList<ValidationMessage> _messageList = new ArrayList<ValidationMessage>();
    /**
     * Starts at UNKNOWN (0), so after any message it equals the most severe one added.
     */
    private SeverityLevel _worstSeverity = SeverityLevel.UNKNOWN;
    
    /**
     * Value defines the ordering used both for the worst severity and for sorting; a higher Value
     * is more severe.
     */
    public enum SeverityLevel
    {
    	UNKNOWN(0),
    	Warning(1),
        InteractiveError(2),
    	Error(3),
    	Critical(4);
    	
        public final int Value;

        SeverityLevel(int value){
        	this.Value = value;
        }
    }
    public void addMessage(String message, SeverityLevel severity, int priority)
    {
        _messageList.add(new ValidationMessage(message, severity, priority, UNSPECIFIED_CONTROL_ID));
        // Only a strictly higher Value replaces it, so adding Warning, then Error, then Warning
        // leaves Error.
        if (_worstSeverity.Value < severity.Value) _worstSeverity = severity;
    }

    public void addMessage(String message, SeverityLevel severity)
    {
        addMessage(message, severity, 0);
    }

    public void addMessageForControl(String message, SeverityLevel severity, int priority, int controlId)
    {
        _messageList.add(new ValidationMessage(message, severity, priority, controlId));
        if (_worstSeverity.Value < severity.Value) _worstSeverity = severity;
    }

    public void addMessageForControl(String message, SeverityLevel severity, int controlId)
    {
        addMessageForControl(message, severity, 0, controlId);
    }

    public int getMessageCount() { return _messageList.size(); }

    public void clear()
    {
        _messageList.clear();
        _worstSeverity = SeverityLevel.UNKNOWN;
    }

    public SeverityLevel getWorstSeverityLevel()
    {
        return _worstSeverity;
    }

    public ValidationMessage[] getValidationMessages()
    {
        // Sorts a new array, so the stored insertion order is left unchanged.
        ValidationMessage[] retArray = new ValidationMessage[_messageList.size()];
        _messageList.toArray(retArray);
        // Arrays.sort on objects is stable, so messages with equal severity and priority keep
        // their insertion order.
        Arrays.sort(retArray, new ValidationMessageComparator());
        return retArray;
    }

    private static class ValidationMessageComparator implements Comparator<ValidationMessage>, Serializable
    {
        private static final long serialVersionUID = 4207533909105833579L;

        public int compare(ValidationMessage o1, ValidationMessage o2)
        {
            // Sorts in descending order: higher severity first, then higher priority. For example,
            // Error/1 comes before Warning/9, and Warning/9 comes before Warning/2.
            if (o1.Severity.Value < o2.Severity.Value) return 1;
            if (o1.Severity.Value > o2.Severity.Value) return -1;
            if (o1.Priority < o2.Priority) return 1;
            if (o1.Priority > o2.Priority) return -1;
            return 0;
        }
    }
}
