/*
 * Declares an empty class with no fields or methods.
 */
package app.widget.shape;

public class ShapeBase {
}
