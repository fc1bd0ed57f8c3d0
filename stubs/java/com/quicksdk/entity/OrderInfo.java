// Stand-in for QuickSDK's (channel sign-in and billing SDK) order.
package com.quicksdk.entity;

public class OrderInfo {
	String cpOrderID = "";
	String goodsID = "";
	String goodsName = "";
	String extrasParams = "";
	int amount;
	int count;

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCpOrderID() {
		return cpOrderID;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getExtrasParams() {
		return extrasParams;
	}

	public int getAmount() {
		return amount;
	}

	public int getCount() {
		return count;
	}
}
