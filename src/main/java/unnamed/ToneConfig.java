/*
 * Mutable set of tone parameters passed by reference, so changing a field changes it for every
 * holder of the same object.
 */
package unnamed;

public final class ToneConfig {
	public int zeroFreq;
	public int oneFreq;
	public int sampleRate;
	public int channelCount;
	public int frameSize;
	public int flags;
	public ModulationType modulation;
	
	public ToneConfig(int zeroFreq, int oneFreq, int sampleRate,
			int channelCount, int frameSize, ModulationType modulation) {
		super();
		this.zeroFreq = 0;
	    this.oneFreq = 0;
	    this.sampleRate = 0;
	    this.channelCount = 0;
	    this.frameSize = 0;
	    this.flags = 0;
	    this.zeroFreq = zeroFreq;
		this.oneFreq = oneFreq;
		this.sampleRate = sampleRate;
		// channelCount is always stored as 2, whatever argument is passed.
		this.channelCount = 2;
		this.frameSize = frameSize;
		this.modulation = modulation;
	}
	
	/**
	 * Compares the five numeric fields but not flags or modulation, so an F2F and an FSK config
	 * with equal numbers are equal.
	 */
	@Override
	public final boolean equals(Object t) {
		if(!(t instanceof ToneConfig)) {
			return false;
		}
		else {
		    ToneConfig p = (ToneConfig)t;
		    if(p == null) {
		        return false;
		    }
		    else {
		        return this.zeroFreq == p.zeroFreq && this.oneFreq == p.oneFreq && this.sampleRate == p.sampleRate && this.channelCount == p.channelCount && this.frameSize == p.frameSize;
		    }   	
		}
	}
}
