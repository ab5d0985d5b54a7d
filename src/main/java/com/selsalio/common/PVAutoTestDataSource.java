/*
 * Carries one sample of an inverter grid self-test: measured AC voltage, frequency and power, work
 * state, fault words, the voltage and frequency trip values and times, and the self-test step, set
 * points and result. It is a plain bean whose setters store values unchanged and whose getters
 * return them, with no checks or derived fields. The boxed Double fields start null while the int
 * and boolean fields start 0 and false, so unboxing an unset Double into a double throws
 * NullPointerException.
 */
package com.selsalio.common;

public class PVAutoTestDataSource {
    /**
     * Accessors are isPass and setPass, following bean naming for a boolean.
     */
    private boolean isPass;
    private Double vac1;
    private Double fac1;
    /**
     * An int, unlike the voltage and frequency fields which are boxed Doubles.
     */
    private int pacL;

    private int workMode;   //工作状态
    /**
     * The fault word is held as two separate ints; nothing in this class joins or decodes them.
     */
    private int errorMessageH; //故障信息H
    private int errorMessageL; //故障信息L

    /**
     * Each voltage limit below is a value and time pair, kept as independent fields with no rule
     * tying them together.
     */
    private Double line1AvgFaultValue;  //线路1 AVG OV 故障值
    private Double line1AvgFaultTime;  //线路1 AVG OV 故障时间
    private Double line1VHighFaultValue;  //线路1 OV 故障值
    private Double line1VHighFaultTime;  //线路1 OV 故障时间
    private Double line1VLowFaultValue;  //线路1 UV 故障值
    private Double line1VLowFaultTime;  //线路1 UV 故障时间

    /**
     * The frequency limits are held twice, a set with the Com suffix and a set without, and this
     * class never compares or copies one set into the other.
     */
    private Double line1FHighFaultValueCom; //线路1 OF 厂家值
    private Double line1FHighFaultTimeCom; //线路1 OF 厂家时间
    private Double line1FLowFaultValueCom; //线路1 UF 厂家值
    private Double line1FLowFaultTimeCom; //线路1 UF 厂家时间
    private Double line1FHighFaultValue; //线路1 OF
    private Double line1FHighFaultTime; //线路1 OF
    private Double line1FLowFaultValue; //线路1 UF
    private Double line1FLowFaultTime; //线路1 UF

    /**
     * Stored as given; no range or order of steps is enforced here.
     */
    private int selfTestStep; //自检步骤
    private Double simVoltage; //自检设定电压
    private Double simFrequency; //自检设定频率
    /**
     * Independent of isPass; setting one never updates the other.
     */
    private int testResult; //自检结果



