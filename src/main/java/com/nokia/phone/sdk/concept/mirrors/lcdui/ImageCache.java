package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.ResourceLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches all the <code>DeviceImage</code> objects <br>
 * Capable of creating new images (also immutables)
 */
public class ImageCache implements Protection {

	/**
	 * Generates ascending order ID's
	 */
	private static int nextImageID = 0;

	/**
	 * <code>Hashtable</code> containing all the current <code>DeviceImages</code>
	 */
	private static Hashtable images = new Hashtable(15);

	/**
	 * Retrieves a next (synchronized) ID for the caching purposes.
	 * @return int <code>Generated identifier</code> (= Next ID).
	 */
	private synchronized static int getNextID() {
		// This uses pre-increment, so the first ID is 1 and 0 is never handed out. Callers rely on
		// 0 to mean the display.
		return ++nextImageID;
	}

	/**
	 * Creates an icon -> Also caches the creation of it
	 * <code>int[]</code>:<br>
	 * [0] ID; [1] width; [2] height;
	 * @param a_filename a_filename of the image to be created.
	 * @return int[]
	 *		<code>result;</code>
	 */
	public static int[] createIcon(String a_filename) {
		return createImmutableImage(
			ResourceLoader.loadResource(
				a_filename,
				SimulatorBase.getConfigurationBase()));
	}

	/**
	 * Creates a mask (colour) from an icon -> Also caches the creation of it
	 * <code>int[]</code>:<br>
	 * [0] ID; [1] width; [2] height;
	 * @param	a_fileName	<code>a_filename of the image to be created</code>
	 * @param	a_maskColor	<code>colour to be masked</code>
	 * @return	<code>int[]</code>
	 *		<code>result;</code>
	 */
	public static int[] createMaskedIcon(String a_fileName, int a_maskColor) {
		// If loading fails, result is empty and result[0] throws. If the image is null, result is
		// {0, 0} and the lookup fails.
		int[] result =
			createImmutableImage(
				ResourceLoader.loadResource(
					a_fileName,
					SimulatorBase.getConfigurationBase()));

		java
			.awt
			.image
			.BufferedImage i =
				(java.awt.image.BufferedImage)getImage(result[0]).getImage();

		java
			.awt
			.image
			.DataBufferInt buffer =
				(java.awt.image.DataBufferInt) i.getRaster().getDataBuffer();
		int[] pixelArray = buffer.getData();

		for (int index = 0; index < pixelArray.length; index++) {
			// The pixels are compared as whole ARGB ints, so the mask colour must include its
			// alpha byte. Matching pixels become fully transparent white.
			if (pixelArray[index] == a_maskColor) {
				pixelArray[index] = 0x00FFFFFF;
			}
		}

		return result;
	}

	/**
	 * This will be used to do JAR images and such. Will be cached and will
	 * contain the given data with the given ID.
	 * @param data The data of the image (eg. jpeg,png,...)
	 * @return int[] <code>result</code>: [0] ID; [1] width; [2] height;
	 */
	public static int[] createImmutableImage(byte[] data) {
		//Get the next ID
		int imageID = getNextID();
		//Create the device image
		DeviceImage tempImage = null;
		// A failed decode returns an empty array, while a decode that gives no image returns {0,
		// 0}. Callers must check the length before using the ID.
		try {
			tempImage = new DeviceImage(data, imageID);
		} catch (Exception e) {
			//Return the empty, because the loading didn't work
			return new int[0];
		}
		//get the image (awt "Java image")
		java.awt.Image image = tempImage.getImage();
		//If image equals null, return an array without an ID
		if (image == null)
			return new int[] { 0, 0 };
		//Otherwise get the width and height
		int width = image.getWidth(null);
		// The size is read right after decoding, so a size of -1 is possible if the image is still
		// loading.
		int height = image.getHeight(null);
		//Add the device image to the cache
		images.put(new Integer(imageID), tempImage);
		//At last return the values
		return new int[] { imageID, width, height };
	}

