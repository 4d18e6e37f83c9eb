/*
 * Turns bytes into 16-bit little-endian PCM audio by frequency-shift keying, with one tone per
 * bit: oneFreq for a 1 and zeroFreq for a 0. renderPreamble produces an alternating lead-in
 * followed by mark tones and saves the oscillator phase. encode restores that saved phase on every
 * call, so each encoded frame continues smoothly from the end of the preamble rather than from the
 * previous frame. Both methods collect tone arrays from generateTone, which also counts samples to
 * size the output.
 */
package unnamed;

import com.fenreria.android.remote.lib.LoggerUtils;
import com.fenreria.android.remote.lib.StringUtil;

import java.util.ArrayList;

public class FskModulator {
   private LoggerUtils logger = LoggerUtils.getInstance(FskModulator.class);
   /**
    * These values are static, so the constructor or updateConfig of any instance overwrites them
    * for every instance.
    */
   private static int sampleRate   = 16000;
   private static int baudRate     = 1200;
   private static int markFrequency  = 1200;
   private static int spaceFrequency = 2200;
   private ToneConfig config = null;
   private boolean useFrame = false;
   // Sample remainder and current phase for phase continuity when dynamically
   // generating tones.
   private double sampleRemainder = 0;
   private double phase = 0;
   private int sampleCount = 0;
   private double savedSampleRemainder = 0;
   private double savedPhase = 0;
   private ArrayList toneBuffers = new ArrayList ();
   private int minPreambleCount  = 80;
   private int preambleCount;
   private int trailingMarkCount = 80;
   private int stopGroupCount    ;
   public FskModulator(ToneConfig config,boolean useFrame,int preambleDuration) {
      this.config = config;
      this.useFrame = useFrame;
	  FskModulator.sampleRate = this.config.sampleRate;
	  FskModulator.baudRate = this.config.frameSize;
	  FskModulator.markFrequency = this.config.oneFreq;
	  FskModulator.spaceFrequency = this.config.zeroFreq;
      // Example: at 1200 bits per second this gives 20 groups of three mark bits, which is 60 bits
      // or 50 ms of trailing mark tone.
      stopGroupCount = baudRate * 50 / 3000;
      // Each preamble step emits two bits, so this count spans preambleDuration milliseconds; at
      // 1200 bits per second, 100 gives 60, which the floor raises to 80.
      preambleCount = (preambleDuration * baudRate) / 2000;
      if (preambleCount < minPreambleCount) {
         preambleCount = minPreambleCount;
      }
   }
   public final void updateConfig(ToneConfig config,int preambleDuration){
	   this.config = config;
	   FskModulator.sampleRate = this.config.sampleRate;
	   FskModulator.baudRate = this.config.frameSize;
	   FskModulator.markFrequency = this.config.oneFreq;
	   FskModulator.spaceFrequency = this.config.zeroFreq;
       stopGroupCount = baudRate * 50 / 3000;
       preambleCount = (preambleDuration * baudRate) / 2000;
       if (preambleCount < minPreambleCount) {
          preambleCount = minPreambleCount;
       }
   }
   public final byte[] renderPreamble() {
      sampleCount = 0;
      toneBuffers.clear();
      byte[] result;
      if (preambleCount != 0) {
         for (int i = 0; i < this.preambleCount; ++i) {
            this.toneBuffers.add(this.generateTone(0));
            this.toneBuffers.add(this.generateTone(1));
         }
      }
      if (trailingMarkCount != 0) {
         for (int i = 0; i < this.trailingMarkCount; ++i) {
            this.toneBuffers.add(this.generateTone(1));
         }
      }
      result = new byte[sampleCount * 2];
      int k = 0;
      int i = 0;
      while (i < toneBuffers.size()) {
         int j = 0;
         while (j < ((short[])toneBuffers.get(i)).length) {
            // Each sample is written low byte first, then high byte.
            result[k * 2]     = (byte)((short[])toneBuffers.get(i))[j];
            result[k * 2 + 1] = (byte)(((short[])toneBuffers.get(i))[j] >> 8);
            ++k;
            ++j;
         }
         ++i;
      }
      savedSampleRemainder = sampleRemainder;
      savedPhase = phase;
      return result;
   }
   public final EncodedFrame encode(byte[] data,int off,int len) {

	  EncodedFrame destFrame = null;
      byte[] r = null;
      if(useFrame){
    	  // Frame layout: 'M', the payload length as two big-endian bytes, the payload, then an
    	  // XOR checksum over every earlier byte.
    	  r = new byte[3+len+1];
    	  System.arraycopy(data, off, r, 3, len);
    	  // start code (single byte)
    	  r[0] = 'M';
    	  // frame length
    	  int v = r.length - 4;
    	  r[1] = (byte)(v / 256);
    	  r[2] = (byte)(v % 256);
    	  // frame checksum
    	  int checksum = 0;
    	  int bb = r.length - 1;
    	  for (int j = 0; j < bb; ++j) {
    	     checksum = (checksum ^ (int)r[j]);
    	  }
    	  r[r.length-1] = (byte)checksum;
    	  byte[] frame = r;
    	  // Both this enlarged copy and the unframed buffer end with 8 zero bytes after the data,
    	  // which are sent as ordinary bytes.
    	  r = new byte[len+8+4];
    	  System.arraycopy(frame, 0, r, 0, frame.length);
      }else{
    	  r = new byte[len+8];
    	  System.arraycopy(data, off, r, 0, len);
      }
      logger.debug("_______________________ send fsk:"+StringUtil.BinToHex(r,0,r.length));
      sampleCount = 0;
      toneBuffers.clear();
      sampleRemainder = savedSampleRemainder;
      phase = savedPhase;
      if (r.length != 0) {
             for (int j = 0; j < r.length; ++j) {
                // Each byte goes out as a 0 start bit, eight data bits with the least significant
                // bit first, and a 1 stop bit.
                this.toneBuffers.add(this.generateTone(0));

                for (int ii = 0; ii < 8; ++ii) {
                   if (((r[j] >> ii) & 1) == 1) {
                      this.toneBuffers.add(this.generateTone(1));
                   } else {
                      this.toneBuffers.add(this.generateTone(0));
                   }
                }

                this.toneBuffers.add(this.generateTone(1));
             }
        }
      int i = 0;
      while (i < this.stopGroupCount) {
         this.toneBuffers.add(this.generateTone(1));
         toneBuffers.add(this.generateTone(1));
         toneBuffers.add(this.generateTone(1));
         ++i;
      }
      byte[] result = new byte[sampleCount * 2];
      int k = 0;
      i = 0;
      while (i < toneBuffers.size()) {
         int j = 0;
         while (j < ((short[])toneBuffers.get(i)).length) {
            result[k * 2]     = (byte)((short[])toneBuffers.get(i))[j];
            result[k * 2 + 1] = (byte)(((short[])toneBuffers.get(i))[j] >> 8);
            ++k;
            ++j;
         }
         ++i;
      }
      destFrame = new EncodedFrame();
      destFrame.data = result;
      destFrame.length = sampleCount * 2;
      return destFrame;
   }

