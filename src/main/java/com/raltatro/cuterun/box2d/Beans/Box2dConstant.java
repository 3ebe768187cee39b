/*
 * Static numeric limits shared across the code: two float values and one int count.
 */
package com.raltatro.cuterun.box2d.Beans;

public class Box2dConstant {
    public static final float MaxBallLifer=4f;
    public static final float MaxBallLiferSP=3.6f;

    public static final int MaxBallCounter=80;
}
