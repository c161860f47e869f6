/*
 * A base MIDlet that ties a subclass's canvas and setup to shared services and a set of static
 * helpers. The first startApp reads the username, gateway hosts and extension from application
 * properties, opens a per-user RecordStorage and then calls the subclass's initApp; later calls
 * only restart the canvas. Screens are switched through setCurrentScreen, which hides and disposes
 * the old screen and fills the new one from the store through restoreEntry, while saveEntry writes
 * an entry back. The constructor publishes the instance for getInstance, and the store only exists
 * after startApp, so restoreEntry and saveEntry called earlier fall into their catch blocks and
 * change nothing. The static helpers cover image rotation, splitting, resource loading, sprite
 * drawing, update checks, Base64 and form-style URL encoding, and MIDI playback.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet implements Runnable, PlayerListener {
	
	/**
	 * Replaced in startApp by the trimmed "username" property, or by null when that property is
	 * absent; it also names the record store.
	 */
	public static String username = "";
	
	public static String host = "203.0.113.10";
	
	public static String extension = ".page";
	
	/**
	 * Replaced when any of the properties gate, gate1 … gate9 exist, in that order; host then
	 * takes the first entry.
	 */
	public static String[] hosts = { "203.0.113.10" };
	
	public static String version = "1.0.0";

	/**
	 * Set by checkUpdate to the version part of a newer version string.
	 */
	public static String updatePath;
	
	private static Random random = new Random();

	public static String appId = "xyol";
	
	public static String appTitle = "西游辅助";
	
	public static boolean enabled = false;
	
	public static boolean checked = false;
	
	private AppScreen currentScreen = null;
	
	protected Display display = null;
	
	protected MainCanvas mainCanvas = null;
	
	private static AppMidlet instance = null;
	
	public boolean destroyed = true;
	
	/**
	 * isReady reports true only while this equals 1.
	 */
	public static byte state = -2;
	
	protected AppContext context = null;
	
	private RecordStorage store = null;
	
	private static Image facesImage = null;
	
	/**
	 * Maps a rating to one of seven labels; zero or less is its own case, and the thresholds 500,
	 * 1500, 2500, 3500 and 4500 split the rest, so 1200 falls below 1500 and returns the third
	 * label.
	 */
	public static String ratingText(long rating) {
		if(rating <= 0) {
			return "不明";
		} else if(rating < 500) {
			return "很好";
		} else if(rating < 1500) {
			return "好";
		} else if(rating < 2500) {
			return "一般";
		} else if(rating < 3500) {
			return "不好";
		} else if(rating < 4500) {
			return "差";
		} else {
			return "很差";
		}
	}

	/**
	 * nextInt can be negative and % keeps that sign, so abs folds the remainder into
	 * 0..(to-from-1); for from=100, to=300 the result lies in 100..299.
	 */
	public static int randomDelay(int from, int to) {
		return Math.abs(random.nextInt() % (to - from)) + from;
	}

	/**
	 * Overwrites the static appId and appTitle defaults and records this object as the shared
	 * instance.
	 */
	public AppMidlet(String appId, String appTitle) {
		this.destroyed = false;
		this.display = Display.getDisplay(this);

		AppMidlet.appId = appId;
		AppMidlet.appTitle = appTitle;
		AppMidlet.instance = this;
	}
	
	/**
	 * Returns the entry unchanged when it has no key, when the store has no record for the key, or
	 * on any unexpected error. A record that fails to load with an IOException is deleted, so the
	 * next restore starts from the bare entry.
	 */
	public final CacheEntry restoreEntry(CacheEntry entry) {
		if(entry.getKey() == null) {
			return entry;
		}

		try {
			if(store.indexOf(entry.getKey()) == -1) {
				return entry;
			}
			
			try {
				return (CacheEntry) store.load(entry, entry.getKey());
			} catch (IOException e1) {
				store.delete(entry.getKey());
				return entry;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return entry;
		}
	}
	
	/**
	 * Uses the three-argument save overload, with the key passed twice, when the key already has a
	 * record, and the two-argument one otherwise; errors are only printed.
	 */
	public final void saveEntry(CacheEntry entry) {
		if(entry.getKey() == null) {
			return;
		}
		
		try {
			if(store.indexOf(entry.getKey()) != -1) {
				store.save(entry, entry.getKey(), entry.getKey());
			} else {
				store.save(entry, entry.getKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public final AppContext getContext() {
		return context;
	}
	
	protected final void destroyApp(boolean unconditional) {
		this.destroyed = true;
		
		this.mainCanvas = null;
		this.display = null;
	}

	protected void pauseApp() {
		
	}

	/**
	 * The null check on mainCanvas makes the setup run once; later calls only run
	 * mainCanvas.start(). The canvas is shown before the store opens, so showMessage has somewhere
	 * to report a storage failure.
	 */
	protected void startApp() {
		if(mainCanvas == null) {
			mainCanvas = createMainCanvas();
			
			display.setCurrent(mainCanvas);

			username = getAppProperty("username");
			if(username != null) {
				username = username.trim();
			}

			Vector gates = new Vector();
			
			String gate = getAppProperty("gate");
			if(gate != null) {
				gates.addElement(gate.trim());
			}
			
			for(int i = 1; i < 10; i++) {
				gate = getAppProperty("gate" + i);
				if(gate != null) {
					gates.addElement(gate.trim());
				}
			}
			
			if(!gates.isEmpty()) {
				hosts = new String[gates.size()];
				gates.copyInto(hosts);
				host = hosts[0];
			}
			
			String ext = getAppProperty("extension");
			if(ext != null) {
				extension = ext;
			}
			
			version = getAppProperty("MIDlet-Version");
			
			try {
				// The store name joins appId and username; a missing username becomes the text
				// "null" in this concatenation.
				store = new RecordStorage(appId + '-' + username);
			} catch (IOException e1) {
				mainCanvas.showMessage("初始化存储器失败");
			}
			
			initApp();
		}

		mainCanvas.start();
	}
	
	protected abstract void initApp();
	
	protected abstract MainCanvas createMainCanvas();
	
	public static AppMidlet getInstance() {
		return instance;
	}
	
	public final MainCanvas getMainCanvas() {
		return mainCanvas;
	}
	
	/**
	 * Helper function that rotates a image by a given degree angle and
	 * returns the rotated copy.
	 *
	 * @param image the image to rotate
	 * @param angle the degree angle to rotate the image: 0, 90, 180 or 270
	 * @return the rotated image
	 *
	 * @throws IOException is thrown if the angle is not one of the
	 *         supported values
	 *
	 */    
	public static final Image rotate(Image image, int angle) {
		if (angle == 0) {
			return image;
		}
		else if (angle != 180 && angle != 90 && angle != 270) {
			throw rethrowUnchecked(new IOException("Invalid angle"));
		}    

		int width  = image.getWidth();
		int height = image.getHeight();
		// Pixels are read one row at a time into this buffer and scattered into result at their
		// rotated positions.
		int[] row = new int[width];
		int[] result = new int[width * height];
		for (int y = 0; y < height; y++) {
			image.getRGB(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				// For 90, source (x, y) lands at row x, column height-y-1 of a height-wide image;
				// for 270, at row width-x-1, column y; for 180 the linear index is reversed. With
				// width 2 and height 3 at 90, pixel (1, 0) goes to index (3-0-1)+1*3 = 5, row 1,
				// column 2.
				result[
				       (angle == 90)?       ((height - y - 1) + (x * height)):
				           (angle == 270)?  (y + (height * (width - x - 1))):
				        	   ((width * height) - ((y * width) + x) - 1)] = row[x];
			}
		}
		// Quarter turns swap the dimensions, so the new image is height pixels wide.
		if (angle == 90 || angle == 270){
			return Image.createRGBImage(result, height, width, true);
		}
		return Image.createRGBImage(result, width, height, true);
	}
	
	/**
	 * Helper function that splits a string into an array of strings, when 
	 * specified a delimiter string.
	 *
	 * @param str the string to split
	 * @param delim the delimiting string
	 * @return the array of strings computed by splitting this string 
	 * around occurrences of the given delimiter
	 */
	public static final String[] split(String str, String delim) {
		Vector v = new Vector();
		int indx;
		while ((indx = str.indexOf(delim)) >= 0) {
			v.addElement(str.substring(0, indx));
			str = str.substring(indx + delim.length());
		}
		v.addElement(str);
		String splits[] = new String[v.size()];
		if (v.size() > 0) {
			for (int j = 0; j < v.size(); j++) {
				splits[j] = (String) v.elementAt(j);
			}
			return splits;
		}
		return splits;
	}
	
	public static final byte[] readResource(String resName) {
		// Resolves the name against AppMidlet's class, so a leading "/" makes the path absolute
		// within the JAR.
		return readResource(resName, AppMidlet.class);
	}
	
	/**
	 * Helper function that reads resources in a byte array.
	 *
	 * @param resName Resource path
	 * @param cls the {@link Class} referred to by the <code>Class</code>
	 *        object on which getResourceAsStream is called
	 * 
     * @return the bytes of the resource, or null if it cannot be read
     */
    private static byte[] readResource(final String resName, final Class cls) {
    	InputStream is = null;
    	OutputStream os = null;
    	
    	try {
			// A missing resource gives null, and so does any read error, through the catch below.
			if ((is = cls.getResourceAsStream(resName)) == null) {
				return null;
			}
			
			final byte[] b = new byte[128];
			int len;
			os = new ByteArrayOutputStream();
            while ((len = is.read(b)) != -1) {
                os.write(b, 0, len);
            }
            
            return ((ByteArrayOutputStream) os).toByteArray();
		} catch (final Exception e) {
		} finally {
			closeQuietly(os);
			closeQuietly(is);
		}
    	
    	return null;
    }
    
    public static void closeQuietly(final InputStream is) {
		if (is == null) {
			return;
		}
		
		try {
			is.close();
		} catch (final Exception e) {
			// Dont do anything here.
		}
	}
    
    public static void closeQuietly(final OutputStream os) {
		if (os == null) {
			return;
		}
		
		try {
			os.close();
		} catch (final Exception e) {
			// Dont do anything here.
		}
	}

	public static void closeQuietly(final Connection conn) {
		if (conn == null) {
			return;
		}
		
		try {
			conn.close();
		} catch (final Exception e) {
			// Dont do anything here.
		}
	}
	
	/**
	 * The sprite sheet holds 16x16 faces, nine per row; face f sits at column f%9 and row f/9. For
	 * f=11, that is column 2 and row 1, so the sheet is drawn at (x-32, y-16) and the 16x16 clip
	 * at (x, y) shows just that cell. The caller's clip is saved first and restored at the end. A
	 * failed load leaves facesImage null, and the next call tries again.
	 */
	public static final void drawFace(final Graphics g, int x, int y, int f) {
		if(facesImage == null) {
			try {
				facesImage = Image.createImage("/faces.png");
			} catch (IOException e) {
				
			}
		}
		
        final int old_clip_h = g.getClipHeight();
        final int old_clip_w = g.getClipWidth();
        final int old_clip_x = g.getClipX();
        final int old_clip_y = g.getClipY();

        g.setClip(x, y, 16, 16);
        g.drawImage(facesImage, x - ((f % 9) << 4), y - ((f / 9) << 4), Graphics.TOP | Graphics.LEFT);
        
        g.setClip(old_clip_x, old_clip_y, old_clip_w, old_clip_h);
	}

	public final AppScreen getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * A screen of the same class as the current one is returned as passed but not installed, and
	 * the current screen stays. Otherwise the old screen is hidden if visible, then disposed
	 * without being saved, and the new screen's stored state is restored before it becomes
	 * current.
	 */
	public final AppScreen setCurrentScreen(AppScreen newScreen) {
		if(currentScreen == null || newScreen.getClass() != currentScreen.getClass()) {
			if(currentScreen != null && currentScreen.isVisible()) {
				currentScreen.hide();
			}
			
			if(currentScreen != null) {
				currentScreen.dispose();
			}
			
			currentScreen = (AppScreen) restoreEntry(newScreen);
			return currentScreen;
		}
		
		return newScreen;
	}
	
	public static boolean isReady() {
		if(state == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public void run() {
		Updater.check();
	}

	/**
	 * ver may take the form "version|link": for "1.1.0|u", "u" becomes the download URL (only when
	 * non-empty after trimming) and "1.1.0" is compared with the running version. Only a newer
	 * version sets updatePath and shows the message; any exception, such as an unparsable version,
	 * ends the check silently.
	 */
	protected final void checkUpdate(String ver) {
		try {
			String link;
			int i = ver.indexOf('|');
			if(i != -1) {
				link = ver.substring(i + 1).trim();
				if(link.length() > 0) {
					UpdateInfo.downloadUrl = link;
				}
				ver = ver.substring(0, i);
			}
			
			Version currentProtocol = new Version(version);
			Version statusProtocol = new Version(ver);
			
			if(!statusProtocol.isNewerThan(currentProtocol)) {
				return;
			}
			
			updatePath = ver;
			
			mainCanvas.showMessage("辅助吧有最新版本" + statusProtocol + "，当前版本" + currentProtocol + "已经过期");
		} catch(Exception e) {
			return;
		}
	}
	
	/**
	 * Copies the bytes through a BoundedInputStream capped at b.length. Closing a
	 * ByteArrayOutputStream has no effect, so out.toByteArray() after the finally still returns
	 * whatever was copied, even when an IOException stopped the loop.
	 */
	public static byte[] decodeBytes(byte[] b) {
		BoundedInputStream bi = null;
		ByteArrayInputStream bin = null;
		ByteArrayOutputStream out = null;

		try {
			out = new ByteArrayOutputStream();
			bin = new ByteArrayInputStream(b);
			bi = new BoundedInputStream(bin, b.length);

			int len;
			byte[] tmp = new byte[128];

			while ((len = bi.read(tmp)) != -1) {
				out.write(tmp, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(bin);
			closeQuietly(bi);
		}

		return out.toByteArray();
	}

	/**
	 * Blocks until data is full, waiting 100 ms between partial reads. An IOException is rethrown
	 * unchecked, and end of stream before the array is full throws an unchecked EOFException; a
	 * zero-length array returns at once.
	 */
	public static void readFully(InputStream in, byte[] data) {
		int offset = 0;
		int length = data.length;

		while (offset != data.length) {
			if (offset > data.length) {
				return;
			}

			int len2;
			try {
				len2 = in.read(data, offset, length - offset);
			} catch (IOException e) {
				throw rethrowUnchecked(e);
			}

			if (len2 < 0) {
				throw rethrowUnchecked(new EOFException());
			}

			if (len2 > 0) {
				offset += len2;
			}

			if (offset < data.length) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * url is a resource path loaded through readResource, not a network address, and the whole
	 * file is buffered before the player is created. A missing resource and any player error are
	 * ignored. Passing this MIDlet as the listener makes playerUpdate close the player when
	 * playback ends.
	 */
	public static void playMidi(String url, PlayerListener listener) {
		if(url == null) {
			return;
		}
		
		byte[] buf = readResource(url);
		if(buf == null) {
			return;
		}
		
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(buf), "audio/midi");
			player.addPlayerListener(listener);
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for null text; otherwise it encloses the text in braces, so "ab" becomes
	 * "{ab}".
	 */
	public String wrap(String text) {
		if(text == null) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append(text);
		sb.append('}');
		
		return sb.toString();
	}
	
	/**
	 * Identity hook; the method is not final, so subclasses can override it.
	 */
	public String filter(String text) {
		return text;
	}
	
	public static byte[] encodeBase64(byte[] input) {
		// Four output bytes per started group of three input bytes, used as the initial capacity;
		// for 5 input bytes, (7/3)*4 = 8.
		int maxLength = ((input.length + 2) / 3) * 4;
		ByteArrayOutputStream buf = new ByteArrayOutputStream(maxLength);

		try {
			Base64Encoder encoder = new Base64Encoder();
			encoder.encode(input, 0, input.length, buf);
		} catch (IOException e) {
			throw new RuntimeException("exception encoding base64 string: " + e);
		}

		return buf.toByteArray();
	}
	
	public void playerUpdate(Player player, String event, Object data) {
		// At end of media the player is deallocated and closed, which frees it once a clip
		// finishes.
		if (event == PlayerListener.END_OF_MEDIA) {
			player.deallocate();
			player.close();
		}
	}
	
	public static boolean isDigit(char c) {
		if (c >= '0' && c <= '9') {
			return true;
		}
		return false;
	}
	
	/**
	 * These four getters return 0 here and are non-final, so subclasses can supply real values.
	 */
	public int getStatus() {
		return 0;
	}

	public int getMode() {
		return 0;
	}

	public int getIndex() {
		return 0;
	}

	public int getFlags() {
		return 0;
	}
	
	/**
	 * 255 gives "0xFF"; a negative value shows all eight digits of its two's complement, so -1
	 * gives "0xFFFFFFFF".
	 */
	public static String toHex(int i) {
		return new StringBuffer().append("0x").append(
				Integer.toHexString(i).toUpperCase()).toString();
	}

	/**
	 * Marks characters that encode copies as they are: ASCII letters, digits, space, '-', '_', '.'
	 * and '*'; encode then turns space into '+'.
	 */
	private static boolean[] unreserved = new boolean[256];

	static {
		for (int idx = 'a'; idx <= 'z'; idx++) {
			unreserved[idx] = true;
		}
		for (int idx = 'A'; idx <= 'Z'; idx++) {
			unreserved[idx] = true;
		}
		for (int idx = '0'; idx <= '9'; idx++) {
			unreserved[idx] = true;
		}
		unreserved[' '] = true;
		unreserved['-'] = true;
		unreserved['_'] = true;
		unreserved['.'] = true;
		unreserved['*'] = true;
	}

	private static String defaultEncoding = "UTF-8";
	
	public static String encodeUrl(String url) {
		return encode(url, defaultEncoding);
	}
	
	/**
	 * Copies unreserved characters and turns each other character into its bytes in enc, written
	 * as %XX with upper-case hex digits, so "a é" in UTF-8 becomes "a+%C3%A9". When nothing
	 * changed, the original string is returned.
	 */
	private static String encode(String source, String enc) {
		int ch;
		char firstHalf, secondHalf;
		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		StringBuffer out = new StringBuffer(source.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(buf, enc);
		} catch (UnsupportedEncodingException ee) {
			try {
				writer = new OutputStreamWriter(buf, defaultEncoding);
			} catch (java.io.UnsupportedEncodingException ex) {
			}
		}

		for (int i = 0; i < source.length(); i++) {
			ch = source.charAt(i);

			if (ch < 256 && unreserved[ch]) {
				if (ch == ' ') {
					ch = '+';
					needToChange = true;
				}

				out.append((char) ch);
				wroteUnencodedChar = true;
			} else {
				// convert to external encoding before hex conversion
				try {
					// recreate the writer after plain characters were appended
					if (wroteUnencodedChar) {
						writer = new OutputStreamWriter(buf, enc);
						wroteUnencodedChar = false;
					}
					if (writer != null) {
						writer.write(ch);
					}

					// If this was a surrogate pair, write out the low surrogate
					if (ch >= 0xD800 && ch <= 0xDBFF) {
						if (i + 1 < source.length()) {
							int d = source.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
				} catch (IOException e) {
					// A character that fails to encode is dropped, and the buffer is cleared so
					// its bytes do not leak into the next character.
					buf.reset();
					continue;
				}

				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++) {

					out.append('%');

					// The shift sign-extends bytes of 0x80 and above, but & 0xF keeps only the
					// nibble; 0xC3 is -61, -61 >> 4 is -4, and -4 & 0xF is 12, which gives 'c'.
					firstHalf = toHexChar((ba[j] >> 4 & 0xF), 16);
					if (isLetter(firstHalf)) {
						firstHalf -= 0x20; // convert to uppercase
					}

					out.append(firstHalf);
					secondHalf = toHexChar((ba[j] & 0xF), 16);
					if (isLetter(secondHalf)) {
						secondHalf -= 0x20; // convert to uppercase
					}

					out.append(secondHalf);
				}
				buf.reset();
				needToChange = true;
			}
		}

		return (needToChange ? out.toString() : source);
	}

	/**
	 * Returns <tt>true</tt> if ch is an ASCII letter.
	 */
	private static boolean isLetter(char ch)

	{
		return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
	}

	/**
	 * Returns the lowercase hex digit for the given value, or 0 if the
	 * value is outside 0..15.
	 * @param val the value to convert
	 * @param radix the radix (not used)
	 */
	private static char toHexChar(int val, int radix) {
		if ((val >= 16) || (val < 0))
			return 0;
		else if (val < 10)
			return (char) (val + '0');
		else
			return (char) (val + ('a' - 10));
	}

	/**
	 * Rethrows the given exception without requiring it to be declared.
	 */
	private static RuntimeException rethrowUnchecked(Throwable t) {
		// Lets callers write "throw rethrowUnchecked(e)" so the compiler sees the path end; the
		// return is never reached, because the call below always throws.
		AppMidlet.<RuntimeException>throwUnchecked(t);
		return null;
	}

	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
		// The cast to T is erased at run time, so a checked exception passes through without a
		// throws clause.
		throw (T) t;
	}
	
}
