/*
 * Single-method callback whose int result a caller reads when deciding on redraws.
 */
package com.galravia.android.gif;

public interface GifReDraw {
	
	/**
	 * 刷新放回值，<，=0不需要重绘（>0直接刷新/-1继续重绘）
	 */
	int reDraw();

}
