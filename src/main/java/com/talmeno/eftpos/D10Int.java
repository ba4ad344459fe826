/*
 * Entry point that starts the API and silently discards any exception.
 */
package com.talmeno.eftpos;

public class D10Int {
	public static void main(String[] args) {
		try {
			D10IntegrationJava.initialize();
		} catch (Exception e) {
		}
	}
}
