/*
 * Declares an empty class with no fields or methods.
 */
package com.garmelio.fragment;

public class CheckOutCreditCard {
}
