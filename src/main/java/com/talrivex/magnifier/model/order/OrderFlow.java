/*
 * Holds one account flow entry, a remark and an amount, and formats its creation time for display.
 */
package com.talrivex.magnifier.model.order;

import unnamed.DateFormatter;

public class OrderFlow {

    public String remark;

    public double amount;

    public long createDate;

	public String getDateShow() {
		return DateFormatter.formatDate(createDate, "yyyy年MM月dd日 HH:mm:ss");
	}

}
