package com.renlara.sdk.offerwalllibrary.entity;

import com.renlara.sdk.other.JsonField;

/**
 * Points of the client: the balance the server answers (105, 106), or the amount and remark of a
 * spend request (106).
 */
public class Point {

	@JsonField(value = "amount")
	public int amount;

	@JsonField(value = "remark")
	public String remark;

	public Point() {
	}

	public Point(Point point) {
		this.amount = point.amount;
		this.remark = point.remark;
	}
}
