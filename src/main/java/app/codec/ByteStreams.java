/*
 * Reads a whole InputStream into one byte array. readAllBytes fills a queue of buffers that grow in
 * size. joinBuffers then copies them into a single array of the exact total length. The static
 * block creates a ByteStreamsHelper when the class loads.
 */
package app.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {
    static {
        new ByteStreamsHelper();
    }

    /**
     * i is the total byte count held across the queue; when the first buffer already holds exactly
     * i bytes, it is returned without copying.
     */
    public static byte[] joinBuffers(ArrayDeque<byte[]> arrayDeque, int i) {
        if (arrayDeque.isEmpty()) {
            return new byte[0];
        }
        byte[] remove = arrayDeque.remove();
        if (remove.length == i) {
            return remove;
        }
        int length = i - remove.length;
        byte[] copyOf = Arrays.copyOf(remove, i);
        // Later buffers are copied in order until i bytes are filled; the last one may be used
        // only in part.
        while (length > 0) {
            byte[] remove2 = arrayDeque.remove();
            int min = Math.min(length, remove2.length);
            System.arraycopy(remove2, 0, copyOf, i - length, min);
            length -= min;
        }
        return copyOf;
    }

    public static byte[] readAllBytes(InputStream input) throws IOException {
        ArrayDeque<byte[]> arrayDeque = new ArrayDeque<>(20);
        // Integer.highestOneBit(0) is 0, so this yields max(128, 0) = 128 and the first buffer is
        // 128 bytes.
        int min = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int i = 0;
        // buffers grow in size until the largest array length is reached
        while (i < 2147483639) {
            int min2 = Math.min(min, 2147483639 - i);
            byte[] bArr = new byte[min2];
            arrayDeque.add(bArr);
            int i3 = 0;
            while (i3 < min2) {
                int read = input.read(bArr, i3, min2 - i3);
                // End of stream, possibly mid-buffer: joins what has been read so far, using the
                // running total i.
                if (read == -1) {
                    return joinBuffers(arrayDeque, i);
                }
                i3 += read;
                i += read;
            }
            // Size grows fourfold below 4096 and doubles after that: 128, 512, 2048, 8192, 16384,
            // and so on.
            long j2 = (long) min * (min < 4096 ? 4 : 2);
            if (j2 > 2147483647L) {
                min = Integer.MAX_VALUE;
            } else if (j2 < -2147483648L) {
                min = Integer.MIN_VALUE;
            } else {
                min = (int) j2;
            }
        }
        // Once the size limit is filled, any further byte means the data cannot fit in one array.
        if (input.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinBuffers(arrayDeque, 2147483639);
    }
}
