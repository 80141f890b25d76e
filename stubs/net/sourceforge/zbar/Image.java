// Stand-in for net.sourceforge.zbar.Image of the ZBar Android binding (not served on Maven Central):
// a grey (Y800) frame with a crop rectangle; the frame may be longer (NV21), only its luma plane is read.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    int cropX, cropY, cropWidth, cropHeight;
    byte[] data;

    /**
     * The format argument is ignored in this stub, unlike ZBar, whose Image keeps it as the
     * frame's fourcc and reads the data by it.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    public void setCrop(int x, int y, int w, int h) {
        cropX = x;
        cropY = y;
        cropWidth = w;
        cropHeight = h;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
