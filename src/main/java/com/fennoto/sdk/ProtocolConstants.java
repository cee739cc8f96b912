/*
 * Shared protocol values held as static fields: integer result codes named after their own values,
 * short string keys, one-byte arrays and mutable session fields. The names carry no meaning beyond
 * the value, so a code's role is defined only by the code that reads or writes it. Within these
 * files, the connection and finish tasks store some of these codes in the activity and hand them
 * to callbacks.
 */
package com.fennoto.sdk;

public class ProtocolConstants {
	/**
	 * The positive codes are not in numeric order; find a code by value, not by position, before
	 * adding one.
	 */
	public static final int CODE_N1 = -1;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_4 = 4;
	public static final int CODE_3 = 3;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_11 = 11;
	public static final int CODE_8 = 8;
	public static final int CODE_7 = 7;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_13 = 13;
	public static final int CODE_12 = 12;
	
	public static final int CODE_0 = 0;
	
	/**
	 * The B-suffixed codes repeat values of the plain ones (CODE_1B equals CODE_1, CODE_13B equals
	 * CODE_13). They compare equal, and Java rejects both as case labels in one switch.
	 */
	public static final int CODE_1B = 1;
	public static final int CODE_2B = 2;
	public static final int CODE_6B = 6;
	public static final int CODE_3B = 3;
	public static final int CODE_4B = 4;
	public static final int CODE_11B = 11;
	public static final int CODE_13B = 13;
	public static final int CODE_12B = 12;
	
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;
	public static final int CODE_17 = 17;
	public static final int CODE_16 = 16;
	public static final int CODE_18 = 18;
	public static final int CODE_19 = 19;
	public static final int CODE_22 = 22;
	public static final int CODE_20 = 20;
	public static final int CODE_23 = 23;
	public static final int CODE_24 = 24;
	public static final int CODE_26 = 26;
	public static final int CODE_25 = 25;
	public static final int CODE_27 = 27;
	public static final int CODE_28 = 28;
	/**
	 * This block is unordered and mixes value ranges; CODE_21, CODE_29, CODE_1001 and CODE_1002
	 * sit among much larger magnitudes.
	 */
	public static final int CODE_N65529 = -65529;
	public static final int CODE_N2129657854 = -2129657854;	
	public static final int CODE_N2146435060 = -2146435060;
	public static final int CODE_29 = 29;
	
	public static final int CODE_N2146434967 = -2146434967;
	public static final int CODE_N2129657855 = -2129657855;
	public static final int CODE_N65535 = -65535;
	public static final int CODE_N2127560703 = -2127560703;
	public static final int CODE_N65534 = -65534;
	public static final int CODE_N65533 = -65533;
	public static final int CODE_N65531 = -65531;
	public static final int CODE_N65532 = -65532;
	public static final int CODE_N65530 = -65530;
	public static final int CODE_N65524 = -65524;
	public static final int CODE_N65527 = -65527;
	public static final int CODE_N65528 = -65528;
	public static final int CODE_N65526 = -65526;
	public static final int CODE_N65525 = -65525;
	public static final int CODE_N61439 = -61439;
	public static final int CODE_N65523 = -65523;
	public static final int CODE_N61438 = -61438;
	public static final int CODE_N61437 = -61437;
	public static final int CODE_N61435 = -61435;
	public static final int CODE_N61436 = -61436;
	public static final int CODE_N61434 = -61434;
	public static final int CODE_N61433 = -61433;
	public static final int CODE_N53246 = -53246;
	public static final int CODE_N61432 = -61432;
	public static final int CODE_N53248 = -53248;
	public static final int CODE_N53247 = -53247;
	public static final int CODE_N53244 = -53244;
	public static final int CODE_N53245 = -53245;
	public static final int CODE_N53243 = -53243;
	public static final int CODE_N49152 = -49152;
	public static final int CODE_N49135 = -49135;
	public static final int CODE_N49151 = -49151;
	public static final int CODE_N45055 = -45055;
	public static final int CODE_N45054 = -45054;
	public static final int CODE_N45052 = -45052;
	public static final int CODE_268435456 = 268435456;
	public static final int CODE_268435457 = 268435457;	
	public static final int CODE_268435460 = 268435460;	
	public static final int CODE_268435459 = 268435459;	
	public static final int CODE_268435461 = 268435461;	
	public static final int CODE_268435462 = 268435462;	
	public static final int CODE_268435463 = 268435463;
	public static final int CODE_N2147483647 = -2147483647;
	public static final int CODE_N2147483646 = -2147483646;
	public static final int CODE_21 = 21;
	/**
	 * ConnectTask stores this code when every attempt fails but checkAwake succeeds, and
	 * CODE_N2147483638 when checkAwake fails.
	 */
	public static final int CODE_N2147483645 = -2147483645;
	public static final int CODE_N2147483644 = -2147483644;
	public static final int CODE_N2147483643 = -2147483643;
	public static final int CODE_N2147483638 = -2147483638;
	public static final int CODE_N2147483641 = -2147483641;
	public static final int CODE_N2147483642 = -2147483642;
	public static final int CODE_N2147483640 = -2147483640;
	/**
	 * This code also serves as the pending marker. ConnectTask sets it after a successful connect,
	 * and FinishTask polls until another value replaces it; if none does, FinishTask reports this
	 * code with the received bytes appended to the message.
	 */
	public static final int CODE_N2147483639 = -2147483639;
	public static final int CODE_N2147483637 = -2147483637;
	public static final int CODE_N2147483636 = -2147483636;
	public static final int CODE_N2147483635 = -2147483635;
	public static final int CODE_N2147479551 = -2147479551;
	public static final int CODE_N2147483634 = -2147483634;
	public static final int CODE_N2147479550 = -2147479550;
	public static final int CODE_N2147479549 = -2147479549;
	public static final int CODE_N2147479548 = -2147479548;
	public static final int CODE_N2147479547 = -2147479547;
	public static final int CODE_N2147479546 = -2147479546;
	public static final int CODE_1001 = 1001;
	/**
	 * FinishTask reports this code to the scan callback whenever the activity's resultReported
	 * flag is still false at the end of a run.
	 */
	public static final int CODE_N2147479545 = -2147479545;
	public static final int CODE_1002 = 1002;
	
