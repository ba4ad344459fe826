/*
 * Implements the JavaPOS ToneIndicator service by forwarding each property and method to an OPOS
 * control through the inherited oposBridge. Property getters call GetPropertyNumber with a numeric
 * property index and return the raw result. Property setters call SetPropertyNumber and then read
 * the PIDX_ResultCode property to learn whether the write succeeded, so that read must come after
 * the write. ClearOutput, Sound and SoundImmediate return their status directly. A nonzero status
 * goes to the base class's generateJposException, and any other exception is wrapped as
 * JPOS_E_FAILURE with the ToneIndicatorFailed message.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ToneIndicatorService12;

public class NCRToneIndicatorService extends NCRBaseService implements
																	ToneIndicatorService12, JposConst, OposPropertyConst
{

/**
 *  Creates the service with its description and version.
 */
	public NCRToneIndicatorService()
	{
		// The base constructor runs before anything else here, and the next statement reads
		// strResources right after it returns, so that resource lookup must already be usable at
		// this point.
		super("ToneIndicator");

		deviceServiceDescription = strResources.getString("ToneIndicatorDesc");
		deviceServiceVersion = 1002000;
	}


/**
 * Creates the service and stores the business card, logical name, parent and cookie.
 */
	public NCRToneIndicatorService(Entry businessCard,
								   String logicalName,
								   Object parent, Object cookie)
	{
		// Calling this() first sets the description and version before the four arguments are
		// stored. The arguments are kept exactly as given, with no null checks, in fields this
		// class does not declare itself.
		this();
		this.businessCard = businessCard;
		this.logicalName = logicalName;
		this.parent = parent;
		this.cookie = cookie;
	}

/**
 * Returns whether a pitch can be set for each tone.
 */
	public boolean getCapPitch() throws JposException
	{
		try
		{
			// In every bridge call of this class, tIn has one entry per element of tInParms, and
			// each parameter is wrapped in a one-element int array. Here the only parameter is the
			// property index.
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14501}
			};
			int ret = oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);

			// Only an exact 0 maps to false, so a control that returns 1 or -1 both give true.
			if (ret == 0)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			// Getters have no separate JposException clause. Any failure from the bridge, runtime
			// exceptions included, is rewrapped as JPOS_E_FAILURE, with the original kept as the
			// cause.
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns whether a volume can be set for each tone.
 */
	public boolean getCapVolume() throws JposException
	{
		try
		{

			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14502}
			};
			// Getters never read PIDX_ResultCode. The returned number is trusted as the property
			// value, with no check of the control's result code.
			int ret = oposBridge.callIntMethod("GetPropertyNumber",tIn, tInParms);

			if (ret == 0)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns whether the device is in asynchronous or synchronous mode.
 */
	public boolean getAsyncMode() throws JposException
	{
		try
		{

			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14001}
			};
			// This reads the same index that setAsyncMode writes, so the getter and setter stay
			// paired; a change to one index must be made in both.
			if (oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms) == 0)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}


/**
 * Sets whether the device is in asynchronous or synchronous mode.
 */
	public void setAsyncMode(boolean asyncmode) throws JposException
	{
		try
		{
			// The two entries match the two parameters: the property index and the new value.
			byte[] tIn = new byte[]
							{1, 1};
			// True is sent as 1 and false as 0. This fits the getter's zero test, so a value
			// written and read back comes out the same.
			Object[] tInParms = new Object[]{
					new int[]{14001},
					new int[]
					{asyncmode ? 1 : 0
					}
			};
			// callMethod returns nothing. Success is only known from the result-code read that
			// follows, which must come after this write so it reflects it.
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);


			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			// A result of 0 means the control accepted the write, and the method returns normally.
			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;
			// Any nonzero result code is handed to the base class to turn into a JavaPOS error.
			generateJposException(ret);

		}
		catch(JposException je)
		{
			// JposException is a subclass of Exception. Without this clause first, the next clause
			// would catch the error raised for the result code and replace its specific code with
			// JPOS_E_FAILURE.
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}


/**
 * Returns the wait time, in milliseconds, between tones when in asynchronous
 * mode.
 */
	public int getInterToneWait() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14008}
			};
			// The int is returned with no range check. A negative value from the control reaches
			// the caller unchanged.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Sets the wait time, in milliseconds, between tones when in asynchronous mode.
 */
	public void setInterToneWait(int intertonewait)  throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1, 1};
			Object[] tInParms = new Object[]{
					new int[]{14008},
					new int[]{intertonewait}
			};
			// Any value, negative or zero included, is sent unchanged. Whether the control accepts
			// it is known only from the result code read next.
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);



			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;
			generateJposException(ret);

		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the output ID reported by the OPOS control.
 */
	public int getOutputID() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{5}
			};
			// This uses the same GetPropertyNumber path as the tone properties, but with a much
			// smaller index than their 14000-range ones.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the duration, in milliseconds, of tone 1.
 */
	public int getTone1Duration() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14004}
			};
			// Tone 1 uses indices 14002 to 14004 and tone 2 uses 14005 to 14007. Copying a method
			// between tones means changing the index in both the getter and the matching setter.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}


