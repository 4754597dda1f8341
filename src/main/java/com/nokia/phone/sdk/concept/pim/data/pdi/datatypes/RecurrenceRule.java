package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to represent all the occurrences specified in the RFC2445 property RRULE (see RFC2445 page 100). 
 * A Recurrence Rule can specify a repeating-event instance, a repeating VToDo instance, and a repeating VJournal instance.
 *
 * @see PdiTodo#getRecurrenceRule()
 * @see PdiTodo#setRecurrenceRule(RecurrenceRule)
 * @see PdiEvent#getRecurrenceRule()
 * @see PdiEvent#setRecurrenceRule(RecurrenceRule)
 * @see PdiJournal#getRecurrenceRule()
 * @see PdiJournal#setRecurrenceRule(RecurrenceRule)
 */
public class RecurrenceRule {
    /** RECUR values and elements. */

    /** recur rule part FREQ */
    public static final String RULE_FREQ = "FREQ";

    /** recur rule part UNTIL */
    public static final String RULE_UNTIL = "UNTIL";

    /** recur rule part COUNT */
    public static final String RULE_COUNT = "COUNT";

    /** recur rule part INTERVAL */
    public static final String RULE_INTERVAL = "INTERVAL";

    /** recur rule part BYSECOND */
    public static final String RULE_BYSECOND = "BYSECOND";

    /** recur rule part BYMINUTE */
    public static final String RULE_BYMINUTE = "BYMINUTE";

    /** recur rule part BYHOUR */
    public static final String RULE_BYHOUR = "BYHOUR";

    /** recur rule part BYDAY */
    public static final String RULE_BYDAY = "BYDAY";

    /** recur rule part BYMONTHDAY */
    public static final String RULE_BYMONTHDAY = "BYMONTHDAY";

    /** recur rule part BYYEARDAY */
    public static final String RULE_BYYEARDAY = "BYYEARDAY";

    /** recur rule part BYWEEKNO */
    public static final String RULE_BYWEEKNO = "BYWEEKNO";

    /** recur rule part BYMONTH */
    public static final String RULE_BYMONTH = "BYMONTH";

    /** recur rule part BYSETPOS */
    public static final String RULE_BYSETPOS = "BYSETPOS";

    /** recur rule part WKST */
    public static final String RULE_WKST = "WKST";

    /** recur rule Frequency: SECONDLY */
    public static final String FREQ_SECONDLY = "SECONDLY";

    /** recur rule Frequency: MINUTELY */
    public static final String FREQ_MINUTELY = "MINUTELY";

    /** recur rule Frequency: HOURLY */
    public static final String FREQ_HOURLY = "HOURLY";

    /** recur rule Frequency: DAILY */
    public static final String FREQ_DAILY = "DAILY";

    /** recur rule Frequency: WEEKLY */
    public static final String FREQ_WEEKLY = "WEEKLY";

    /** recur rule Frequency: MONTHLY */
    public static final String FREQ_MONTHLY = "MONTHLY";

    /** recur rule Frequency: YEARLY */
    public static final String FREQ_YEARLY = "YEARLY";

    /** Week day: Sunday */
    public static final String WEEKDAY_SUNDAY = "SU";

    /** Week day: Monday */
    public static final String WEEKDAY_MONDAY = "MO";

    /** Week day: Tuesday */
    public static final String WEEKDAY_TUESDAY = "TU";

    /** Week day: Wednesday */
    public static final String WEEKDAY_WEDNESDAY = "WE";

    /** Week day: Thursday */
    public static final String WEEKDAY_THURSDAY = "TH";

    /** Week day: Friday */
    public static final String WEEKDAY_FRIDAY = "FR";

    /** Week day: Saturday */
    public static final String WEEKDAY_SATURDAY = "SA";

    private Hashtable htRules = new Hashtable();

    /**
     * Get the ICalendar presentation of this rule. Rule parts are written
     * in the order given by getKeyOrder, separated by ';', and multiple
     * values of a part are separated by ','.
     *
     * @return The presentation string of this rule
     */
    public String getPresentation() {
        String retValue = "";
        String arr[] = getKeyOrder();
        boolean bFirst = true;

        for (int i = 0; i < arr.length; i++) {
            // Keys not in getKeyOrder are never written, but isValidRule accepts any unknown key,
            // so such parts are stored and later dropped.
            if (htRules.containsKey(arr[i])) {
                if (!bFirst) {
                    retValue += ';';
                }

                String partKey = arr[i];
                Object objectValue = htRules.get(partKey);

                if (objectValue instanceof String[]) {
                    String args[] = (String[]) objectValue;
                    retValue += partKey + '=';

                    for (int j = 0; j < args.length; j++) {
                        if (j > 0) {
                            retValue += ',';
                        }

                        retValue += args[j];
                    }
                } else if (objectValue instanceof String) {
                    // No setter stores a plain String, but this branch handles one anyway.
                    retValue += partKey + '=' + ((String) objectValue);
                }
                bFirst = false;
            }
        }
        return retValue;
    }

