// Stand-in for android-wheel's NumericWheelAdapter (kankan.wheel.widget.adapters): the numbers min..max as text.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue, maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() { return maxValue - minValue + 1; }

    /**
     * Any index becomes a number, even one outside 0..count-1, where android-wheel's adapter gives
     * null.
     */
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
