package app.common.dialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class IdGenerator {
    public HashMap<Integer, Integer> entries = new HashMap<>();
    public Random random = new Random();

    /**
     * Takes and removes one entry in HashMap iteration order, so which entry comes out is
     * unspecified. Key goes in the top byte, value in the low 24 bits; an empty map gives 0.
     */
    public final int takeEntry() {
        synchronized (this) {
            if (this.entries.isEmpty()) {
                return 0;
            }
            Map.Entry<Integer, Integer> entry = (Map.Entry) entries.entrySet().iterator().next();
            int k = entry.getKey().intValue();
            int v = entry.getValue().intValue();
            entries.remove(entry.getKey());
            return (k << 24) | v;
        }
    }

    /**
     * For keys below 128, entry bytes land in even byte positions and random bytes in odd ones,
     * with the marker bit from randomBits at bit 56.
     */
    public long nextId(boolean randomized) {
        // The spread random part is shifted one byte up so it interleaves with the spread entry.
        return (swapBytes(randomBits(randomized)) << 8) | swapBytes(takeEntry());
    }

    public final long randomBits(boolean randomized) {
        long randomBits = 0;
        if (randomized) {
            // nextInt(99999999) returns 0..99999998; only its low 24 bits are kept.
            randomBits = (long) random.nextInt(99999999);
        }
        // Bit 24 is always set, so even the unrandomized value is 16777216 and the id's top byte
        // is 1.
        return (16777215 & randomBits) | 16777216;
    }

    // Spreads the three low bytes to every second byte; the higher bits move up by 24.
    public final long swapBytes(long b) {
        // Example: 0x0A0B0C becomes 0x0A000B000C.
        return (((255 & b) | ((65280 & b) << 8)) | ((16711680 & b) << 16)) | ((-16777216L & b) << 24);
    }
}
