package com.yx.extend;

/**
 * Music play state
 */
public interface PlayState {

	//Play UI States
	public static final int MPS_UNINIT   = 0; //uninitialized.
	/**
	 * The values 0 to 5 must stay distinct because callers compare them as plain ints.
	 */
	public static final int MPS_PREPARE  = 1; //prepared.
	public static final int MPS_PLAYING  = 2; //playing.
	public static final int MPS_PAUSE    = 3; //paused.
	public static final int MPS_STOP	 = 4; //stopped.
	public static final int MPS_FINISH	 = 5; //playend.
}
