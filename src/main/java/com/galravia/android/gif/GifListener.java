/*
 * Callback for loop and frame counts; LOOP_AND_FRAME_COUNT equals LOOP_ONLY | FRAME_COUNT_ONLY.
 */
package com.galravia.android.gif;

public interface GifListener {
	
	int LOOP_ONLY = 1;
	int FRAME_COUNT_ONLY = 2;
	int LOOP_AND_FRAME_COUNT = 3;
	
	void gifEnd(int loopTime);
	
	void frameCount(int fCount);

}
