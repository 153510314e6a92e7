/*
 * Plays a tracker module through Java Sound. A constructor wraps the module in an IBXM mixer at
 * 22050 Hz, and play() starts a thread that keeps pulling mixed samples through getAudio. The
 * thread clamps each sample, converts it to big-endian 16-bit stereo bytes and writes it to a
 * SourceDataLine until stop() clears the playing flag and joins the thread.
 */
import ibxm.IBXM;
import ibxm.Module;

import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class musicPlayer 
{
    private Module module;
    private IBXM ibxm;
    /**
     * Volatile so that the playback thread's loop sees the false written by stop() from another
     * thread.
     */
    private volatile boolean playing;
    private int interpolation;
    private int sliderPos, samplePos, duration;
    private Thread playThread;
    
    public musicPlayer(URL url)
    {
    	module = new Module(url);
    	ibxm = new IBXM(module,22050);
    }
    
    public musicPlayer(Module m)
    {
    	module = m;
    	ibxm = new IBXM(module,22050);
    }
    
    public synchronized void play() 
    {
    	if(ibxm == null) return;
        playing = true;
        playThread = new Thread(new Runnable() 
        {
            @Override public void run() 
            {
            	
                final int[] mixBuf = new int[ibxm.getMixBufferLength()]; 
                // Each int sample becomes two output bytes.
                final byte[] outBuf = new byte[mixBuf.length*2];     
                SourceDataLine sdl = null;
                try
                {
                	sdl = AudioSystem.getSourceDataLine(new AudioFormat(22050.0f,16,2,true,true));
                	sdl.open();
                    sdl.start();
                    while(playing)
                    {
                        final int count = getAudio(mixBuf);
                        int outOffset = 0;
                        // count is in stereo frames, and each frame holds two interleaved channel
                        // values, so count*2 ints are read.
                        final int outLength = count*2;               
                        for(int mixOffset=0;mixOffset<outLength;mixOffset++)
                        {
                            int ampl = mixBuf[mixOffset];
                            // Mixed values can exceed 16 bits, so a sum such as 40000 is clamped
                            // to 32767.
                            if(ampl > 32767) ampl = 32767;
                            if(ampl < -32768) ampl = -32768;                        
                            // big-endian 16-bit samples
                            outBuf[outOffset++] = (byte)(ampl >> 8);
                            outBuf[outOffset++] = (byte)(ampl);
                        }
                        sdl.write(outBuf,0,outOffset); 
                    }
                    // Drain plays any audio still buffered before the line is closed.
                    sdl.drain();
                }
                catch(Exception e) { System.out.println("Error playing MOD.."); }
                finally
                {
                    if(sdl!=null && sdl.isOpen()) sdl.close();
                }
            }
        });
        playThread.start();
    }
    
    // Stop playing and block until playback thread has finished.
    public void stop() 
    {
        playing = false;
        // Join blocks until the loop has ended and the line is closed.
        try { if(playThread != null) playThread.join(); }
        catch(InterruptedException e) { System.out.println("Error stopping MOD.."); }
    }

    private synchronized int getAudio(final int[] mix_buf) 
    {
        final int count = ibxm.getAudio(mix_buf);
        // samplePos counts the total frames mixed so far.
        samplePos += count;
        return count;
    }
    
	
}