/**
 * Sets the duration, in milliseconds, of tone 1.
 */
	public void setTone1Duration(int tone1duration) throws JposException
	{

		try
		{
			byte[] tIn = new byte[]
							{1, 1};
			// The duration is sent as given, and rejection shows up only as a nonzero result code.
			Object[] tInParms = new Object[]{
					new int[]{14004},
					new int[]{
					tone1duration
			}
			};
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);



			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			// This read must follow the SetPropertyNumber call above, or it would report the
			// status of an earlier operation instead.
			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;
			generateJposException(ret);

		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the pitch, in Hz, of tone 1.
 */
	public int getTone1Pitch() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14002}
			};
			// The pitch index here is the same one setTone1Pitch writes.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Sets the pitch, in Hz, of tone 1.
 */
	public void setTone1Pitch(int tone1pitch) throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1, 1};
			// The first element is the property index and the second is the value. Swapping them
			// would write the pitch into the wrong property.
			Object[] tInParms = new Object[]{
					new int[]{14002},
					new int[]{tone1pitch}
			};
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);



			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			// A zero result confirms the pitch write; anything else is turned into an exception
			// below.
			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;
			generateJposException(ret);

		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the volume of tone 1.
 */
	public int getTone1Volume() throws JposException
	{
		try
		{

			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14003}
			};
			// The volume is returned as the control reports it, with no scaling.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}


/**
 * Sets the volume of tone 1.
 */
	public void setTone1Volume(int tone1volume) throws JposException
	{

		try
		{

			byte[] tIn = new byte[]
							{1, 1};
			// The volume is sent unchanged, with no clamping on this side.
			Object[] tInParms = new Object[]{
					new int[]{14003},
					new int[]{tone1volume}
			};
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);

			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;

			// Reached only for a nonzero result code, after the normal return above has been
			// skipped.
			generateJposException(ret);
		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the duration, in milliseconds, of tone 2.
 */
	public int getTone2Duration() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14007}
			};
			// This reads the same index that setTone2Duration writes.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Sets the duration, in milliseconds, of tone 2.
 */
	public void setTone2Duration(int tone2duration) throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1, 1};
			Object[] tInParms = new Object[]{
					new int[]{14007},
					new int[]{tone2duration}
			};
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);


			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			// The result code is read right after the tone 2 duration write so that it belongs to
			// that write.
			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;

			generateJposException(ret);
		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the pitch, in Hz, of tone 2.
 */
	public int getTone2Pitch() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14005}
			};
			// The pitch is stored in a local only to return it; the value is not changed.
			int pitch = oposBridge.callIntMethod("GetPropertyNumber",
															tIn, tInParms);
			return pitch;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Sets the pitch, in Hz, of tone 2.
 */
	public void setTone2Pitch(int tone2pitch) throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1, 1};
			Object[] tInParms = new Object[]{
					new int[]{14005},
					new int[]{tone2pitch}
			};
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);


			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			// A nonzero code here means the tone 2 pitch write failed.
			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;

			generateJposException(ret);

		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Returns the volume of tone 2.
 */
	public int getTone2Volume() throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1};
			Object[] tInParms = new Object[]{
					new int[]{14006}
			};
			// This reads the same index that setTone2Volume writes.
			return oposBridge.callIntMethod("GetPropertyNumber",
													tIn, tInParms);
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Sets the volume of tone 2.
 */
	public void setTone2Volume(int tone2volume) throws JposException
	{
		try
		{
			byte[] tIn = new byte[]
							{1, 1};
			Object[] tInParms = new Object[]{
					new int[]{14006},
					new int[]{tone2volume}
			};
			oposBridge.callMethod("SetPropertyNumber",
									tIn, tInParms);


			// Read back the result of the property write
			byte[] tIn2 = new byte[]
							{1};
			Object[] tInParms2 = new Object[]{
					new int[]{PIDX_ResultCode}
			};

			// The same result-code check as the other setters, applied to the tone 2 volume write.
			int ret = oposBridge.callIntMethod("GetPropertyNumber", tIn2, tInParms2);

			if (0 == ret)
				return;

			generateJposException(ret);

		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Clears all tones in the queue and stops the device.
 */
	public void clearOutput() throws JposException
	{
		try
		{
			// ClearOutput takes no parameters, so both arrays are empty. The status comes back as
			// the return value instead of through a PIDX_ResultCode read.
			int ret = oposBridge.callIntMethod("ClearOutput",
		   								        new byte[]{}, new Object[]{});

			if (0 == ret)
				return;
			// A nonzero status from the clear is handed to the base class, as the setters do.
			generateJposException(ret);
		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}


/**
 * Sounds the tones through the OPOS control.
 */
	public void sound(int numberOfCycles, int interSoundWait) throws JposException
	{
		try
		{

			byte[] tIn = new byte[]
							{1, 1};
			// The order matters: the first element is sent as the cycle count and the second as
			// the wait. Both go through unchanged, with no range checks.
			Object[] tInParms = new Object[]{
					new int[]{numberOfCycles},
					new int[]{interSoundWait}
			};
			// The returned int is the call's status, and 0 means the control accepted the request.
			int ret = oposBridge.callIntMethod("Sound", tIn, tInParms);

			if (0 == ret)
				return;
			generateJposException(ret);
		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}

/**
 * Interrupts current tone output and makes a sound immediately.
 */
	public void soundImmediate() throws JposException
	{
		try
		{
			// Like ClearOutput, this takes no parameters and takes its status from the return
			// value.
			int ret = oposBridge.callIntMethod("SoundImmediate",
		   								         new byte[]{}, new Object[]{});

			if (0 == ret)
				return;
			generateJposException(ret);
		}
		catch(JposException je)
		{
			throw je;
		}
		catch (Exception e)
		{
			// Any non-JavaPOS failure during the immediate sound is reported as JPOS_E_FAILURE,
			// with the original as its cause.
			throw new JposException(JposConst.JPOS_E_FAILURE,
									strResources.getString("ToneIndicatorFailed"), e);
		}
	}
}
