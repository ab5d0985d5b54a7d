package com.selsalio.EzManage;

import java.util.Comparator;

/**
 * Orders inverter serial numbers (SN) for the drawer lists: ascending when built with true,
 * descending when built with false.
 */
public class SNOrderComparator implements Comparator<String> {
    private boolean ascending;

    public SNOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(String lhs, String rhs) {
        return ascending ? lhs.compareTo(rhs) : rhs.compareTo(lhs);
    }
}
