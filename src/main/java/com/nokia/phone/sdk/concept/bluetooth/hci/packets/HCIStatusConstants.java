/*
 * Names the one-byte status codes that HCI events report in their status parameter, numbered 0 to
 * 41 (0x00 to 0x29) with no gaps. Only Success (0) means the operation succeeded; every other
 * value names a reason for failure. The values are written in decimal, unlike the hexadecimal
 * command and event codes, so a status byte of 0x0C matches Command_Disallowed (12).
 */
package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * Contains the status codes reported by Events that have a status parameter.
 */
public interface HCIStatusConstants {

	// Command Status Constants 0x00 to 0x29
	public final int Success = 0;
	public final int Unknown_HCI_Command = 1;
	public final int No_Connection = 2;
	public final int Hardware_Failure = 3;
	public final int Page_Timeout = 4;
	public final int Authentication_Failure = 5;
	public final int Key_Missing = 6;
	public final int Memory_Full = 7;
	public final int Connection_Timeout = 8;
	public final int Max_Number_Of_Connections = 9;
	public final int Max_Number_Of_SCO_Connections_To_A_Device = 10;
	public final int ACL_Connection_Already_Exists = 11;
	public final int Command_Disallowed = 12;
	public final int Host_Rejected_Due_To_Limited_Resources = 13;
	public final int Host_Rejected_Due_To_Security_Reasons = 14;
	public final int Host_Rejected_Due_To_Remote_Device_Is_Only_A_Personal_Device = 15;
	public final int Host_Timeout = 16;
	public final int Unsupported_Feature_Or_Parameter_Value = 17;
	public final int Invalid_HCI_Parameters = 18;
	/**
	 * Codes 19 to 21 give the reason the remote side ended a connection, while 22 marks an end
	 * started by the local host; a Disconnection_Complete event reports its reason as one of these
	 * codes.
	 */
	public final int Other_End_Terminated_Connection_User_Ended_Connection = 19;
	public final int Other_End_Terminated_Connection_Low_Resources = 20;
	public final int Other_End_Terminated_Connection_About_To_Power_Off = 21;
	public final int Connection_Terminated_By_Local_Host = 22;
	public final int Repeated_Attempts = 23;
	public final int Pairing_Not_Allowed = 24;
	public final int Unknown_LMP_PDU = 25;
	public final int Unsupported_Remote_Feature = 26;
	public final int SCO_Offset_Rejected = 27;
	public final int SCO_Interval_Rejected = 28;
	public final int SCO_Air_Mode_Rejected = 29;
	public final int Invalid_LMP_Parameters = 30;
	public final int Unspecified_Error = 31;
	public final int Unsupported_LMP_Parameter_Value = 32;
	public final int Role_Change_Not_Allowed = 33;
	public final int LMP_Response_Timeout = 34;
	public final int LMP_Error_Transaction_Collision = 35;
	public final int LMP_PDU_Not_Allowed = 36;
	public final int Encryption_Mode_Not_Acceptable = 37;
	public final int Unit_Key_Used = 38;
	public final int QoS_Not_Supported = 39;
	public final int Instant_Passed = 40;
	public final int Pairing_With_Unit_Key_Not_Supported = 41;

}
