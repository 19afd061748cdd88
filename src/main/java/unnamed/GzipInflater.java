/*
 * Decompresses a complete gzip byte array in memory: gunzip checks and skips the header, sizes the
 * output from the trailer's length field, then decodes the DEFLATE blocks that follow into that
 * array. Stored blocks are copied directly. Compressed blocks use literal/length and distance
 * trees from buildTree, built either from the fixed code lengths or from lengths that
 * readCodeLengths decodes through a code-length tree, and readSymbol walks those trees bit by bit.
 * readBits and readSymbol share one bit cursor in the static fields pos, bitBuffer and bitOffset,
 * which gunzip resets on entry, so the helpers read from wherever the current gunzip call has
 * reached.
 */
package unnamed;

import java.io.IOException;

public final class GzipInflater {
   /**
    * Number of extra bits that follow length symbol 257 + index, indexed in step with LENGTH_BASE;
    * for example index 8 (symbol 265) reads 1 bit.
    */
   private static final int[] LENGTH_EXTRA_BITS;
   /**
    * Smallest match length for symbol 257 + index, to which the extra bits are added, so index 8
    * gives 11 or 12 and index 28 (symbol 285) gives exactly 258 with no extra bits.
    */
   private static final int[] LENGTH_BASE;
   /**
    * Extra bits after each distance code: none for codes 0 to 3, then two codes per bit count, up
    * to 13 bits for codes 28 and 29.
    */
   private static final int[] DISTANCE_EXTRA_BITS;
   /**
    * Smallest distance for each distance code; code 5 has base 7 and 1 extra bit, so it covers
    * distances 7 and 8.
    */
   private static final int[] DISTANCE_BASE;
   /**
    * Slots of the 19-entry code-length array in the order a dynamic block sends their 3-bit
    * lengths; entry 3 holds 0, so the fourth length read belongs to symbol 0.
    */
   private static final int[] CODE_LENGTH_ORDER;
   /**
    * Index of the next input byte not yet loaded into bitBuffer; the header code also moves it
    * directly to skip fields.
    */
   private static int pos;
   /**
    * The most recently loaded input byte, whose bits are consumed from the least significant end.
    */
   private static int bitBuffer;
   /**
    * Bits already consumed from bitBuffer, 0 to 7; 0 means none of the current byte remain, so the
    * next read loads a fresh byte from pos.
    */
   private static int bitOffset;