	/**
	 * Package-private string keys, several of which share a value: TAG_R and TAG_R2 are both "R",
	 * and the same holds for TAG_T/TAG_T2, TAG_C/TAG_C2 and TAG_D/TAG_D2. A key read back cannot
	 * tell which of the pair produced it.
	 */
	static final String TAG_L = "L";
	static final String TAG_H = "H";
	static final String TAG_D2 = "D";
	static final String TAG_C2 = "C";
	static final String TAG_UODR = "UODR";
	static final String TAG_E = "E";
	static final String TAG_RD = "RD";
	static final String TAG_T2 = "T";
	static final String TAG_R2 = "R";
	/**
	 * This public int code sits among the string tags.
	 */
	public static final int CODE_N40960 = -40960;
	static final String TAG_R = "R";
	static final String TAG_N = "N";
	static final String TAG_CS = "CS";
	static final String TAG_O = "O";
	static final String TAG_KT = "KT";
	static final String TAG_CD = "CD";
	static final String TAG_ET = "ET";
	static final String TAG_BN = "BN";
	static final String TAG_KD = "KD";
	static final String TAG_CN = "CN";
	static final String TAG_DT = "DT";
	static final String TAG_DS = "DS";
	static final String TAG_PW = "PW";
	static final String TAG_SD = "SD";
	static final String TAG_UN = "UN";
	static final String TAG_MR = "MR";
	static final String TAG_IR = "IR";
	static final String TAG_T = "T";
	static final String TAG_TABLE = "TABLE";
	static final String TAG_FC = "FC";
	static final String TAG_FI = "FI";
	static final String TAG_ER = "ER";
	/**
	 * "G#" and "|" are the only tags containing characters other than letters.
	 */
	static final String TAG_G_HASH = "G#";
	static final String TAG_DM = "DM";
	static final String TAG_GROUPID = "GROUPID";
	static final String TAG_CT = "CT";
	static final String TAG_FILELEN = "FILELEN";
	static final String TAG_DATA = "DATA";
	static final String TAG_ROOMLIST = "ROOMLIST";
	static final String TAG_AUTH = "AUTH";
	static final String TAG_I = "I";
	static final String TAG_M = "M";
	static final String TAG_BP = "BP";
	static final String TAG_CDC = "CDC";
	static final String TAG_P = "P";
	static final String TAG_IT = "IT";
	static final String TAG_C = "C";
	static final String TAG_D = "D";
	static final String TAG_MT = "MT";
	static final String TAG_SID = "SID";
	static final String TAG_HOTELID = "HOTELID";
	static final String TAG_IX = "IX";
	static final String TAG_DP = "DP";
	static final String TAG_FILENAME = "FILENAME";
	static final String TAG_CUID = "CUID";
	static final String TAG_LSSN = "LSSN";
	static final String TAG_CF = "CF";
	static final String TAG_LT = "LT";
	static final String TAG_G = "G";
	static final String TAG_DF = "DF";
	static final String TAG_CARDSECTION = "CARDSECTION";
	static final String TAG_A = "A";
	static final String TAG_PT = "PT";
	static final String TAG_GN = "GN";
	static final String TAG_ISJAR = "ISJAR";
	static final String TAG_ASI = "ASI";
	static final String TAG_RSSI = "RSSI";
	static final String TAG_PIPE = "|";
	/**
	 * FILE_TAG is the only public string constant; the other tags are visible only inside
	 * com.fennoto.sdk.
	 */
	public static final String FILE_TAG = "FILE";
	static final String TAG_SF = "SF";
	static final String TAG_ERR = "ERR";
	/**
	 * The session fields are mutable and process-wide: sessionState starts at 0 and the three
	 * strings at null until assigned. They are not volatile, so a write on one thread is only
	 * guaranteed visible on another through outside synchronization.
	 */
	public static int sessionState;
	public static String sessionId;
	public static String sessionKey;
	public static String sessionToken;
	
	/**
	 * Each array is one shared, non-final instance; writing an element or reassigning the field
	 * changes it for every user, so copy an array before modifying it.
	 */
	static byte[] BYTES_2 = {2};
	static byte[] BYTES_3 = {3};
	static byte[] BYTES_5 = {5};
	static byte[] BYTES_6 = {6};
	static byte[] BYTES_21 = {21};
}
