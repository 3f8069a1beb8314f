/* Stand-in for the maker's article network helper (obfuscated name kept as the code calls it):
 * TTNetServiceImpl only makes and keeps one; nothing of it is called. */
package com.bytedance.article.common.network;

public class a_2 {
}