	/**
	 * Creates an immutable image from the given int[] (rgb) then caches it and
	 * returns the result
	 * @param	rgbData  		the data color model RGB presentation of the image.
	 * @param   width    		the width of the image
	 * @param   height   		the height of the image
	 * @param   alphaEnabled     should alpha be enabled
	 * @return <code>int</code> [0] ID
	 */
	public static int[] createImmutableFromRGB(
		int[] rgbData,
		int width,
		int height,
		boolean alphaEnabled) {
		int imageID = getNextID();
		BufferedImage customImage;
		//Choose the image type depending on alpha support
		if (alphaEnabled)
			customImage =
				new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		else
			customImage =
				new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		//Set the RGB of the image
		customImage.setRGB(0, 0, width, height, rgbData, 0, width);
		//Create the device image
		DeviceImage tempImage = null;
		// The ID has already been used up even if creation fails, so IDs can have gaps.
		try {
			tempImage = new DeviceImage(customImage, imageID);
		} catch (Exception e) {
			return new int[0];
		}
		//Save the device image into the cache
		images.put(new Integer(imageID), tempImage);
		//return the given values
		return new int[] { imageID };
	}

	/**
	 * Gets the rgb array of the image
	 * @param imageID the specifier of the image
	 * @param scanlength the length of the scanfield
	 * @param x the x-cordinate
	 * @param y the y-coordinate
	 * @param width the width of the requested image...
	 * @param height ... and the height
	 * @return int[] <code>image</code> ARGB
	 */
	public static int[] getRGB(int imageID, int scanlength, int x, int y, int width, int height) {
        //Just get the image using the ID and return the result
		int[] rgbData =
			((BufferedImage) getImage(imageID).getImage()).getRGB(x, y, width, height, null, 0, scanlength);
		return rgbData;
	}

	/**
	 * Creates an immutable image from a region of given image. Stores this image
	 * into the memory.
	 * @param src_id the id of the originating image
	 * @param x_src the x-coordinate inside the image
	 * @param y_src the y-coordinate inside the image
	 * @param width The width of the new image
	 * @param height The height of the new image
	 * @param transformation the type of transformation done for the region
	 * @return an integer array which contains the new id and the new dimensions
	 */
	public static int[] createImmutableFromRegion(
		int src_id,
		int x_src,
		int y_src,
		int width,
		int height,
		int transformation) {
		int imageID = getNextID();
		int eW = 0;
		int eH = 0;
		BufferedImage bufferedImage = null;
		// get only the right area of the source
		java
			.awt
			.image
			.BufferedImage i =
				(java.awt.image.BufferedImage) getImage(src_id).getImage();
		java.awt.image.BufferedImage temp =
			i.getSubimage(x_src, y_src, width, height);
		double rotateX = width / 2.0;
		double rotateY = height / 2.0;
		AffineTransform transformer = null;
		//Transformations from 4 on swap the width and the height
		if (transformation < 4) {
			transformer = AffineTransform.getTranslateInstance(rotateX,rotateY);
		} else {
			transformer = AffineTransform.getTranslateInstance(rotateY,rotateX);
		}
		//Use the predetermined transformations to be able to transform
		//the image correctly
		transformer.concatenate(Graphics.transforms[transformation]);
        transformer.translate(-rotateX,-rotateY);
		AffineTransformOp op = new AffineTransformOp(transformer, null);
		try {
			// filter sizes its output from the transformed bounds. eW and eH give the new
			// dimensions, such as 20 by 10 becoming 10 by 20.
			bufferedImage = op.filter(temp, null);
			DeviceImage tempImage = null;
			try {
				tempImage = new DeviceImage(bufferedImage, imageID);
			} catch (Exception e) {
				// Any failure returns -1 as the ID, unlike createImmutableImage, which uses an
				// empty array.
				return new int[] { -1, 0, 0 };
			}
			eW = bufferedImage.getWidth(null);
			eH = bufferedImage.getHeight(null);
			images.put(new Integer(imageID), tempImage);
		} catch (Exception ex) {
			return new int[] { -1, 0, 0 };
		}
		return new int[] { imageID, eW, eH };
	}

