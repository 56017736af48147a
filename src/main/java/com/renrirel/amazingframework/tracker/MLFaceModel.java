/*
 * Holds six 3D face landmarks (outer and inner corner of each eye, plus a left and a right nose
 * point) and supplies one shared standard set of them. standardModel builds that set on its first
 * call and returns the same instance after that. eyeDistanceInXYPlane reduces any model to the gap
 * between its two eye centers, ignoring depth. MLGlassCalibrateModel reads the package-private
 * fields directly to derive its calibration points.
 */
package com.renrirel.amazingframework.tracker;

import com.renrirel.amazingframework.utils.Vector3D;

public class MLFaceModel {
    Vector3D leftEyeOuter;
    Vector3D leftEyeInner;
    Vector3D rightEyeInner;
    Vector3D rightEyeOuter;
    Vector3D noseLeft;
    Vector3D noseRight;

    /**
     * Parameters come per side (left outer, left inner, left nose, then the right in the same
     * order), which is not the field order, so callers must follow this signature and not the
     * field list.
     */
    public MLFaceModel(Vector3D leftEyeOuter, Vector3D leftEyeInner, Vector3D noseLeft, Vector3D rightEyeOuter, Vector3D rightEyeInner, Vector3D noseRight) {
        this.leftEyeOuter = leftEyeOuter;
        this.leftEyeInner = leftEyeInner;
        this.rightEyeInner = rightEyeInner;
        this.rightEyeOuter = rightEyeOuter;
        this.noseLeft = noseLeft;
        this.noseRight = noseRight;
    }

    /**
     * Added only to the z of the four eye points, not the nose points; it is read only when the
     * cached model is first built, so at 0 it leaves the coordinates as written.
     */
    private static float zOffset = 0.0f;
    /**
     * Filled on the first standardModel call and then handed to every caller as the same instance.
     */
    private static MLFaceModel cachedStandardModel = null;

    public static MLFaceModel standardModel() {
        if (null == cachedStandardModel) {
            // Right-side points mirror the left ones with x negated and the same y and z, so the
            // standard model is symmetric about x = 0.
            Vector3D leftEyeOuter = new Vector3D(-31.5126f, -20.7790f, 30.2482f + zOffset);
            Vector3D leftEyeInner = new Vector3D(-12.1738f, -20.2674f, 25.2978f + zOffset);
            Vector3D noseLeft = new Vector3D(-9.95391f, 8.81824f, 16.1483f);
            Vector3D rightEyeOuter = new Vector3D(31.5126f, -20.7790f, 30.2482f + zOffset);
            Vector3D rightEyeInner = new Vector3D(12.1738f, -20.2674f, 25.2978f + zOffset);
            Vector3D noseRight = new Vector3D(9.95391f, 8.81824f, 16.1483f);

            cachedStandardModel = new MLFaceModel(leftEyeOuter, leftEyeInner, noseLeft, rightEyeOuter, rightEyeInner, noseRight);
        }

        return cachedStandardModel;
    }

    /**
     * The distance between the two eye center's perpendicular projections on xy plane.
     *
     * @return the distance
     */
    public float eyeDistanceInXYPlane() {
        // Each eye center is the midpoint of its corners. With the standard model:
        // -31.5126 + (19.3388 / 2) ≈ -21.84.
        float lEyeX = this.leftEyeOuter.x + (this.leftEyeInner.x - this.leftEyeOuter.x) / 2;
        float lEyeY = this.leftEyeOuter.y + (this.leftEyeInner.y - this.leftEyeOuter.y) / 2;
        float rEyeX = this.rightEyeOuter.x + (this.rightEyeInner.x - this.rightEyeOuter.x) / 2;
        float rEyeY = this.rightEyeOuter.y + (this.rightEyeInner.y - this.rightEyeOuter.y) / 2;

        // The model is symmetric, so dy is 0 and the result is about 43.69.
        double dx = lEyeX - rEyeX;
        double dy = lEyeY - rEyeY;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }
}
