package com.googleplay.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store lists as owned and not yet consumed.
 */
public class Inventory {
	private List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase p) {
		mPurchases.add(p);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
