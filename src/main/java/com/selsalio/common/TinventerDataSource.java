/*
 * Holds one set of inverter real-time readings as a plain value object, with a table name and
 * column-name constants for storing those readings in a table. Each getter returns its field as
 * stored, and each setter replaces it with no check or conversion. Nothing here reads or writes a
 * database, so the constants only give other code matching names to use. Most readings are boxed
 * Double or String fields that start as null, so a reading that was never set can be told apart
 * from a real zero.
 */
package com.selsalio.common;

/**
 * 
 * 逆变器实时数据
 * 
 */
public class TinventerDataSource {
	private static final String Tag = "TinventerDataSource";
	/**
	 * 逆变器实时数据表	
	 */
	public static final String TABLE_NAME = "TinventerDataSource";
	/**
	 * A primitive double, so it reads as 0.0 until set, unlike the boxed reading fields that read
	 * as null.
	 */
	private double socProtectValue;

	/**
	 * Returns the stored value with no range check.
	 */
	public double getSocProtectValue() {
		return socProtectValue;
	}

	/**
	 * Accepts any double, including negative values and NaN, and stores it unchanged.
	 */
	public void setSocProtectValue(double socProtectValue) {
		this.socProtectValue = socProtectValue;
	}
	

	/** 逆变器实时数据表……_id */
	public static final String COLNAME_ID = "_id";
	/** 逆变器实时数据表……创建日期 */
	public static final String COLNAME_CREATIONDATE = "creationDate";
	/** 逆变器实时数据表……逆变器序列号 */
	public static final String COLNAME_INVENTERSN = "inventerSN";
	/** 逆变器实时数据表……PV1电压 */
	public static final String COLNAME_VPV1 = "vpv1";
	/** 逆变器实时数据表……PV1电流 */
	public static final String COLNAME_IPV1 = "ipv1";
	/** 逆变器实时数据表……PV1功率 */
	public static final String COLNAME_PV1MODE = "pv1Mode";
	/** 逆变器实时数据表……PV2电压 */
	public static final String COLNAME_VPV2 = "vpv2";
	/** 逆变器实时数据表……PV2电流 */
	public static final String COLNAME_IPV2 = "ipv2";
	/** 逆变器实时数据表……PV2功率 */
	public static final String COLNAME_PV2MODE = "pv2Mode";
	/** 逆变器实时数据表……电池1电压 */
	public static final String COLNAME_VBATTERY1 = "vbattery1";
	/** 逆变器实时数据表……电池2电压**/
	public static final String COLNAME_VBATTERY2 = "vbattery2";
	/** 逆变器实时数据表……电池3电压**/
	public static final String COLNAME_VBATTERY3 = "vbattery3";
	/** 逆变器实时数据表……电池4电压**/
	public static final String COLNAME_VBATTERY4 = "vbattery4";
	/** 逆变器实时数据表……电池1电流 */
	public static final String COLNAME_IBATTERY1 = "ibattery1";
	/** 逆变器实时数据表……电池2电流**/
	public static final String COLNAME_IBATTERY2 = "ibattery2";
	/** 逆变器实时数据表……电池3电流**/
	public static final String COLNAME_IBATTERY3 = "ibattery3";
	/** 逆变器实时数据表……电池4电流**/
	public static final String COLNAME_IBATTERY4 = "ibattery4";
	/** 逆变器实时数据表……电池1容量 */
	public static final String COLNAME_CBATTERY1 = "cbattery1";
	/** 逆变器实时数据表……电池2容量**/
	public static final String COLNAME_CBATTERY2 = "cbattery2";
	/** 逆变器实时数据表……电池3容量**/
	public static final String COLNAME_CBATTERY3 = "cbattery3";
	/** 逆变器实时数据表……电池4容量**/
	public static final String COLNAME_CBATTERY4 = "cbattery4";
	/** 逆变器实时数据表……电池1功率 */
	public static final String COLNAME_BATTERY1MODE = "battery1Mode";
	/** 逆变器实时数据表……电池2功率**/
	public static final String COLNAME_BATTERY2MODE = "battery2Mode";
	/** 逆变器实时数据表……电池3功率**/
	public static final String COLNAME_BATTERY3MODE = "battery3Mode";
	/** 逆变器实时数据表……电池4功率**/
	public static final String COLNAME_BATTERY4MODE = "battery4Mode";
	/** 逆变器实时数据表……电网电压 */
	public static final String COLNAME_VGRID = "vgrid";
	/** 逆变器实时数据表……电网电流 */
	public static final String COLNAME_IGRID = "igrid";
	/** 逆变器实时数据表……电网功率 */
	public static final String COLNAME_PGRID = "pgrid";
	/** 逆变器实时数据表……电网频率 */
	public static final String COLNAME_FGRID = "fgrid";
	/** 逆变器实时数据表……工作模式 */
	public static final String COLNAME_WORKMODE = "workMode";
	/** 逆变器实时数据表……负载电压 */
	public static final String COLNAME_VLOAD = "vload";
	/** 逆变器实时数据表……负载电流 */
	public static final String COLNAME_ILOAD = "iload";
	/** 逆变器实时数据表……负载功率 */
	public static final String COLNAME_PLOAD = "pload";
	/** 逆变器实时数据表……负载频率 */
	public static final String COLNAME_FLOAD = "fload";
	/** 逆变器实时数据表……表机模块温度值 */
	public static final String COLNAME_TEMPERATURE = "temperature";
	/** 逆变器实时数据表……逆变器错误信息 */
	public static final String COLNAME_ERRORMESSAGE = "errorMessage";
	/** 逆变器实时数据表……整机发电累计值 */
	public static final String COLNAME_ETOTAL = "eTotal";
	/** 逆变器实时数据表……整机发电时间累计值 */
	public static final String COLNAME_HTOTAL = "hTotal";
	/** 逆变器实时数据表……当天发电量 */
	public static final String COLNAME_EDAY = "eDay";
	/** 逆变器实时数据表……当天负载累计用电量 */
	public static final String COLNAME_ELOADDAY = "eLoadDay";
	/** 逆变器实时数据表……负载累计用电量 */
	public static final String COLNAME_ETOTALLOAD = "eTotalLoad";
	/** 逆变器实时数据表……实时总功率 */
	public static final String COLNAME_TOTALPOWER = "totalPower";
	/** 逆变器实时数据表……当前运行的工作模式 */
	public static final String COLNAME_EFFECTIVEWORKMODE = "effectiveWorkMode";
	/** 逆变器实时数据表……当前运行的继电器状态 */
	public static final String COLNAME_EFFECTIVERELAYCONTROL = "effectiveRelayControl";
	/** 逆变器实时数据表……电网流向 */
	public static final String COLNAME_GRIDINOUTFLAG = "gridInOutFlag";
	/** 逆变器实时数据表……负载类型（电网负载/备份负载） */
	public static final String COLNAME_LOADMODE = "loadMode";
	// 逆变器序列号
	private String inventerSN = null;
	// 逆变器实时数据表……PV1电压
	private Double vpv1 = null;
	// 逆变器实时数据表……PV1电流
	private Double ipv1 = null;
	// 逆变器实时数据表……PV1功率
	private String pv1Mode = null;
	// 逆变器实时数据表……PV2电压
	private Double vpv2 = null;
	// 逆变器实时数据表……PV2电流
	private Double ipv2 = null;
	// 逆变器实时数据表……PV2功率
	private String pv2Mode = null;
	// 逆变器实时数据表……电池1电压
	private Double vbattery1 = null;
	// 逆变器实时数据表……电池2电压
	private Double vbattery2 = null;
	// 逆变器实时数据表……电池3电压
	private Double vbattery3 = null;
	// 逆变器实时数据表……电池4电压
	private Double vbattery4 = null;
	// 逆变器实时数据表……电池1电流
	private Double ibattery1 = null;
	// 逆变器实时数据表……电池2电流
	private Double ibattery2 = null;
	// 逆变器实时数据表……电池3电流
	private Double ibattery3 = null;
	// 逆变器实时数据表……电池4电流
	private String ibattery4 = null;
	// 逆变器实时数据表……电池1容量
	private Double cbattery1 = null;
	// 逆变器实时数据表……电池2容量
	private Double cbattery2 = null;
	// 逆变器实时数据表……电池3容量
	private Double cbattery3 = null;
	// 逆变器实时数据表……电池4容量
	private Double cbattery4 = null;
	// 逆变器实时数据表……电池1功率
	private String battery1Mode = null;
	// 逆变器实时数据表……电池2功率
	private String battery2Mode = null;
	// 逆变器实时数据表……电池3功率
	private String battery3Mode = null;
	/**
	 * A primitive int that starts at 0, while the other three battery mode fields are Strings that
	 * start as null; callers compare numbers here, not text.
	 */
	private int battery4Mode = 0;
	// 逆变器实时数据表……电网电压
	private Double vgrid = null;
	// 逆变器实时数据表……电网电流
	private Double igrid = null;
	// 逆变器实时数据表……电网功率
	private Double pgrid = null;
	// 逆变器实时数据表……电网频率
	private Double fgrid = null;
	// 逆变器实时数据表……电网模式
	private String gridMode = null;
	// 逆变器实时数据表……负载电压
	private Double vload = null;
	// 逆变器实时数据表……负载电流
	private Double iload = null;
	// 逆变器实时数据表……负载功率
	private Double pload = null;
	// 逆变器实时数据表……负载频率
	private Double fload = null;
	// 逆变器实时数据表……负载模式
	private String loadMode = null;
	private Double pback_up = null;
	// 逆变器实时数据表……工作模式
	private String workMode = null;
	/**
	 * A public field that callers read and write directly. It is kept apart from the workMode
	 * String, so setting one never updates the other.
	 */
	public int iworkMode = 0;
	// 逆变器实时数据表……表机模块温度值
	private Double temperature = null;
	// 逆变器实时数据表……逆变器错误信息
	private String errorMessage = null;
	// 逆变器实时数据表……整机发电累计值
	private Double eTotal = null;
	// 逆变器实时数据表……整机发电时间累计值
	private Double hTotal = null;
	// 逆变器实时数据表……当天发电量
	private Double eDay = null;
	// 逆变器实时数据表……当天负载累计用电量
	private Double eLoadDay = null;
	// 逆变器实时数据表……负载累计用电量
	private Double eTotalLoad = null;
	// 逆变器实时数据表……实时总功率
	private Double totalPower = null;
	// 逆变器实时数据表……当前运行的工作模式
	private String effectiveWorkMode = null;
	// 逆变器实时数据表……当前运行的继电器状态
	private String effectiveRelayControl = null;
	// 逆变器实时数据表……电网流向
	private String gridInOutFlag = null;
	// 逆变器实时数据表……操作模式(手机本机/服务器)
	private String operationMode = null;
	//逆变器实时数据创建日期
	private String creationDate = null;
	//逆变器交流总输出
	private Double pac = null;