    /**
     * Initialize RRULE by an ICalendar representation of RRULE object.
     * Illegal values or parts in that rrule value are rejected.
     */
    public void setPresentation(String aValue) {
        String arrParts[] = parseParts(aValue, ';');

        for (int i = 0; i < arrParts.length; i++) {
            String strPart = arrParts[i];
            int nIdx = strPart.indexOf("=");

            if (nIdx > 0) {
                // Values are split on ',', so "BYDAY=MO,WE" stores {"MO","WE"}. Parts without '='
                // or with an empty key are skipped, and setRulePart's validation and first-wins
                // rules still apply.
                setRulePart(strPart.substring(0, nIdx), parseParts(strPart.substring(nIdx + 1), ','));
            }
        }
    }

    /**
     * Get array of rule keys from this rule.
     * If no rules are found, then the number of array elements is 0.
     *
     * @return The key names of the current rule parts
     * @see #getRuleValues
     */
    public String[] getRules() {
        Vector vectRules = new Vector();
        // Hashtable enumeration order is unspecified, so callers must not rely on the key order
        // returned here.
        Enumeration e = htRules.keys();

        while (e.hasMoreElements()) {
            vectRules.addElement((String) e.nextElement());
        }

        String arr[] = new String[vectRules.size()];
        vectRules.copyInto(arr);
        return arr;
    }

    /**
     * Get the value of this type of part from the rule
     *
     * @param ruleKey
     *            The key name of the rule to be retrieved
     * @return The value of the requested rule, or <code>null</code> if there
     *         is no such rule
     * @see #setRulePart(String, String[])
     */
    public String[] getRuleValues(String ruleKey) {
        if (htRules.containsKey(ruleKey)) {
            // The cast holds because every value stored through setRulePart is a String[]; the
            // caller receives the stored array itself.
            return (String[]) htRules.get(ruleKey);
        }
        return null;
    }

    /**
     * Add a rule part with multiple values to this rule.
     * For example, setRulePart(RULE_BYDAY, new String[] { WEEKDAY_MONDAY }) sets the Monday of the rule.
     * Illegal values or parts are rejected. E.g. has a COUNT part value zero value it is rejected. 
     * If both UNTIL and COUNT parts are to be included only one is accepted, which came first.
     * Existing recurrence rule part is never replaced.
     *
     * @param ruleKey
     *            The key name of the rule to be set
     * @param value
     *            The new value
     * @see #getRuleValues(String)
     */
    public void setRulePart(String ruleKey, String[] value) {
        // validate
        if (isValidRule(ruleKey, value)) {
            // validate count and until only one of them can be accepted
            if (ruleKey.equals(RULE_COUNT) && htRules.containsKey(RULE_UNTIL)) {
                // Whichever of COUNT and UNTIL arrives first wins; the other is dropped with only
                // a console message.
                System.out.println("Recurrence Rule UNTIL already assigned! Rule COUNT rejected!");
                return;
            }

            if (ruleKey.equals(RULE_UNTIL) && htRules.containsKey(RULE_COUNT)) {
                System.out.println("Recurrence Rule COUNT already assigned! Rule UNTIL rejected!");
                return;
            }

            // do not allow duplicates
            if (!htRules.containsKey(ruleKey)) {
                htRules.put(ruleKey, value);
            }
        } else {
            System.out.println("ILLEGAL VALUES FOR RULE=>" + ruleKey + ". RULE REJECTED!");
        }
    }

    /**
     * Add a rule part with single value to this rule. 
     * For example, setRulePart(RULE_BYDAY, WEEKDAY_MONDAY) sets the Monday of 
     * the rule.
     *
     * @param ruleKey
     *            The key name of the rule to be set
     * @param value
     *            The new value
     * @see #getRuleValues(String)
     * @see #setRulePart(String, String[])
     */
    public void setRulePart(String ruleKey, String value) {
        setRulePart(ruleKey, new String[] { value });
    }

