/*
 * Names the inverter work-mode numbers 0 through 28, each constant equal to the number in its own
 * name, so a raw mode value can be compared directly against them. The class holds only constants
 * and no lookup or text for a mode.
 */
package com.selsalio.common;

/**
 * 逆变器工作模式
 *
 */
public class InverterMode {
	public static final int InverterMode_Mode0 = 0;
	public static final int InverterMode_Mode1 = 1;
	public static final int InverterMode_Mode2 = 2;
	public static final int InverterMode_Mode3 = 3;
	public static final int InverterMode_Mode4 = 4;
	public static final int InverterMode_Mode5 = 5;
	public static final int InverterMode_Mode6 = 6;
	public static final int InverterMode_Mode7 = 7;

	/**
	 * Values continue without a gap up to 28, so any mode outside 0 to 28 matches none of these
	 * constants.
	 */
	public static final int InverterMode_Mode8 = 8;
	public static final int InverterMode_Mode9 = 9;
	public static final int InverterMode_Mode10 = 10;
	public static final int InverterMode_Mode11 = 11;
	public static final int InverterMode_Mode12 = 12;
	public static final int InverterMode_Mode13 = 13;
	public static final int InverterMode_Mode14 = 14;
	public static final int InverterMode_Mode15 = 15;
	public static final int InverterMode_Mode16 = 16;
	public static final int InverterMode_Mode17 = 17;
	public static final int InverterMode_Mode18 = 18;
	public static final int InverterMode_Mode19 = 19;
	public static final int InverterMode_Mode20 = 20;
	public static final int InverterMode_Mode21 = 21;
	public static final int InverterMode_Mode22 = 22;
	public static final int InverterMode_Mode23 = 23;
	public static final int InverterMode_Mode24 = 24;
	public static final int InverterMode_Mode25 = 25;
	public static final int InverterMode_Mode26 = 26;
	public static final int InverterMode_Mode27 = 27;
	public static final int InverterMode_Mode28 = 28;
}
