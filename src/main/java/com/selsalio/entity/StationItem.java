/*
 * Holds one station's display values: id, name, picture, capacity, current power, day and total
 * income, and day and total generation. Every value is kept as a String exactly as passed in. The
 * nine-argument constructor fills all fields, and each field has a plain getter and setter.
 */
package com.selsalio.entity;

public class StationItem {
	/**
	 * Every field is a String, so values are kept as text and are never parsed or checked here;
	 * callers must convert numbers themselves.
	 */
	private String stationId;
	private String stationName;
	private String stationPic;
	private String stationCapacity;// 装机容量
	private String stationCurrentPower;// 实时功率
	private String stationDayIncome;// 日收益
	private String stationTotalIncome;// 总收益
	private String stationEDay;// 日发电
	private String stationETotal; //总发电

	/**
	 * The arguments are stored in the order they are declared. The last five share the String
	 * type, so swapped arguments compile without error and end up in the wrong fields.
	 */
	public StationItem(String stationId, String stationName, String stationPic,
					   String stationCapacity, String stationCurrentPower,
					   String stationDayIncome, String stationTotalIncome, String stationEDay,
					   String stationETotal) {
		this.stationId = stationId;
		this.stationName = stationName;
		this.stationPic = stationPic;
		this.stationCapacity = stationCapacity;
		this.stationCurrentPower = stationCurrentPower;
		this.stationDayIncome = stationDayIncome;
		this.stationTotalIncome = stationTotalIncome;
		this.stationEDay = stationEDay;
		this.stationETotal = stationETotal;
	}

	public String getStationTotalIncome() {
		return stationTotalIncome;
	}

	public void setStationTotalIncome(String stationTotalIncome) {
		this.stationTotalIncome = stationTotalIncome;
	}

	public String getStationPic() {
		return stationPic;
	}

	public void setStationPic(String stationPic) {
		this.stationPic = stationPic;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationETotal() {
		return stationETotal;
	}

	public void setStationETotal(String stationETotal) {
		this.stationETotal = stationETotal;
	}

	public String getStationEDay() {
		return stationEDay;
	}

	public void setStationEDay(String stationEDay) {
		this.stationEDay = stationEDay;
	}

	public String getStationDayIncome() {
		return stationDayIncome;
	}

	public void setStationDayIncome(String stationDayIncome) {
		this.stationDayIncome = stationDayIncome;
	}

	public String getStationCurrentPower() {
		return stationCurrentPower;
	}

	public void setStationCurrentPower(String stationCurrentPower) {
		this.stationCurrentPower = stationCurrentPower;
	}

	public String getStationCapacity() {
		return stationCapacity;
	}

	public void setStationCapacity(String stationCapacity) {
		this.stationCapacity = stationCapacity;
	}
}
