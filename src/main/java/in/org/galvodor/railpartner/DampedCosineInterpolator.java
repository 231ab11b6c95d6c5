/*
 * Maps animation progress t to 1 minus a cosine wave damped by e^(-t/decay): t = 0 gives 0, and
 * the output stays within e^(-t/decay) of 1.
 */
package in.org.galvodor.railpartner;

import android.view.animation.Interpolator;

class DampedCosineInterpolator implements Interpolator {

    private double decay, frequency;

    DampedCosineInterpolator(double decay, double frequency) {

        this.decay = decay;
        this.frequency = frequency;
    }

    // 1 - e^(-t / decay) * cos(frequency * t)
    @Override
    public float getInterpolation(float t) {
        return (float) (-1 * Math.pow(Math.E, -t/ decay) * Math.cos(frequency * t) + 1);
    }
}
