/*
 * Three display modes, each carrying a package-visible int code from 0 to 2.
 */
package com.galravia.android.gif;

public enum GifImageType {
		
		/**等所有的加载完成后才显示*/
		WAIT_FINISH(0),
		/**同步一帧帧解析图片，并播放*/
		SYNC_DECODER(1),
		/**当第一帧加载后就播放，其他的异步加载*/
		COVER(2);
		
		final int nativeInt;
		
		private GifImageType(int ni){
			nativeInt = ni;
		}
	}