    /**
     * Verify content of the recurrence rule part.
     */
    protected boolean isValidRule(String strRule, String[] strRuleValue) {
        // check for nulls
        if (strRule == null || strRule.length() == 0 || strRuleValue == null || strRuleValue.length == 0) {
            // A null element inside a non-empty array is not checked here and throws
            // NullPointerException in the equals calls below.
            return false;
        }

        if (strRule.equals(RULE_FREQ)) {
            // Only element 0 decides the result, since both branches return; "DAILY,XYZ" passes.
            for (int i = 0; i < strRuleValue.length; i++) {
                if (strRuleValue[i].equals(FREQ_DAILY) || strRuleValue[i].equals(FREQ_HOURLY) || strRuleValue[i].equals(FREQ_MINUTELY)
                        || strRuleValue[i].equals(FREQ_MONTHLY) || strRuleValue[i].equals(FREQ_SECONDLY)
                        || strRuleValue[i].equals(FREQ_WEEKLY) || strRuleValue[i].equals(FREQ_YEARLY)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_INTERVAL) || strRule.equals(RULE_COUNT)) {
            // has to be only one occurrence
            if (strRuleValue.length != 1) {
                return false;
            }
            
            // and has to be positive integer value
            return getPositiveInteger(strRuleValue[0]) > 0;
        } else if (strRule.equals(RULE_UNTIL)) {
            // has to be only one occurrence
            if (strRuleValue.length != 1) {
                return false;
            }

            for (int i = 0; i < strRuleValue.length; i++) {
                SingleDate sd = new SingleDate();
                sd.setPresentation(strRuleValue[i]);
                // UNTIL is valid only if SingleDate parsing produced a date.
                if (sd.getDate() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYSECOND) || strRule.equals(RULE_BYMINUTE)) {
            // has to be inside 0-59
            for (int i = 0; i < strRuleValue.length; i++) {
                if (!isInsideRange(strRuleValue[i], 0, 59)) {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYHOUR)) {
            // has to be inside 0-23
            for (int i = 0; i < strRuleValue.length; i++) {
                if (!isInsideRange(strRuleValue[i], 0, 23)) {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYDAY)) {
            for (int i = 0; i < strRuleValue.length; i++) {
                if (strRuleValue[i].equals(WEEKDAY_SUNDAY) || strRuleValue[i].equals(WEEKDAY_MONDAY)
                        || strRuleValue[i].equals(WEEKDAY_TUESDAY) || strRuleValue[i].equals(WEEKDAY_WEDNESDAY)
                        || strRuleValue[i].equals(WEEKDAY_THURSDAY) || strRuleValue[i].equals(WEEKDAY_FRIDAY)
                        || strRuleValue[i].equals(WEEKDAY_SATURDAY)) {
                    continue;
                } else {
                    // now it can be in format [plus|minus][integer][weekday]
                    String strWeekDayNumber = "";
                    String strWeekDay = "";
                    
                    // as a first let's see is it starting with plus or minus
                    String strParam = strRuleValue[i];
                    // nFactor records a minus sign but is never read, so "-1MO" and "+1MO" check
                    // alike.
                    int nFactor = 0;

                    if (strRuleValue[i].startsWith("-")) {
                        nFactor = 1;
                        strParam = strParam.substring(1);
                    } else if (strRuleValue[i].startsWith("+")) {
                        strParam = strParam.substring(1);
                    }

                    // Now we expect other chars to be numbers if weekNumber specified
                    // and after we get numbers, next should be weekday specification.
                    // If we have this, then isValidRule is fine.

                    for (int x = 0; x < strParam.length(); x++) {
                        String c = strParam.substring(x, x + 1);
                        int n = getPositiveInteger(c);

                        if (n < 0) {
                            // end of number
                            strWeekDay = strParam.substring(x, strParam.length());
                            break;
                        } else {
                            // Digits are appended as text, so "2MO" gives number "2" and weekday
                            // "MO"; the number is not range-checked.
                            strWeekDayNumber += n;
                        }
                    }

                    // nothing was consumed, so the value can never become a weekday
                    if (strWeekDay.equals(strParam)) {
                        return false;
                    }

                    // The recursion checks the rest as a bare weekday; "1MOX" fails because "MOX"
                    // is no weekday.
                    if (isValidRule(strRule, new String[] { strWeekDay })) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }
        } else if (strRule.equals(RULE_BYMONTHDAY)) {
            // has to be inside 0-31, negative number allowed
            for (int i = 0; i < strRuleValue.length; i++) {
                String strParam = strRuleValue[i];
                if (strParam.startsWith("-")) {
                    strParam = strParam.substring(1);
                }

                // 0 passes here even though day numbers start at 1; "--5" fails because only one
                // '-' is removed.
                if (!isInsideRange(strParam, 0, 31)) {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYYEARDAY)) {
            // has to be inside 1-366, negative number allowed
            for (int i = 0; i < strRuleValue.length; i++) {
                String strParam = strRuleValue[i];
                if (strParam.startsWith("-")) {
                    strParam = strParam.substring(1);
                }
                
                if (!isInsideRange(strParam, 1, 366)) {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYWEEKNO)) {
            // has to be inside 1-53, negative number allowed
            for (int i = 0; i < strRuleValue.length; i++) {
                String strParam = strRuleValue[i];
                
                if (strParam.startsWith("-")) {
                    strParam = strParam.substring(1);
                }
                
                if (!isInsideRange(strParam, 1, 53)) {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYMONTH)) {
            // has to be inside 1-12
            for (int i = 0; i < strRuleValue.length; i++) {
                if (!isInsideRange(strRuleValue[i], 1, 12)) {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_WKST)) {
            // has to be a weekday
            for (int i = 0; i < strRuleValue.length; i++) {
                if (strRuleValue[i].equals(WEEKDAY_SUNDAY) || strRuleValue[i].equals(WEEKDAY_MONDAY)
                        || strRuleValue[i].equals(WEEKDAY_TUESDAY) || strRuleValue[i].equals(WEEKDAY_WEDNESDAY)
                        || strRuleValue[i].equals(WEEKDAY_THURSDAY) || strRuleValue[i].equals(WEEKDAY_FRIDAY)
                        || strRuleValue[i].equals(WEEKDAY_SATURDAY)) {
                    continue;
                } else {
                    return false;
                }
            }
        } else if (strRule.equals(RULE_BYSETPOS)) {
        	// has to be inside 1-366, negative number allowed
            for (int i = 0; i < strRuleValue.length; i++) {
                String strParam = strRuleValue[i];
                if (strParam.startsWith("-")) {
                    strParam = strParam.substring(1);
                }
                
                if (!isInsideRange(strParam, 1, 366)) {
                    return false;
                }
            }
        }

        // Recognised parts that pass the loops end here, as do keys not listed above, which are
        // accepted with no check.
        return true;
    }

    /**
     * Splits string of separator delimited elements into the string array.
     *
     * @param strValue The value to be parsed
     * @param cSeparator The separator of the fields
     * @return String array of parsed string values.
     */
    private String[] parseParts(String strValue, char cSeparator) {
        Vector vectResults = new Vector();
        int nStartPos = 0;

        int nPosLen = strValue.length();

        // find all separators
        for (int i = 0; i < nPosLen; i++) {
            if (strValue.charAt(i) == cSeparator) {
                // sepatator found add all previous chars to result
                if (i > 0 && i > nStartPos) {
                    vectResults.addElement(strValue.substring(nStartPos, i));
                }
                nStartPos = i + 1;
            } else {
                // The last field is added at its final character; it is added only if that
                // character is not the separator.
                if (i == nPosLen - 1) {
                    // last char add to result
                    vectResults.addElement(strValue.substring(nStartPos, i + 1));
                }
            }
        }

        String[] arrayResults = new String[vectResults.size()];
        vectResults.copyInto(arrayResults);
        return arrayResults;
    }

    /**
     * Parse the specified string as a non-negative integer. 
     * If that is not possible then the result is -1
     *
     * @param aValue the value to be converted
     * @return value as positive number or -1 if conversion was not possible.
     */
    private int getPositiveInteger(String aValue) {
        try {
            int nInt = Integer.parseInt(aValue);

            if (nInt < 0) {
                // -1 is also the failure value, so callers treat any negative number the same as
                // text that is not a number.
                return -1;
            } else {
                return nInt;
            }
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Check is number inside min and max values.
     *
     * @param aValue from string to be converted
     * @param nMin minimun limit
     * @param nMax maximum limit
     * @return true if value is inside nMin - nMax range. Otherwise is false.
     */
    private boolean isInsideRange(String aValue, int nMin, int nMax) {
        try {
            // Integer.parseInt accepts a leading '+', so "+5" counts as 5.
            int nInt = Integer.parseInt(aValue);

            if (nInt < nMin || nInt > nMax) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get key names in order.
     *
     * @return list of keyse in correct order for getPresentation
     * @see #getPresentation
     */
    private String[] getKeyOrder() {
        // This order controls output: FREQ is always first when present and WKST last.
        return new String[] { RULE_FREQ, RULE_UNTIL, RULE_COUNT, RULE_INTERVAL, RULE_BYSECOND, RULE_BYMINUTE, RULE_BYHOUR, RULE_BYDAY, RULE_BYMONTHDAY, RULE_BYYEARDAY, RULE_BYWEEKNO, RULE_BYMONTH, RULE_BYSETPOS, RULE_WKST };
    }
}
//EOF
