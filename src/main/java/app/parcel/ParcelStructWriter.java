/*
 * Writes keyed, length-prefixed blocks into a Parcel and scans them back by key. Each header is
 * two ints, the block's total length and its key. beginBlock patches the previous header's length
 * using offsets kept in blockStarts before it opens the next block. seekTo walks headers from
 * position toward end, and fork hands out a nested writer over the same parcel, bounded by the
 * block last entered.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

/**
 * A {@link ParcelWriter} backed by a {@link Parcel}. Each block is stored as
 * its length and its key followed by its contents; a block's length is filled
 * in once the next block begins.
 */
public final class ParcelStructWriter extends ParcelWriter {

    public final Parcel parcel;
    public final int start;
    public final int end;
    /**
     * Offset of the next unread header; seekTo advances it by each block's stored length, and fork
     * compares it with start to tell whether any header has been read.
     */
    public int position;
    public final String prefix;

    /**
     * Maps a key to the offset of its length slot; a repeated key replaces the earlier offset,
     * which is harmless because the lookup for the open block happens before the next put.
     */
    public final SparseIntArray blockStarts = new SparseIntArray();
    public int currentBlock = -1;
    public int currentKey = -1;

    public ParcelStructWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(0), new ArrayMap(0), new ArrayMap(0));
    }

    public ParcelStructWriter(Parcel parcel, int start, int end, String prefix, ArrayMap first, ArrayMap second, ArrayMap third) {
        super(first, second, third);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    /** Closes the previous block by writing its length, then starts a new block with the given key. */
    @Override
    public final void beginBlock(int key) {
        // The length includes the 8-byte header: a block begun at 100 whose contents end at 120
        // gets 20 written at offset 100, then the position returns to 120 so writing continues
        // after the contents.
        if (currentBlock >= 0) {
            int blockStart = blockStarts.get(currentBlock);
            int end = parcel.dataPosition();
            parcel.setDataPosition(blockStart);
            parcel.writeInt(end - blockStart);
            parcel.setDataPosition(end);
        }
        currentBlock = key;
        int blockStart = parcel.dataPosition();
        blockStarts.put(key, blockStart);
        // Zero placeholder; the block opened last keeps it until beginBlock is called again.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    /** Returns a new writer starting at the parcel's current position. It ends
     * where the next unread block begins, or at this writer's end if no block
     * has been read yet. */
    @Override
    public final ParcelStructWriter fork() {
        int pos = parcel.dataPosition();
        // After a header is read, position points at the following block, so the child stops where
        // the entered block ends.
        int subEnd = position == start ? end : position;
        return new ParcelStructWriter(parcel, pos, subEnd, prefix + "  ", first, second, third);
    }

    /** Reads block headers until the block with the given key is reached; keys
     * are expected in string order, so a larger key ends the search. */
    @Override
    public final boolean seekTo(int target) {
        while (position < end) {
            if (currentKey == target) {
                return true;
            }
            // Keys compare as decimal strings, not numbers: with target 10, a current key of 9
            // ends the search because "9" sorts after "10", while the initial -1 sorts before any
            // non-negative key.
            if ((currentKey + "").compareTo(target + "") > 0) {
                return false;
            }
            // Leaves the parcel just past the header, at the block's contents, so a true result is
            // ready to read.
            parcel.setDataPosition(position);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            position += size;
        }
        return currentKey == target;
    }
}
