/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvodor.couponglobal;

public class ProfileArrayAdapter {
}
