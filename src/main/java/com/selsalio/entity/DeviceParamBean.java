/*
 * Plain holder of one device's settings: serial, safety country, work mode, battery and
 * charge/discharge limits, time windows and power limits. With no constructor or accessors, all
 * fields stay private and keep their defaults.
 */
package com.selsalio.entity;

/**
 * 设备参数的解析类
 *
 */
public class DeviceParamBean 
{
	private String InverterSN;//SN
	private String SaftyCountry;//安规
	/**
	 * WorkMode and BatteryType are ints and BatteryCapicity a double; every other setting is held
	 * as a String.
	 */
	private int WorkMode;//工作模式
	private int BatteryType;//电池类型
	private String BatteryDisChargeMode;//电池放电模式
	private double BatteryCapicity;//电池容量
	private String DischargeDepth;//放电深度
	private String OffGridOutput;//离网逆变输出
	private String GridPowerLimitMark;//并网功率限制使能,就是并网限功率功能是否打开的
	private String GridPowerLimit;//并网功率限制
	private String ShadowScan;//阴影扫描
	
	private String BatteryActivate;//电池激活
	private String SOC;//荷电状态
	private String ChargeVoltage;//电池充电电压
	private String ChargeCurrent;//电池充电电流上限
	private String FloatingVoltage;//电池浮充电压
	private String FloatingCurrent;//浮充电流下限
	private String DischargeVoltage;
	private String DischargeCurrent;
	private String BalanceChargeVoltage;
	private String BalanceChargeTime;
	private String FloatingTime;
	private String ChargeTimeFrom;
	private String ChargeTimeTo;
	private String DischargeTimeFrom;
	private String DischargeTimeTo;
	private String ChargePowerLimit;
	private String DischargePowerLimit;

	
}
