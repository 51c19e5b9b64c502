/*
 * Stand-in for the analytics library's e-commerce product (the analytics service can't be had
 * here): the product's fields as the app sets them, for GAUtils.trackPurchase.
 */
package com.google.android.gms.analytics.ecommerce;

public class Product {

	private String category, id, name;
	private double price;

	public Product setCategory(String category) {
		this.category = category;
		return this;
	}

	public Product setId(String id) {
		this.id = id;
		return this;
	}

	public Product setName(String name) {
		this.name = name;
		return this;
	}

	public Product setPrice(double price) {
		this.price = price;
		return this;
	}

	@Override
	public String toString() {
		return id + " " + name + " (" + category + "): " + price;
	}
}
