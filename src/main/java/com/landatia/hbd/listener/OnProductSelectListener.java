/*
 * Callback with no arguments that signals a product selection happened.
 */
package com.landatia.hbd.listener;

public interface OnProductSelectListener {
	public void onProductSelected();
}