	/**
	 * Creates an immutable copy of the given image
	 * @param imageID
	 * @return int[] <code>result;</code>
	 */
	public static int[] createImmutableCopy(int imageID) {
		//Get the image id
		int newImageID = getNextID();
		//Get the old image, this will be the source image
		DeviceImage sourceDeviceImage = getImage(imageID);
		//Create an 2D buffered image
		BufferedImage buffered =
			new BufferedImage(
				sourceDeviceImage.getImage().getWidth(null),
				sourceDeviceImage.getImage().getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		//Draw the image to the graphics
		buffered.createGraphics().drawImage(
			sourceDeviceImage.getImage(),
			0,
			0,
			null);
		//Create the "immutable image"
		DeviceImage a_image = new DeviceImage(buffered, newImageID);
		//Add the new image into the cache
		images.put(new Integer(newImageID), a_image);
		//Return the given result(s)
		return new int[] { newImageID };
	}

	/**
	 * Creates an mutable image -> Also caches the creation of it
	 * @param a_imageID <code>ID of the new mutable image</code>
	 * @param a_width <code>width of the mutable image</code>
	 * @param a_height <code>height of the mutable image</code>
	 * @return <code>int[]</code>
	 *		<code>result;</code>
	 */
	public static int[] createMutableImage(
		int a_imageID,
		int a_width,
		int a_height) {
		//Create bufferedImage
		BufferedImage bufferedImage =
			new BufferedImage(a_width, a_height, BufferedImage.TYPE_INT_ARGB);
		//create the (new) image and fill it with white
		DeviceImage a_image = new DeviceImage(bufferedImage, a_imageID);
		// New mutable images start out as opaque white. The caller supplies the ID here instead of
		// using getNextID.
		java.awt.Graphics g = bufferedImage.getGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, a_width, a_height);
		//Add it to the cache
		images.put(new Integer(a_imageID), a_image);
		//Return the given result(s)
		return new int[] { a_imageID };
	}

	/**
	 * Creates an mutable image -> Also caches the creation of it
	 * @param width <code>width of the mutable image</code>
	 * @param height <code>height of the mutable image</code>
	 * @param color 
	 * @return <code>int[]</code>
	 *		<code>result;</code>
	 */
	public static int[] createMutableImage1(int width, int height, int color) {
		int imageID = getNextID();
		BufferedImage bufferedImage =
			new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		DeviceImage a_image = new DeviceImage(bufferedImage, imageID);
		java.awt.Graphics g = bufferedImage.getGraphics();
		g.setColor(new Color(color, true));
		g.fillRect(0, 0, width, height);
		images.put(new Integer(imageID), a_image);
		return new int[] { imageID };
	}

	/**
	 * Creates an mutable image -> Also caches the creation of it
	 * @param width <code>width of the mutable image</code>
	 * @param height <code>height of the mutable image</code>
	 * @param color
	 * @return <code>int[]</code>
	 *		<code>result;</code>
	 */
	public static int[] createMutableImage2(int width, int height, int color) {
		BufferedImage bufferedImage =
			new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Every pixel is set one at a time in row order, so a size of 0 does nothing. Example:
		// width 3 wraps to the next row after x values 0, 1 and 2.
		int size = width * height;
		int currentX = 0;
		int currentY = 0;
		for (int i = size -1; i >= 0; i--) {
			bufferedImage.setRGB(currentX++, currentY, color);
			if (currentX == width) {
				currentX = 0;
				currentY += 1;
			}
		}
		//Generate the new ID
		int imageID = getNextID();
		//Create the image
		DeviceImage a_image = new DeviceImage(bufferedImage, imageID);
		//Put the image into the cache
		images.put(new Integer(imageID), a_image);
		//Return the results
		return new int[] { imageID };
	}

