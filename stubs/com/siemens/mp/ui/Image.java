/*
 * Stand-in for the Siemens phone API class com.siemens.mp.ui.Image, which no registry serves. It
 * holds only the method that SiemensAppResources calls and hands the loading on to MIDP's Image.
 */
package com.siemens.mp.ui;

import java.io.IOException;

public class Image {

	public static javax.microedition.lcdui.Image createImageWithoutScaling(String name)
		throws IOException {
		return javax.microedition.lcdui.Image.createImage(name);
	}

}
