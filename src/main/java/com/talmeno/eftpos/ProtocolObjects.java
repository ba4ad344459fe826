/*
 * Declares an empty class with no fields or methods.
 */
package com.talmeno.eftpos;

public class ProtocolObjects {}
