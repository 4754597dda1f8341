/*
 * Represents a contact card as an ordered list of FieldObject entries plus a version code, and
 * provides static tables that translate between property names such as "TEL" and numeric field ids
 * in the range 100 to 132. Callers add fields with addField, which skips entries already present,
 * and read them back by position or by id. Names become ids through fieldTypeToInt, and ids become
 * names through fieldIdToString or fieldTypeToString. Several ids share one name, so a round trip
 * can land on a different id. isSupportedField checks an id against a version code such as the one
 * kept by setVersion.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

import java.util.Vector;

public class VCard implements MIMEItem
{
	/**
	 * Bounds of the field id range. Every FIELD_ID_* value from ADDRESS (100) to EXTENDED_FIELD
	 * (132) falls inside it, with no gaps, giving 33 ids. BEGIN and END (400, 401) lie outside it.
	 */
	public static final int MIN_FIELD_ID = 100;
	public static final int MAX_FIELD_ID = 132;
	
	public static final String FIELD_TYPE_N              = "N";
	public static final String FIELD_TYPE_FN             = "FN";
	public static final String FIELD_TYPE_NICKNAME       = "NICKNAME";
	public static final String FIELD_TYPE_PHOTO          = "PHOTO";
	public static final String FIELD_TYPE_BDAY           = "BDAY";
	public static final String FIELD_TYPE_ADR            = "ADR";
	public static final String FIELD_TYPE_LABEL          = "LABEL";
	public static final String FIELD_TYPE_TEL            = "TEL";
	public static final String FIELD_TYPE_EMAIL          = "EMAIL";
	public static final String FIELD_TYPE_MAILER         = "MAILER";
	public static final String FIELD_TYPE_TZ             = "TZ";
	public static final String FIELD_TYPE_GEO            = "GEO";
	public static final String FIELD_TYPE_TITLE          = "TITLE";
	public static final String FIELD_TYPE_ROLE           = "ROLE";
	public static final String FIELD_TYPE_LOGO           = "LOGO";
	public static final String FIELD_TYPE_AGENT          = "AGENT";
	public static final String FIELD_TYPE_ORG            = "ORG";
	public static final String FIELD_TYPE_CATEGORIES     = "CATEGORIES";
	public static final String FIELD_TYPE_NOTE           = "NOTE";
	public static final String FIELD_TYPE_PRODID         = "PRODID";
	public static final String FIELD_TYPE_REV            = "REV";
	public static final String FIELD_TYPE_SORT_STRING    = "SORT-STRING";
	public static final String FIELD_TYPE_SOUND          = "SOUND";
	public static final String FIELD_TYPE_UID            = "UID";
	public static final String FIELD_TYPE_URL            = "URL";
	public static final String FIELD_TYPE_VERSION        = "VERSION";
	public static final String FIELD_TYPE_CLASS          = "CLASS";
	public static final String FIELD_TYPE_KEY            = "KEY";

	/**
	 * Ids are not assigned in the order of the name constants above. For example, ADDRESS is 100
	 * and N is 106. Properties that can carry either inline data or a link (PHOTO, LOGO, SOUND) or
	 * binary or text (KEY) get two ids each.
	 */
	public static final int FIELD_ID_N               = 106;
	public static final int FIELD_ID_FN              = 105;
	public static final int FIELD_ID_NICKNAME        = 107;
	public static final int FIELD_ID_PHOTO_BINARY    = 110;
	public static final int FIELD_ID_PHOTO_URL       = 111;
	public static final int FIELD_ID_BDAY            = 101;
	public static final int FIELD_ID_ADDRESS         = 100;
	public static final int FIELD_ID_LABEL           = 104;
	public static final int FIELD_ID_TEL             = 115;
	public static final int FIELD_ID_EMAIL           = 103;
	public static final int FIELD_ID_MAILER          = 119;
	public static final int FIELD_ID_TZ              = 120;
	public static final int FIELD_ID_GEO             = 121;
	public static final int FIELD_ID_TITLE           = 116;
	public static final int FIELD_ID_ROLE            = 122;
	public static final int FIELD_ID_LOGO_BINARY     = 123;
	public static final int FIELD_ID_LOGO_URL        = 124;
	public static final int FIELD_ID_AGENT           = 125;
	public static final int FIELD_ID_ORG             = 109;
	public static final int FIELD_ID_CATEGORIES      = 126;
	public static final int FIELD_ID_NOTE            = 108;
	public static final int FIELD_ID_PRODID          = 127;
	public static final int FIELD_ID_REV             = 114;
	public static final int FIELD_ID_SORT_STRING     = 128;
	public static final int FIELD_ID_SOUND_BINARY    = 129;
	public static final int FIELD_ID_SOUND_URL       = 130;
	public static final int FIELD_ID_UID             = 117;
	public static final int FIELD_ID_URL             = 118;
	public static final int FIELD_ID_VERSION         = 131;
	public static final int FIELD_ID_CLASS           = 102;
	public static final int FIELD_ID_KEY_BINARY      = 112;
	public static final int FIELD_ID_KEY_TEXT        = 113;
	public static final int FIELD_ID_EXTENDED_FIELD  = 132;
	
	/**
	 * These markers sit well above MAX_FIELD_ID. None of the name or support tables in this class
	 * map them, so they yield null or false there.
	 */
	public static final int FIELD_ID_BEGIN					 = 400;
	public static final int FIELD_ID_END					   = 401;
	
	/**
	 * Five consecutive indices, 0 through 4, named for the parts of the N property. No method in
	 * this class reads them.
	 */
	public static final int N_FAMILY_NAME                = 0;
	public static final int N_GIVEN_NAME                 = 1;
	public static final int N_ADDITIONAL_NAMES           = 2;
	public static final int N_HONORIFIC_PREFIXES         = 3;
	public static final int N_HONORIFIC_SUFFIXES         = 4;

	/**
	 * Some of these strings equal the address type strings below: "HOME", "WORK" and "PREF" appear
	 * in both groups. A plain string comparison cannot tell which group a parameter came from.
	 */
	public static final String TYPE_TPN_RESIDENCE                  = "HOME";
	public static final String TYPE_TPN_VOICE_MESSAGING            = "MSG";
	public static final String TYPE_TPN_WORK                       = "WORK";
	public static final String TYPE_TPN_PREFERRED                  = "PREF";
	public static final String TYPE_TPN_VOICE                      = "VOICE";
	public static final String TYPE_TPN_CELLURAL                   = "CELL";
	public static final String TYPE_TPN_VIDEO_CONFERENCING         = "VIDEO";
	public static final String TYPE_TPN_PAGING_DEVICE              = "PAGER";
	public static final String TYPE_TPN_BULLETIN_BOARD_SYSTEM      = "BBS";
	public static final String TYPE_TPN_MODEM_CONNECTED            = "MODEM";
	public static final String TYPE_TPN_CAR_PHONE                  = "CAR";
	public static final String TYPE_TPN_ISDN_SERVICE               = "ISDN";
	public static final String TYPE_TPN_PERSONAL_COMM_SERVICES     = "PCS";
	public static final String TYPE_TPN_FACSIMILE                  = "FAX";

	public static final String TYPE_ADDR_DOMESTIC                   = "DOM";
	public static final String TYPE_ADDR_INTERNATIONAL              = "INTL";
	public static final String TYPE_ADDR_POSTAL                     = "POSTAL";
	public static final String TYPE_ADDR_PARCEL                     = "PARCEL";
	public static final String TYPE_ADDR_RESIDENCE                  = "HOME";
	public static final String TYPE_ADDR_WORK                       = "WORK";
	public static final String TYPE_ADDR_PREFERRED                  = "PREF";
	public static final String TYPE_ADDR_INTERNET                   = "INTERNET";
	public static final String TYPE_ADDR_X400                       = "X400";

	public static final String VALUE_CLASS_PUBLIC                   = "PUBLIC";
	public static final String VALUE_CLASS_PRIVATE                  = "PRIVATE";
	public static final String VALUE_CLASS_CONFIDENTIAL             = "CONFIDENTIAL";

	/**
	 * Version codes are small integers, not version strings. The version field starts at 0, which
	 * matches neither code.
	 */
	public static final int VERSION_2_1 = 1;
	public static final int VERSION_3_0 = 2;


	/**
	 * Holds FieldObject instances in insertion order. getFieldAt and getField read them by that
	 * order.
	 */
	private Vector vectFields = new Vector();
	/**
	 * Stays 0 until setVersion is called. With 0, isSupportedField would reject every id if passed
	 * this value.
	 */
	private int version;

	public VCard()
	{
	}


	/**
	 * Vector.contains compares with FieldObject.equals, so a field equal to one already stored is
	 * silently dropped rather than added twice. A null argument is accepted and stored once, since
	 * contains(null) matches a stored null.
	 */
	public void addField(FieldObject field)
	{
		if (!this.vectFields.contains(field))
			vectFields.addElement(field);
	}


	/**
	 * Counts the stored fields, after duplicates were dropped by addField.
	 */
	public int getFieldCount()
	{
		return vectFields.size();
	}


	/**
	 * Valid positions run from 0 to getFieldCount() - 1. Any other value makes Vector.elementAt
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public FieldObject getFieldAt(int position)
	{
		return ((FieldObject)vectFields.elementAt(position));
	}


	/**
	 * Searches in insertion order, so with two TEL fields (115) only the one added first is
	 * returned. When no field has the id, the result is null.
	 */
	public FieldObject getField(int type)
	{
		// Find the first field with the given id
		for (int i = 0; i < vectFields.size(); i++)
		{
			FieldObject field = (FieldObject)vectFields.elementAt(i);
			if (field.getFieldId() == type)
				return field;
		}

		return null;
	}


	/**
	 * Maps an id to its property name, folding the binary/URL or binary/text pairs onto one name:
	 * 110 and 111 both give "PHOTO". It returns null for CLASS (102) and EXTENDED_FIELD (132), and
	 * for any id outside the table. fieldTypeToString below does map 102 to "CLASS".
	 */
	public static String fieldIdToString(int fieldId)
	{
		switch (fieldId)
		{
			case FIELD_ID_ADDRESS:
				return FIELD_TYPE_ADR;

			case FIELD_ID_BDAY:
				return FIELD_TYPE_BDAY;

			case FIELD_ID_EMAIL:
				return FIELD_TYPE_EMAIL;

			case FIELD_ID_FN:
				return FIELD_TYPE_FN;

			case FIELD_ID_KEY_BINARY:
			case FIELD_ID_KEY_TEXT:
				return FIELD_TYPE_KEY;

			case FIELD_ID_LABEL:
				return FIELD_TYPE_LABEL;

			case FIELD_ID_N:
				return FIELD_TYPE_N;

			case FIELD_ID_NICKNAME:
				return FIELD_TYPE_NICKNAME;

			case FIELD_ID_NOTE:
				return FIELD_TYPE_NOTE;

			case FIELD_ID_ORG:
				return FIELD_TYPE_ORG;

			case FIELD_ID_PHOTO_BINARY:
			case FIELD_ID_PHOTO_URL:
				return FIELD_TYPE_PHOTO;

			case FIELD_ID_REV:
				return FIELD_TYPE_REV;

			case FIELD_ID_TEL:
				return FIELD_TYPE_TEL;

			case FIELD_ID_TITLE:
				return FIELD_TYPE_TITLE;

			case FIELD_ID_UID:
				return FIELD_TYPE_UID;

			case FIELD_ID_URL:
				return FIELD_TYPE_URL;

			case FIELD_ID_MAILER:
				return FIELD_TYPE_MAILER;

			case FIELD_ID_TZ:
				return FIELD_TYPE_TZ;

			case FIELD_ID_GEO:
				return FIELD_TYPE_GEO;

			case FIELD_ID_ROLE:
				return FIELD_TYPE_ROLE;

			case FIELD_ID_LOGO_BINARY:
			case FIELD_ID_LOGO_URL:
				return FIELD_TYPE_LOGO;

			case FIELD_ID_AGENT:
				return FIELD_TYPE_AGENT;

			case FIELD_ID_CATEGORIES:
				return FIELD_TYPE_CATEGORIES;

			case FIELD_ID_PRODID:
				return FIELD_TYPE_PRODID;

			case FIELD_ID_SORT_STRING:
				return FIELD_TYPE_SORT_STRING;

			case FIELD_ID_SOUND_BINARY:
			case FIELD_ID_SOUND_URL:
				return FIELD_TYPE_SOUND;

			case FIELD_ID_VERSION:
				return FIELD_TYPE_VERSION;

			default:
				return null;
		}
	}


	/**
	 * Stores the code as given, with no check against VERSION_2_1 or VERSION_3_0.
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}


	public int getVersion()
	{
		return version;
	}


	/**
	 * Takes the version as a parameter instead of reading the instance field, so it can be called
	 * without a card. VERSION_3_0 accepts 32 ids and VERSION_2_1 accepts 28. The four extra ids
	 * for 3.0 are NICKNAME, SORT_STRING, CATEGORIES and PRODID. CLASS (102) is in neither list.
	 */
	public static boolean isSupportedField(int fieldId, int version)
	{
		// Any version code other than the two known ones skips both switches and reaches the final
		// false.
		if (version == VERSION_3_0)
		{
			switch (fieldId)
			{
				case VCard.FIELD_ID_ADDRESS:
				case VCard.FIELD_ID_BDAY:
				case VCard.FIELD_ID_EMAIL:
				case VCard.FIELD_ID_EXTENDED_FIELD:
				case VCard.FIELD_ID_FN:
				case VCard.FIELD_ID_GEO:
				case VCard.FIELD_ID_KEY_BINARY:
				case VCard.FIELD_ID_KEY_TEXT:
				case VCard.FIELD_ID_LABEL:
				case VCard.FIELD_ID_LOGO_BINARY:
				case VCard.FIELD_ID_LOGO_URL:
				case VCard.FIELD_ID_MAILER:
				case VCard.FIELD_ID_N:
				case VCard.FIELD_ID_NICKNAME:
				case VCard.FIELD_ID_NOTE:
				case VCard.FIELD_ID_ORG:
				case VCard.FIELD_ID_PHOTO_BINARY:
				case VCard.FIELD_ID_PHOTO_URL:
				case VCard.FIELD_ID_REV:
				case VCard.FIELD_ID_ROLE:
				case VCard.FIELD_ID_SORT_STRING:
				case VCard.FIELD_ID_SOUND_BINARY:
				case VCard.FIELD_ID_SOUND_URL:
				case VCard.FIELD_ID_TEL:
				case VCard.FIELD_ID_TITLE:
				case VCard.FIELD_ID_TZ:
				case VCard.FIELD_ID_UID:
				case VCard.FIELD_ID_URL:
				case VCard.FIELD_ID_VERSION:
				case VCard.FIELD_ID_AGENT:
				case VCard.FIELD_ID_CATEGORIES:
				case VCard.FIELD_ID_PRODID:
					return true;
			}
		}
		else if (version == VERSION_2_1)
		{
			// Example: NICKNAME (107) has no case here, so isSupportedField(107, VERSION_2_1)
			// falls through to false, while the same id with VERSION_3_0 returns true.
			switch (fieldId)
			{
				case VCard.FIELD_ID_ADDRESS:
				case VCard.FIELD_ID_BDAY:
				case VCard.FIELD_ID_EMAIL:
				case VCard.FIELD_ID_EXTENDED_FIELD:
				case VCard.FIELD_ID_FN:
				case VCard.FIELD_ID_GEO:
				case VCard.FIELD_ID_KEY_BINARY:
				case VCard.FIELD_ID_KEY_TEXT:
				case VCard.FIELD_ID_LABEL:
				case VCard.FIELD_ID_LOGO_BINARY:
				case VCard.FIELD_ID_LOGO_URL:
				case VCard.FIELD_ID_MAILER:
				case VCard.FIELD_ID_N:
				case VCard.FIELD_ID_NOTE:
				case VCard.FIELD_ID_ORG:
				case VCard.FIELD_ID_PHOTO_BINARY:
				case VCard.FIELD_ID_PHOTO_URL:
				case VCard.FIELD_ID_REV:
				case VCard.FIELD_ID_ROLE:
				case VCard.FIELD_ID_SOUND_BINARY:
				case VCard.FIELD_ID_SOUND_URL:
				case VCard.FIELD_ID_TEL:
				case VCard.FIELD_ID_TITLE:
				case VCard.FIELD_ID_TZ:
				case VCard.FIELD_ID_UID:
				case VCard.FIELD_ID_URL:
				case VCard.FIELD_ID_VERSION:
				case VCard.FIELD_ID_AGENT:
					return true;
			}
		}

		// Reached for unknown versions and for ids that no case of the chosen version's switch
		// matches.
		return false;
	}


	/**
	 * The check order matters: any name starting with "X-", such as "X-ICQ", returns
	 * EXTENDED_FIELD (132) before the exact matches are tried. Matching is case-sensitive, so
	 * "tel" is not "TEL". A null argument throws NullPointerException from startsWith. Names with
	 * two ids resolve to the first of the pair: "PHOTO", "LOGO" and "SOUND" give the binary id,
	 * while "KEY" gives KEY_TEXT (113). An unknown name returns 0, which lies below MIN_FIELD_ID
	 * and so can be detected by a range check.
	 */
	public static int fieldTypeToInt(String fieldType)
	{
		if (fieldType.startsWith("X-"))
			return FIELD_ID_EXTENDED_FIELD;
		else if (fieldType.equals(FIELD_TYPE_ADR))
			return FIELD_ID_ADDRESS;
		else if (fieldType.equals(FIELD_TYPE_AGENT))
			return FIELD_ID_AGENT;
		else if (fieldType.equals(FIELD_TYPE_BDAY))
			return FIELD_ID_BDAY;
		else if (fieldType.equals(FIELD_TYPE_CATEGORIES))
			return FIELD_ID_CATEGORIES;
		else if (fieldType.equals(FIELD_TYPE_CLASS))
			return FIELD_ID_CLASS;
		else if (fieldType.equals(FIELD_TYPE_EMAIL))
			return FIELD_ID_EMAIL;
		else if (fieldType.equals(FIELD_TYPE_FN))
			return FIELD_ID_FN;
		else if (fieldType.equals(FIELD_TYPE_GEO))
			return FIELD_ID_GEO;
		else if (fieldType.equals(FIELD_TYPE_KEY))
			return FIELD_ID_KEY_TEXT;
		else if (fieldType.equals(FIELD_TYPE_LABEL))
			return FIELD_ID_LABEL;
		else if (fieldType.equals(FIELD_TYPE_LOGO))
			return FIELD_ID_LOGO_BINARY;
		else if (fieldType.equals(FIELD_TYPE_MAILER))
			return FIELD_ID_MAILER;
		else if (fieldType.equals(FIELD_TYPE_N))
			return FIELD_ID_N;
		else if (fieldType.equals(FIELD_TYPE_NICKNAME))
			return FIELD_ID_NICKNAME;
		else if (fieldType.equals(FIELD_TYPE_NOTE))
			return FIELD_ID_NOTE;
		else if (fieldType.equals(FIELD_TYPE_ORG))
			return FIELD_ID_ORG;
		else if (fieldType.equals(FIELD_TYPE_PHOTO))
			return FIELD_ID_PHOTO_BINARY;
		else if (fieldType.equals(FIELD_TYPE_PRODID))
			return FIELD_ID_PRODID;
		else if (fieldType.equals(FIELD_TYPE_REV))
			return FIELD_ID_REV;
		else if (fieldType.equals(FIELD_TYPE_ROLE))
			return FIELD_ID_ROLE;
		else if (fieldType.equals(FIELD_TYPE_SORT_STRING))
			return FIELD_ID_SORT_STRING;
		else if (fieldType.equals(FIELD_TYPE_SOUND))
			return FIELD_ID_SOUND_BINARY;
		else if (fieldType.equals(FIELD_TYPE_TEL))
			return FIELD_ID_TEL;
		else if (fieldType.equals(FIELD_TYPE_TITLE))
			return FIELD_ID_TITLE;
		else if (fieldType.equals(FIELD_TYPE_TZ))
			return FIELD_ID_TZ;
		else if (fieldType.equals(FIELD_TYPE_UID))
			return FIELD_ID_UID;
		else if (fieldType.equals(FIELD_TYPE_URL))
			return FIELD_ID_URL;
		else if (fieldType.equals(FIELD_TYPE_VERSION))
			return FIELD_ID_VERSION;
		else
			return 0;
	}


	/**
	 * Same mapping as fieldIdToString except that CLASS (102) returns "CLASS" here. Example round
	 * trip: fieldTypeToInt("PHOTO") gives 110, and this returns "PHOTO" again. Starting from
	 * PHOTO_URL (111) also gives "PHOTO", but converting back yields 110, not 111. EXTENDED_FIELD
	 * (132), BEGIN and END return null, so an "X-" name cannot be recovered from its id.
	 */
	public static String fieldTypeToString(int fieldId)
	{
		switch (fieldId)
		{
			case FIELD_ID_ADDRESS:
				return FIELD_TYPE_ADR;

			case FIELD_ID_BDAY:
				return FIELD_TYPE_BDAY;

			case FIELD_ID_EMAIL:
				return FIELD_TYPE_EMAIL;

			case FIELD_ID_FN:
				return FIELD_TYPE_FN;

			case FIELD_ID_KEY_BINARY:
			case FIELD_ID_KEY_TEXT:
				return FIELD_TYPE_KEY;

			case FIELD_ID_LABEL:
				return FIELD_TYPE_LABEL;

			case FIELD_ID_CLASS:
				return FIELD_TYPE_CLASS;

			case FIELD_ID_N:
				return FIELD_TYPE_N;

			case FIELD_ID_NICKNAME:
				return FIELD_TYPE_NICKNAME;

			case FIELD_ID_NOTE:
				return FIELD_TYPE_NOTE;

			case FIELD_ID_ORG:
				return FIELD_TYPE_ORG;

			case FIELD_ID_PHOTO_BINARY:
				return FIELD_TYPE_PHOTO;

			case FIELD_ID_PHOTO_URL:
				return FIELD_TYPE_PHOTO;

			case FIELD_ID_REV:
				return FIELD_TYPE_REV;

			case FIELD_ID_TEL:
				return FIELD_TYPE_TEL;

			case FIELD_ID_TITLE:
				return FIELD_TYPE_TITLE;

			case FIELD_ID_UID:
				return FIELD_TYPE_UID;

			case FIELD_ID_URL:
				return FIELD_TYPE_URL;

			case FIELD_ID_MAILER:
				return FIELD_TYPE_MAILER;

			case FIELD_ID_TZ:
				return FIELD_TYPE_TZ;

			case FIELD_ID_GEO:
				return FIELD_TYPE_GEO;

			case FIELD_ID_ROLE:
				return FIELD_TYPE_ROLE;

			case FIELD_ID_LOGO_BINARY:
				return FIELD_TYPE_LOGO;

			case FIELD_ID_LOGO_URL:
				return FIELD_TYPE_LOGO;

			case FIELD_ID_AGENT:
				return FIELD_TYPE_AGENT;

			case FIELD_ID_CATEGORIES:
				return FIELD_TYPE_CATEGORIES;

			case FIELD_ID_PRODID:
				return FIELD_TYPE_PRODID;

			case FIELD_ID_SORT_STRING:
				return FIELD_TYPE_SORT_STRING;

			case FIELD_ID_SOUND_BINARY:
				return FIELD_TYPE_SOUND;

			case FIELD_ID_SOUND_URL:
				return FIELD_TYPE_SOUND;

			case FIELD_ID_VERSION:
				return FIELD_TYPE_VERSION;

			default:
				// Null means no property name is known for the id. Callers that write the name out
				// need to handle this case.
				return null;
		}
	}
}
