/*
 * Computes the width and height of the axis-aligned box that encloses a srcSizeX by srcSizeY
 * rectangle rotated by the given degrees.
 */
package app.image.util;

public class RotatedBoundsCalculator {
    public static float[] computeRotatedSize(double rotationInDegrees, float srcSizeX, float srcSizeY)
    {
        double radian = Math.toRadians(rotationInDegrees);
        // Absolute values keep both terms positive in every quadrant; for example 100 by 50 at 90
        // degrees gives about 50 by 100.
        float sizeX = (float)((double)srcSizeX * Math.abs(Math.cos(radian)) + (double)srcSizeY * Math.abs(Math.sin(radian)));
        float sizeY = (float)((double)srcSizeX * Math.abs(Math.sin(radian)) + (double)srcSizeY * Math.abs(Math.cos(radian)));
        System.out.println("");
        return new float[] { sizeX, sizeY };
    }
}
