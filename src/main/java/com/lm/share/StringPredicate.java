package com.lm.share;

/**
 * 字符串谓词/筛查
 */
public interface StringPredicate {
    /**
     * 根据输入的字符串{@link String}判断返回{@code true} or {@code false}
     *
     * @param string 字符串
     * @return 判断结果
     */
    boolean test(String string);
}
