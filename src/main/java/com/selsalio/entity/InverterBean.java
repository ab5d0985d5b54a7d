/*
 * Plain holder with one getter and one setter per field and no other logic. Nothing is parsed, so
 * a caller that needs Power, Eday or eTotal as a number must convert the string itself. Each
 * getter returns null until its setter has been called, because no field has an initial value.
 */
package com.selsalio.entity;

/**
 * One device of a cloud station as the server lists it; every value is kept as the string received.
 */
public class InverterBean {
    private String Sn;
    private String FirmwareVersion;
    private String Name;
    private String Power;
    private String Status;
    private String Eday;
    /**
     * Unlike its neighbours this name starts with a lower-case letter, so its accessors are
     * geteTotal and seteTotal.
     */
    private String eTotal;
    private String ErrorMsg;

    public String getSn() {
        return Sn;
    }

    public void setSn(String sn) {
        Sn = sn;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPower() {
        return Power;
    }

    public void setPower(String power) {
        Power = power;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getEday() {
        return Eday;
    }

    public void setEday(String eday) {
        Eday = eday;
    }

    public String geteTotal() {
        return eTotal;
    }

    public void seteTotal(String eTotal) {
        this.eTotal = eTotal;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }
}
