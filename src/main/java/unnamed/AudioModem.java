/*
 * Singleton that carries byte exchanges over an audio link. connect builds a Session from the wide
 * or narrow pair of ToneConfig objects, then keeps the AudioEffect it returns for input and the
 * AudioOutput for output. sendAndReceive writes a command and then reads length-prefixed frames
 * from the effect; receiveData reads without sending, and sendData only writes. These share
 * recvBuffer, readBuffer, recvLength and the busy, connected and receiveDone flags, and they
 * return null or do nothing until connect has succeeded. disconnect closes the session and sets
 * receiveDone, so a running read loop stops at its next check.
 */
package unnamed;

import android.os.Environment;

import com.fenreria.android.remote.lib.LoggerUtils;
import com.fenreria.android.remote.lib.TypeConversion;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class AudioModem {
	
	/**
	 * Created when the class loads; getInstance returns this one object.
	 */
	private static AudioModem instance = new AudioModem();
	
	private int channels;
	private int inRate;
	private int outRate;
	private LoggerUtils logger;
	private ToneConfig inConfig;
	private ToneConfig outConfig;
	private ToneConfig narrowInConfig;
	private ToneConfig narrowOutConfig;
	private Session session;
	public AudioEffect effect;
	private AudioOutput outputStream;
	
	private boolean busy;
	/**
	 * volatile, so a write from the unsynchronized disconnect is seen by a read loop running in
	 * another thread.
	 */
	private volatile boolean receiveDone;
	/**
	 * Collects every frame of one reply. The helper may return a larger array, so only the first
	 * recvLength bytes count.
	 */
	private byte[] recvBuffer;
	private byte[] readBuffer;
	private int recvLength;
	private boolean connected;
	
	private byte sessionMode;
	
	private AudioModem(){
		super();
		logger = LoggerUtils.getInstance(AudioModem.class);
		// applyConfig later rewrites only the first pair, so the narrow pair keeps these values.
		inConfig = new ToneConfig(4000, 2000, 8000, 2, 2000, ModulationType.F2FTYPE);
		outConfig = new ToneConfig(4000, 2000, 16000, 2, 2000, ModulationType.F2FTYPE);
		narrowInConfig = new ToneConfig(2000, 1000, 8000, 2, 1000, ModulationType.F2FTYPE);
		narrowOutConfig = new ToneConfig(2200, 1200, 16000, 2, 1200, ModulationType.FSKTYPE);
		session = null;
		effect = null;
		outputStream = null;
		busy = false;
		receiveDone = false;
		recvBuffer = new byte[2048];
		readBuffer = new byte[1024];
		recvLength = 0;
		connected = false;
		sessionMode = 5;
		byte mode = this.sessionMode;
	}
	
	public static AudioModem getInstance(){
		return instance;
	}
	
	public final boolean isConnected(){
		return this.connected;
	}
	
	/**
	 * Without a config, uses 1 channel at 44100 Hz. Tone fields scale with the channel count: 2
	 * channels give zero 4000, one 2000 and frame size 2000, which are the constructor's values,
	 * while 1 channel halves them. An existing output and effect are reconfigured at once, so this
	 * can change a live link.
	 */
	public final void applyConfig(DecoderConfig config){
		if(config == null) {
			channels = 1;
		    inRate = 44100;
		    outRate = 44100;
		}
		else {
		    channels = Integer.valueOf(config.channelCount);
		    inRate = Integer.valueOf(config.inRate);
		    outRate = Integer.valueOf(config.outRate);
		}

		ToneConfig inTone = inConfig;
		inTone.sampleRate = inRate;
		ToneConfig outTone = outConfig;
		outTone.sampleRate = outRate;
		int ch = channels;
		inTone.zeroFreq = 2000 * ch;
		inTone.oneFreq = 1000 * ch;
		inTone.frameSize = 1000 * ch;
		outTone.frameSize = 1000 * ch;
		outTone.zeroFreq = 2000 * ch;
		outTone.oneFreq = ch * 1000;

		logger.debug("out frequency=" + outConfig.sampleRate + " 0 =" + outConfig.zeroFreq + " 1 =" + outConfig.oneFreq + "  in frequency =" + inConfig.sampleRate + " 0 =" + inConfig.zeroFreq + " 1 =" + inConfig.oneFreq + " rate=" + inConfig.frameSize);
		AudioOutput output = this.outputStream;
		if(output != null) {
		    output.reconfigure(this.outConfig, Integer.valueOf(config.headLength).intValue());
		}

		AudioEffect currentEffect = this.effect;
		if(currentEffect != null) {
		    currentEffect.setConfig(this.inConfig);
		}
	}
	
	/**
	 * Returns true without changes if already connected. Otherwise builds a Session with the wide
	 * or narrow pair and creates the effect and output, with effectEnabled choosing the flag
	 * passed to both. It then applies the pair and sets a 5000 ms read timeout. An IOException
	 * triggers disconnect and is rethrown, leaving connected false and session null.
	 */
	public final synchronized boolean connect(int sessionMode, boolean wideBand, DecoderConfig config) throws IOException{
		this.busy = true;
		
		try{
			if(!this.connected) {
				Session newSession = wideBand ? new Session(true, this.inConfig, this.outConfig, config) : new Session(true, this.narrowInConfig, this.narrowOutConfig, config);
				this.session = newSession;
				boolean duplex = false;
				if(Integer.valueOf(config.duplex).intValue() == 1) {
				    duplex = true;
				}
				
				if(Integer.valueOf(config.effectEnabled).intValue() == 1) {
					Boolean.valueOf(duplex);
					this.effect = newSession.createEffect(true);
					this.outputStream = newSession.createOutput(true, Integer.valueOf(config.headLength).intValue());
				}
				else {
				    logger.debug("not need audioeffect");
				    Boolean.valueOf(duplex);
				    this.effect = newSession.createEffect(false);
				    this.outputStream = newSession.createOutput(false, Integer.valueOf(config.headLength).intValue());
				}
				
				if(wideBand) {
					this.effect.setConfig(this.inConfig);
					this.outputStream.reconfigure(this.outConfig, Integer.valueOf(config.headLength).intValue());
				}
				else {
				    this.outputStream.reconfigure(this.narrowOutConfig, Integer.valueOf(config.headLength).intValue());
				    this.effect.setConfig(this.narrowInConfig);
				}
				
				// Unless the logger level is 4, both directions are also recorded to WAV files
				// under external storage, named by the current time in milliseconds.
				if(logger.getLocalLevel() != 4) {
					this.effect.setRecordFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append(File.separator).append("itron").append(File.separator).toString(), "in_" + (new Date()).getTime() + ".wav");
					this.effect.setRecording(true);
					this.outputStream.setRecordFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "itron" + File.separator, "out_" + (new Date()).getTime() + ".wav");
					this.outputStream.setRecording(true);
				}
				
				this.effect.setTimeout(5000L);
				this.connected = true;
				this.receiveDone = false;
				logger.debug("连接完成");
			}
		}
		catch (IOException e) {		
			this.busy = false;
			this.connected = false;
			this.disconnect();
			throw e;
		}
		
		this.busy = false;
		return this.connected;
	}
	
	/**
	 * Can run while another thread is inside a read method. Close errors, including a null
	 * session, are only logged, and receiveDone ends a read loop after its current read.
	 */
	public final void disconnect(){
		try {
			session.close();
		}
		catch (Exception e) {
			logger.error("未能关闭连接");
        }

		this.session = null;
		this.busy = false;
		this.connected = false;
		this.receiveDone = true;
		logger.debug("关闭连接");
	}
	
	/**
	 * Returns null when not connected, on status code 2, when fewer than 2 header bytes arrive or
	 * when nothing was received. Otherwise returns a copy of every received byte, headers
	 * included. timeoutMs applies to each effect read.
	 */
	public final synchronized byte[] sendAndReceive(byte cmd[], int timeoutMs) throws IOException
	{
		this.busy = true;
		this.recvLength = 0;
		this.receiveDone = false;
		
		if(this.effect != null) {
		    this.effect.setTimeout(timeoutMs);
		}
		
		try {
			if(!this.connected) {
			    this.busy = false;
			    return null;
			}
			logger.debug("发送到服务器数据:" + TypeConversion.byte2hex(cmd));
			if(this.effect != null && this.outputStream != null) {
				this.outputStream.write(cmd);
				this.outputStream.flush();
			}
				
			// each frame starts with a two-byte length of the rest of the frame
			while(this.effect != null && !this.receiveDone) {
			    int count = this.effect.read(this.readBuffer, 0, 2);
			    logger.debug("接收到的数据长度：" + count);
			    logger.debug("接收到的数据长度：" + TypeConversion.byte2hex(this.readBuffer, 0, count));
			    if(this.effect.getStatus().getCode() == 2) {
				    logger.debug("接收到的数据错误");
					this.receiveDone = true;
				    this.busy = false;
					return null;
			    }
			    
			    if(count < 2) {
			        this.busy = false;
			        return null;
			    }
			    
			    // The header counts the body bytes that follow; a header of 1500 grows the buffer
			    // from 1024 to 1502.
			    short lenVal = TypeConversion.bytesToShortEx(this.readBuffer, 0);
			    if(lenVal + 2 > this.readBuffer.length) {
			        this.readBuffer = Arrays.copyOf(this.readBuffer, lenVal + 2);
			    }
			    int frameLength;
			    // If the body read throws ArrayIndexOutOfBoundsException, only the two header
			    // bytes are kept for this frame.
			    try {
					frameLength = this.effect.read(this.readBuffer, 2, lenVal) + 2;
			    }
			    catch (ArrayIndexOutOfBoundsException e) {
			    	e.printStackTrace();
			    	frameLength = 2;
			    }

			    this.recvBuffer = TypeConversion.insertEnoughLengthBuffer(this.recvBuffer, this.recvLength, this.readBuffer, 0, frameLength, 512);
			    this.recvLength += frameLength;
			    // Done when the header equals everything gathered minus 2. A header of 10 and a
			    // full 10-byte read give recvLength 12 and stop the loop. A 6-byte read leaves the
			    // loop running, and the next two bytes are read as a new header.
			    if(lenVal == this.recvLength - 2) {
				    this.receiveDone = true;
			    }
			}
			    
			if(this.effect != null) {
				this.effect.getStatus();
				if(this.recvLength > 0) {
					byte[] byBuffer = new byte[this.recvLength];
					System.arraycopy(this.recvBuffer, 0, byBuffer, 0, this.recvLength);
					this.busy = false;
					return byBuffer;
				}
		        logger.debug("接收到服务器下发数据为空");
			}
		}
		catch (ConnectionException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
			this.busy = false;
			throw e;
		}catch (StreamException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
			this.busy = false;
			throw e;
		}
		catch (IOException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
		    this.busy = false;
			throw e;
		}
		
		this.busy = false;
		return null;
	}
	
	/**
	 * Does nothing when not connected. Write or flush failures are printed, not thrown, so the
	 * caller gets no sign of them.
	 */
	public final synchronized void sendData(byte data[]){
		this.busy = true;
		
		try {
			if(this.connected) {
				logger.debug("发送到服务器数据:" + TypeConversion.byte2hex(data));
				try {
					this.outputStream.write(data);
					this.outputStream.flush();
					this.busy = false;
					return;
				}
				catch (Exception e) {
					this.busy = false;
					e.printStackTrace();
					return;
				}
			}
		}
		catch (Exception e) {
			this.busy = false;
			e.printStackTrace();
		}
		this.busy = false;
	}
	
	/**
	 * Same frame loop and null results as sendAndReceive, without sending first.
	 */
	public final synchronized byte[] receiveData(int timeoutMs) throws IOException{
		this.busy = true;
		if(!this.connected) {
		    this.busy = false;
		    return null;
		}
		
		this.recvLength = 0;
		this.receiveDone = false;
		this.effect.setTimeout(timeoutMs);
		try {
			// each frame starts with a two-byte length of the rest of the frame
			while(this.effect != null && !receiveDone) {
				int count = this.effect.read(this.readBuffer, 0, 2);
				if(this.effect.getStatus().getCode() == 2) {
					logger.debug("接收到的数据错误");
					this.receiveDone = true;
					this.busy = false;
					return null;
				}
				
				if(count < 2) {
					this.busy = false;
					return null;
				}

				short lenVal = TypeConversion.bytesToShortEx(this.readBuffer, 0);
				if(lenVal + 2 > this.readBuffer.length) {
					this.readBuffer = Arrays.copyOf(this.readBuffer, lenVal + 2);
				}
				int frameLength;
				try {
					frameLength = this.effect.read(this.readBuffer, 2, lenVal) + 2;
				}
				catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					frameLength = 2;
				}

				this.recvBuffer = TypeConversion.insertEnoughLengthBuffer(this.recvBuffer, this.recvLength, this.readBuffer, 0, frameLength, 512);
				this.recvLength += frameLength;
				if(lenVal == this.recvLength - 2) {
					this.receiveDone = true;
				}
			}
			
			if(this.recvLength > 0) {
				byte[] bByByte = new byte[this.recvLength];
				System.arraycopy(this.recvBuffer, 0, bByByte, 0, this.recvLength);
				this.busy = false;
				return bByByte;
			}
			
			logger.debug("接收到服务器下发数据为空");
		}
		catch (ConnectionException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
			this.busy = false;
			throw e;
		}
		catch (StreamException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
		    this.busy = false;
			throw e;
		}
		catch (IOException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
		    this.busy = false;
		    throw e;
		}
		this.busy = false;
		return null;
	}
	
	public final boolean isBusy(){
		return this.busy;
	}
}
