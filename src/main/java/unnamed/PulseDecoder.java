/*
 * Turns blocks of 16-bit audio samples into checked byte frames by measuring the spacing of zero
 * crossings in a two-frequency signal. applyParams must run first, because it derives the
 * sample-count windows from the sample rate and baud and creates the buffers that loadSamples
 * fills. Each processSamples call walks the new block behind an 80-sample history, detects a
 * carrier and records half-wave lengths in bitBuffer; classifyPulse then turns those lengths into
 * bits in byteBuffer. When the carrier ends, the bits are framed into bytes, and a frame starting
 * with 109 is checked by verifyChecksum and queued as a DecodeResult for pollResult. Thresholds
 * and the carrier state are static, so all instances share them.
 */
package unnamed;

import com.fenreria.android.remote.lib.LoggerUtils;
import com.fenreria.android.remote.lib.StringUtil;
import com.fenreria.android.remote.lib.TypeConversion;

import java.util.ArrayList;

public class PulseDecoder {
    /**
     * Loop cursor for the energy windows in processSamples; its value carries no meaning between
     * loops.
     */
    private int scanIndex;
    /**
     * Counts consecutive loud samples without a sign change while waiting for a carrier; once it
     * reaches 30, each further such sample resets quietCount.
     */
    private int repeatCount;
    /**
     * Crossing index that closes the current half wave; edgeStart walks from the previous crossing
     * up to it.
     */
    private int edgeEnd;
    private int edgeStart;
    private LoggerUtils logger = LoggerUtils.getInstance(PulseDecoder.class);
    /**
     * FIFO queue of DecodeResult objects, appended by processSamples and drained from the front by
     * pollResult.
     */
    private ArrayList results = new ArrayList();
    /**
     * Holds the last 80 samples of the previous block at indices 0..79, followed by the current
     * block from index 80, so look-back windows of up to 20 samples stay inside the array.
     */
    private short[] sampleBuf;
    /**
     * Receives the raw block from loadSamples; it is only created in applyParams.
     */
    private SampleBuffer buffer;
    /**
     * Length of the block last copied into sampleBuf, used on the next call to find that block's
     * 80-sample tail.
     */
    private int sampleLength;
    /**
     * Amplitude threshold separating signal from silence; its floor is 500, it is re-derived from
     * the carrier in state 3 and reset to 500 when a burst ends.
     */
    private static double noiseLevel = 500.0d;
    /**
     * Magnitude a half wave must reach to count as strong; it is set to 2.5 times the raw noise
     * estimate before the 500 floor is applied.
     */
    private static double peakLevel = 0.0d;
    /**
     * Largest block, in samples, that loadSamples accepts; set from bufferSize in applyParams.
     */
    private static int sampleLimit = 0;
    private static int boundRate = 1000;
    private byte currentBit;
    private String recvData = "";
    /**
     * Receive status copied into DecodeResult.status: 0 idle, 1 collecting half waves, 2 checksum
     * passed, 3 checksum failed.
     */
    private int state = 0;
    private static int decodeFrequency = 8000;
    private static int criticalPoint = 3;
    private static int lowPoint = 0;
    private static int halfWaveHighPoint = 2;
    private static int highPoint = 0;
    private static int lastPeakIndex = 0;
    /**
     * Carrier state machine in processSamples: 0 waits for a loud signal, 1 confirms it after 10
     * samples, 3 measures its amplitude, and 2 times the zero crossings.
     */
    private static int decodeState = 0;
    /**
     * 1 while half-wave lengths are being collected, 2 on the single sample on which a finished
     * burst is framed, 0 otherwise.
     */
    private static int phaseMode = 0;
    /**
     * Half-wave lengths in samples as Byte values. Bit 0x80 marks a weak half wave, and only the
     * last entry can carry it, because a weak entry is merged or split as soon as a neighbour
     * arrives.
     */
    private ArrayList bitBuffer = new ArrayList();
    /**
     * Holds decoded bits, each Byte being 0 or 1.
     */
    private ArrayList byteBuffer = new ArrayList();
    /**
     * Decoded bytes of the current burst; framing stops once 1024 bytes are stored.
     */
    private byte[] frameBuffer = new byte[1024];
    private int frameLength = 0;
    private int lastCrossing = 0;
    private long energySum = 0;
    /**
     * Counts loud samples in state 0; after 100 of them the decoder moves to state 1.
     */
    private int quietCount = 0;
    /**
     * Number of half waves, and with pulseSum their summed length, that classifyPulse has gathered
     * toward the current bit.
     */
    private int pulseCount;
    private int pulseSum;
    private int pulseSumPrev;
    /**
     * Set once classifyPulse has seen a long enough preamble followed by a start pattern; bits are
     * emitted only after that.
     */
    private Boolean headFound;
    private int edgeGap;
    private Boolean useAltMode;
    /**
     * bitBuffer size at the last classifyPulse call from the collection step, so no entry is
     * classified twice.
     */
    private int prevBitSize;
    /**
     * Preamble length in bit periods, computed from pulseSum.
     */
    private int estimatedBytes;
    /**
     * Half-wave length, in samples, at or above which an entry counts as a 1 after the head is
     * found; it is also the basis of the synthetic entry used to close a burst.
     */
    private static int peakThreshold = 50;

