package com.brarovel.extexamples.applets;

import com.brarovel.jepexamples.applets.AbstractCanvas;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * A JComponent which plots a set of pixels.
 * Incorporates handling for resizing (from AbstractCanvas), a MemoryImageSource to 
 * map the pixels to an image and calculating the time required to fill the pixel array.
 */
public abstract class PixelCanvas extends AbstractCanvas 
{
	private static final long serialVersionUID = 330L;

	static final boolean RPE_EVAL = true;

	private int[] myPixels = null;
	protected MemoryImageSource source;
	protected Image outImage;

	public PixelCanvas(double sx, double sy, int offx, int offy) {
		super(sx,sy,offx,offy);
		resized();
	}
	
	@Override
	protected void resized(){
		// Nothing is allocated while either dimension is zero. myPixels then stays null, and
		// paintCurve fills nothing.
		if(dimensions.width>0&&dimensions.height>0){
			// Row-major, with the scan width equal to the width: pixel (px,py) is at py*width+px.
			// For example, 600x400 gives 240000 ints.
			myPixels=new int[dimensions.width*dimensions.height];
			source= new MemoryImageSource(dimensions.width,dimensions.height,myPixels,0,dimensions.width);
			// Animated, so newPixels() pushes each refill of the same array to outImage without
			// building a new image.
			source.setAnimated(true);
	
			outImage = createImage(source);
			// paintCurve(Graphics) never reads its argument, so a null from getGraphics does no
			// harm.
			paintCurve(getGraphics());
		}
		super.resized();
	}
	
	@Override
	protected void rescaled(){
		paintCurve(getGraphics());
		super.rescaled();
	}
	
	long tStart=System.nanoTime();
	long tEnd=System.nanoTime();
	
	/**
	 * Fill the pixel array using the subclass implementation of <code>paintCurve(int[])</code>
	 * and notify the image to be redrawn.
	 * Captures the time before and after the paintCurve(int[]) call using System.nanoTime()
	 */
	@Override
	protected final void paintCurve(Graphics g) {
		if(myPixels!=null){
			tStart = System.nanoTime();
			paintCurve(myPixels);
			source.newPixels();
			tEnd = System.nanoTime();
		}
	}
	
	/**
	 * Fill the pixel array to enable displayable image to be created.
	 * @param pixels the pixel array to fill
	 */
	protected abstract void paintCurve(int[] pixels);
	
	@Override
	public void paint(Graphics g) {
		g.drawImage(outImage, 0, 0, this);
		paintAxes(g);
		paintScale(g);	
		paintGrid(g);
		paintTime(g, tStart, tEnd);
	}
	
	@Override
	public void dump() {}
}