	// 逆变器实时数据表……_id
	private String id = null;

	/**
	 * The photovoltaic (PV) accessors return exactly what was last set, or null if nothing was set
	 * yet.
	 */
	public Double getvpv1() {
		return vpv1;
	}

	/**
	 * Passing null clears the reading back to the "not set" state.
	 */
	public void setvpv1(Double _value) {
		vpv1 = _value;
	}

	public Double getipv1() {
		return ipv1;
	}

	public void setipv1(Double _value) {
		ipv1 = _value;
	}

	/**
	 * The mode is kept as text in the form the caller supplied; nothing here parses it.
	 */
	public String getpv1Mode() {
		return pv1Mode;
	}

	public void setpv1Mode(String _value) {
		pv1Mode = _value;
	}

	public Double getvpv2() {
		return vpv2;
	}

	public void setvpv2(Double _value) {
		vpv2 = _value;
	}

	public Double getipv2() {
		return ipv2;
	}

	public void setipv2(Double _value) {
		ipv2 = _value;
	}

	public String getpv2Mode() {
		return pv2Mode;
	}

	public void setpv2Mode(String _value) {
		pv2Mode = _value;
	}

	/**
	 * The battery voltage, current, capacity and mode fields share the numbers 1 to 4, so the
	 * fields with the same number describe the same battery slot.
	 */
	public Double getvbattery1() {
		return vbattery1;
	}

