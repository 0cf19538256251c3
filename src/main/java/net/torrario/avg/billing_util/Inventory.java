/*
 * Maps SKU to purchase; getPurchase gives null for an SKU not owned.
 */
package net.torrario.avg.billing_util;

import java.util.HashMap;

//所有しているアイテム (署名確認済み)
public class Inventory extends HashMap<String, Purchase> {
	public Purchase getPurchase(String sku) { return get(sku); }
}
