package ibxm;

import de.quippy.javamod.multimedia.mod.mixer.BasicModMixer;

/**
 * Stand-in for the IBXM module player, which no registry serves: only the members the game
 * calls. Mixing is done by javamod; the song starts over when it ends.
 */
public class IBXM {
	private final Module module;
	private final int sampleRate;
	private final int[] left, right;
	private BasicModMixer mixer;

	public IBXM(Module module, int sampleRate) {
		this.module = module;
		this.sampleRate = sampleRate;
		// a quarter of a second, longer than the longest tick javamod mixes at once
		left = new int[sampleRate / 4];
		right = new int[sampleRate / 4];
		restart();
	}

	private void restart() {
		mixer = module.mod.getModMixer(sampleRate, 0, 0);
		mixer.initializeMixer();
	}

	/** Length of the int[] that getAudio fills: stereo frames, interleaved left/right. */
	public int getMixBufferLength() {
		return left.length * 2;
	}

	/** Mixes the next frames into mixBuf in the 16-bit range and returns how many frames. */
	public int getAudio(int[] mixBuf) {
		int count = mixer.mixIntoBuffer(left, right, left.length);
		if(count < 0) {
			restart();
			count = mixer.mixIntoBuffer(left, right, left.length);
		}
		for(int i = 0; i < count; i++) {
			// javamod mixes to 24 bits
			mixBuf[i * 2] = left[i] >> 8;
			mixBuf[i * 2 + 1] = right[i] >> 8;
			left[i] = 0;
			right[i] = 0;
		}
		return count;
	}
}