   static {
      int[] table = new int[31];
      table[8] = 1;
      table[9] = 1;
      table[10] = 1;
      table[11] = 1;
      table[12] = 2;
      table[13] = 2;
      table[14] = 2;
      table[15] = 2;
      table[16] = 3;
      table[17] = 3;
      table[18] = 3;
      table[19] = 3;
      table[20] = 4;
      table[21] = 4;
      table[22] = 4;
      table[23] = 4;
      table[24] = 5;
      table[25] = 5;
      table[26] = 5;
      table[27] = 5;
      table[29] = 99;
      table[30] = 99;
      LENGTH_EXTRA_BITS = table;
      table = new int[31];
      table[0] = 3;
      table[1] = 4;
      table[2] = 5;
      table[3] = 6;
      table[4] = 7;
      table[5] = 8;
      table[6] = 9;
      table[7] = 10;
      table[8] = 11;
      table[9] = 13;
      table[10] = 15;
      table[11] = 17;
      table[12] = 19;
      table[13] = 23;
      table[14] = 27;
      table[15] = 31;
      table[16] = 35;
      table[17] = 43;
      table[18] = 51;
      table[19] = 59;
      table[20] = 67;
      table[21] = 83;
      table[22] = 99;
      table[23] = 115;
      table[24] = 131;
      table[25] = 163;
      table[26] = 195;
      table[27] = 227;
      table[28] = 258;
      LENGTH_BASE = table;
      table = new int[30];
      table[4] = 1;
      table[5] = 1;
      table[6] = 2;
      table[7] = 2;
      table[8] = 3;
      table[9] = 3;
      table[10] = 4;
      table[11] = 4;
      table[12] = 5;
      table[13] = 5;
      table[14] = 6;
      table[15] = 6;
      table[16] = 7;
      table[17] = 7;
      table[18] = 8;
      table[19] = 8;
      table[20] = 9;
      table[21] = 9;
      table[22] = 10;
      table[23] = 10;
      table[24] = 11;
      table[25] = 11;
      table[26] = 12;
      table[27] = 12;
      table[28] = 13;
      table[29] = 13;
      DISTANCE_EXTRA_BITS = table;
      DISTANCE_BASE = new int[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
      table = new int[19];
      table[0] = 16;
      table[1] = 17;
      table[2] = 18;
      table[4] = 8;
      table[5] = 7;
      table[6] = 9;
      table[7] = 6;
      table[8] = 10;
      table[9] = 5;
      table[10] = 11;
      table[11] = 4;
      table[12] = 12;
      table[13] = 3;
      table[14] = 13;
      table[15] = 2;
      table[16] = 14;
      table[17] = 1;
      table[18] = 15;
      CODE_LENGTH_ORDER = table;
   }

   /**
    * Throws IOException for a bad header, an implausible size field, an out-of-range length or
    * distance code, or any copy or literal that would fall outside the output.
    */
   public static byte[] gunzip(byte[] data) throws IOException {
      bitOffset = 0;
      bitBuffer = 0;
      pos = 0;
      // The first 16 bits, read little-endian, must be the gzip magic bytes, and the next byte
      // must be compression method 8 (deflate); otherwise control falls through to the exception
      // at the end.
      if(readBits(data, 16) == 35615 && readBits(data, 8) == 8) {
         int flags = readBits(data, 8);
         // skip MTIME, XFL and OS
         pos += 6;
         // Flag bit 4 (FEXTRA): a 16-bit little-endian length followed by that many bytes, skipped
         // whole.
         if((flags & 4) != 0) {
            pos += readBits(data, 16);
         }

         // Flag bits 8 (FNAME) and 0x10 (FCOMMENT) each mark a zero-terminated string; the empty
         // loop leaves pos just past the terminating zero.
         if((flags & 8) != 0) {
            while(data[pos++] != 0) {
            }
         }

         if((flags & 0x10) != 0) {
            while(data[pos++] != 0) {
            }
         }

         // Flag bit 2 (FHCRC): a 2-byte header checksum, skipped.
         if((flags & 2) != 0) {
            pos += 2;
         }

         int headerEnd = pos;
         // At least 8 bytes must remain after the header for the CRC-32 and size trailer.
         if(headerEnd > data.length - 8) {
            throw new IOException("Invalid GZIP format");
         }

         // the trailer's last four bytes hold the uncompressed size
         pos = data.length - 4;
         // Two 16-bit reads form one little-endian 32-bit value, e.g. bytes 00 10 00 00 give 4096;
         // every header read was a whole number of bytes, so bitOffset is 0 here and reading
         // starts at pos. A size with its top bit set reads as negative and is rejected below.
         int size = readBits(data, 16) | readBits(data, 16) << 16;
         // deflate cannot expand its input by more than a factor of 1032
         if(size < 0 || (long)size > (long)data.length * 1032L) {
            throw new IOException("Invalid GZIP format");
         }

         // The whole output is allocated up front, so every write below checks outPos against
         // out.length rather than growing the array.
         byte[] out = new byte[size];
         int outPos = 0;
         pos = headerEnd;
         int lastBlock;

         do {
            // Each block starts with a 1-bit last-block flag and a 2-bit type, least significant
            // bit first; the do-while stops after the block whose flag is 1.
            lastBlock = readBits(data, 1);
            int blockType;
            if((blockType = readBits(data, 2)) != 0) {
               int[] literalTree;
               int[] distanceTree;
               if(blockType == 2) {
                  // Dynamic block header: 5 bits for the literal/length count minus 257, 5 for the
                  // distance count minus 1, and 4 for the code-length count minus 4, so at most 19
                  // lengths follow and those not sent stay 0.
                  int literalCount = readBits(data, 5) + 257;
                  int distanceCount = readBits(data, 5) + 1;
                  int codeLengthCount = readBits(data, 4) + 4;
                  byte[] codeLengths = new byte[19];

                  for(int index = 0; index < codeLengthCount; index++) {
                     codeLengths[CODE_LENGTH_ORDER[index]] = (byte)readBits(data, 3);
                  }

                  // maxSymbol 18 covers all 19 code-length symbols: 0 to 15 are lengths, 16 to 18
                  // are repeats.
                  int[] codeLengthTree = buildTree(codeLengths, 18);
                  // The literal and distance lengths are one sequence: a repeat code may span both.
                  byte[] lengths = readCodeLengths(data, codeLengthTree, literalCount + distanceCount);
                  byte[] literalLengths = new byte[literalCount];
                  byte[] distanceLengths = new byte[distanceCount];
                  System.arraycopy(lengths, 0, literalLengths, 0, literalCount);
                  System.arraycopy(lengths, literalCount, distanceLengths, 0, distanceCount);
                  // Passing count - 1 as maxSymbol limits each tree to the symbols the header
                  // declared.
                  literalTree = buildTree(literalLengths, literalCount - 1);
                  distanceTree = buildTree(distanceLengths, distanceCount - 1);
               } else {
                  // fixed Huffman codes
                  byte[] literalLengths = new byte[288];

                  for(int index = 0; index < 144; index++) {
                     literalLengths[index] = 8;
                  }

                  for(int index = 144; index < 256; index++) {
                     literalLengths[index] = 9;
                  }

                  for(int index = 256; index < 280; index++) {
                     literalLengths[index] = 7;
                  }

                  for(int index = 280; index < 288; index++) {
                     literalLengths[index] = 8;
                  }

                  // Literal symbols 286 and 287 get codes here but fail the length-code check
                  // below, as distance codes 30 and 31 fail the DISTANCE_BASE range check.
                  literalTree = buildTree(literalLengths, 287);
                  byte[] distanceLengths = new byte[32];

                  for(int index = 0; index < distanceLengths.length; index++) {
                     distanceLengths[index] = 5;
                  }

                  distanceTree = buildTree(distanceLengths, 31);
               }

               int symbol;
               // Symbols below 256 are literal bytes, 256 ends the block, and those above 256 are
               // length codes that start a back-reference.
               while((symbol = readSymbol(data, literalTree)) != 256) {
                  if(symbol > 256) {
                     // For example symbol 266 becomes index 9: base 13 plus 1 extra bit gives a
                     // length of 13 or 14.
                     symbol -= 257;
                     if(symbol >= 29) {
                        throw new IOException("Invalid GZIP format");
                     }

                     int length = LENGTH_BASE[symbol];
                     int lengthExtra;
                     if((lengthExtra = LENGTH_EXTRA_BITS[symbol]) > 0) {
                        length += readBits(data, lengthExtra);
                     }

                     int distanceCode = readSymbol(data, distanceTree);
                     // Codes without a DISTANCE_BASE entry, such as 30 and 31 from the fixed tree,
                     // are rejected here.
                     if(distanceCode < 0 || distanceCode >= DISTANCE_BASE.length) {
                        throw new IOException("Invalid GZIP format");
                     }

                     int distance = DISTANCE_BASE[distanceCode];
                     int distanceExtra;
                     if((distanceExtra = DISTANCE_EXTRA_BITS[distanceCode]) > 0) {
                        distance += readBits(data, distanceExtra);
                     }

                     // A back-reference may not reach before the start of the output, and the
                     // whole copied length must fit in the space left in out.
                     if(distance > outPos || length > out.length - outPos) {
                        throw new IOException("Invalid GZIP format");
                     }

                     int from = outPos - distance;

                     // When the match overlaps the bytes being written, the copy goes in rounds:
                     // each round copies distance bytes and ends exactly where its source began,
                     // so no arraycopy overlaps itself and the repeated span doubles. For distance
                     // 1 and length 5: copy 1 byte, then 2, leaving length 2 at distance 4 for the
                     // final arraycopy.
                     for(; distance < length; length -= distance, distance <<= 1) {
                        System.arraycopy(out, from, out, outPos, distance);
                        outPos += distance;
                     }

                     System.arraycopy(out, from, out, outPos, length);
                     outPos += length;
                     continue;
                  }

                  // Literal bytes also need room, because out was sized from the trailer.
                  if(outPos >= out.length) {
                     throw new IOException("Invalid GZIP format");
                  }

                  out[outPos++] = (byte)symbol;
               }
            } else {
               // stored block
               bitOffset = 0;
               // Setting bitOffset to 0 drops the unread bits of the current byte, which pos has
               // already passed, so the 16-bit LEN starts on the next byte; the following 16-bit
               // field, its one's complement, is read only to step past it.
               int storedLength = readBits(data, 16);
               readBits(data, 16);
               // The stored bytes must be present in data and fit in the remaining output.
               if(storedLength > data.length - pos || storedLength > out.length - outPos) {
                  throw new IOException("Invalid GZIP format");
               }

               System.arraycopy(data, pos, out, outPos, storedLength);
               pos += storedLength;
               outPos += storedLength;
            }
         } while(lastBlock == 0);

         return out;
      }

      // Reached when the magic bytes or the method byte do not match.
      throw new IOException("Invalid GZIP format");
   }

   /**
    * Returns the next count bits, least significant first; callers here ask for 1 to 16. It starts
    * from the bits left in bitBuffer, or from a fresh byte when bitOffset is 0, and ORs in whole
    * bytes until count bits are covered. With bitOffset 5 and count 6, it takes 3 bits from the
    * old byte and 3 from the next, leaving bitOffset 3.
    */
   private static int readBits(byte[] data, int count) {
      int value = bitOffset == 0?(bitBuffer = data[pos++] & 0xff):bitBuffer >> bitOffset;

      for(int shift = 8 - bitOffset; shift < count; shift += 8) {
         bitBuffer = data[pos++] & 0xff;
         value |= bitBuffer << shift;
      }

      // Parses as (bitOffset + count) & 7: the position within the last byte loaded, where 0 means
      // that byte was used up exactly.
      bitOffset = bitOffset + count & 7;
      // Masks off the surplus high bits that came in with the last byte.
      return value & (1 << count) - 1;
   }

   /**
    * Decodes one Huffman symbol by walking tree from the root, one input bit per step, until it
    * reaches an entry with the sign bit set; it uses the same cursor as readBits, so calls to the
    * two can be interleaved.
    */
   private static int readSymbol(byte[] data, int[] tree) {
      int node = tree[0];

      while(node >= 0) {
         if(bitOffset == 0) {
            bitBuffer = data[pos++] & 0xff;
         }

         // A 0 bit follows the child index in the high 16 bits, a 1 bit follows the one in the low
         // 16 bits; the entry found there is either another packed node or a leaf.
         node = (bitBuffer & 1 << bitOffset) == 0?tree[node >> 16]:tree[node & 0xffff];
         bitOffset = bitOffset + 1 & 7;
      }

      // Strips the leaf marker, leaving the symbol number.
      return node & 0xffff;
   }

   /**
    * Decodes count lengths for the literal and distance alphabets as one run, using the
    * code-length tree: 0 to 15 are written as they are, 16 repeats the previous length, and 17 and
    * 18 write runs of zeros.
    */
   private static byte[] readCodeLengths(byte[] data, int[] tree, int count) {
      byte[] lengths = new byte[count];
      int index = 0;
      int previous = 0;

      while(index < count) {
         int code;
         if((code = readSymbol(data, tree)) >= 16) {
            int repeat;
            if(code == 16) {
               // 16: 2 extra bits, 3 to 6 copies of the last length written.
               repeat = 3 + readBits(data, 2);
               code = previous;
            } else {
               if(code == 17) {
                  // 17: 3 extra bits, 3 to 10 zeros; 18: 7 extra bits, 11 to 138 zeros.
                  repeat = 3 + readBits(data, 3);
               } else {
                  repeat = 11 + readBits(data, 7);
               }

               code = 0;
            }

            while(repeat-- > 0) {
               lengths[index++] = (byte)code;
            }
         } else {
            lengths[index++] = (byte)code;
         }

         // After a run of zeros previous becomes 0, so a following 16 repeats zeros.
         previous = code;
      }

      return lengths;
   }

   // Node layout: high 16 bits = child for bit 0, low 16 bits = child for bit 1,
   // a negative entry is a leaf holding the symbol.
   private static int[] buildTree(byte[] lengths, int maxSymbol) {
      // Builds a canonical Huffman tree for symbols 0 to maxSymbol. It counts the codes of each
      // bit length, turns the counts into the first code of each length, and gives symbols of
      // equal length consecutive codes in symbol order.
      int[] counts = new int[17];

      for(int index = 0; index < lengths.length; index++) {
         counts[lengths[index]]++;
      }

      int code = 0;
      // Symbols of length 0 must not take up code space.
      counts[0] = 0;
      int[] nextCode = new int[17];

      for(int bits = 1; bits <= 16; bits++) {
         // Parses as (code + counts[bits - 1]) << 1. For lengths {2, 1, 3, 3} the first codes are
         // 0, 2 and 6 for lengths 1, 2 and 3, so symbol 1 gets 0, symbol 0 gets 10, and symbols 2
         // and 3 get 110 and 111.
         nextCode[bits] = code = code + counts[bits - 1] << 1;
      }

      // Node 0 is the root and new nodes are numbered from 1, so a child field of 0 means no child
      // yet.
      int[] tree = new int[(maxSymbol << 1) + 16];
      int nextNode = 1;

      for(int symbol = 0; symbol <= maxSymbol; symbol++) {
         byte length;
         if((length = lengths[symbol]) != 0) {
            int symbolCode = nextCode[length]++;
            int node = 0;

            // Walks the code from its most significant bit, the order in which readSymbol consumes
            // stream bits, creating internal nodes as needed.
            for(int bit = length - 1; bit >= 0; bit--) {
               if((symbolCode & 1 << bit) == 0) {
                  int child;
                  if((child = tree[node] >> 16) == 0) {
                     tree[node] |= nextNode << 16;
                     node = nextNode++;
                  } else {
                     node = child;
                  }
               } else {
                  int child;
                  if((child = tree[node] & 0xffff) == 0) {
                     tree[node] |= nextNode;
                     node = nextNode++;
                  } else {
                     node = child;
                  }
               }
            }

            // The final node becomes a leaf: sign bit set plus the symbol number.
            tree[node] = 0x80000000 | symbol;
         }
      }

      return tree;
   }
}