	public void setvbattery1(Double _value) {
		vbattery1 = _value;
	}

	public Double getvbattery2() {
		return vbattery2;
	}

	public void setvbattery2(Double _value) {
		vbattery2 = _value;
	}

	public Double getvbattery3() {
		return vbattery3;
	}

	public void setvbattery3(Double _value) {
		vbattery3 = _value;
	}

	public Double getvbattery4() {
		return vbattery4;
	}

	public void setvbattery4(Double _value) {
		// Stores the value unchanged; nothing here checks it against the other three battery
		// voltages.
		vbattery4 = _value;
	}

	public Double getibattery1() {
		return ibattery1;
	}

	public void setibattery1(Double _value) {
		ibattery1 = _value;
	}

	public Double getibattery2() {
		return ibattery2;
	}

	public void setibattery2(Double _value) {
		ibattery2 = _value;
	}

	public Double getibattery3() {
		return ibattery3;
	}

	public void setibattery3(Double _value) {
		ibattery3 = _value;
	}

	/**
	 * This battery current is held as a String rather than a Double, so callers pass and receive
	 * text for slot 4.
	 */
	public void setibattery4(String _value) {
		ibattery4 = _value;
	}

	/**
	 * Returns the text last set, or null if nothing was set.
	 */
	public String getibattery4() {
		return ibattery4;
	}

