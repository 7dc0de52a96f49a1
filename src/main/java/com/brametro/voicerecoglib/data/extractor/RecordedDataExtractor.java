/*
 * Decodes the audio file at the given path to 22050 Hz mono, cuts it into 1024-sample frames with
 * no overlap, and stores each frame's pitch and sound pressure level in the pitch and energy
 * arrays. The constructor only builds the processing chain, and start() then runs the decoding.
 * When the stream ends, the finish processor normalizes both arrays, notifies the listener and, if
 * a view was given, draws them. Call setLength before start, because it replaces the arrays.
 */
package com.brametro.voicerecoglib.data.extractor;

import android.content.Context;
import android.util.Log;
import android.view.View;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.PipedAudioStream;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;
import be.tarsos.dsp.io.android.AndroidFFMPEGLocator;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.brametro.voicerecoglib.data.normalizer.Normalizer;
import com.brametro.voicerecoglib.graph.LineGraph;
import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.util.ArrayList;

/**
 * Extract voice data from recorded audio file
 */
public class RecordedDataExtractor {
    /**
     * Index of the next free slot in pitch and energy; it only grows and is never reset.
     */
    private int count = 0;
    /**
     * Default capacity in frames: 1000 frames of 1024 samples at 22050 Hz is about 46 seconds of
     * audio.
     */
    private int dataLength = 1000;
    public float[] pitch = new float[dataLength];
    public float[] energy = new float[dataLength];
    
    AudioDispatcher dispatcher;

    public interface extractFinishListener {
        void onFinish();
    }

    extractFinishListener extractFinishListener;

    /**
     * Discards any collected data and allocates zero-filled arrays of len frames, which
     * handlePitch then fills.
     */
    public void setLength(int len) {
        dataLength = len;
        pitch = new float[dataLength];
        energy = new float[dataLength];
    }

    public void setFinishListener(RecordedDataExtractor.extractFinishListener listener) {
        this.extractFinishListener = listener;
    }

    public RecordedDataExtractor(Context context, String path) {
        this(context, path, null);
    }

    public RecordedDataExtractor(Context context, String path, final View view) {

        File f = new File(path);

        if (f.exists()) {
            // Prepares the FFmpeg binary that PipedAudioStream uses to decode the file.
            new AndroidFFMPEGLocator(context);
            
            PipedAudioStream pas = new PipedAudioStream(path);
            TarsosDSPAudioInputStream tdais = pas.getMonoStream(22050, 0.0);
            // With 1024 samples per buffer and no overlap, each frame covers 1024 / 22050 ≈ 46 ms.
            dispatcher = new AudioDispatcher(tdais, 1024, 0);

            PitchDetectionHandler pdh = new PitchDetectionHandler() {
                @Override
                public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                    // TarsosDSP reports -1 when no pitch is found, which Normalizer treats as an
                    // unvoiced frame.
                    float p = result.getPitch();
                    float spl = (float) e.getdBSPL();

                    // Frames beyond the buffer size are dropped
                    if (count < pitch.length) {
                        pitch[count] = p;
                        energy[count] = spl;
                        count++;
                    }
                }
            };
            // The sample rate and buffer size must match the dispatcher's so each frame is
            // analysed whole.
            AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050.0F,
                    1024, pdh);
            // Exists only for processingFinished, which runs once when the stream ends; it is
            // added last, so returning false from process cuts off nothing after it.
            AudioProcessor finishListener = new AudioProcessor() {
                @Override
                public boolean process(AudioEvent audioEvent) {
                    return false;
                }

                @Override
                public void processingFinished() {
                    // Runs before the listener and the graph so both see the trimmed, shifted
                    // arrays rather than the raw frames.
                    normalize();

                    if(extractFinishListener != null) {
                        extractFinishListener.onFinish();
                    }

                    if(view != null) {
                        float[] pitch = getPitch();
                        float[] energy = getEnergy();
                        drawGraph(view, pitch, energy);
                    }
                }
            };

            dispatcher.addAudioProcessor(p);
            dispatcher.addAudioProcessor(finishListener);

        } else {
            Log.e("sora", "no file");
        }
    }

    /**
     * Blocks the calling thread until the whole file is processed, and the finish callback runs on
     * that same thread. dispatcher is set only when the file existed.
     */
    public void start(){
        dispatcher.run();
    }

    /**
     * Afterwards both arrays are shorter, holding only the voiced window that Normalizer finds.
     */
    public void normalize() {
        Normalizer n = new Normalizer(pitch, energy);
        n.normalize();
        pitch = n.getPitch();
        energy = n.getEnergy();
    }

    public float[] getPitch() {
        return pitch;
    }

    public float[] getEnergy() {
        return energy;
    }

    public TarsosDSPAudioFormat getFormat() {
        return dispatcher.getFormat();
    }

    /**
     * Uses the frame index as x for both lines, so pitch and energy must be the same length, as
     * they are after normalize.
     */
    private void drawGraph(View view, float[] pitch, float[] energy) {
        ArrayList<Entry> p = new ArrayList<>();
        ArrayList<Entry> e = new ArrayList<>();

        for(int i = 0 ; i <pitch.length; i++) {
            p.add(new Entry(i, pitch[i]));
            e.add(new Entry(i, energy[i]));
        }

        // Any other view type is left untouched.
        if(view instanceof com.brametro.voicerecoglib.graph.LineGraph) {
            ((LineGraph) view).drawGraph(p, e);
        }
    }
}
