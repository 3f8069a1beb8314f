/*
 * Weighs text with each char in U+4E00 to U+9FA5 counting two units and every other char one, and
 * derives text metrics from a Paint. limitChineseLength returns a watcher that cuts the EditText
 * back to the weight limit after each change; getCutIndex and getTextSizeForLength build on
 * getCharLength.
 */
package com.lemon.faceu.common.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lm.components.utils.DimenUtils;

public class TextLengthUtils {
    public static TextWatcher limitChineseLength(final EditText edittext, final int len){
        return  new TextWatcher(){
            String filtered;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            //输入文字中、后的状态
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String oldContent = s.toString();
                int length = 0;
                for (int i =0; i < oldContent.length(); i++){
                    String temp = oldContent.substring(i,i+1);
                    //使用正则表达式以及Unicode编码。汉字所在的编码区间是：[u4E00-u9FA5]
                    if (temp.matches("[\\u4E00-\\u9FA5]+")){
                        //一个汉字占两个字节
                        length +=2;
                    }else{
                        length++;
                    }
                }
                // The running weight includes dropped chars, so everything after the first char
                // that overflows is cut. With len 4, "ab中c" weighs 5 and becomes "ab中"; a high
                // surrogate landing exactly on len is also dropped so a pair is not split.
                if(length > len){
                    //截取后的字符串
                    filtered = "";
                    int lenTemp = 0;
                    for (int i =0; i < oldContent.length(); i++){
                        String temp = oldContent.substring(i, i + 1);
                        if (temp.matches("[\\u4E00-\\u9FA5]+")){
                            //一个汉字占两个字节
                            lenTemp += 2;
                        }else{
                            lenTemp++;
                        }
                        // 未超出长度限制，直接加入
                        if (lenTemp <= len && !(lenTemp == len && Character.isHighSurrogate(temp.charAt(0)))){
                            filtered += temp;
                        }
                    }
                    // setText fires this watcher again, but the new text is within the limit so
                    // nothing changes; the cursor goes to the end.
                    edittext.setText(filtered);
                    edittext.setSelection(filtered.length());
                }
            }
        };
    }

    public static int getTextHeight(Paint paint)
    {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int height = (int) (fontMetrics.bottom - fontMetrics.top) + 1;
        Rect rect = new Rect();
        paint.getTextBounds("0", 0, 1, rect);
        int txtHeight = rect.height();
        // E.g. (int)(bottom - top) + 1 = 30 and a digit height of 20 give (30 - 20) / 2 + 20 = 25.
        return (height - txtHeight) / 2 + txtHeight;
    }

    public static int getTextWidth(Paint paint, String str) {
        int width = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                // Each char width is rounded up before summing, so the total can exceed the
                // string's measured width.
                width += (int)Math.ceil(widths[j]);
            }
        }
        return width;
    }

    public static int getCharLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            String temp = str.substring(i, i + 1);
            // 使用正则表达式以及Unicode编码。汉字所在的编码区间是：[u4E00-u9FA5]
            if (temp.matches("[\\u4E00-\\u9FA5]+")) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    public static int getCutIndex(String name) {
        // Returns the first prefix length from 9 whose weight reaches 18, else the last index
        // tried, or 0 for names of 9 chars or fewer; ten Han chars give 9.
        int i = 9;
        int lastIndex = 0;
        for (; i < name.length(); i++) {
            if (getCharLength(name.substring(0, i)) >= 18) {
                return i;
            }
            lastIndex = i;
        }
        return lastIndex;
    }


    public static int getTextSizeForLength(String name) {

        // 超过10个字符长度后，每多一个字符长度字号减4，最小36
        int charLength = getCharLength(name);

        if (charLength <= 10) {
            return DimenUtils.dp2px(62);
        } else if (charLength > 10) {
            // E.g. weight 14 gives 62 - 16 = 46 dp; from weight 17 on the 36 dp floor applies.
            int size = 62 - (charLength - 10) * 4;
            if (size < 36) {
                size = 36;
            }
            return DimenUtils.dp2px(size);
        }
        return DimenUtils.dp2px(62);

    }
}
