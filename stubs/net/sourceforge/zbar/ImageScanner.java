// Stand-in for net.sourceforge.zbar.ImageScanner (ZBar Android, native, devices only): keeps its
// config; it decodes nothing (DecodeHandler decodes with ZXing).
package net.sourceforge.zbar;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {
    private final Map<String, Integer> config = new HashMap<>();

    public void setConfig(int symbology, int config, int value) {
        this.config.put(symbology + ":" + config, value);
    }
}
