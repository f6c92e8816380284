// Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel.widget): told of a wheel's old and new item.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
