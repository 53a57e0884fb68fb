/*
 * Declares an empty class with no fields or methods.
 */
package xmlread;

public class BoxesFromJson {}