    /**
     * Returns false until setPass is called.
     */
    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }


    /**
     * Returns null until setVac1 is called, as do all the Double getters.
     */
    public Double getVac1() {
        return vac1;
    }

    public void setVac1(Double vac1) {
        this.vac1 = vac1;
    }

    public Double getFac1() {
        return fac1;
    }

    public void setFac1(Double fac1) {
        this.fac1 = fac1;
    }

    /**
     * Returns 0 until setPacL is called, as do the other int getters.
     */
    public int getPacL() {
        return pacL;
    }

    public void setPacL(int pacL) {
        this.pacL = pacL;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getErrorMessageH() {
        return errorMessageH;
    }

    public void setErrorMessageH(int errorMessageH) {
        this.errorMessageH = errorMessageH;
    }

    public int getErrorMessageL() {
        return errorMessageL;
    }

    public void setErrorMessageL(int errorMessageL) {
        this.errorMessageL = errorMessageL;
    }

    /**
     * Stored and returned as given, so null is a valid value.
     */
    public Double getLine1AvgFaultValue() {
        return line1AvgFaultValue;
    }

    public void setLine1AvgFaultValue(Double line1AvgFaultValue) {
        this.line1AvgFaultValue = line1AvgFaultValue;
    }

    public Double getLine1AvgFaultTime() {
        return line1AvgFaultTime;
    }

    public void setLine1AvgFaultTime(Double line1AvgFaultTime) {
        this.line1AvgFaultTime = line1AvgFaultTime;
    }

    public Double getLine1VHighFaultValue() {
        return line1VHighFaultValue;
    }

    public void setLine1VHighFaultValue(Double line1VHighFaultValue) {
        this.line1VHighFaultValue = line1VHighFaultValue;
    }

    public Double getLine1VHighFaultTime() {
        return line1VHighFaultTime;
    }

    public void setLine1VHighFaultTime(Double line1VHighFaultTime) {
        this.line1VHighFaultTime = line1VHighFaultTime;
    }

    public Double getLine1VLowFaultValue() {
        return line1VLowFaultValue;
    }

    public void setLine1VLowFaultValue(Double line1VLowFaultValue) {
        this.line1VLowFaultValue = line1VLowFaultValue;
    }

    public Double getLine1VLowFaultTime() {
        return line1VLowFaultTime;
    }

    public void setLine1VLowFaultTime(Double line1VLowFaultTime) {
        this.line1VLowFaultTime = line1VLowFaultTime;
    }

    /**
     * Reads the Com value only; the matching field without the suffix has its own accessor.
     */
    public Double getLine1FHighFaultValueCom() {
        return line1FHighFaultValueCom;
    }

    public void setLine1FHighFaultValueCom(Double line1FHighFaultValueCom) {
        this.line1FHighFaultValueCom = line1FHighFaultValueCom;
    }

    public Double getLine1FHighFaultTimeCom() {
        return line1FHighFaultTimeCom;
    }

    public void setLine1FHighFaultTimeCom(Double line1FHighFaultTimeCom) {
        this.line1FHighFaultTimeCom = line1FHighFaultTimeCom;
    }

    public Double getLine1FLowFaultValueCom() {
        return line1FLowFaultValueCom;
    }

    public void setLine1FLowFaultValueCom(Double line1FLowFaultValueCom) {
        this.line1FLowFaultValueCom = line1FLowFaultValueCom;
    }

    public Double getLine1FLowFaultTimeCom() {
        return line1FLowFaultTimeCom;
    }

    public void setLine1FLowFaultTimeCom(Double line1FLowFaultTimeCom) {
        this.line1FLowFaultTimeCom = line1FLowFaultTimeCom;
    }

    public Double getLine1FHighFaultValue() {
        return line1FHighFaultValue;
    }

    public void setLine1FHighFaultValue(Double line1FHighFaultValue) {
        this.line1FHighFaultValue = line1FHighFaultValue;
    }

    public Double getLine1FHighFaultTime() {
        return line1FHighFaultTime;
    }

    public void setLine1FHighFaultTime(Double line1FHighFaultTime) {
        this.line1FHighFaultTime = line1FHighFaultTime;
    }

    public Double getLine1FLowFaultValue() {
        return line1FLowFaultValue;
    }

    public void setLine1FLowFaultValue(Double line1FLowFaultValue) {
        this.line1FLowFaultValue = line1FLowFaultValue;
    }

    public Double getLine1FLowFaultTime() {
        return line1FLowFaultTime;
    }

    public void setLine1FLowFaultTime(Double line1FLowFaultTime) {
        this.line1FLowFaultTime = line1FLowFaultTime;
    }

    /**
     * Returns whatever step was last set, with no check against a step count.
     */
    public int getSelfTestStep() {
        return selfTestStep;
    }

    public void setSelfTestStep(int selfTestStep) {
        this.selfTestStep = selfTestStep;
    }

    public Double getSimVoltage() {
        return simVoltage;
    }

    public void setSimVoltage(Double simVoltage) {
        this.simVoltage = simVoltage;
    }

    /**
     * Set point held as a boxed Double, so it may be null before the test step sets it.
     */
    public Double getSimFrequency() {
        return simFrequency;
    }

    public void setSimFrequency(Double simFrequency) {
        this.simFrequency = simFrequency;
    }

    /**
     * The int result is kept apart from isPass, and callers choose which one to read.
     */
    public int getTestResult() {
        return testResult;
    }

    public void setTestResult(int testResult) {
        this.testResult = testResult;
    }



}
