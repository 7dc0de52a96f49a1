// Stand-in for TarsosDSP's be.tarsos.dsp.pitch.PitchProcessor, for local runs under Robolectric.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * Estimates the pitch of each buffer with YIN (de Cheveigné and Kawahara, 2002) and hands the result
 * to the handler: difference function over lags up to half the buffer, cumulative mean normalized
 * difference, the first dip under the absolute threshold 0.20 followed down to its local minimum,
 * and parabolic interpolation around it. No dip under the threshold gives pitch -1, unpitched.
 * FFT_YIN computes the same difference function as YIN, here directly rather than by FFT.
 */
public class PitchProcessor implements AudioProcessor {

	public enum PitchEstimationAlgorithm {
		FFT_YIN
	}

	private static final double THRESHOLD = 0.20;

	private final float sampleRate;
	private final PitchDetectionHandler handler;
	private final float[] yinBuffer;

	public PitchProcessor(PitchEstimationAlgorithm algorithm, float sampleRate, int bufferSize, PitchDetectionHandler handler) {
		this.sampleRate = sampleRate;
		this.handler = handler;
		this.yinBuffer = new float[bufferSize / 2];
	}

	@Override
	public boolean process(AudioEvent audioEvent) {
		handler.handlePitch(getPitch(audioEvent.getFloatBuffer()), audioEvent);
		return true;
	}

	@Override
	public void processingFinished() {
	}

	private PitchDetectionResult getPitch(float[] buffer) {
		int size = yinBuffer.length;
		// Difference function d(tau) = sum over j < size of (x[j] - x[j + tau])^2.
		for (int tau = 0; tau < size; tau++) {
			double sum = 0;
			for (int j = 0; j < size; j++) {
				double delta = buffer[j] - buffer[j + tau];
				sum += delta * delta;
			}
			yinBuffer[tau] = (float) sum;
		}
		// Cumulative mean normalized difference d'(tau) = d(tau) * tau / sum of d(1..tau), d'(0) = 1.
		// A silent buffer gives 0/0 = NaN, which is never under the threshold.
		yinBuffer[0] = 1;
		double runningSum = 0;
		for (int tau = 1; tau < size; tau++) {
			runningSum += yinBuffer[tau];
			yinBuffer[tau] *= tau / runningSum;
		}
		// Absolute threshold: the first lag under it, then down to the bottom of that dip.
		int tau = 2;
		while (tau < size && !(yinBuffer[tau] < THRESHOLD)) {
			tau++;
		}
		if (tau >= size) {
			return new PitchDetectionResult(-1);
		}
		while (tau + 1 < size && yinBuffer[tau + 1] < yinBuffer[tau]) {
			tau++;
		}
		// Parabolic interpolation through the lag and its neighbours.
		float betterTau = tau;
		if (tau + 1 < size) {
			float s0 = yinBuffer[tau - 1], s1 = yinBuffer[tau], s2 = yinBuffer[tau + 1];
			float denominator = 2 * (2 * s1 - s2 - s0);
			if (denominator != 0) {
				betterTau = tau + (s2 - s0) / denominator;
			}
		}
		return new PitchDetectionResult(sampleRate / betterTau);
	}
}
