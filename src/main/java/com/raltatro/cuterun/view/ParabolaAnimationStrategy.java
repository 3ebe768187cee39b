/*
 * Declares the state of a parabolic motion: GRAVITY and WASTAGE constants, timing, velocity, size
 * and x/y position, all private and with no methods.
 */
package com.raltatro.cuterun.view;

public class ParabolaAnimationStrategy {
    private final static float GRAVITY = 400.78033f;
    private final static float WASTAGE = 0.3f;
    private boolean doing;
    private int height;
    private long startTime;
    private double t1;
    private double t2;
    private double velocity;
    private int width;
    private double x;
    private double y;
}
