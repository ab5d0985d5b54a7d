/*
 * Casts both arguments to InverterItem, so other types throw ClassCastException, and returns 0 for
 * every pair, so a stable sort keeps the input order.
 */
package com.selsalio.EzManage;

import com.selsalio.entity.InverterItem;

import java.util.Comparator;

public class ComparatorInverterItems implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        InverterItem inverterItem1 = (InverterItem) lhs;
        InverterItem inverterItem2 = (InverterItem) rhs;
        int flag = 0;
        return flag;
    }
}
