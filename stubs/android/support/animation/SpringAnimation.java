// Stand-in for com.android.support:support-dynamic-animation (not served here): SpringAnimation.
// The property moves by the spring, frame by frame on the Choreographer (the animation clock):
// a unit mass pulled by stiffness k towards the final position and slowed by 2 * dampingRatio *
// sqrt(k) (stepped 1 ms at a time), from the start value (else the property's value) and velocity,
// until it is within the minimum visible change of the final position and slower than that change
// a frame at 60 fps; then it is set to the final position.
package android.support.animation;

import android.view.Choreographer;

public final class SpringAnimation implements Choreographer.FrameCallback {
    private final Object target;
    private final FloatPropertyCompat<Object> property;
    private SpringForce spring;
    private Float startValue;
    private float startVelocity;
    private float minimumVisibleChange = 1f;
    private float value;
    private float velocity;
    private long lastFrameNanos;
    private boolean running;

    @SuppressWarnings("unchecked")
    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property) {
        this.target = object;
        this.property = (FloatPropertyCompat<Object>) property;
    }

    public SpringAnimation setSpring(SpringForce force) {
        spring = force;
        return this;
    }

    public SpringAnimation setMinimumVisibleChange(float minimumVisibleChange) {
        this.minimumVisibleChange = minimumVisibleChange;
        return this;
    }

    public SpringAnimation setStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public SpringAnimation setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public void start() {
        if (running) {
            return;
        }
        value = startValue != null ? startValue : property.getValue(target);
        velocity = startVelocity;
        property.setValue(target, value);
        if (spring != null) {
            running = true;
            lastFrameNanos = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        float end = spring.getFinalPosition();
        if (lastFrameNanos != 0) {
            float k = spring.getStiffness();
            float c = 2 * spring.getDampingRatio() * (float) Math.sqrt(k);
            long steps = Math.min((frameTimeNanos - lastFrameNanos) / 1000000L, 100L);
            for (long i = 0; i < steps; i++) {
                velocity += (-k * (value - end) - c * velocity) * 0.001f;
                value += velocity * 0.001f;
            }
        }
        lastFrameNanos = frameTimeNanos;
        if (Math.abs(value - end) < minimumVisibleChange && Math.abs(velocity) < minimumVisibleChange * 60) {
            value = end;
            running = false;
        }
        property.setValue(target, value);
        if (running) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void cancel() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public boolean isRunning() {
        return running;
    }
}
