/*
 * Declares the string-in, string-out queries the app makes against the monitoring server: login,
 * station lists and detail, chart data, inverter detail and app version lookup. SelsaLioService
 * implements it.
 */
package com.selsalio.service.impl;

public interface CoreService {
    public String login(String UserName, String UserPwd);
    public String GetEDayForMobile(String strStationID, String strQueryDate);
    public String getMyStationListForES(String username, String roleType, String InverterSN);
    public String getMyStationList(String UserToken, String roleType);
    public String getMyStationDetail(String strStationID);
    public String getPowerBarChart(String strStationID, String strQueryType, String strQueryDate);
    public String getKwLineChart(String strStationID, String strQueryDate);
    public String getInverterDetail(String inventerSN);
    public String getApkVersionCode(String softWareName);
}
