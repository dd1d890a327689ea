/*
 * Resource slots and settings. Image ids run below 177; the music resource ids start at 177 so
 * that the two share the "/" + id resource names without clashing.
 */
import javax.microedition.lcdui.Image;

final class Resources {
    static final Image[] images = new Image[177];
    static final int[] tracks = {177};
    static final byte[][] musicData = new byte[178][];
    static boolean soundEnabled = true;

    // Big-endian, as DataOutputStream.writeInt writes it.
    static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }
}
