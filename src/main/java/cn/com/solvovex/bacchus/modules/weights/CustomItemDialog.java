/*
 * Builds a titled single-choice list dialog in code, with no layout file. The Builder collects the
 * title, the item strings and a DialogInterface.OnClickListener; create then builds a vertical
 * LinearLayout holding a padded TextView and a ListView backed by an ArrayAdapter. Tapping a row
 * dismisses the dialog first and then reports that row's position to the listener as which.
 */
package cn.com.solvovex.bacchus.modules.weights;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带标题的选项列表对话框, 点选一项后关闭并通知监听(which为该项的序号)
 */
public class CustomItemDialog extends Dialog {

    /**
     * Private so that instances come only from Builder.create, which sets up the content view.
     */
    private CustomItemDialog(Activity context) {
        super(context);
    }

    public static class Builder {
        private Activity context;
        private String title;
        private String[] items;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public Dialog create() {
            final CustomItemDialog dialog = new CustomItemDialog(context);
            // The window's own title is hidden because the title is drawn by the TextView added
            // below.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // Converts 16 dp to pixels; on a screen with density 2.0 this gives 32 px of padding
            // on every side of the title.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setPadding(padding, padding, padding, padding);
            root.addView(titleView);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // A null listener is allowed; the tap then only closes the dialog.
                    if (listener != null) listener.onClick(dialog, position);
                }
            });
            root.addView(list);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
