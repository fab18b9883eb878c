/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.fenvitix.common;

public abstract class CommonBaseMarker {
}