	/**
	 * Cleans all the current images from the cache
	 */
	public static void cleanAll() {
		//Get the keys (all of them)
		Enumeration keys = images.keys();
		Integer key = null;
		//==> Iterate through...
		while (keys.hasMoreElements()) {
			// Each image is removed and then freed under its own key.
			key = (Integer) keys.nextElement();
			(
				(DeviceImage) images.remove(
					key)).free(
				key);
			key = null;
		}
		//finally clean the Hashtable itself
		images.clear();
	}

	/**
	 * Unknown IDs are ignored. Freeing happens only for images that are actually in the cache.
	 */
	public static void cleanImage(int imageID) {
		//Get the image
		Integer key = new Integer(imageID);
		//Check that does it contain that image
		boolean result = images.containsKey(key);
		//If so remove it from the cache
		if (result) {
			(
				(DeviceImage) images.remove(
					key)).free(
				imageID);
			key = null;
		}
	}

	/**
	 * Resets the colours from a part or the whole of a given image
	 * @param imageID - ID of the image
	 * @param color - colour to fill this part or the whole image
	 * @param x_start - offset from location (x) to reset
	 * @param y_start - offset from location (y) to reset
	 * @param width - distance (right) from the x_start to reset
	 * @param height - distance (down) from y_start to reset 
	 */
	public static void resetColor(
		int imageID,
		int color,
		int x_start,
		int y_start,
		int width,
		int height) {
		DeviceImage image = getImage(imageID);
		// Only BufferedImages are reset. Any other image is left unchanged.
		if (!(image.getImage() instanceof BufferedImage))
			return;
		BufferedImage buffered = (BufferedImage) image.getImage();

		int x_max = buffered.getWidth();
		int y_max = buffered.getHeight();

		// The start is clamped into the image and the size is trimmed at the right or bottom edge.
		// Example: an image 10 wide with x 8 and width 5 resets 2 columns.
		x_start = x_start < 0 ? 0 : x_start;
		x_start = x_start >= x_max ? (x_max - 1) : x_start;

		y_start = y_start < 0 ? 0 : y_start;
		y_start = y_start >= y_max ? (y_max - 1) : y_start;

		width = width < 0 ? 0 : width;
		width = x_start + width > x_max ? x_max - x_start : width;

		height = height < 0 ? 0 : height;
		height = y_start + height > y_max ? y_max - y_start : height;

		for (int y = y_start; y < (y_start + height); y++)
			for (int x = x_start; x < (x_start + width); x++) {
				buffered.setRGB(x, y, color);
			}
	}

	/**
	 * Gets the <code>DeviceImage</code> from the <code>Hastable</code>.<br>
	 * If not found, returns <code>null</code>.
	 *
	 * @param imageID Specified image
	 * @return Requested <code>DeviceImage</code> <br> <code>Note:</code> may be <code>null</code>
	 */
	public static DeviceImage getImage(int imageID) {
		DeviceImage img = null;
		Integer key = new Integer(imageID);
		
		// If the ID is absent, null is returned and callers have to handle it.
		boolean result = images.containsKey(key);

		if (result)
			img = (DeviceImage) images.get(key);
		return img;
	}
	
	public static void resetGraphics() {
	}

	/**
	 * Retrieves the buffered graphics object from the specified image.
	 *
	 * @param imageID The image which has the buffered graphics object (<code>Bufferedimage</code>).
	 * @return Graphccs2D The requested graphics object
	 * @see java.awt.image.BufferedImage
	 */
	public static Graphics2D getBufferedGraphics(int imageID) {
		Graphics2D g = null;
		DeviceImage p = getImage(imageID);
		if (p != null)
			g = (Graphics2D) p.getImage().getGraphics();
		return g;
	}
}
