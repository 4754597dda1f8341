/*
 * Defines the numeric codes a host uses to name Bluetooth HCI commands: six command-group values
 * (OGF) and, for each group, the command codes (OCF) within it. In the HCI command format a 16-bit
 * opcode holds the OGF in its top 6 bits and the OCF in its low 10 bits, so opcode = (OGF << 10) |
 * OCF. OCF values repeat across groups: 0x0001 is Inquiry, Hold Mode, Set Event Mask and others,
 * so an OCF only identifies a command together with its OGF. As interface fields they are
 * implicitly static, and classes implementing the interface can use them unqualified.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * Contains Command type code (OGF) and Command code (OCF) for next commands:
 * Link Control Commands, Link Policy Commands, Host Controller and Baseband
 * Commands, Informational Parameters, Status Parameters, Testing commands.
 * 
 * @see com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIEventConstants
 * @see com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIStatusConstants
 * @see com.nokia.phone.sdk.concept.bluetooth.hci.packets.CommandPacket
 */
public interface HCICommandConstants {

	// Command Types
	public final int OGF_Not_Defined = 0x00;
	/**
	 * Group values run from 0x01 to 0x06, well inside the 6 bits the opcode leaves for the OGF;
	 * the largest, 0x06, becomes 0x1800 once shifted left by 10.
	 */
	public final int OGF_Link_Control_Command = 0x01;
	public final int OGF_Link_Policy_Command = 0x02;
	public final int OGF_HostController_Baseband_Command = 0x03;
	public final int OGF_Informational_Command = 0x04;
	public final int OGF_Status_Command = 0x05;
	public final int OGF_Test_Command = 0x06;

	// Link Control Command Codes
	public final int OCF_LCC_Inquiry = 0x0001;
	/**
	 * Used with OGF_Link_Control_Command (0x01): Inquiry gives (0x01 << 10) | 0x0001 = 0x0401. The
	 * codes are not contiguous, so a value such as 0x0008 has no named constant.
	 */
	public final int OCF_LCC_Inquiry_Cancel = 0x0002;
	public final int OCF_LCC_Periodic_Inquiry_Mode = 0x0003;
	public final int OCF_LCC_Exit_Periodic_Inquiry_Mode = 0x0004;
	public final int OCF_LCC_Create_Connection = 0x0005;
	public final int OCF_LCC_Disconnect = 0x0006;
	public final int OCF_LCC_Add_SCO_Connection = 0x0007;
	public final int OCF_LCC_Accept_Connection_Request = 0x0009;
	public final int OCF_LCC_Reject_Connection_Request = 0x000a;
	public final int OCF_LCC_Link_Key_Request_Reply = 0x000b;
	public final int OCF_LCC_Link_Key_Request_Negative_Reply = 0x000c;
	public final int OCF_LCC_PIN_Code_Request_Reply = 0x000d;
	public final int OCF_LCC_PIN_Code_Request_Negative_Reply = 0x000e;
	public final int OCF_LCC_Change_Connection_Packet_Type = 0x000f;
	public final int OCF_LCC_Authentication_Requested = 0x0011;
	public final int OCF_LCC_Set_Connection_Encryption = 0x0013;
	public final int OCF_LCC_Change_Connection_Link_Key = 0x0015;
	public final int OCF_LCC_Master_Link_Key = 0x0017;
	public final int OCF_LCC_Remote_Name_Request = 0x0019;
	public final int OCF_LCC_Read_Remote_Supported_Features = 0x001b;
	public final int OCF_LCC_Read_Remote_Version_Information = 0x001d;
	public final int OCF_LCC_Read_Clock_Offset = 0x001f;

	// Link Policy Commands
	public final int OCF_LPC_Hold_Mode = 0x0001;
	/**
	 * Used with OGF_Link_Policy_Command (0x02), which shifts to 0x0800, so Sniff_Mode gives
	 * 0x0803.
	 */
	public final int OCF_LPC_Sniff_Mode = 0x0003;
	public final int OCF_LPC_Exit_Sniff_Mode = 0x0004;
	public final int OCF_LPC_Park_Mode = 0x0005;
	public final int OCF_LPC_Exit_Park_Mode = 0x0006;
	public final int OCF_LPC_QoS_Setup = 0x0007;
	public final int OCF_LPC_Role_Discovery = 0x0009;
	public final int OCF_LPC_Switch_Role = 0x000b;
	public final int OCF_LPC_Read_Link_Policy_Settings = 0x000c;
	public final int OCF_LPC_Write_Link_Policy_Settings = 0x000d;