   private short[] generateTone(int n) {
      double i = sampleRemainder;
      // Samples per bit are the integer part of sampleRate/baudRate plus the carried fraction; at
      // 16000 and 1200 the first bit gets 13 samples and carries 0.333, and the second gets 13 and
      // carries 0.667.
      int n2 = (int)((double)sampleRate * 1.0D / (double)baudRate + sampleRemainder);
      sampleRemainder = (double)sampleRate * 1.0D / (double)baudRate + i - (double)n2;
      final int n3 = n2;
      short[] source = new short[n3];
      n2 = sampleCount;
      sampleCount = n2 + n3;
      if (n == 1) {
         n2 = markFrequency;
      } else {
         n2 = spaceFrequency;
      }
      double sinInput = 0.0D;
      int short1 = 0;

      // the first sample only advances by the part of the period left over from the previous tone
      while (short1 < n3) {
         sinInput = phase + 6.283185307179586D * (double)n2 * (1.0D - i) / (double)sampleRate;
         phase = sinInput;
         i = 0.0D;
         // A scale of 32760 keeps every sample inside the short range.
         source[short1] = (short)(int)(Math.sin(sinInput) * 32760.0D);
         ++short1;
      }

      // Advances phase through the fractional rest of the bit at this tone's frequency, so the
      // next tone starts at the true bit boundary and the waveform has no jump.
      phase += 6.283185307179586D * (double)n2 * sampleRemainder / (double)sampleRate;
      return source;
   }


}
