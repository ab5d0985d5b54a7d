/*
 * Defines four relay command codes where each pair's on code is its off code plus one: charge 0
 * and 1, load 2 and 3.
 */
package com.selsalio.common;

/**
 * 继电器控制
 */
public class EffectiveRelayControl {
    public static final int EffectiveRelayControl_Charge_on = 0x01;   // 强制充电
    public static final int EffectiveRelayControl_Charge_off = 0x00;  // 强制关闭充电
    public static final int EffectiveRelayControl_load_on = 0x03;     // 强制负载运行
    public static final int EffectiveRelayControl_load_off = 0x02;    // 强制停止负载运行
}
