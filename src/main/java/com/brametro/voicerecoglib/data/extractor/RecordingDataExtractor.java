/*
 * Captures audio from the default microphone at 22050 Hz in 1024-sample frames on a separate
 * thread, and stores pitch and sound pressure level per frame while isRecord is set. start
 * allocates fresh arrays, starts the thread only once, and turns recording on. After length
 * frames, the next frame turns recording off and calls the listener, and this happens only if a
 * listener is set. pause stops collecting while the thread keeps reading, and stop ends the
 * dispatcher and drops the thread.
 */
package com.brametro.voicerecoglib.data.extractor;

import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

/**
 * Extract voice data from the default microphone
 */
public class RecordingDataExtractor{
    public float[] pitch;
    public float[] energy;

    private Thread thread = null;
    private int length;
    private int count = 0;
    
    /**
     * Written by callers and read on the audio thread; it gates whether frames are stored.
     */
    private boolean isRecord = false;
    private AudioDispatcher dispatcher;


    public interface extractFinishListener {
        void onFinish();
    }

    extractFinishListener extractFinishListener;

    public RecordingDataExtractor(int length) {

        this.length = length;

        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                if (isRecord) {
                    float p = result.getPitch();
                    // Logs every frame while recording, including those after the buffer is full.
                    Log.e("sora", count + ", pitch: " + p + ", spl: " + e.getdBSPL());
                    if (count < length) {
                        float spl = (float) e.getdBSPL();
                        energy[count] = spl;
                        pitch[count] = p;
                        count++;
                    }  else {
                        // count never passes length, so once the buffer is full every frame lands
                        // here. Clearing isRecord makes onFinish fire once, and it runs on the
                        // audio thread. With no listener, frames are ignored and recording stays
                        // on.
                        if(count == length) {
                            if(extractFinishListener != null) {
                                isRecord = false;
                                extractFinishListener.onFinish();
                            }
                        }
                    }
                }
            }
        };
        AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050, 1024, pdh);


        dispatcher.addAudioProcessor(p);
        // The dispatcher runs as a Runnable on this thread, which is created once per instance.
        thread = new Thread(dispatcher, "Audio Dispatcher");
    }

    public void setFinishListener(extractFinishListener listener) {
        this.extractFinishListener = listener;
    }

    public void start(){
        pitch = new float[length];
        energy = new float[length];
        count = 0;
        // A Thread can be started only once, so a second start just resets the arrays and count
        // and reuses the running thread.
        if(!thread.isAlive()) {
            thread.start();
        }
        isRecord = true;
    }

    public void pause() {
        isRecord = false;
    }

    public void stop() {
        // After this, thread is null, so start cannot be called again on this instance.
        dispatcher.stop();
        thread.interrupt();
        thread = null;
    }

    public float[] getPitch() {
        return pitch;
    }

    public float[] getEnergy() {
        return energy;
    }
}
