/*
 * Cuts the pitch and energy frame arrays down to the region where pitch was detected and shifts
 * each so its lowest value becomes zero. normalize runs stretch, which sets startIndex and length
 * for both normalize methods; normalizeEnergy reads normalizedPitch, so pitch must be processed
 * first. The getters return the new arrays and give null until normalize has run. stretch writes
 * into the caller's pitch array.
 */
package com.brametro.voicerecoglib.data.normalizer;

import android.util.Log;

public class Normalizer {
    /**
     * Upper cap for pitch values before shifting.
     */
    final int MAX_PITCH = 1100;

    float[] pitch;
    float[] energy;

    int length;
    int startIndex;
    int endIndex;

    float[] normalizedPitch;
    float[] normalizedEnergy;

    public Normalizer(float[] pitch, float[] energy) {
        this.pitch = pitch;
        this.energy = energy;
    }

    // Trims frames without pitch at both ends, keeping a margin of 5 frames
    private void stretch() {
        startIndex = 0;
        endIndex = pitch.length - 1;

        // In the first 13 frames (about 0.6 s), any pitch above 550 is marked as unvoiced (-1).
        // This needs at least 13 frames.
        for(int i = 0; i < 13; i++) {
            if(pitch[i] > 550) {
                pitch[i] = -1;
            }
        }

        // startIndex becomes the first frame with a detected pitch, since -1 marks no pitch.
        for (int i = 0; i < pitch.length; i++) {
            if (pitch[i] > -1) {
                startIndex = i;
                break;
            }
        }

        // endIndex is one past the last frame with a positive pitch. The loop stops before index
        // 0.
        for (int i = pitch.length - 1; i > 0; i--) {
            if (pitch[i] > 0) {
                endIndex = i + 1;
                break;
            }
        }

        // Adds a 5-frame margin on each side. For example, with 1000 frames voiced from 20 to 80,
        // startIndex is 15 and endIndex is 86, so length is 71.
        startIndex -= 5;
        endIndex += 5;

        if (startIndex < 0) {
            startIndex = 0;
        }

        if (endIndex > pitch.length) {
            endIndex = pitch.length - 1;
        }

        length = endIndex - startIndex;

        Log.e("sora", "----------------- startIndex: " + startIndex + ", endIndex: " + endIndex);
    }

    public void normalize() {
        stretch();

        if (pitch != null) {
            normalizePitch();
        }

        if (energy != null) {
            normalizeEnergy();
        }
    }

    public void normalizePitch() {
        normalizedPitch = new float[length];

        for(int i = 0; i < length; i++) {
            normalizedPitch[i] = pitch[startIndex + i];
        }

        // Lowest detected pitch in the window; it stays 1000 if no frame has a pitch.
        float minPitch = 1000;
        for (int i = 0; i < length; i++) {
            if (normalizedPitch[i] > -1) {
                if (minPitch > normalizedPitch[i]) {
                    minPitch = normalizedPitch[i];
                }
            }
        }

        float maxPitch = 0;
        for (int i = 0; i < normalizedPitch.length; i++) {
            if (maxPitch < normalizedPitch[i]) {
                maxPitch = normalizedPitch[i];
            }
        }

        for (int i = 0; i < length; i++) {
            // Unvoiced frames (-1 or 0) take the minimum pitch, so they become 0 after the shift.
            if(normalizedPitch[i] <= 0) {
                normalizedPitch[i] = minPitch;
            }

            // Values above 1100 are capped. A lone spike, whose previous frame is not capped and
            // whose next frame is below the cap, instead takes the minimum pitch. The bounds check
            // skips frames 0 and 1 and the last frame.
            if(normalizedPitch[i] > MAX_PITCH) {
                normalizedPitch[i] = MAX_PITCH;
                if (i-1 > 0 && i+1 < length) {
                    if (normalizedPitch[i - 1] != MAX_PITCH && normalizedPitch[i + 1] < MAX_PITCH) {
                        normalizedPitch[i] = minPitch;
                    }
                }
            }
        }

        // For example, with a minimum of 120 Hz, a 180 Hz frame becomes 60 and unvoiced frames
        // become 0.
        for (int i = 0; i < length; i++) {
            normalizedPitch[i] -= minPitch;
        }
    }

    public void normalizeEnergy() {
        normalizedEnergy = new float[length];

        for (int i = 0; i < length; i++) {
            // Levels below -1000 dB, including negative infinity, are treated as 0.
            normalizedEnergy[i] = energy[startIndex + i] < -1000? 0 : energy[startIndex + i];
        }

        float minEnergy = 1000;
        for (int i = 0; i < length; i++) {
            if (minEnergy > normalizedEnergy[i]) {
                minEnergy = normalizedEnergy[i];
            }
        }

        // Shifts the energy so the quietest frame in the window is 0.
        for (int i = 0; i < length; i++) {
            normalizedEnergy[i] -= minEnergy;
        }

        float maxEnergy = 0;
        for (int i = 0; i < normalizedEnergy.length; i++) {
            if (maxEnergy < normalizedEnergy[i]) {
                maxEnergy = normalizedEnergy[i];
            }
        }

        // A frame at the lowest pitch or unvoiced whose energy equals the maximum takes the last
        // frame's energy instead.
        for (int i = 0; i < normalizedEnergy.length; i++) {
            if (normalizedPitch[i] == 0 && normalizedEnergy[i] == maxEnergy) {
                normalizedEnergy[i] = normalizedEnergy[length - 1];
            }
        }
    }


    public float[] getPitch() {
        for (int i = 0; i < normalizedEnergy.length; i++) {}
        return normalizedPitch;
    }

    public float[] getEnergy() {
        for (int i = 0; i < normalizedEnergy.length; i++) {}
        return normalizedEnergy;
    }
}
