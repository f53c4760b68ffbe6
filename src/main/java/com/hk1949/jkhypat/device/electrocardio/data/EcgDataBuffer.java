package com.hk1949.jkhypat.device.electrocardio.data;

/**
 * The raw bytes of one measurement, appended frame by frame. It starts with the given capacity and
 * grows as needed, so a long measurement keeps all its bytes.
 */
public class EcgDataBuffer {

    private byte[] data;
    private int size;

    public EcgDataBuffer(int capacity) {
        data = new byte[capacity];
    }

    public synchronized void put(byte[] bytes) {
        if (size + bytes.length > data.length) {
            byte[] bigger = new byte[Math.max(size + bytes.length, data.length * 2)];
            System.arraycopy(data, 0, bigger, 0, size);
            data = bigger;
        }
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    public synchronized int size() {
        return size;
    }

    /**
     * A copy of every byte put so far.
     */
    public synchronized byte[] get() {
        return get(0, size - 1);
    }

    /**
     * A copy of the bytes from start to end, both included.
     */
    public synchronized byte[] get(int start, int end) {
        if (start < 0 || end >= size || end < start - 1) {
            throw new IndexOutOfBoundsException("[" + start + ", " + end + "] of " + size);
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(data, start, part, 0, part.length);
        return part;
    }
}
