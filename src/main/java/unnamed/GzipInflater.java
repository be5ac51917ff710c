/*
 * Decompresses a GZIP byte array into a new array sized by the size stored at the end of the
 * input. inflate parses the header, reads that trailer size, and then loops over deflate blocks.
 * It handles stored blocks itself and hands fixed or dynamic Huffman blocks to helpers, which
 * build decoding trees with buildHuffman and expand symbols with inflateCodes. All of these share
 * the static bit reader state (input, inPos, bitBuf, bitCount) and the output cursor. inflate is
 * synchronized for this reason, and its finally block resets that state for the next call.
 */
package unnamed;

import java.io.IOException;

public final class GzipInflater {

    private static byte[] input;
    private static int inPos;
    /**
     * Holds the byte currently being read bit by bit. bitCount is how many of its low bits are
     * already used, and 0 means the next read loads a fresh byte.
     */
    private static int bitBuf;
    private static int bitCount;
    private static byte[] output;
    private static int outPos;
    private static byte[] lengthExtra;
    private static short[] lengthBase;
    private static byte[] distExtra;
    private static short[] distBase;
    private static byte[] codeLengthOrder;

    /**
     * Any read past the input or write past the fixed-size output throws
     * IndexOutOfBoundsException, which is reported as IOException. Data longer than the trailer
     * size therefore fails instead of growing the array.
     */
    public static synchronized byte[] inflate(byte[] data, int offset) throws IOException {
        try {
            input = data;
            inPos += offset;
            // Checks the two magic bytes and the method byte, each read least significant byte
            // first.
            if (readBits(16) != 35615 || readBits(8) != 8) {
                throw new IOException("Invalid GZIP format");
            }

            int flags = readBits(8);
            // Skips the fixed header bytes that this decoder does not use.
            inPos += 6;
            if ((flags & 4) != 0) {
                // Skips an optional extra field whose 16-bit little-endian length comes first.
                inPos += readBits(16);
            }

            if ((flags & 8) != 0) {
                // Skips an optional zero-terminated string, stopping just past its terminator.
                while (input[inPos++] != 0) {
                }
            }

            if ((flags & 16) != 0) {
                while (input[inPos++] != 0) {
                }
            }

            if ((flags & 2) != 0) {
                inPos += 2;
            }

            // the uncompressed size is stored in the last four bytes
            int dataStart = inPos;
            if (dataStart < 0 || input.length - 4 < dataStart) {
                throw new IOException("Invalid GZIP format");
            }

            inPos = input.length - 4;
            // Reads the trailer as a little-endian 32-bit value. bitCount is 0 here because every
            // earlier read was a whole number of bytes.
            int size = readBits(16) | readBits(16) << 16;
            // a deflate stream expands each input byte to at most 1032 output bytes
            if (size < 0 || (long) size > (long) (input.length - dataStart) * 1032L) {
                throw new IOException("Invalid GZIP size");
            }

            output = new byte[size];
            inPos = dataStart;
            lengthExtra = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
            lengthBase = new short[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
            distExtra = new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
            distBase = new short[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
            codeLengthOrder = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
            int last;
            do {
                last = readBits(1);
                int type;
                if ((type = readBits(2)) == 0) {
                    // Stored blocks start on a byte boundary, so the remaining bits of the current
                    // byte are dropped. The next 16 bits are read only to advance past them.
                    bitCount = 0;
                    int len = readBits(16);
                    readBits(16);
                    if (len > input.length - inPos || len > output.length - outPos) {
                        throw new IOException("Invalid GZIP block");
                    }

                    System.arraycopy(input, inPos, output, outPos, len);
                    inPos += len;
                    outPos += len;
                } else if (type == 1) {
                    inflateFixedBlock();
                } else {
                    if (type != 2) {
                        throw new IOException("Invalid GZIP block");
                    }

                    inflateDynamicBlock();
                }
            } while (last == 0);

            return output;
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Invalid GZIP data");
        } finally {
            outPos = 0;
            bitCount = 0;
            bitBuf = 0;
            inPos = 0;
            codeLengthOrder = null;
            distExtra = null;
            lengthExtra = null;
            output = null;
            input = null;
            distBase = null;
            lengthBase = null;
        }
    }

    private static void inflateFixedBlock() {
        byte[] lengths = new byte[288];

        for (int i = 0; i < 144; ++i) {
            lengths[i] = 8;
        }

        for (int i = 144; i < 256; ++i) {
            lengths[i] = 9;
        }

        for (int i = 256; i < 280; ++i) {
            lengths[i] = 7;
        }

        for (int i = 280; i < 288; ++i) {
            lengths[i] = 8;
        }

        // The fixed literal/length code uses lengths 8, 9, 7 and 8 across four symbol ranges, and
        // every distance symbol gets length 5.
        int[] literalTree = buildHuffman(lengths, 287);
        byte[] distLengths = new byte[32];

        for (int i = 0; i < distLengths.length; ++i) {
            distLengths[i] = 5;
        }

        inflateCodes(literalTree, buildHuffman(distLengths, 31));
    }

    private static void inflateDynamicBlock() {
        int literalCount = readBits(5) + 257;
        int distCount = readBits(5) + 1;
        // Header counts are stored minus a bias, so 5 bits give 257..288 literal codes and 1..32
        // distance codes, and 4 bits give 4..19 code-length codes.
        int codeLengthCount = readBits(4) + 4;
        byte[] codeLengths = new byte[19];

        for (int i = 0; i < codeLengthCount; ++i) {
            // Lengths arrive in the permuted codeLengthOrder sequence. Symbols not read stay 0 and
            // get no code.
            codeLengths[codeLengthOrder[i]] = (byte) readBits(3);
        }

        int[] codeLengthTree = buildHuffman(codeLengths, 18);
        // Both sets of lengths form one sequence, so a repeat may run on from one into the other.
        byte[] allLengths = readCodeLengths(codeLengthTree, literalCount + distCount);
        byte[] literalLengths = new byte[literalCount];
        byte[] distLengths = new byte[distCount];
        System.arraycopy(allLengths, 0, literalLengths, 0, literalCount);
        System.arraycopy(allLengths, literalCount, distLengths, 0, distCount);
        inflateCodes(buildHuffman(literalLengths, literalCount - 1), buildHuffman(distLengths, distCount - 1));
    }

    /**
     * Repeats until end-of-block symbol 256. Symbols below 256 are literal bytes, and higher ones
     * start a length/distance back-reference.
     */
    private static void inflateCodes(int[] literalTree, int[] distTree) {
        int sym;
        while ((sym = decodeSymbol(literalTree)) != 256) {
            if (sym > 256) {
                int lengthIndex = sym - 257;
                int length = lengthBase[lengthIndex];
                byte extra;
                if ((extra = lengthExtra[lengthIndex]) > 0) {
                    // Example: symbol 265 gives index 8, base 11 and one extra bit, so length 11
                    // or 12.
                    length += readBits(extra);
                }

                int distIndex = decodeSymbol(distTree);
                int distance = distBase[distIndex];
                byte distBits;
                if ((distBits = distExtra[distIndex]) > 0) {
                    distance += readBits(distBits);
                }

                int from = outPos - distance;

                // Copies byte by byte so overlapping copies work: distance 1 with length 5 repeats
                // the last byte five times.
                for (int i = 0; i < length; ++i) {
                    output[outPos++] = output[from + i];
                }
                continue;
            }

            output[outPos++] = (byte) sym;
        }
    }

    /**
     * Returns the next count bits least significant first. Example: with bitCount 3 and count 7,
     * the remaining 5 bits of the current byte are joined by 2 from the next byte, and bitCount
     * becomes (3+7)&7 = 2.
     */
    private static int readBits(int count) {
        int value;
        if (bitCount == 0) {
            value = bitBuf = input[inPos++] & 255;
        } else {
            value = bitBuf >> bitCount;
        }

        for (int shift = 8 - bitCount; shift < count; shift += 8) {
            bitBuf = input[inPos++] & 255;
            value |= bitBuf << shift;
        }

        bitCount = bitCount + count & 7;
        return value & (1 << count) - 1;
    }

    /**
     * Walks the tree one input bit at a time from the root at index 0, sharing the bit position
     * with readBits.
     */
    private static int decodeSymbol(int[] tree) {
        int node = tree[0];

        // leaves carry the sign bit; inner nodes hold the 0-branch in the high and the 1-branch in the low 16 bits
        while (node >= 0) {
            if (bitCount == 0) {
                bitBuf = input[inPos++] & 255;
            }

            if ((bitBuf & 1 << bitCount) == 0) {
                node = tree[node >> 16];
            } else {
                node = tree[node & '\uffff'];
            }

            bitCount = bitCount + 1 & 7;
        }

        // Strips the leaf flag, leaving the symbol.
        return node & '\uffff';
    }

    /**
     * Builds a canonical Huffman tree in one int array. Index 0 is the root, and a child index of
     * 0 means no child yet, which works because the root is never a child.
     */
    private static int[] buildHuffman(byte[] lengths, int maxSymbol) {
        int[] counts = new int[17];

        for (int i = 0; i < lengths.length; ++i) {
            ++counts[lengths[i]];
        }

        int code = 0;
        // Zero-length symbols have no code and must not shift the first codes of real lengths.
        counts[0] = 0;
        int[] nextCode = new int[17];

        for (int bits = 1; bits <= 16; ++bits) {
            // The first code of each length is (previous start + count of the previous length)
            // shifted left. With two codes of length 1 and one of length 2, length 2 starts at 2
            // << 1 = 4.
            nextCode[bits] = code = code + counts[bits - 1] << 1;
        }

        int[] tree = new int[(maxSymbol << 1) + 16];
        int nextNode = 1;

        for (int symbol = 0; symbol <= maxSymbol; ++symbol) {
            byte length;
            if ((length = lengths[symbol]) != 0) {
                int symbolCode = nextCode[length]++;
                int node = 0;

                // Descends from the most significant code bit, the same order in which
                // decodeSymbol consumes stream bits.
                for (int bit = length - 1; bit >= 0; --bit) {
                    if ((symbolCode & 1 << bit) == 0) {
                        int child;
                        if ((child = tree[node] >> 16) == 0) {
                            tree[node] |= nextNode << 16;
                            node = nextNode++;
                        } else {
                            node = child;
                        }
                    } else {
                        int child;
                        if ((child = tree[node] & '\uffff') == 0) {
                            tree[node] |= nextNode;
                            node = nextNode++;
                        } else {
                            node = child;
                        }
                    }
                }

                tree[node] = symbol | -2147483648;
            }
        }

        return tree;
    }

    /**
     * Symbol 16 repeats the previous length 3..6 times, 17 writes 3..10 zeros, and 18 writes
     * 11..138 zeros. A repeat running past count throws, and inflate reports this as invalid data.
     */
    private static byte[] readCodeLengths(int[] tree, int count) {
        byte[] lengths = new byte[count];
        int pos = 0;
        int previous = 0;

        while (pos < count) {
            int symbol;
            if ((symbol = decodeSymbol(tree)) >= 16) {
                int repeat;
                if (symbol == 16) {
                    repeat = 3 + readBits(2);
                    symbol = previous;
                } else {
                    if (symbol == 17) {
                        repeat = 3 + readBits(3);
                    } else {
                        repeat = 11 + readBits(7);
                    }

                    symbol = 0;
                }

                while (repeat-- > 0) {
                    lengths[pos++] = (byte) symbol;
                }
            } else if (symbol != 0) {
                lengths[pos++] = (byte) symbol;
            } else {
                // Length 0 needs no write because the array starts zeroed.
                ++pos;
            }

            // After a 17 or 18 run, previous becomes 0, so a following 16 repeats zeros.
            previous = symbol;
        }

        return lengths;
    }
}
