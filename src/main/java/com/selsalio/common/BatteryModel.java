/*
 * Holds one battery model's identity and its charge, discharge, floating and equalizing parameters
 * as a plain bean. Every field has a getter and a setter that pass the value through unchanged,
 * with no parsing, range check or cross-field rule. The electrical values are kept as strings
 * while the id, type and the two index fields are ints, so numeric work on those strings happens
 * outside this class.
 */
package com.selsalio.common;

/**
 * 电池型号模型
 *
 */
public class BatteryModel {
    /**
     * Stored as a string; this class puts no format on it.
     */
    private String icon;
    private int id;
    private String name;
    /**
     * Kept separate from batteryShowIndex and batterySetIndexValue; no setter here updates one
     * from another.
     */
    private int batterytype;
    /**
     * Text like the other electrical values, so any arithmetic must parse it first, and a null or
     * non-numeric string is not caught here.
     */
    private String capacity;
    private String chargeVoltage; //充电截止电压
    private String chargeCurrent; // 充电电流
    private String disChargeVoltage; // 放电截止电压
    private String disChargeCurrent; // 放电电流
    private String disChargeDepth; // 放电深度
    private String floatingVoltage; // 浮充电压
    private String floatingCurrent; // 浮充电流
    private String floatingTime; // 浮充时间
    private String averageVoltage; // 均充电压
    private String averageTime; // 均充时间
    /**
     * Two independent indexes: setting one never changes the other, so a caller that needs them to
     * agree must set both.
     */
    private int batterySetIndexValue;  // 电池型号索引值
    private int batteryShowIndex;  // 电池类型索引

    /**
     * Leaves every string field null and every int field 0 until its setter is called.
     */
    public BatteryModel(){
    	
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns 0 when the setter was never called.
     */
    public int getBatterySetIndexValue() {
        return batterySetIndexValue;
    }

    public void setBatterySetIndexValue(int batterySetIndexValue) {
        this.batterySetIndexValue = batterySetIndexValue;
    }

    public int getBatteryShowIndex() {
        return batteryShowIndex;
    }

    public void setBatteryShowIndex(int batteryShowIndex) {
        this.batteryShowIndex = batteryShowIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Field name and accessor keep the same lowercase spelling, so bean-style lookups must use it
     * as written.
     */
    public int getBatterytype() {
        return batterytype;
    }

    public void setBatterytype(int batterytype) {
        this.batterytype = batterytype;
    }

    /**
     * May return null on a fresh instance, as may every other string getter here.
     */
    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getChargeVoltage() {
        return chargeVoltage;
    }

    public void setChargeVoltage(String chargeVoltage) {
        this.chargeVoltage = chargeVoltage;
    }

    public String getChargeCurrent() {
        return chargeCurrent;
    }

    public void setChargeCurrent(String chargeCurrent) {
        this.chargeCurrent = chargeCurrent;
    }

    public String getDisChargeVoltage() {
        return disChargeVoltage;
    }

    public void setDisChargeVoltage(String disChargeVoltage) {
        this.disChargeVoltage = disChargeVoltage;
    }

    public String getDisChargeCurrent() {
        return disChargeCurrent;
    }

    public void setDisChargeCurrent(String disChargeCurrent) {
        this.disChargeCurrent = disChargeCurrent;
    }

    public String getDisChargeDepth() {
        return disChargeDepth;
    }

    public void setDisChargeDepth(String disChargeDepth) {
        this.disChargeDepth = disChargeDepth;
    }

    public String getFloatingVoltage() {
        return floatingVoltage;
    }

    public void setFloatingVoltage(String floatingVoltage) {
        this.floatingVoltage = floatingVoltage;
    }

    public String getFloatingCurrent() {
        return floatingCurrent;
    }

    public void setFloatingCurrent(String floatingCurrent) {
        this.floatingCurrent = floatingCurrent;
    }

    public String getFloatingTime() {
        return floatingTime;
    }

    public void setFloatingTime(String floatingTime) {
        this.floatingTime = floatingTime;
    }

    public String getAverageVoltage() {
        return averageVoltage;
    }

    public void setAverageVoltage(String averageVoltage) {
        this.averageVoltage = averageVoltage;
    }

    public String getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(String averageTime) {
        this.averageTime = averageTime;
    }

}
