/*
 * Integer codes for four storage-energy modes: off-grid, on-grid, bypass, wait.
 */
package com.selsalio.common;

public class StoreEnergyMode {
	public final static int Mode_offgrid = 0x00;
	public final static int Mode_ongrid = 0x01;
	public final static int Mode_bypass = 0x02;
	public final static int Mode_wait = 0x03;
}