	public Double getcbattery1() {
		return cbattery1;
	}

	public void setcbattery1(Double _value) {
		cbattery1 = _value;
	}

	public Double getcbattery2() {
		return cbattery2;
	}

	public void setcbattery2(Double _value) {
		cbattery2 = _value;
	}

	public Double getcbattery3() {
		return cbattery3;
	}

	public void setcbattery3(Double _value) {
		cbattery3 = _value;
	}

	/**
	 * Capacity values are stored exactly as given; nothing here limits them to a percentage range.
	 */
	public Double getcbattery4() {
		return cbattery4;
	}

	public void setcbattery4(Double _value) {
		cbattery4 = _value;
	}

	public String getbattery1Mode() {
		return battery1Mode;
	}

	public void setbattery1Mode(String _value) {
		battery1Mode = _value;
	}

	public String getbattery2Mode() {
		return battery2Mode;
	}

	public void setbattery2Mode(String _value) {
		battery2Mode = _value;
	}

	public String getbattery3Mode() {
		return battery3Mode;
	}

	public void setbattery3Mode(String _value) {
		battery3Mode = _value;
	}
	/**
	 * Returns 0 when no value has been set, because the field is a primitive int.
	 */
	public int getbattery4Mode() {
		return battery4Mode;
	}

	public void setbattery4Mode(int _value) {
		battery4Mode = _value;
	}

	/**
	 * The grid readings (voltage, current, power, frequency) are independent fields; nothing here
	 * derives power from voltage and current.
	 */
	public Double getvgrid() {
		return vgrid;
	}

	public void setvgrid(Double _value) {
		vgrid = _value;
	}

	public Double getigrid() {
		return igrid;
	}

	public void setigrid(Double _value) {
		igrid = _value;
	}

	public Double getpgrid() {
		return pgrid;
	}

	public void setpgrid(Double _value) {
		pgrid = _value;
	}

	public Double getfgrid() {
		return fgrid;
	}

	public void setfgrid(Double _value) {
		fgrid = _value;
	}

	/**
	 * Held as free text; no column constant in this class uses the name "gridMode".
	 */
	public String getgridMode() {
		return gridMode;
	}

	public void setgridMode(String _value) {
		gridMode = _value;
	}

