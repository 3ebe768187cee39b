/*
 * Single-method callback interface that hands one int, named step, to its implementer.
 */
package com.raltatro.cuterun.service;

public interface StepCallBack {
    void Step(int step);
}
