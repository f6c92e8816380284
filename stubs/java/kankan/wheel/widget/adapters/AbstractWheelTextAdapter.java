// Stand-in for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters): the texts a WheelView shows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected int itemResourceId, itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /**
     * These layout ids are only stored and no item view is built from them, unlike android-wheel,
     * which inflates them.
     */
    public void setItemResource(int itemResourceId) { this.itemResourceId = itemResourceId; }

    public void setItemTextResource(int itemTextResourceId) { this.itemTextResourceId = itemTextResourceId; }
}
