// Stand-in for ColorDialog's PromptDialog (cn.refactor.lib.colordialog): a Dialog built in code with a title,
// a content text (id tvContent) and a positive button that calls its listener.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final TextView title, content;
    private final Button positive;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        content = new TextView(context);
        content.setId(context.getResources().getIdentifier("tvContent", "id", context.getPackageName()));
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, pad, 0, pad);
        positive = new Button(context);
        root.addView(title);
        root.addView(content);
        root.addView(positive);
        setContentView(root);
    }

    /**
     * The type is ignored here, unlike ColorDialog, which colours the header and icon by type.
     */
    public PromptDialog setDialogType(int type) { return this; }
    /**
     * No show or dismiss animation ever runs, whatever the flag, unlike ColorDialog.
     */
    public PromptDialog setAnimationEnable(boolean enable) { return this; }
    public PromptDialog setTitleText(CharSequence text) { title.setText(text); return this; }
    public PromptDialog setContentText(CharSequence text) { content.setText(text); return this; }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positive.setText(text);
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }
}
