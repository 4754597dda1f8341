package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * A marker for any item that can be
 * represented as MIME entities with vCalendar or vCard.
 */

public interface MIMEItem {
}
