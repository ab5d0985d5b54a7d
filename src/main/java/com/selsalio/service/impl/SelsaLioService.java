/*
 * Implements each CoreService query, plus three extra ones, as a single HTTP GET to a fixed server
 * path with the arguments appended as query parameters. Every method passes the URL to
 * HttpUtil.getJsonStringByHttp and returns its string unchanged. If that call throws, the
 * exception is logged and the literal "ERROR" is returned instead, so callers must check for that
 * sentinel rather than catch exceptions. Only the user name, and the password for login, go
 * through URLEncoder; the other arguments are inserted as given.
 */
package com.selsalio.service.impl;

import android.util.Log;

import com.selsalio.common.HttpUtil;

import java.net.URLEncoder;

/**
 * Client for the monitoring portal's mobile interface.
 *
 */
public class SelsaLioService implements CoreService {

	 private static final String Tag = "SelsaLioService";

	@Override
	public String login(String strUserName, String strUserPwd) {
            String json;
            // Both credentials are URL-encoded, so a space becomes '+' and '&' becomes '%26',
            // which keeps them from splitting the query.
            String strUrl = "http://www.pv-monitor.example/Mobile/Login?username=" + URLEncoder.encode(strUserName) + "&password=" + URLEncoder.encode(strUserPwd);
            try {
            	json = HttpUtil.getJsonStringByHttp(strUrl);
            } catch (Exception e) {
            	Log.d(Tag, e.toString());
            	// The sentinel "ERROR" stands for any failure of the request, so callers compare
            	// the result against it before parsing.
            	json = "ERROR";
            }
            return json;
	}

    @Override
    public String getApkVersionCode(String softWareName) {
        String json;

        // softWareName is appended as given, so it must already be in query-safe form.
        String strUrl = "http://www.pv-monitor.example/Mobile/GetNewSoftwareVersion?softwareName=" + softWareName;
                try {
                    json = HttpUtil.getJsonStringByHttp(strUrl);
                } catch (Exception e) {
                    Log.d(Tag, e.toString());
                    json = "ERROR";
                }
        return json;
    }

	@Override
    public String getMyStationListForES(String username, String roleType,String InverterSN) {
            String json;
            // Only username is URL-encoded here; InverterSN goes in as passed.
            String strUrl = "http://www.pv-monitor.example/Mobile/GetMyPowerStationByUserForES?username=" + URLEncoder.encode(username)+ "&roleType=E&InverterSN="+InverterSN;
            try {
            	json = HttpUtil.getJsonStringByHttp(strUrl);
            } catch (Exception e) {
            	Log.d(Tag, e.toString());
            	json = "ERROR";
            }
            return json;
	}

	/**
	 * Takes no arguments and is not part of CoreService, so callers need a SelsaLioService
	 * reference to reach it.
	 */
	public String GetAddress() {
		String json;
		String strUrl = "http://www.pv-monitor.example/Mobile/GetAddress";
		try {
			json = HttpUtil.getJsonStringByHttp(strUrl);
		} catch (Exception e) {
			Log.d(Tag, e.toString());
			json = "ERROR";
		}
		return json;
	}

	@Override
	public String getMyStationList(String userName, String roleType) {
		String json;
        String strUrl = "http://www.pv-monitor.example/Mobile/GetMyPowerStationByUser?userName=" + URLEncoder.encode(userName) + "&roleType=" + "E";
        try {
        	json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
        	Log.d(Tag, e.toString());
        	json = "ERROR";
        }
        return json;
	}

	@Override
	public String getMyStationDetail(String strStationID) {
		String json;
        String strUrl = "http://www.pv-monitor.example/Mobile/GetMyPowerStationById?stationId=" + strStationID;
        try {
        	json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
        	Log.d(Tag, e.toString());
        	json = "ERROR";
        }
        return json;
	}

	@Override
	public String getPowerBarChart(String strStationID, String strQueryType, String strQueryDate) {
		String json;
        // Station id, query type and date are appended as given, so they must already be in the
        // form the endpoint expects.
        String strUrl = "http://www.pv-monitor.example/Mobile/GetPowerBarChart?stationId=" + strStationID + "&queryType=" + strQueryType + "&date=" + strQueryDate;
        try {
        	json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
        	Log.d(Tag, e.toString());
        	json = "ERROR";
        }
        return json;
	}

    public String getPowerBarChartForES(String strStationID, String strInverterSN,String strQueryType, String strQueryDate) {

        String json;
        // The inverter serial is sent under the parameter name strInverterSN, next to stationId,
        // queryType and date.
        String strUrl = "http://www.pv-monitor.example/Mobile/GetPowerBarChartForES?stationId=" + strStationID +"&strInverterSN="+strInverterSN + "&queryType=" + strQueryType + "&date=" + strQueryDate;
        try {
            json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
            Log.d(Tag, e.toString());
            json = "ERROR";
        }
        return json;
    }

	public String getSOCLineChart(String strStationID, String strInverterID, String strQueryDate) {
		String json;
        // The inverter is identified here by the strInverterID parameter rather than a serial
        // number.
        String strUrl = "http://www.pv-monitor.example/Mobile/GetSOCLineChart?stationId=" + strStationID + "&strInverterID="+ strInverterID+ "&date=" + strQueryDate;
        try {
            json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
            Log.d(Tag, e.toString());
            json = "ERROR";
        }
        return json;
	}
	
	@Override
	public String getKwLineChart(String strStationID, String strQueryDate) {
		String json;
        // This query goes to the GetPacLineChart path, not to a path named after the method.
        String strUrl = "http://www.pv-monitor.example/Mobile/GetPacLineChart?stationId=" + strStationID + "&date=" + strQueryDate;
        try {
        	json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
        	Log.d(Tag, e.toString());
        	json = "ERROR";
        }
        return json;
	}

	@Override
	public String getInverterDetail(String inverterSN) {
		String json;
		// The serial is sent under the parameter name inventerSN on the GetInventerDetail path.
		String strUrl = "http://www.pv-monitor.example/Mobile/GetInventerDetail?inventerSN=" + inverterSN;
        try {
        	json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
        	Log.d(Tag, e.toString());
        	json = "ERROR";
        }
        return json;
	}

	@Override
	public String GetEDayForMobile(String strStationID, String strQueryDate) {
        String json;
        String strUrl = "http://www.pv-monitor.example/Mobile/GetEDayForMobile?stationId=" + strStationID + "&date=" + strQueryDate;
        try {
            json = HttpUtil.getJsonStringByHttp(strUrl);
        } catch (Exception e) {
            // Logs at error level, whereas the other methods log at debug level; the returned
            // sentinel is the same.
            Log.e(Tag, e.toString());
            json = "ERROR";
        }
        return json;
	}


}