    /**
     * useAltMode is true only when decodeMode equals "0"; it selects the noise-gated crossing
     * detector that flags weak half waves.
     */
    public PulseDecoder(DecoderConfig decoderConfig) {
        Boolean.valueOf(false);
        this.pulseSumPrev = 0;
        this.pulseSum = 0;
        this.estimatedBytes = 0;
        this.pulseCount = 0;
        this.prevBitSize = 0;
        this.headFound = false;
        this.useAltMode = decoderConfig.decodeMode.equals("0");
    }

    /**
     * Derives every sample-count window from the sample rate and baud, then creates fresh buffers
     * and resets the state. Calling loadSamples before this fails with a NullPointerException,
     * since buffer is still null.
     */
    public final void applyParams(FskCodeParams fskCodeParams) {
        decodeFrequency = fskCodeParams.decodeFrequency;
        LoggerUtils loggerUtils = this.logger;
        loggerUtils.debug("current decode frequency=" + decodeFrequency);
        LoggerUtils loggerUtils2 = this.logger;
        loggerUtils2.debug("fskCodeParams.getF0:" + fskCodeParams.f0);
        LoggerUtils loggerUtils3 = this.logger;
        loggerUtils3.debug("fskCodeParams.getF1:" + fskCodeParams.f1);
        LoggerUtils loggerUtils4 = this.logger;
        loggerUtils4.debug("fskCodeParams.getBoundRate():" + fskCodeParams.boundRate);
        boundRate = fskCodeParams.boundRate;
        // lowPoint and highPoint bound the number of samples in one bit period. At 8000 Hz and
        // 3000 baud, 8000*0.85/3000 = 2.27 gives 2, and 8000*1.15/3000 + 0.5 = 3.57 gives 3.
        if (boundRate == 3000) {
            double frequency = (double) decodeFrequency;
            double rate = (double) boundRate;
            lowPoint = (int) ((frequency * 0.85d) / rate);
            highPoint = (int) ((frequency * 1.15d / rate) + 0.5d);
        } else {
            double frequency = (double) decodeFrequency;
            double rate = (double) boundRate;
            // At 8000 Hz and 1000 baud the window runs from 6400/1000 = 6 to 9.6 + 0.5 = 10
            // samples.
            lowPoint = (int) ((frequency * 0.8d) / rate);
            highPoint = (int) ((frequency * 1.2d / rate) + 0.5d);
        }
        // criticalPoint is about a third of a bit period. At 8000 Hz and 1000 baud, 8000/3000 =
        // 2.67 truncates to 2 and adding 1 gives 3; at 3000 baud, 0.89 + 0.5 rounds down to 1.
        if (boundRate < 3000) {
            criticalPoint = ((int) (1.0d * decodeFrequency / (boundRate * 3))) + 1;
        } else {
            criticalPoint = (int) ((1.0d * decodeFrequency / (boundRate * 3)) + 0.5d);
        }
        LoggerUtils loggerUtils5 = this.logger;
        loggerUtils5.debug("point is " + lowPoint + "-" + highPoint + " critical point is " + criticalPoint);
        int frequency = decodeFrequency;
        peakThreshold = frequency * 10;
        // This is an integer division by eight times boundRate. Example: 8000 and 1000 give
        // 80000 / 8000 = 10 samples.
        peakThreshold /= fskCodeParams.boundRate * 8;
        // Samples in half a cycle of f0: with 8000 Hz and f0 = 1000 this is 8 / 2 = 4. In
        // processSamples, shorter gaps are treated as short half waves.
        halfWaveHighPoint = (frequency / fskCodeParams.f0) / 2;
        LoggerUtils loggerUtils6 = this.logger;
        loggerUtils6.debug("high frequency point in half wave is " + halfWaveHighPoint);
        LoggerUtils loggerUtils7 = this.logger;
        loggerUtils7.debug("critical point is " + criticalPoint);
        // Example: bufferSize 2048 gives 1024 + 100 = 1124 samples, so loadSamples takes at most
        // 2248 bytes.
        sampleLimit = fskCodeParams.bufferSize / 2 + 100;
        this.buffer = new SampleBuffer(this);
        this.buffer.samples = new short[sampleLimit];
        // The 80 extra slots hold the history kept in front of each block.
        this.sampleBuf = new short[(sampleLimit + 80)];
        // With sampleLength 0, the first processSamples copies its history from index 0, which is
        // all zeros in a new array.
        this.sampleLength = 0;
        this.state = 0;
    }

