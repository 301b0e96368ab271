package horst.webwindow.parser;

import java.util.Arrays;

/**
 * A growable array of chars, like StringBuffer without synchronisation.
 */
public class CharBuffer {
    private char[] chars = new char[64];
    private int count;

    public CharBuffer() {
    }

    public int length() {
        return count;
    }

    /** Truncates to n chars, or pads with '\0' up to n. */
    public void setLength(int n) {
        ensureCapacity(n);
        if (n > count) {
            Arrays.fill(chars, count, n, '\0');
        }
        count = n;
    }

    public char charAt(int index) {
        if (index < 0 || index >= count) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return chars[index];
    }

    public void append(char c) {
        ensureCapacity(count + 1);
        chars[count++] = c;
    }

    public void append(char[] source, int offset, int length) {
        ensureCapacity(count + length);
        System.arraycopy(source, offset, chars, count, length);
        count += length;
    }

    public void append(CharBuffer source) {
        append(source.chars, 0, source.count);
    }

    /** Appends length chars of source, starting at offset. */
    public void append(CharBuffer source, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > source.count) {
            throw new StringIndexOutOfBoundsException(offset + length);
        }
        append(source.chars, offset, length);
    }

    /** Copies the chars from srcBegin up to, not including, srcEnd into dst at dstBegin. */
    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        if (srcBegin < 0 || srcEnd > count || srcBegin > srcEnd) {
            throw new StringIndexOutOfBoundsException("begin " + srcBegin + ", end " + srcEnd + ", length " + count);
        }
        System.arraycopy(chars, srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }

    public String toString() {
        return new String(chars, 0, count);
    }

    private void ensureCapacity(int n) {
        if (n > chars.length) {
            chars = Arrays.copyOf(chars, Math.max(n, chars.length * 2));
        }
    }
}
