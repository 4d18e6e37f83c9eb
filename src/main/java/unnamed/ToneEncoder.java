/*
 * Turns bytes into little-endian 16-bit PCM square-wave samples, ten symbols per byte, using the
 * rates and frequencies of a ToneConfig. renderSymbols produces a leader of one-symbols and stores
 * the phase and sample fraction it ends with. encode starts from that stored state, optionally
 * wraps the bytes in a checksummed packet, and appends eight 127 bytes and a tail of one-symbols.
 * Both build every symbol with generateTone, which carries the fraction and phase from one symbol
 * to the next.
 */
package unnamed;

import com.fenreria.android.remote.lib.LoggerUtils;

import java.util.ArrayList;

/***
 * Encodes bytes into a square-wave audio signal: each byte is sent as a start
 * symbol (0), eight data bits (lowest bit first) and a stop symbol (1).
 */

public class ToneEncoder {
	private LoggerUtils logger;
	/**
	 * Static, so each construction or reconfigure overwrites these for every ToneEncoder instance.
	 */
	private static int sampleRate = 16000;
	private static int samplesPerSymbol = 1000;
	private static int freqOne = 1000;//the freq of bit 1
	private static int freqZero = 2000;
	private ToneConfig config;
	private boolean isSender;
	
	private double fraction;
	private double phase;
	private int sampleCount;
	private double lastFraction;
	private double lastPhase;

	private ArrayList symbols;
	
	private int symbolCount;
	private int headSymbols;
	private int tailSymbols;
	
	@SuppressWarnings("unchecked")
	public ToneEncoder(ToneConfig config, boolean isSender, int headLength){
		this.logger = LoggerUtils.getInstance(ToneEncoder.class);
		this.config = null;
		this.isSender = false;
		this.fraction = 0.01;
		this.phase = 0.0;
		this.lastFraction = 0.01;
		this.lastPhase = 0.0;
		this.symbols = new ArrayList();
		this.config = config;
		this.isSender = isSender;
		
		sampleRate = this.config.sampleRate;
		samplesPerSymbol = this.config.frameSize;
		freqOne = this.config.oneFreq;
		freqZero = this.config.zeroFreq;
		// headSymbols is frameSize times headLength over 1000, so 2000 and 500 give 1000.
		// tailSymbols is frameSize over 60, so 2000 gives 33, and encode emits three one-symbols
		// per tail count.
		this.headSymbols = samplesPerSymbol * headLength / 1000;
		this.tailSymbols = samplesPerSymbol * 50 / 3000;
		logger.error("head length is " + headLength + "\t  count1=   " + headSymbols + "   countend= " + tailSymbols);
	}
	
	public final void reconfigure(ToneConfig config, int headLength) {
		this.config = config;
		sampleRate = this.config.sampleRate;
		samplesPerSymbol = this.config.frameSize;
		freqOne = this.config.oneFreq;
		freqZero = this.config.zeroFreq;
		this.headSymbols = samplesPerSymbol * headLength / 1000;
		this.tailSymbols = samplesPerSymbol * 50 / 3000;
	}
	
	// packet: 77, two length bytes, payload, XOR checksum of all preceding bytes
	private byte[] buildPacket(byte[] cmd, int offset, int length){
		int total = length + 3 + 1;
		byte[] data = new byte[total];
		System.arraycopy(cmd, offset, data, 3, length);
		data[0] = 77;
		// A payload of 300 bytes gives length bytes 1 and 44.
		int payloadLength = total - 4;
		data[1] = (byte)(payloadLength / 256);
		data[2] = (byte)(payloadLength % 256);
		
		int checksumIndex = data.length - 1;
		int end = data.length - 1;
		int checksum = 0;
		for(int i = 0; i < end; ++i) {
			checksum ^= data[i];
		}
		data[checksumIndex] = (byte)checksum;
		return data;
	}
	
	public final byte[] renderSymbols(){
		// Resets the running state, so the leader starts at phase 0 with the initial fraction.
		this.sampleCount = 0;
		this.fraction = 0.01;
		this.phase = 0.0;
		this.symbols.clear();

		if(this.headSymbols != 0) {
			for(int i = 0; i < this.headSymbols; i++) {
		        this.symbols.add(this.generateTone(1));
		    }
		}

		byte[] byBuffer = new byte[this.sampleCount * 2];
		int index = 0;

		for(int i = 0; i < this.symbols.size(); ++i) {
			for(int j = 0; j < ((short[])this.symbols.get(i)).length; ++j) {
				byBuffer[index * 2 + 0] = (byte)((short[])this.symbols.get(i))[j];
				byBuffer[index * 2 + 1] = (byte)(((short[])this.symbols.get(i))[j] >> 8);
				index++;
			}
		}

		// Saved for encode, which does not update these, so every encode starts from the state
		// left by the last renderSymbols.
		this.lastFraction = this.fraction;
		this.lastPhase = this.phase;
		
		return byBuffer;
	}
	
