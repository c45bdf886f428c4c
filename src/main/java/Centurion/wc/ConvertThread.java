package Centurion.wc;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import multime.MultiME;

/**
 * Converto's worker: decodes an MP3 with JLayer and writes it into the target
 * file (which Converto has created) as a mono 16-bit PCM WAV at 8 or 16 kHz.
 *
 * A first pass reads only the frame headers: their count is the progress
 * total and gives the exact length of the sound, so the RIFF sizes are filled
 * in before the samples are written (the phone's files cannot be written at
 * an offset afterwards: MicroEmulator's openOutputStream(offset) truncates).
 * The second pass decodes, mixes stereo down to mono and resamples, averaging
 * the source samples that fall on each output sample.
 *
 * The connections are the thread's own, opened as Jsr75FileUtil/SiemensFileUtil open
 * theirs ("file:///" + path): Jsr75FileUtil's shared stream fields belong to the
 * file manager and Gladius, which go on working while this thread runs.
 */
public final class ConvertThread extends Thread {

	/** 0 while converting, 1 when done, -1 on an error. */
	public volatile int state;
	/**
	 * Set only from outside (Converto.reset). Both passes check it between frames. A stopped run
	 * never sets state to 1, so it stays 0.
	 */
	public volatile boolean stopRequested;
	/** MP3 frames: all of them, and those converted so far. */
	public volatile int progressTotal;
	public volatile int progressDone;

	private String source;
	private String target;
	private int targetRate;
	private int sampleRate;
	private int bitrate;
	private int channels;

	static {
		MultiME.classLoaded("Centurion.wc.ConvertThread");
	}

	/** quality: 0 for 8 kHz, 1 for 16 kHz. Paths are without "file:///". */
	public ConvertThread(String source, String target, int quality) {
		this.source = source;
		this.target = target;
		this.targetRate = quality == 1 ? 16000 : 8000;
		this.state = 0;
		// Starts at 1, not 0, so a percent bar drawn before the first pass ends shows 0 of 1.
		this.progressTotal = 1;
		this.progressDone = 0;
	}

	/** The MP3's sample rate in kHz ("44.1"). */
	public String getSampleRate() {
		// Example: 44100 gives "44" and fraction 100. The added 1000 keeps leading zeros ("100"),
		// and trailing zeros are stripped, giving "44.1". 22050 gives "22.05".
		String text = String.valueOf(sampleRate / 1000);
		int fraction = sampleRate % 1000;
		if (fraction != 0) {
			String digits = String.valueOf(1000 + fraction).substring(1);
			while (digits.endsWith("0")) {
				digits = digits.substring(0, digits.length() - 1);
			}
			text = new StringBuffer().append(text).append(".").append(digits).toString();
		}
		return text;
	}

	/** The MP3's bitrate in kbit/s. */
	public int getBitrate() {
		return bitrate;
	}

	/** The MP3's channels: 1 or 2. */
	public int getChannels() {
		return channels;
	}

