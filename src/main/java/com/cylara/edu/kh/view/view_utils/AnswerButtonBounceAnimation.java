/*
 * Interpolator that rises from 0 and settles at 1 with decaying swings, giving a bounce.
 */
package com.cylara.edu.kh.view.view_utils;

import android.view.animation.Interpolator;

public class AnswerButtonBounceAnimation implements Interpolator {
    public double mAmplitude;
    public double mFrequency;

    public AnswerButtonBounceAnimation(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes 1 − e^(−t/amplitude)·cos(frequency·t). It is 0 at t = 0, and the overshoot
        // around 1 shrinks as the exponential decays.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
