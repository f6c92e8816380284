// Stand-in for android-wheel's WheelView (kankan.wheel.widget): a platform NumberPicker showing the adapter's
// item texts; items are indexes, and every change of the current item is passed to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends NumberPicker {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // The texts are copied once here, so later changes to the adapter are not shown until it
        // is set again. android-wheel instead asks the adapter as it draws.
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) texts[i] = adapter.getItemText(i).toString();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setCyclic(boolean cyclic) { setWrapSelectorWheel(cyclic); }

    public void addChangingListener(OnWheelChangedListener listener) { changingListeners.add(listener); }

    public int getCurrentItem() { return getValue(); }

    public void setCurrentItem(int index) {
        int count = getMaxValue() + 1;
        if (getWrapSelectorWheel()) index = (index % count + count) % count;
        int old = getValue();
        if (index < 0 || index >= count || index == old) return;
        setValue(index);
        notifyChangingListeners(old, index);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener l : changingListeners) l.onChanged(this, oldValue, newValue);
    }
}
