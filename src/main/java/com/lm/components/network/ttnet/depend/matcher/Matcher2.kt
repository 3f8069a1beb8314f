package com.lm.components.network.ttnet.depend.matcher

/**
 * Contract for string matchers; implementations decide what counts as a match.
 */
interface Matcher2 {
    /**
     * 判断参数字符串是否符合该匹配器规则
     * @param element 待匹配字符串
     * @return 符合返回true，否则返回false
     */
    fun matches(element: String): Boolean
}
