/*
 * Builds seven face calibration points for placing accessories, kept by MLCalibrateModel in a
 * fixed slot order: left eye, right eye, eye center, hat hint, eye hint, nose hint, face mask. The
 * no-argument constructor derives them from the standard face model, and the other takes them
 * ready-made in the same order. The accessors read slots by index, so both constructors and the
 * accessors must keep that order in step.
 */
package com.renrirel.amazingframework.tracker;

import com.renrirel.amazingframework.utils.MLPoint;

public class MLGlassCalibrateModel extends MLCalibrateModel {
    public MLGlassCalibrateModel() {
        super(defaultPoints());
    }

    public MLGlassCalibrateModel(MLCalibratePoint lEye , MLCalibratePoint rEye , MLCalibratePoint eyeCenter, MLCalibratePoint hatHint, MLCalibratePoint eyeHint, MLCalibratePoint noseHint, MLCalibratePoint faceMask) {
        super(new MLCalibratePoint[] { lEye, rEye, eyeCenter, hatHint, eyeHint, noseHint, faceMask});
    }

    private static MLCalibratePoint[] defaultPoints() {
        MLFaceModel model = MLFaceModel.standardModel();

        float centerX = model.leftEyeOuter.x + (model.rightEyeOuter.x - model.leftEyeOuter.x) / 2.0f;
        float eyeY = model.leftEyeOuter.y;
        // All three eye points share the outer corner's y and its z less 12; with the standard
        // model that is y = -20.779 and z = 18.2482.
        float eyeZ = model.leftEyeOuter.z  -12.0f ;

        // Each eye point sits 11 units in from its outer corner, giving x = -20.5126 and 20.5126,
        // a span rEye.x - lEye.x of 41.0252.
        MLCalibratePoint lEye = new MLCalibratePoint(model.leftEyeOuter.x + 11.0f, eyeY, eyeZ);
        MLCalibratePoint rEye = new MLCalibratePoint(model.rightEyeOuter.x - 11.0f, eyeY, eyeZ);
        MLCalibratePoint eyeCenter = new MLCalibratePoint(centerX, eyeY, eyeZ);
        // Hints scale with that span, so the hat hint lands near (-16.41, -65.91, 18.25): at
        // smaller y than the eyes, the side away from the nose points.
        MLCalibratePoint hatHint = new MLCalibratePoint(eyeCenter.x - 0.4f * (rEye.x - lEye.x), eyeCenter.y - 1.10f * (rEye.x - lEye.x), eyeCenter.z);
        MLCalibratePoint eyeHint = new MLCalibratePoint(model.rightEyeOuter.x, model.rightEyeOuter.y - 0.2f * (rEye.x - lEye.x), model.rightEyeOuter.z);
        // Only y is set here, 0.7 times the span (about 28.72); x and z stay 0 rather than
        // following the eye points.
        MLCalibratePoint noseHint = new MLCalibratePoint(0.0f, 0.7f * (rEye.x - lEye.x), 0.0f);
        // The face mask point lies half a span beyond the eye center in z: 18.2482 + 20.5126 =
        // 38.7608.
        MLCalibratePoint faceMaskCalibrate = new MLCalibratePoint(centerX, eyeY, eyeZ + (rEye.x - lEye.x) * 0.5f);

        return new MLCalibratePoint[] {lEye, rEye, eyeCenter, hatHint, eyeHint, noseHint, faceMaskCalibrate};
    }

    /**
     * Made public so callers can copy the model; how deep the copy goes is decided by
     * MLCalibrateModel.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public MLCalibratePoint eyeCenter() { return this.points[2];}
    public MLCalibratePoint eyeHint() { return this.points[4];}
    /**
     * Unlike the other accessors, this one returns slot 6's screenPoint() and not the
     * MLCalibratePoint itself.
     */
    public MLPoint faceMaskCalibrate() { return this.points[6].screenPoint();}
    public MLCalibratePoint hatHint() { return this.points[3];}
    public MLCalibratePoint lEye() { return this.points[0];}
    public MLCalibratePoint noseHint() { return this.points[5];}
    public MLCalibratePoint rEye() { return this.points[1];}
}
