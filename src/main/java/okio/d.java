package okio;

import javax.annotation.Nullable;

/**
 * A segment of a buffer.
 * <p>
 * <p>Each segment in a buffer is a circularly-linked list node referencing
 * the following and preceding segments in the buffer.
 */
final class d {
    /**
     * Next segment in a linked or circularly-linked list.
     */
    d f;

    /**
     * Previous segment in a circularly-linked list.
     */
    d g;

    /**
     * Segments made by the no-arg constructor hold 8192 bytes. The capacity checks below assume
     * that size.
     */
    final byte[] a;

    /**
     * True if this segment owns the byte array and can append to it, extending {@code c}.
     */
    boolean e_2;

    /**
     * True if other segments or byte strings use the same byte array.
     */
    boolean d;

    /**
     * The next byte of data to read in this segment.
     */
    int b;

    /**
     * The first byte of available data ready to be written to.
     */
    int c;

    d() {
        this.a = new byte[8192];
        this.e_2 = true;
        this.d = false;
    }

    d(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.a = data;
        this.b = pos;
        this.c = limit;
        this.d = shared;
        this.e_2 = owner;
    }

    /**
     * Returns a new segment that shares the underlying byte array with this. Writes to the new
     * segment are forbidden. This also marks the current segment as shared.
     */
    d a() {
        // Once shared, this segment's bytes are never shifted to index 0, and space before b is
        // never reclaimed. The returned segment reads the same array.
        d = true;
        // The copy is not an owner, so nothing can be appended to the shared array through it.
        return new d(a, b, c, true, false);
    }

    /**
     * Returns a new segment that has its own private copy of the underlying byte array.
     */
    d b() {
        return new d(a.clone(), b, c, false, true);
    }

    /**
     * Removes this segment of a circularly-linked list and returns its successor.
     * Returns null if the list is now empty.
     */
    public
    @Nullable
    d c() {
        // A segment whose next is itself was the only node, so null reports the list as empty.
        d result = f != this ? f : null;
        g.f = f;
        f.g = g;
        f = null;
        g = null;
        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list.
     * Returns the pushed segment.
     */
    public d a(d segment) {
        segment.g = this;
        segment.f = f;
        f.g = segment;
        f = segment;
        return segment;
    }

    /**
     * Splits this head of a circularly-linked list into two segments. The first
     * segment contains the data in {@code [b..b+byteCount)}. The second
     * segment contains the data in {@code [b+byteCount..c)}.
     * <p>
     * <p>Returns the new head of the circularly-linked list.
     */
    public d a(int byteCount) {
        // Rejects empty splits and splits longer than the readable range. A split of exactly c - b
        // moves everything into prefix.
        if (byteCount <= 0 || byteCount > c - b) throw new IllegalArgumentException();

        d prefix;

        // Share the array only when the copy would be large; otherwise copy into a pooled segment.
        if (byteCount >= 1024) {
            prefix = a();
        } else {
            prefix = e.a();
            System.arraycopy(a, b, prefix.a, 0, byteCount);
        }

        // A shared prefix keeps this b. With b=100 and byteCount=2000 it covers [100,2100), and
        // this segment then starts at 2100.
        prefix.c = prefix.b + byteCount;
        b += byteCount;
        // Inserting after the predecessor places prefix ahead of this segment, making it the new
        // head.
        g.a(prefix);
        return prefix;
    }

    /**
     * Call this when the tail and its predecessor may both be less than half
     * full. This will copy data so that segments can be recycled.
     */
    public void d() {
        if (g == this) throw new IllegalStateException();
        if (!g.e_2) return; // Cannot compact: prev isn't writable.
        int byteCount = c - b;
        // Room is the space after g.c, plus the space before g.b if g is not shared and could be
        // shifted. With g.b=3000 and g.c=8000 that is 192 + 3000 = 3192.
        int availableByteCount = 8192 - g.c + (g.d ? 0 : g.b);
        if (byteCount > availableByteCount) return; // Cannot compact: not enough writable space.
        // Bytes are copied first, then this segment is unlinked and only then recycled, so the
        // pool never gets a linked segment.
        a(g, byteCount);
        c();
        e.a(this);
    }

    /**
     * Moves {@code byteCount} bytes from this segment to {@code sink}.
     */
    public void a(d sink, int byteCount) {
        if (!sink.e_2) throw new IllegalArgumentException();
        if (sink.c + byteCount > 8192) {
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.d) throw new IllegalArgumentException();
            // Even after the shift to 0 the data must fit. With sink.b=500, sink.c=8000 and
            // byteCount=600, 7500 + 600 fits.
            if (sink.c + byteCount - sink.b > 8192) throw new IllegalArgumentException();
            System.arraycopy(sink.a, sink.b, sink.a, 0, sink.c - sink.b);
            sink.c -= sink.b;
            sink.b = 0;
        }

        System.arraycopy(a, b, sink.a, sink.c, byteCount);
        sink.c += byteCount;
        b += byteCount;
    }
}
