// Stand-in for net.sourceforge.zbar.ImageScanner (ZBar Android, native, devices only): takes its
// config; it decodes nothing (DecodeHandler decodes with ZXing).
package net.sourceforge.zbar;

public class ImageScanner {
    /** The config tunes zbar's own decoding, which does not run here. */
    public void setConfig(int symbology, int config, int value) {
    }
}