	public Double getvload() {
		return vload;
	}

	public void setvload(Double _value) {
		vload = _value;
	}

	public Double getiload() {
		return iload;
	}

	public void setiload(Double _value) {
		iload = _value;
	}

	public Double getpload() {
		return pload;
	}

	public void setpload(Double _value) {
		pload = _value;
	}

	public Double getfload() {
		return fload;
	}

	public void setfload(Double _value) {
		fload = _value;
	}

	/**
	 * Stored under the column name "loadMode" given by COLNAME_LOADMODE.
	 */
	public String getloadMode() {
		return loadMode;
	}

	public void setloadMode(String _value) {
		loadMode = _value;
	}

	public Double gettemperature() {
		return temperature;
	}

	public void settemperature(Double _value) {
		temperature = _value;
	}

	/**
	 * Returns the error text as stored, or null when none was set; an empty string is kept as
	 * given.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String _value) {
		errorMessage = _value;
	}

	/**
	 * A running total is stored exactly as supplied; nothing here stops it from going down.
	 */
	public Double geteTotal() {
		return eTotal;
	}

	public void seteTotal(Double _value) {
		eTotal = _value;
	}

	public Double gethTotal() {
		return hTotal;
	}

	public void sethTotal(Double _value) {
		hTotal = _value;
	}

	/**
	 * The day's energy is stored as given; nothing here resets it when the day changes.
	 */
	public Double geteDay() {
		return eDay;
	}

	public void seteDay(Double _value) {
		eDay = _value;
	}

	public Double geteLoadDay() {
		return eLoadDay;
	}

	public void seteLoadDay(Double _value) {
		eLoadDay = _value;
	}

	public Double geteTotalLoad() {
		return eTotalLoad;
	}

	public void seteTotalLoad(Double _value) {
		eTotalLoad = _value;
	}

	/**
	 * Stored separately from pgrid, pload and pac; nothing here computes it from them.
	 */
	public Double gettotalPower() {
		return totalPower;
	}

	public void settotalPower(Double _value) {
		totalPower = _value;
	}

	/**
	 * The effective work mode is kept apart from workMode and iworkMode; setting one leaves the
	 * others unchanged.
	 */
	public String geteffectiveWorkMode() {
		return effectiveWorkMode;
	}

	public void seteffectiveWorkMode(String _value) {
		effectiveWorkMode = _value;
	}

	public String geteffectiveRelayControl() {
		return effectiveRelayControl;
	}

	public void seteffectiveRelayControl(String _value) {
		effectiveRelayControl = _value;
	}

	/**
	 * The flow direction flag is text as supplied; nothing here checks it against the sign of
	 * pgrid.
	 */
	public String getgridInOutFlag() {
		return gridInOutFlag;
	}

	public void setgridInOutFlag(String _value) {
		gridInOutFlag = _value;
	}
	
	/**
	 * Returns the String form of the work mode, which does not follow changes to iworkMode.
	 */
	public String getWorkMode() {
		return workMode;
	}

	public void setWorkMode(String _value) {
		workMode = _value;
	}

	/**
	 * Stored as text; nothing here limits it to a fixed set of values.
	 */
	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String _value) {
		operationMode = _value;
	}
	
	/**
	 * The creation date stays a String; nothing here parses or formats it.
	 */
	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String _value) {
		creationDate = _value;
	}
	
    /**
     * The identifier is a String, although its column is named "_id" by COLNAME_ID.
     */
    public String getId() {
        return id;
    }

    public void setId(String _value) {
        this.id = _value;
    }
    /**
     * Returns the serial number stored under COLNAME_INVENTERSN, or null if it was never set.
     */
    public String getInventerSN() {
        return inventerSN;
    }

    public void setInventerSN(String _value) {
        this.inventerSN = _value;
    }

	/**
	 * The AC output value is stored on its own; nothing here links it to totalPower.
	 */
	public Double getPac() {
		return pac;
	}

	public void setPac(Double pac) {
		this.pac = pac;
	}
    
}
