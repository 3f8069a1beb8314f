/*
 * Adapter for an emoji picker grid with two cell styles, chosen by the layout type given at
 * construction. Type 2 inflates big-expression cells, whose holder loads an image from the item's
 * label and shows its tag as the caption. Every other type treats items as Emojicon and draws them
 * as text in square cells. Two marker emoji strings turn a cell into a delete button or a blank
 * filler. Each style keeps its holder in the cell view's tag, so reused views skip findViewById.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.R;
import com.ss.android.chat.emoji.Emojicon;
import com.ss.android.chat.emoji.EmojiconTextView;
import com.ss.android.chat.ui.widget.express.ExpressEmoji;
import com.ss.android.chat.ui.widget.express.ExpressItem;
import com.ss.android.mediaselector.util.ImageLoader;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<ExpressItem> {
    /**
     * Fixed for the adapter's lifetime. The holder casts rely on every reused view having been
     * inflated for this same type.
     */
    private int layoutType;

    public ExpressionAdapter(final Context context, final int textViewResourceId,
            final List<ExpressItem> objects, int type) {
        super(context, textViewResourceId, objects);
        layoutType = type;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // type 2 shows big expressions, everything else small emoji cells
        if (layoutType == 2) {
            BigExpressionHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.express_row_big_expression, null);
                holder = new BigExpressionHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BigExpressionHolder) convertView.getTag();
            }
            // In type 2 lists the items must be ExpressEmoji; any other ExpressItem fails this
            // cast.
            holder.bind((ExpressEmoji) getItem(position));
        } else {
            EmojiHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.express_row_expression, null);
                ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                holder = new EmojiHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EmojiHolder) convertView.getTag();
            }

            Emojicon item = (Emojicon) getItem(position);
            ViewGroup.LayoutParams layoutParams = holder.textView.getLayoutParams();
            int cellWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.emoji_cell_size);
            // Clears a delete background left on a reused cell before the branch below sets up
            // this one.
            holder.textView.setBackgroundResource(0);
            // The delete cell keeps the outer cell square at emoji_cell_size, while its inner text
            // view takes the separate delete width and height with the delete drawable as
            // background.
            if ("em_delete_delete_expression".equals(item.getEmoji())){ // delete
                holder.textView.setText("");
                holder.textView.setBackgroundResource(R.drawable.emoji_delete);

                layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.delete_cell_width);
                layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.delete_cell_height);

                ViewGroup.LayoutParams containerLp = convertView.getLayoutParams();
                if (containerLp == null) {
                    // A view from View.inflate with a null parent has no layout params yet, so a
                    // square AbsListView one is created here.
                    containerLp = new AbsListView.LayoutParams(cellWidth, cellWidth);
                } else {
                    containerLp.width = cellWidth;
                    containerLp.height = cellWidth;
                }
                convertView.setLayoutParams(containerLp);
            } else if ("em_empty_placeholder".equals(item.getEmoji())) {
                layoutParams.width = cellWidth;
                layoutParams.height = cellWidth;
                holder.textView.setText(null);
            } else {
                layoutParams.width = cellWidth;
                layoutParams.height = cellWidth;
                holder.textView.setText(item.getEmoji());
            }
            // The width and height were changed on the holder's existing params object; setting it
            // again requests a layout at the new size.
            holder.textView.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    static class EmojiHolder{
        EmojiconTextView textView;

        public EmojiHolder(View view) {
            textView = (EmojiconTextView)view.findViewById(R.id.iv_expression);
        }
    }

    public static class BigExpressionHolder {
        TextView nameView;
        SimpleDraweeView imageView;
        /**
         * The last bound item, kept so other code can read it back through getItem; null until
         * bind runs.
         */
        ExpressEmoji item;

        public BigExpressionHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            imageView = (SimpleDraweeView) view.findViewById(R.id.iv_expression);
        }

        void bind(ExpressEmoji item) {
            // The label is used as the image URI; the third argument is 0 here.
            ImageLoader.displayPlaceholder(item.label, imageView, 0);
            nameView.setText(item.tag);
            this.item = item;
        }

        @Nullable
        public ExpressEmoji getItem() {
            return item;
        }
    }
}
