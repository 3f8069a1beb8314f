// Stand-in for com.android.support:support-dynamic-animation (not served here): SpringAnimation.
// No physics: start() sets the property to its start value, then to the spring's final position.
package android.support.animation;

public final class SpringAnimation {
    private final Object target;
    private final FloatPropertyCompat<Object> property;
    private SpringForce spring;
    private Float startValue;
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
        return this;
    }

    public SpringAnimation setStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public SpringAnimation setStartVelocity(float startVelocity) {
        return this;
    }

    public void start() {
        running = true;
        if (startValue != null) {
            property.setValue(target, startValue);
        }
        if (spring != null) {
            property.setValue(target, spring.getFinalPosition());
        }
        running = false;
    }

    public void cancel() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
