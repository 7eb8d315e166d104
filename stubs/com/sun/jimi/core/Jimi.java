/*
 * Stand-in for the Jimi image library, which no package registry serves. Only the member that
 * this program calls is here: it writes an image in the format that the file name's extension
 * names, through javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Jimi {

	public static void putImage(Image image, String fileName) throws JimiException {
		String format = fileName.substring(fileName.lastIndexOf('.') + 1);
		try {
			if (!ImageIO.write((RenderedImage) image, format, new File(fileName))) {
				throw new JimiException("No image writer for format: " + format);
			}
		}
		catch (IOException e) {
			throw new JimiException(e.toString());
		}
	}
}
