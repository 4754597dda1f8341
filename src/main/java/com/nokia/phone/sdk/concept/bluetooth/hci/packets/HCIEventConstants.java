/*
 * Lists the one-byte Bluetooth HCI event codes a controller reports, from 0x01 to 0x20 with no
 * gaps. In a UART event packet the code follows the 0x04 packet indicator and comes before the
 * parameter length byte, which is why HCIUARTPacket.getLength measures an event as that length
 * plus 2.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * Contains HCI Event Codes represented as integer values.
 */
public interface HCIEventConstants {

	// Event IDs
	public final int EVT_Inquiry_Complete = 0x01;
	public final int EVT_Inquiry_Result = 0x02;
	public final int EVT_Connection_Complete = 0x03;
	public final int EVT_Connection_Request = 0x04;
	public final int EVT_Disconnection_Complete = 0x05;
	public final int EVT_Authentication_Complete = 0x06;
	public final int EVT_Remote_Name_Request_Complete = 0x07;
	public final int EVT_Encryption_Change = 0x08;
	public final int EVT_Change_Connection_Link_Key_Complete = 0x09;
	public final int EVT_Master_Link_Key_Complete = 0x0a;
	public final int EVT_Read_Remote_Supported_Features_Complete = 0x0b;
	public final int EVT_Read_Remote_Version_Information_Complete = 0x0c;
	public final int EVT_QoS_Setup_Complete = 0x0d;
	/**
	 * Command_Complete and Command_Status are how the controller answers commands built from
	 * HCICommandConstants; their parameters carry the opcode of the command being answered, and
	 * Command_Status also carries a code from HCIStatusConstants.
	 */
	public final int EVT_Command_Complete = 0x0e;
	public final int EVT_Command_Status = 0x0f;
	public final int EVT_Hardware_Error = 0x10;
	public final int EVT_Flush_Occurred = 0x11;
	public final int EVT_Role_Change = 0x12;
	public final int EVT_Number_Of_Completed_Packets = 0x13;
	public final int EVT_Mode_Change = 0x14;
	public final int EVT_Return_Link_Keys = 0x15;
	public final int EVT_PIN_Code_Request = 0x16;
	public final int EVT_Link_Key_Request = 0x17;
	public final int EVT_Link_Key_Notification = 0x18;
	public final int EVT_Loopback_Command = 0x19;
	public final int EVT_Data_Buffer_Overflow = 0x1a;
	public final int EVT_Max_Slots_Change = 0x1b;
	public final int EVT_Read_Clock_Offset_Complete = 0x1c;
	public final int EVT_Connection_Packet_Type_Changed = 0x1d;
	public final int EVT_QoS_Violation = 0x1e;
	public final int EVT_Page_Scan_Mode_Change = 0x1f;
	public final int EVT_Page_Scan_Repetition_Mode_Change = 0x20;

}
