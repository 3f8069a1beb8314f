/*
 * Holds one group's records and the row layout PasterAdapter draws from them: a title row followed
 * by rows of four records. A row and a cell offset map to an array index; cells past the end, or
 * holding a null record, report the placeholder image path, and getItem returns null for them.
 */
package com.lemon.faceu.editor.panel.emoji.gallery;

import com.lemon.faceu.common.database.EmojiRecord;

public class PasterPage {

    EmojiRecord[] items;
    int rowCount;
    int itemCount;

    // Row 0 is the group title, so item rows start at 1 with four items each.
    String getImagePath(int row, int offset, boolean isThumb) {
        // Row 2, offset 3 gives index (2 - 1) * 4 + 3 = 7, the eighth record.
        int idx = (row - 1) * 4 + offset;
        if (idx < itemCount) {
            EmojiRecord record = items[idx];
            if (record == null) {
                return "image_white_background.png";
            }
            String path = isThumb ? items[idx].getThumbUrl() : items[idx].getShortUrl();
            return path;
        } else {
            return "image_white_background.png";
        }
    }

    EmojiRecord getItem(int row, int offset) {
        int idx = (row - 1) * 4 + offset;
        if (idx < itemCount) {
            return items[idx];
        } else {
            return null;
        }
    }

    /**
     * Returns rows, not records; this is the value PasterAdapter sums to size the list.
     */
    int getItemCount() {
        return rowCount;
    }

    String groupName;

    /**
     * records must be non-null, because its length is read here.
     */
    public PasterPage(EmojiRecord[] records, String groupName) {
        this.groupName = groupName;
        items = records;
        itemCount = items.length;
        // One title row plus the rows of four items.
        if (itemCount%4 == 0) {
            // A full last row needs no extra row: 8 records give 8/4 + 1 = 3 rows, and 0 records
            // give only the title row.
            rowCount = itemCount/4+1;
        } else {
            // A partial last row adds one more: 5 records give 5/4 + 2 = 3 rows.
            rowCount = itemCount/4+2;
        }
    }

    String getGroupName() {
        return groupName;
    }
}