    /**
     * Consumes the half-wave length at index i. Before the head is found it tracks a preamble of
     * long half waves in pulseSum and looks up to i + 4 ahead, so callers must leave four entries
     * after i. After the head, lengths are summed until they fill one bit window, and each filled
     * window becomes a 1 or a 0 in byteBuffer.
     */
    private void classifyPulse(ArrayList arrayList, int i) {
        boolean found = this.headFound.booleanValue();
        Byte one = (byte) 1;
        Byte zero = (byte) 0;
        if (found) {
            // With the threshold of 10 from the 8000 Hz, 1000 baud example, an entry of 10 or more
            // is a 1 by itself and leaves pulseSum untouched.
            if (((Byte) arrayList.get(i)).byteValue() >= peakThreshold) {
                this.byteBuffer.add(one);
                return;
            }
            this.pulseSum += ((Byte) arrayList.get(i)).byteValue();
            this.pulseCount++;
            // Below the window the bit is still incomplete, so the next entry adds to it.
            if (this.pulseSum < lowPoint) {
                return;
            }
            // With a window of 6..10, two entries of 4 (one slow cycle) give a 1 and four entries
            // of 2 (two fast cycles) give a 0; with three entries it keeps waiting while the sum
            // still fits.
            if (this.pulseSum <= highPoint) {
                if (this.pulseCount == 2) {
                    this.byteBuffer.add(one);
                    this.pulseSum = 0;
                    this.pulseCount = 0;
                } else if (this.pulseCount >= 4) {
                    this.byteBuffer.add(zero);
                    this.pulseSum = 0;
                    this.pulseCount = 0;
                }
            } else if (this.pulseCount == 2) {
                // Past the window, two or three entries close a 1 and four or more close a 0; a
                // single oversized entry keeps accumulating.
                this.byteBuffer.add(one);
                this.pulseSum = 0;
                this.pulseCount = 0;
            } else if (this.pulseCount == 3) {
                this.byteBuffer.add(one);
                this.pulseSum = 0;
                this.pulseCount = 0;
            } else if (this.pulseCount >= 4) {
                this.byteBuffer.add(zero);
                this.pulseSum = 0;
                this.pulseCount = 0;
            }
        } else {
            // A short entry may begin the fast pattern that ends the preamble; long entries skip
            // straight to being added.
            if (((Byte) arrayList.get(i)).byteValue() <= criticalPoint) {
                this.pulseSumPrev = ((Byte) arrayList.get(i)).byteValue() + ((Byte) arrayList.get(i + 1)).byteValue() + ((Byte) arrayList.get(i + 2)).byteValue() + ((Byte) arrayList.get(i + 3)).byteValue();
                // Four short entries that fill one bit window form the start pattern; when the
                // fifth entry is long again, the preamble length is checked.
                if (lowPoint <= this.pulseSumPrev && this.pulseSumPrev <= highPoint) {
                    if (((Byte) arrayList.get(i + 4)).byteValue() >= criticalPoint) {
                        // length of the preamble measured in bits
                        this.estimatedBytes = (int) ((this.pulseSum * 1.0d * boundRate / decodeFrequency) + 0.5d);
                        // Example at 8000 Hz and 1000 baud: a pulseSum of 164 gives 164*1000/8000
                        // + 0.5 = 21 periods, which is enough, while 160 gives 20 and the search
                        // goes on. On success pulseSum restarts from this entry.
                        if (this.estimatedBytes > 20) {
                            this.pulseSum = ((Byte) arrayList.get(i)).byteValue();
                            this.pulseCount = 1;
                            this.headFound = true;
                            LoggerUtils loggerUtils = this.logger;
                            StringBuilder sb = new StringBuilder();
                            sb.append("has catch data head , count=");
                            sb.append(this.pulseSum);
                            loggerUtils.debug(sb.toString());
                        }
                    }
                    // Whether or not the head was found, a matched start pattern is not added to
                    // the preamble sum.
                    return;
                }
                // A short entry that pairs with its neighbour into one bit window still counts as
                // preamble; any other short entry breaks the preamble and pulseSum starts over.
                this.pulseSumPrev = ((Byte) arrayList.get(i)).byteValue() + ((Byte) arrayList.get(i + 1)).byteValue();
                if (lowPoint > this.pulseSumPrev || this.pulseSumPrev > highPoint) {
                    this.pulseSum = 0;
                    return;
                }
            }
            this.pulseSum += ((Byte) arrayList.get(i)).byteValue();
        }
    }

