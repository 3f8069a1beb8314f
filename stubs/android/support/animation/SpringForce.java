// Stand-in for com.android.support:support-dynamic-animation (not served here): SpringForce.
package android.support.animation;

public final class SpringForce {
    private float finalPosition;
    private float dampingRatio = 0.5f;
    private float stiffness = 1500f;

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    public SpringForce setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public float getFinalPosition() {
        return finalPosition;
    }

    float getDampingRatio() {
        return dampingRatio;
    }

    float getStiffness() {
        return stiffness;
    }
}