	public final EncodedFrame encode(byte[] cmd, int startOffset, int length) {
		this.logger.debug("HEAND COUNT=" + this.headSymbols);
		byte[] byBuffer = new byte[]{127, 127, 127, 127, 127, 127, 127, 127};
		byte[] data;
		// A sender wraps the bytes in a packet of length plus 4; otherwise the raw bytes are used.
		// A 2-byte sender payload becomes 6 + 8 = 14 bytes, which is 140 symbols before the tail.
		if(isSender) {
		    byte[] packet = this.buildPacket(cmd, startOffset, length);
		    data = new byte[length + 4 + 8];
		    System.arraycopy(packet, 0, data, 0, packet.length);
		    System.arraycopy(byBuffer, 0, data, packet.length, 8);
		}
		else {
		    data = new byte[length + 8];
		    System.arraycopy(cmd, startOffset, data, 0, length);
		    System.arraycopy(byBuffer, 0, data, length, 8);
		}

		sampleCount = 0;
		fraction = this.lastFraction;
		phase = this.lastPhase;
		this.symbols.clear();
		
		if(data.length != 0) {
			for(int i = 0; i < data.length; ++i) {
				this.symbols.add(this.generateTone(0));
				
				for(int j = 0; j < 8; ++j) {
					if((data[i] >> j & 1) == 1) {
						this.symbols.add(this.generateTone(1));
					}
					else {
						this.symbols.add(this.generateTone(0));
					}
				}
				
				this.symbols.add(this.generateTone(1));
			}
		}
		
		for(int i = 0; i < this.tailSymbols; ++i) {
			this.symbols.add(this.generateTone(1));
			this.symbols.add(this.generateTone(1));
			this.symbols.add(this.generateTone(1));
		}
		
		byBuffer = new byte[this.sampleCount * 2];
		int index = 0;
		
		for(int i = 0; i < this.symbols.size(); ++i) {
			for(int j = 0; j < ((short[])this.symbols.get(i)).length; ++j) {
				// Each sample is stored low byte first.
				byBuffer[index * 2 + 0] = (byte)((short[])this.symbols.get(i))[j];
				byBuffer[index * 2 + 1] = (byte)(((short[])this.symbols.get(i))[j] >> 8);
				index++;
			}
		}
		
		EncodedFrame enFrame = new EncodedFrame();
		enFrame.data = byBuffer;
		enFrame.length = this.sampleCount * 2;
		return enFrame;
	}
	
	// one symbol as a square wave of the bit's frequency; the leftover sample
	// fraction and the phase carry over to the next symbol
	private short[] generateTone(int isOne){
		double startFraction = this.fraction;
		// The sample count is sampleRate over samplesPerSymbol plus the carried fraction. At 44100
		// and 2000 that is 22.05, so symbols get 22 samples and the 0.05 remainders add up to a
		// 23-sample symbol about every 20 symbols.
		int count = (int)((double)sampleRate * 1.0 / (double)samplesPerSymbol + startFraction);
		this.fraction = (double)sampleRate * 1.0 / (double)samplesPerSymbol + startFraction - count;
		short[] decodedSymbol = new short[count];
		this.sampleCount += count;
		int freq = freqZero;

		if(isOne == 1) {
		    freq = freqOne;
		}
		
		for(int i = 0; i < count; ++i) {
			// The first step is shortened by the carried fraction and the step after the loop
			// advances by the new fraction, keeping phase in step with time; 6.283185307179586 is
			// 2π.
			this.phase += freq * 6.283185307179586 * (1.0 - startFraction) / sampleRate;
			startFraction = 0.0;
			int value = (int)(Math.sin(this.phase) * 32760.0);
			// Only the sign of the sine is kept, giving plus or minus 32760; a sine of 0 maps to
			// -32760.
			decodedSymbol[i] = (short)value > 0 ? (short)32760 : (short)-32760;
		}
		
		this.phase += freq * 6.283185307179586 * this.fraction / sampleRate;
		return decodedSymbol;
	}

}
