/*
 * Host stand-in for android.graphics.Movie, the framework's native GIF decoder, which Robolectric
 * does not implement. It decodes the GIF with the JDK's javax.imageio reader and draws the frame
 * that the set time falls in. Registered for every Robolectric run in robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Decodes every GIF frame up front into full-screen bitmaps with cumulative end times in
 * milliseconds (delayTime is in hundredths, so 5 becomes 50). draw picks the first frame whose end
 * is past the set time, and any decode failure makes decodeStream return null.
 */
@Implements(Movie.class)
public class ShadowMovie {

	private final List<Bitmap> mFrames = new ArrayList<>();
	private final List<Integer> mEnds = new ArrayList<>();
	private int mWidth, mHeight, mTime;

	@Implementation
	protected static Movie decodeStream(InputStream is) {
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		try {
			((ShadowMovie) Shadow.extract(movie)).decode(is);
		} catch (IOException | RuntimeException e) {
			return null;
		}
		return movie;
	}

	/** Each frame is drawn over the ones before it, at its place on the GIF's screen. */
	private void decode(InputStream is) throws IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
			reader.setInput(in);
			IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
					"LogicalScreenDescriptor");
			mWidth = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
			mHeight = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
			BufferedImage canvas = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_ARGB);
			int time = 0;
			for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
				IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i)
						.getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode place = node(meta, "ImageDescriptor");
				IIOMetadataNode control = node(meta, "GraphicControlExtension");
				canvas.getGraphics().drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")),
						Integer.parseInt(place.getAttribute("imageTopPosition")), null);
				int[] argb = canvas.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth);
				mFrames.add(Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888));
				time += control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
				mEnds.add(time);
			}
		} finally {
			reader.dispose();
		}
	}

	private static IIOMetadataNode node(org.w3c.dom.Node root, String name) {
		return (IIOMetadataNode) ((IIOMetadataNode) root).getElementsByTagName(name).item(0);
	}

	@Implementation
	protected int width() {
		return mWidth;
	}

	@Implementation
	protected int height() {
		return mHeight;
	}

	@Implementation
	protected int duration() {
		return mEnds.get(mEnds.size() - 1);
	}

	@Implementation
	protected boolean setTime(int time) {
		mTime = time;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		int i = 0;
		while (i < mFrames.size() - 1 && mTime >= mEnds.get(i)) {
			i++;
		}
		canvas.drawBitmap(mFrames.get(i), x, y, null);
	}

	/**
	 * The empty body frees nothing, since this shadow keeps its frames in Java lists rather than
	 * native memory.
	 */
	@Implementation
	protected static void nativeDestructor(long nativeMovie) {
	}
}
