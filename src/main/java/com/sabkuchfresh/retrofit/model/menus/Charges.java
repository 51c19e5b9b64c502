package com.sabkuchfresh.retrofit.model.menus;

/**
 * An extra charge on an order, as the history answer gives it.
 */
public class Charges {
}
