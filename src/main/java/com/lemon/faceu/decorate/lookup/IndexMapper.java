/*
 * Single-method contract that turns a raw int index into another int index.
 */
package com.lemon.faceu.decorate.lookup;

public interface IndexMapper {

    int mapIndex(int raw);
}
