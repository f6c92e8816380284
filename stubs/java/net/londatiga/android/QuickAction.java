// Stand-in for QuickAction (net.londatiga.android): a PopupWindow below the anchor listing its ActionItems;
// a tap calls the listener with (source, position, actionId) and closes the popup.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private Typeface typeface;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private PopupWindow popup;
    private int animStyle;

    /**
     * orientation is ignored and rows always stack vertically, unlike QuickAction, which can also
     * lay them out horizontally.
     */
    public QuickAction(Context context, int orientation) {
        this.context = context;
    }

    public void setTypeFace(Typeface typeface) { this.typeface = typeface; }
    public void addActionItem(ActionItem item) { items.add(item); }
    public void setOnActionItemClickListener(OnActionItemClickListener l) { itemClickListener = l; }
    public void setOnDismissListener(OnDismissListener l) { dismissListener = l; }
    /**
     * The style is only stored and the popup keeps its default animation, unlike QuickAction,
     * which applies it.
     */
    public void setAnimStyle(int style) { animStyle = style; }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int pos = i;
            final ActionItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(Color.BLACK);
            row.setTypeface(typeface);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setCompoundDrawablePadding(pad);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(QuickAction.this, pos, item.actionId);
                    popup.dismiss();
                }
            });
            list.addView(row);
        }
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
        // The popup always opens below the anchor with no arrow, unlike QuickAction, which opens
        // above the anchor when there is too little room below.
        popup.showAsDropDown(anchor);
    }
}
