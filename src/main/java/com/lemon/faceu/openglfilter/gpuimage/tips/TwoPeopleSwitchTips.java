/*
 * Supplies two tip images and a fixed face count of two, and returns an order array that lists
 * index 1 before index 0.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

public class TwoPeopleSwitchTips extends TipsBase {

    final static int switchOrder[] = new int[]{1, 0};

    public TwoPeopleSwitchTips(){
        this.addTipImage("two_people_switch_tips1.png");
        this.addTipImage("two_people_switch_tips2.png");
    }

    @Override
    protected int[] getOrder() {
        return switchOrder;
    }

    @Override
    protected int getTipCount() {
        return 2;
    }

    @Override
    protected int getFaceCount() {
        return 2;
    }

}
