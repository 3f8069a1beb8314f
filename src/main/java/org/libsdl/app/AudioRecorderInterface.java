/*
 * Declares a WAV sink: initialise, append PCM bytes, close.
 */
package org.libsdl.app;

public interface AudioRecorderInterface {
	public int initWavFile(int samplerate, int channels);
	public int closeWavFile();
	public int addPCMData(byte[] pcmdata, int bytes);
}