    /**
     * Copies a block of i bytes as i / 2 samples via TypeConversion.bytesToShort. An odd count, or
     * more than 2 * sampleLimit bytes, returns false and leaves the buffer as it was.
     */
    public final boolean loadSamples(byte[] bArr, int i) {
        if (i % 2 != 0) {
            return false;
        }
        if (i > sampleLimit * 2) {
            return false;
        }
        for (int offset = 0; offset < i; offset += 2) {
            this.buffer.samples[offset / 2] = TypeConversion.bytesToShort(bArr, offset);
        }
        // processSamples reads only this many samples, so stale values beyond this point are
        // ignored.
        this.buffer.length = i / 2;
        Boolean.valueOf(true);
        return true;
    }

    /**
     * Returns and removes the oldest queued result, or returns null when the queue is empty.
     */
    public final DecodeResult pollResult() {
        if (this.results.size() > 0) {
            DecodeResult decodeResult = (DecodeResult) this.results.get(0);
            this.results.remove(0);
            return decodeResult;
        }
        return null;
    }

    /**
     * Runs the carrier state machine over every new sample, feeds crossing gaps into bitBuffer and
     * frames the bytes when the burst ends. It must follow loadSamples, since it reads
     * buffer.samples up to buffer.length.
     */
    public final void processSamples() {
        PulseDecoder pulseDecoder = this;
        // previousEnd is one past the previous block in sampleBuf, so tailStart equals the
        // previous sampleLength.
        int previousEnd = pulseDecoder.sampleLength + 80;
        short[] history = pulseDecoder.sampleBuf;
        int tailStart = previousEnd - 80;
        // keep the last 80 samples of the previous block in front of the new block
        System.arraycopy(history, tailStart, history, 0, 80);
        System.arraycopy(pulseDecoder.buffer.samples, 0, pulseDecoder.sampleBuf, 80, pulseDecoder.buffer.length);
        // Indices inside the kept tail move along with it. Example: for a previous block of 1000
        // samples, previousEnd is 1080, and an index of 1070 becomes 80 - 10 = 70.
        if (lastPeakIndex >= tailStart) {
            lastPeakIndex = 80 - (previousEnd - lastPeakIndex);
        }
        if (pulseDecoder.lastCrossing >= tailStart) {
            pulseDecoder.lastCrossing = 80 - (previousEnd - pulseDecoder.lastCrossing);
        }
        int end = pulseDecoder.buffer.length + 80;
        pulseDecoder.sampleLength = pulseDecoder.buffer.length;
        Boolean.valueOf(false);
        // Starting at 80 keeps index - 20 inside the history.
        for (int index = 80; index < end; index++) {
            short[] samples = pulseDecoder.sampleBuf;
            int mode = decodeState;
            byte bit = 0;
            if (mode == 0) {
                // waiting for a carrier
                if ((Math.abs(samples[index - 2]) + Math.abs(samples[index - 1]) + Math.abs(samples[index])) / 3 >= noiseLevel) {
                    pulseDecoder.energySum = 0;
                    int start = index - 20;
                    if (start >= 0) {
                        for (pulseDecoder.scanIndex = start; pulseDecoder.scanIndex <= index; pulseDecoder.scanIndex++) {
                            pulseDecoder.energySum += (long) Math.abs(samples[pulseDecoder.scanIndex]);
                        }
                        pulseDecoder.energySum /= 21;
                        if (pulseDecoder.energySum >= noiseLevel) {
                            if (pulseDecoder.quietCount < 100) {
                                // This test holds only when both samples are non-zero and share a
                                // sign. Thirty such samples in a row restart the 100-sample count,
                                // so a loud signal that does not oscillate cannot open the
                                // carrier.
                                if (Math.abs(samples[index] - samples[index - 1]) < Math.abs(samples[index - 1]) + Math.abs(samples[index])) {
                                    pulseDecoder.repeatCount++;
                                    if (pulseDecoder.repeatCount >= 30) {
                                        pulseDecoder.quietCount = 0;
                                    }
                                } else {
                                    pulseDecoder.repeatCount = 0;
                                }
                                pulseDecoder.quietCount++;
                            } else {
                                // After 100 loud samples, the next loud one opens state 1 and
                                // marks where the carrier began.
                                decodeState = 1;
                                lastPeakIndex = index;
                            }
                        }
                    }
                }
            } else if (mode == 1) {
                // Ten samples after that start, the last 10 samples must still average at least
                // noiseLevel, or the search restarts.
                if (index >= lastPeakIndex + 10) {
                    pulseDecoder.energySum = 0;
                    for (pulseDecoder.scanIndex = index - 9; pulseDecoder.scanIndex <= index; pulseDecoder.scanIndex++) {
                        pulseDecoder.energySum += (long) Math.abs(samples[pulseDecoder.scanIndex]);
                    }
                    pulseDecoder.energySum /= 10;
                    if (((double) pulseDecoder.energySum) < noiseLevel) {
                        decodeState = 0;
                        pulseDecoder.quietCount = 0;
                        pulseDecoder.repeatCount = 0;
                    } else {
                        decodeState = 3;
                        lastPeakIndex = index;
                    }
                }
            } else if (mode == 3) {
                int peakStart = lastPeakIndex;
                // The carrier is measured once, exactly 30 samples after state 3 began, and is
                // checked again on the following sample.
                if (index >= peakStart + 30) {
                    if (index == peakStart + 30) {
                        // derive the noise level from the amplitude of the carrier
                        short maxSample = 0;
                        short minSample = 0;
                        // max and min start at 0, so the span is never below the largest magnitude
                        // seen.
                        for (int position = peakStart + 2; position <= lastPeakIndex + 30; position++) {
                            if (maxSample <= samples[position]) {
                                maxSample = samples[position];
                            }
                            if (minSample > samples[position]) {
                                minSample = samples[position];
                            }
                        }
                        // Example: a max of 10000 and a min of -10000 give a span of 20000, a
                        // noiseLevel of 400 and a peakLevel of 1000; noiseLevel is then raised to
                        // 500 while peakLevel stays at 1000.
                        noiseLevel = Math.abs(maxSample - minSample) * 0.02d;
                        peakLevel = noiseLevel * 2.5d;
                        if (noiseLevel < 500.0d) {
                            noiseLevel = 500.0d;
                        }
                    } else {
                        pulseDecoder.energySum = 0;
                        for (pulseDecoder.scanIndex = index - 9; pulseDecoder.scanIndex <= index; pulseDecoder.scanIndex++) {
                            pulseDecoder.energySum += (long) Math.abs(samples[pulseDecoder.scanIndex]);
                        }
                        pulseDecoder.energySum /= 10;
                        // This check uses the new noiseLevel. On a pass, the crossing timer starts
                        // at this sample and half-wave collection begins.
                        if (((double) pulseDecoder.energySum) < noiseLevel) {
                            decodeState = 0;
                            pulseDecoder.quietCount = 0;
                            pulseDecoder.repeatCount = 0;
                        } else {
                            decodeState = 2;
                            phaseMode = 1;
                            pulseDecoder.prevBitSize = 0;
                            lastPeakIndex = index;
                            pulseDecoder.lastCrossing = index;
                        }
                    }
                }
            } else if (mode == 2) {
                int previousCrossing = pulseDecoder.lastCrossing;
                // No crossing for more than 60 samples ends the burst, and phaseMode 2 triggers
                // framing below. Because phaseMode is no longer 1, the gap stored in bit is not
                // collected.
                if (index - previousCrossing > 60) {
                    decodeState = 0;
                    pulseDecoder.repeatCount = 0;
                    pulseDecoder.quietCount = 0;
                    phaseMode = 2;
                    noiseLevel = 500.0d;
                    bit = (byte) (index - previousCrossing);
                } else {
                    boolean silent = false;
                    pulseDecoder.energySum = 0;
                    // A quiet 3-sample average alone does not end the burst; the 21-sample mean
                    // must also be below noiseLevel.
                    if ((Math.abs(samples[index - 2]) + Math.abs(samples[index - 1]) + Math.abs(samples[index])) / 3 < noiseLevel) {
                        for (pulseDecoder.scanIndex = index - 20; pulseDecoder.scanIndex <= index; pulseDecoder.scanIndex++) {
                            pulseDecoder.energySum += (long) Math.abs(samples[pulseDecoder.scanIndex]);
                        }
                        pulseDecoder.energySum /= 21;
                        if (((double) pulseDecoder.energySum) < noiseLevel) {
                            decodeState = 0;
                            pulseDecoder.quietCount = 0;
                            pulseDecoder.repeatCount = 0;
                            phaseMode = 2;
                            noiseLevel = 500.0d;
                            silent = true;
                        }
                    }
                    if (!silent) {
                        if (pulseDecoder.useAltMode.booleanValue()) {
                            // Zeroing quiet samples in place also changes what later windows and
                            // the kept history see.
                            if (((double) Math.abs(samples[index])) < noiseLevel) {
                                samples[index] = 0;
                            }
                            // The test holds when the two samples have opposite signs or one of
                            // them is zero; the first condition excludes two zeros. Example: -300
                            // followed by 400 gives 700 >= 100.
                            if (Math.abs(samples[index] - samples[index - 1]) != 0 && Math.abs(samples[index] - samples[index - 1]) >= Math.abs(samples[index] + samples[index - 1])) {
                                pulseDecoder.edgeEnd = index;
                                pulseDecoder.edgeGap = pulseDecoder.edgeEnd - pulseDecoder.lastCrossing;
                                pulseDecoder.edgeStart = pulseDecoder.lastCrossing;
                                pulseDecoder.lastCrossing = pulseDecoder.edgeEnd;
                                // For a short half wave, a mean magnitude below twice peakLevel
                                // adds 128 to mark it weak.
                                if (pulseDecoder.edgeGap < halfWaveHighPoint) {
                                    pulseDecoder.energySum = 0;
                                    while (pulseDecoder.edgeStart < pulseDecoder.edgeEnd) {
                                        pulseDecoder.energySum += (long) Math.abs(samples[pulseDecoder.edgeStart]);
                                        pulseDecoder.edgeStart++;
                                    }
                                    int gap = pulseDecoder.edgeGap;
                                    // the high bit marks a weak half wave
                                    if (pulseDecoder.energySum / gap < peakLevel * 2.0d) {
                                        gap += 128;
                                    }
                                    bit = (byte) gap;
                                } else {
                                    // A long half wave is weak only when no sample in it reaches
                                    // peakLevel.
                                    while (pulseDecoder.edgeStart < pulseDecoder.edgeEnd && Math.abs(samples[pulseDecoder.edgeStart]) < peakLevel) {
                                        pulseDecoder.edgeStart++;
                                    }
                                    if (pulseDecoder.edgeStart == pulseDecoder.edgeEnd) {
                                        bit = (byte) (pulseDecoder.edgeGap + 128);
                                    } else {
                                        bit = (byte) pulseDecoder.edgeGap;
                                    }
                                }
                            }
                        } else {
                            // The plain detector uses the same sign test but requires a non-zero
                            // previous sample, so a run of zeros yields one crossing; its gaps are
                            // never marked weak.
                            if (Math.abs(samples[index] - samples[index - 1]) >= Math.abs(samples[index] + samples[index - 1])) {
                                if (samples[index - 1] != 0) {
                                    pulseDecoder.edgeEnd = index;
                                    pulseDecoder.edgeGap = pulseDecoder.edgeEnd - pulseDecoder.lastCrossing;
                                    pulseDecoder.edgeStart = pulseDecoder.lastCrossing;
                                    pulseDecoder.lastCrossing = pulseDecoder.edgeEnd;
                                    bit = (byte) pulseDecoder.edgeGap;
                                }
                            }
                        }
                    }
                }
            }
            pulseDecoder.currentBit = bit;
            // This step runs even on samples without a crossing, where bit stays 0 and nothing is
            // recorded.
            if (phaseMode == 1) {
                pulseDecoder.state = 1;
                if (pulseDecoder.currentBit != 0) {
                    int size = pulseDecoder.bitBuffer.size();
                    // The first two entries are stored with the weak mark removed, so a split
                    // always has an unmarked left neighbour.
                    if (size < 2) {
                        pulseDecoder.bitBuffer.add(Byte.valueOf((byte) (pulseDecoder.currentBit & 0x7f)));
                    } else if ((pulseDecoder.currentBit & 0x80) == 128) {
                        if ((((Byte) pulseDecoder.bitBuffer.get(size - 1)).byteValue() & 0x80) == 128) {
                            // merge two weak half waves
                            pulseDecoder.currentBit += ((Byte) pulseDecoder.bitBuffer.get(size - 1)).byteValue() & 0x7f;
                            // The merged value keeps the 0x80 mark from currentBit and holds the
                            // combined length.
                            pulseDecoder.bitBuffer.set(size - 1, pulseDecoder.currentBit);
                        } else {
                            try {
                                pulseDecoder.bitBuffer.add(Byte.valueOf(pulseDecoder.currentBit));
                            } catch (Exception e) {
                                pulseDecoder.logger.debug("Decodebit.add(out)异常");
                            }
                        }
                    } else if ((((Byte) pulseDecoder.bitBuffer.get(size - 1)).byteValue() & 0x80) == 128) {
                        // split a pending weak half wave between its neighbours
                        byte pending = (byte) (((Byte) pulseDecoder.bitBuffer.get(size - 1)).byteValue() - 128);
                        // The weak length is shared in proportion to the left neighbour. Example:
                        // with left 4, weak 2 and current 4, share = 2*4/8 + 0.5 = 1.5, which
                        // truncates to 1, so left becomes 5 and the current entry becomes 4 + 2 -
                        // 1 = 5.
                        byte share = (byte) (int) (pending * 1.0d * ((Byte) pulseDecoder.bitBuffer.get(size - 2)).byteValue()
                                / (((Byte) pulseDecoder.bitBuffer.get(size - 2)).byteValue() + pulseDecoder.currentBit) + 0.5d);
                        pulseDecoder.bitBuffer.set(size - 2, Byte.valueOf((byte) (((Byte) pulseDecoder.bitBuffer.get(size - 2)).byteValue() + share)));
                        pulseDecoder.bitBuffer.set(size - 1, Byte.valueOf((byte) (pulseDecoder.currentBit + pending - share)));
                    } else {
                        try {
                            pulseDecoder.bitBuffer.add(Byte.valueOf(pulseDecoder.currentBit));
                        } catch (Exception e2) {
                            pulseDecoder.logger.debug("Decodebit.add(out)异常");
                        }
                    }
                    // The first two entries seed pulseSum directly. With prevBitSize 5, the first
                    // classified index is 2, reached when the size hits 7.
                    if (pulseDecoder.bitBuffer.size() == 6) {
                        pulseDecoder.pulseSum = ((Byte) pulseDecoder.bitBuffer.get(0)).byteValue() + ((Byte) pulseDecoder.bitBuffer.get(1)).byteValue();
                        pulseDecoder.prevBitSize = 5;
                    } else if (pulseDecoder.bitBuffer.size() > 6) {
                        // Classification waits until the last entry is unmarked and lags four
                        // entries behind, which gives classifyPulse its look-ahead to i + 4.
                        if ((((Byte) pulseDecoder.bitBuffer.get(pulseDecoder.bitBuffer.size() - 1)).byteValue() & 0x80) != 128
                                && pulseDecoder.bitBuffer.size() > pulseDecoder.prevBitSize) {
                            classifyPulse(pulseDecoder.bitBuffer, pulseDecoder.bitBuffer.size() - 5);
                            pulseDecoder.prevBitSize = pulseDecoder.bitBuffer.size();
                        }
                    }
                }
            }
            if (phaseMode == 2) {
                // Bursts with three or fewer half waves are dropped without producing a result.
                if (pulseDecoder.bitBuffer.size() <= 3) {
                    pulseDecoder.frameLength = 0;
                    pulseDecoder.recvData = null;
                    pulseDecoder.pulseSumPrev = 0;
                    pulseDecoder.pulseSum = 0;
                    pulseDecoder.estimatedBytes = 0;
                    pulseDecoder.bitBuffer.clear();
                    phaseMode = 0;
                    pulseDecoder.state = 0;
                    noiseLevel = 500.0d;
                } else {
                    if (pulseDecoder.headFound.booleanValue()) {
                        // Entries after the last one classified during collection are classified
                        // now; once the head is found, only index i itself is read.
                        classifyPulse(pulseDecoder.bitBuffer, pulseDecoder.bitBuffer.size() - 4);
                        classifyPulse(pulseDecoder.bitBuffer, pulseDecoder.bitBuffer.size() - 3);
                        classifyPulse(pulseDecoder.bitBuffer, pulseDecoder.bitBuffer.size() - 2);
                        // A short last entry gets a synthetic entry of peakThreshold + 1 after it,
                        // which classifies as a 1 and closes the final bits.
                        if (((Byte) pulseDecoder.bitBuffer.get(pulseDecoder.bitBuffer.size() - 1)).byteValue() <= peakThreshold) {
                            pulseDecoder.bitBuffer.add(Byte.valueOf((byte) (peakThreshold + 1)));
                            classifyPulse(pulseDecoder.bitBuffer, pulseDecoder.bitBuffer.size() - 2);
                            classifyPulse(pulseDecoder.bitBuffer, pulseDecoder.bitBuffer.size() - 1);
                        }
                        byte[] bits = new byte[pulseDecoder.byteBuffer.size()];
                        for (int position = 0; position < bits.length; position++) {
                            bits[position] = (Byte) pulseDecoder.byteBuffer.get(position);
                        }
                        pulseDecoder.byteBuffer.clear();
                        pulseDecoder.frameLength = 0;
                        int position = 0;
                        int ones = 0;
                        byte value = 0;
                        // assemble bytes: start bit 0, eight data bits LSB first, one stop bit
                        frame:
                        while (position < bits.length) {
                            if (bits[position] == 0) {
                                // A 0 is taken as a start bit. Example: if 25 ones precede it, the
                                // bytes gathered so far are dropped, so a long idle run
                                // resynchronises the frame.
                                if (ones >= 20) {
                                    pulseDecoder.frameLength = 0;
                                    value = 0;
                                }
                                position++;
                                ones = 0;
                                for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                                    // If the bits run out in the middle of a byte, that partial
                                    // byte is dropped.
                                    if (position >= bits.length) {
                                        break frame;
                                    }
                                    // Each data bit enters at bit 7 while earlier bits shift
                                    // right, so after eight steps the first bit sits at bit 0.
                                    // Example: bits 1,0,1,0,0,0,0,0 give 0x05.
                                    value = (byte) ((byte) ((value >> 1) & 0x7f) | (byte) ((bits[position] << 7) & ~0x7f));
                                    if (bits[position] == 1) {
                                        ones++;
                                    } else {
                                        ones = 0;
                                    }
                                    position++;
                                }
                                // The stop bit is not checked; a 1 only extends the run of ones.
                                if (position < bits.length) {
                                    if (bits[position] == 1) {
                                        ones++;
                                    } else {
                                        ones = 0;
                                    }
                                }
                                position++;
                                byte[] frameBytes = pulseDecoder.frameBuffer;
                                int length = pulseDecoder.frameLength;
                                // When frameBuffer is full, framing stops and the remaining bits
                                // are ignored.
                                if (length >= frameBytes.length) {
                                    break frame;
                                }
                                frameBytes[length] = value;
                                pulseDecoder.frameLength = length + 1;
                                continue;
                            }
                            ones++;
                            position++;
                        }
                        byte[] frameBytes = pulseDecoder.frameBuffer;
                    }
                    LoggerUtils loggerUtils = pulseDecoder.logger;
                    StringBuilder sb = new StringBuilder();
                    sb.append("recv fskbuf=");
                    sb.append(StringUtil.BinToHex(pulseDecoder.frameBuffer, 0, pulseDecoder.frameLength));
                    loggerUtils.debug(sb.toString());
                    pulseDecoder.pulseSum = 0;
                    pulseDecoder.headFound = false;
                    pulseDecoder.estimatedBytes = 0;
                    pulseDecoder.bitBuffer.clear();
                    phaseMode = 0;
                    // Only frames of at least 8 bytes whose first byte is 109 produce a result;
                    // all others are only logged.
                    if (pulseDecoder.frameLength >= 8 && pulseDecoder.frameBuffer[0] == 109) {
                        // verifyChecksum reads frameLength, so it has to run before frameLength is
                        // cleared.
                        if (pulseDecoder.verifyChecksum(pulseDecoder.frameBuffer).booleanValue()) {
                            pulseDecoder.frameLength = 0;
                            pulseDecoder.state = 2;
                            LoggerUtils loggerUtils2 = pulseDecoder.logger;
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("recv data=");
                            sb2.append(pulseDecoder.recvData);
                            loggerUtils2.debug(sb2.toString());
                        } else {
                            pulseDecoder.logger.error("校验和错误 ");
                            pulseDecoder.frameLength = 0;
                            pulseDecoder.recvData = null;
                            pulseDecoder.state = 3;
                        }
                        // Status 2 carries data from StringUtil.HexToBin applied to recvData;
                        // status 3 carries null.
                        DecodeResult decodeResult = new DecodeResult(pulseDecoder);
                        decodeResult.status = pulseDecoder.state;
                        if (decodeResult.status == 2) {
                            decodeResult.data = StringUtil.HexToBin(pulseDecoder.recvData);
                        } else {
                            decodeResult.data = null;
                        }
                        try {
                            pulseDecoder.results.add(decodeResult);
                        } catch (Exception e3) {
                            pulseDecoder.logger.debug("DecodeArrayList.add(decodelist)异常");
                        }
                        pulseDecoder.state = 0;
                    }
                    pulseDecoder.frameLength = 0;
                }
            }
        }
    }

    /**
     * Bytes 1 and 2 give the payload length, high byte first, and the frame needs payloadLength +
     * 4 bytes. The XOR of bytes 0 to payloadLength + 2 must equal byte payloadLength + 3. Example:
     * a length of 5 needs 9 bytes, XORs bytes 0..7 and compares the result with byte 8; on success
     * recvData holds the hex of those 9 bytes.
     */
    private Boolean verifyChecksum(byte[] bArr) {
        int payloadLength = (StringUtil.UnB(bArr[1]) * 256) + StringUtil.UnB(bArr[2]);
        if (this.frameLength < payloadLength + 4) {
            return false;
        }
        int i = 0;
        byte checksum = 0;
        while (i < payloadLength + 3) {
            checksum ^= bArr[i];
            i++;
        }
        if (checksum != bArr[i]) {
            return false;
        }
        this.recvData = StringUtil.BinToHex(bArr, 0, ((i + 1) - 0) + 0);
        return true;
    }
}