	// Host Controller and Baseband Commands
	public final int OCF_HBC_Set_Event_Mask = 0x0001;
	/**
	 * Used with OGF_HostController_Baseband_Command (0x03): Reset gives (0x03 << 10) | 0x0003 =
	 * 0x0C03. Every code in this group stays below 0x0040, so each fits the 10-bit OCF field.
	 */
	public final int OCF_HBC_Reset = 0x0003;
	public final int OCF_HBC_SetEvent_Filter = 0x0005;
	public final int OCF_HBC_Flush = 0x0008;
	public final int OCF_HBC_Read_PIN_Type = 0x0009;
	public final int OCF_HBC_Write_PIN_Type = 0x000a;
	public final int OCF_HBC_Create_New_Unit_Key = 0x000b;
	public final int OCF_HBC_Read_Stored_Link_Key = 0x000d;
	public final int OCF_HBC_Write_Stored_Link_Key = 0x0011;
	public final int OCF_HBC_Delete_Stored_Link_Key = 0x0012;
	public final int OCF_HBC_Change_Local_Name = 0x0013;
	public final int OCF_HBC_Read_Local_Name = 0x0014;
	public final int OCF_HBC_Read_Connection_Accept_Timeout = 0x0015;
	public final int OCF_HBC_Write_Connection_Accept_Timeout = 0x0016;
	public final int OCF_HBC_Read_Page_Timeout = 0x0017;
	public final int OCF_HBC_Write_Page_Timeout = 0x0018;
	public final int OCF_HBC_Read_Scan_Enable = 0x0019;
	public final int OCF_HBC_Write_Scan_Enable = 0x001a;
	public final int OCF_HBC_Read_Page_Scan_Activity = 0x001b;
	public final int OCF_HBC_Write_Page_Scan_Activitu = 0x001c;
	public final int OCF_HBC_Read_Inquiry_Scan_Activity = 0x001d;
	public final int OCF_HBC_Write_Inquiry_Scan_Activity = 0x001e;
	public final int OCF_HBC_Read_Authentication_Enable = 0x001f;
	public final int OCF_HBC_Write_Authentication_Enable = 0x0020;
	public final int OCF_HBC_Read_Encryption_Mode = 0x0021;
	public final int OCF_HBC_Write_Encryption_Mode = 0x0022;
	public final int OCF_HBC_Read_Class_of_Device = 0x0023;
	public final int OCF_HBC_Write_Class_of_Device = 0x0024;
	public final int OCF_HBC_Read_Voice_Setting = 0x0025;
	public final int OCF_HBC_Write_Voice_Setting = 0x0026;
	public final int OCF_HBC_Read_Automatic_Flush_Timeout = 0x0027;
	public final int OCF_HBC_Write_Automatic_Flush_Timeout = 0x0028;
	public final int OCF_HBC_Read_Num_Broadcast_Retransmissions = 0x0029;
	public final int OCF_HBC_Write_Num_Broadcast_Retransmissions = 0x002a;
	public final int OCF_HBC_Read_Hold_Mode_Activity = 0x002b;
	public final int OCF_HBC_Write_Hold_Mode_Activity = 0x002c;
	public final int OCF_HBC_Read_Transmit_Power_Level = 0x002d;
	public final int OCF_HBC_Read_SCO_Flow_Control_Enable = 0x002e;
	public final int OCF_HBC_Write_SCO_Flow_Control_Enable = 0x002f;
	/**
	 * From here the codes skip values again: 0x0030, 0x0032 and 0x0034 have no constant.
	 */
	public final int OCF_HBC_Set_Host_Controller_To_Host_Flow_Control = 0x0031;
	public final int OCF_HBC_Host_Buffer_Size = 0x0033;
	public final int OCF_HBC_Host_Number_Of_Completed_Packets = 0x0035;
	public final int OCF_HBC_Read_Link_Supervision_Timeout = 0x0036;
	public final int OCF_HBC_Write_Link_Supervision_Timeout = 0x0037;
	public final int OCF_HBC_Read_Number_Of_Supported_IAC = 0x0038;
	public final int OCF_HBC_Read_Current_IAC_LAP = 0x0039;
	public final int OCF_HBC_Write_Current_IAC_LAP = 0x003a;
	public final int OCF_HBC_Read_Page_Scan_Period_Mode = 0x003b;
	public final int OCF_HBC_Write_Page_Scan_Period_Mode = 0x003c;
	public final int OCF_HBC_Read_Page_Scan_Mode = 0x003d;
	public final int OCF_HBC_Write_Page_Scan_Mode = 0x003e;

	// Informational Parameters
	public final int OCF_INF_Read_Local_Version_Information = 0x0001;
	/**
	 * Used with OGF_Informational_Command (0x04), which shifts to 0x1000, so Read_BD_ADDR gives
	 * 0x1009.
	 */
	public final int OCF_INF_Read_Local_Supported_Features = 0x0003;
	public final int OCF_INF_Read_Buffer_Size = 0x0005;
	public final int OCF_INF_Read_Country_Code = 0x0007;
	public final int OCF_INF_Read_BD_ADDR = 0x0009;

	// Status Parameters
	public final int OCF_STA_Read_Failed_Contact_Counter = 0x0001;
	/**
	 * Used with OGF_Status_Command (0x05), which shifts to 0x1400, so Read_RSSI gives 0x1405.
	 */
	public final int OCF_STA_Reset_Failed_Contact_Counter = 0x0002;
	public final int OCF_STA_Get_Link_Quality = 0x0003;
	public final int OCF_STA_Read_RSSI = 0x0005;

	// Testing Commands
	public final int OCF_TST_Read_Loopback_Mode = 0x0001;
	/**
	 * Used with OGF_Test_Command (0x06), which shifts to 0x1800, so Enable_Device_Under_Test_Mode
	 * gives 0x1803.
	 */
	public final int OCF_TST_Write_Loopback_Mode = 0x0002;
	public final int OCF_TST_Enable_Device_Under_Test_Mode = 0x0003;
    
}
