/*
 * Declares an empty public class with no fields or methods.
 */
package d10;

public class EcrOptionsOperation {
	
}
