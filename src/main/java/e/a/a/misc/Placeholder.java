/*
 * Declares an empty class with no fields, methods or behavior.
 */
package e.a.a.misc;

public class Placeholder {
}