	public void run() {
		StreamConnection input = null;
		StreamConnection output = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// Each pass gets its own connection because the first Bitstream has consumed the
			// stream. The second pass must start again from the first byte.
			input = (StreamConnection) Connector.open(new StringBuffer().append("file:///").append(source).toString());
			in = input.openInputStream();
			long samples = count(in);
			in.close();
			in = null;
			input.close();
			input = null;
			// A stop during counting ends the run before the target is opened, leaving the empty
			// file and state 0.
			if (stopRequested) {
				return;
			}
			input = (StreamConnection) Connector.open(new StringBuffer().append("file:///").append(source).toString());
			in = input.openInputStream();
			output = (StreamConnection) Connector.open(new StringBuffer().append("file:///").append(target).toString());
			out = output.openOutputStream();
			convert(in, out, samples);
			out.flush();
			if (!stopRequested) {
				state = 1;
			}
		} catch (Throwable failure) {
			// Throwable, so an OutOfMemoryError in the decoder also ends up as -1.
			state = -1;
		} finally {
			// All four closes share one try, so an exception from one skips the closes after it.
			try {
				if (in != null) {
					in.close();
				}
				if (input != null) {
					input.close();
				}
				if (out != null) {
					out.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/** First pass: reads the frame headers; returns the samples per channel. */
	long count(InputStream in) throws Exception {
		Bitstream bits = new Bitstream(in);
		long samples = 0;
		int frames = 0;
		Header header;
		while (!stopRequested && (header = bits.readFrame()) != null) {
			if (frames == 0) {
				sampleRate = header.frequency();
				bitrate = header.bitrate() / 1000;
				channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
			}
			// Samples per channel per frame: 384 for Layer I, 576 for Layer III in MPEG-2/2.5, and
			// 1152 otherwise.
			if (header.layer() == 1) {
				samples += 384;
			} else if (header.layer() == 3 && header.version() != Header.MPEG1) {
				samples += 576;
			} else {
				samples += 1152;
			}
			frames++;
			bits.closeFrame();
		}
		// A stop with no frames read returns 0 instead of failing.
		if (frames == 0 && !stopRequested) {
			throw new Exception("no MP3 frames");
		}
		progressTotal = frames;
		return samples;
	}

	/** Second pass: the WAV header, then the decoded, mixed and resampled sound. */
	void convert(InputStream in, OutputStream out, long inputSamples) throws Exception {
		// Long arithmetic keeps the product from overflowing. Example: 1000 MPEG-1 Layer III
		// frames at 44100 Hz give 1152000 samples, and at 8000 Hz that is 208979 output samples,
		// so dataSize is 417958.
		long remaining = inputSamples * targetRate / sampleRate;
		int dataSize = (int) (remaining * 2);
		// The 44-byte header fits, and every sample adds 2 bytes to an even fill. So fill reaches
		// 4096 exactly and the equality test never misses.
		byte[] buffer = new byte[4096];
		int fill = 0;

		fill = putText(buffer, fill, "RIFF");
		fill = putInt(buffer, fill, 36 + dataSize);
		fill = putText(buffer, fill, "WAVE");
		fill = putText(buffer, fill, "fmt ");
		fill = putInt(buffer, fill, 16);
		fill = putShort(buffer, fill, 1); // PCM
		fill = putShort(buffer, fill, 1); // mono
		fill = putInt(buffer, fill, targetRate);
		fill = putInt(buffer, fill, targetRate * 2); // bytes per second
		fill = putShort(buffer, fill, 2); // bytes per sample
		fill = putShort(buffer, fill, 16); // bits per sample
		fill = putText(buffer, fill, "data");
		fill = putInt(buffer, fill, dataSize);

		Bitstream bits = new Bitstream(in);
		Decoder decoder = new Decoder();
		// Each input sample adds targetRate to phase, and every whole sampleRate taken off emits
		// one output sample. From 44100 to 8000 that is about 5.5 inputs averaged per output.
		int phase = 0;
		int sum = 0;
		int summed = 0;
		int sample = 0;
		Header header;
		while (!stopRequested && remaining > 0 && (header = bits.readFrame()) != null) {
			SampleBuffer decoded = (SampleBuffer) decoder.decodeFrame(header, bits);
			short[] pcm = decoded.getBuffer();
			int length = decoded.getBufferLength();
			int step = decoded.getChannelCount();
			for (int i = 0; i < length; i += step) {
				// Stereo is interleaved L,R; the pair is averaged into one mono sample.
				sum += step == 2 ? (pcm[i] + pcm[i + 1]) >> 1 : pcm[i];
				summed++;
				phase += targetRate;
				while (phase >= sampleRate) {
					phase -= sampleRate;
					// When upsampling (source below target), one input can emit two outputs. The
					// second finds summed at 0 and repeats the previous sample.
					if (summed > 0) {
						sample = sum / summed;
						sum = 0;
						summed = 0;
					}
					// Output stops at the count the headers promised, so surplus decoded samples
					// are dropped.
					if (remaining > 0) {
						// Little-endian, as WAV requires.
						buffer[fill++] = (byte) sample;
						buffer[fill++] = (byte) (sample >> 8);
						remaining--;
						if (fill == buffer.length) {
							out.write(buffer, 0, fill);
							fill = 0;
						}
					}
				}
			}
			bits.closeFrame();
			progressDone++;
		}
		if (!stopRequested) {
			// frames that gave fewer samples than their headers promise: silence
			while (remaining > 0) {
				buffer[fill++] = 0;
				buffer[fill++] = 0;
				remaining--;
				if (fill == buffer.length) {
					out.write(buffer, 0, fill);
					fill = 0;
				}
			}
		}
		// Writes the last partial buffer, which may be empty.
		out.write(buffer, 0, fill);
	}

	/**
	 * Always writes exactly four characters, one low byte each.
	 */
	private static int putText(byte[] buffer, int offset, String text) {
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) text.charAt(i);
		}
		return offset + 4;
	}

	private static int putInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) value;
		buffer[offset + 1] = (byte) (value >> 8);
		buffer[offset + 2] = (byte) (value >> 16);
		buffer[offset + 3] = (byte) (value >> 24);
		return offset + 4;
	}

	private static int putShort(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) value;
		buffer[offset + 1] = (byte) (value >> 8);
		return offset + 2;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.wc.ConvertThread");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
