package PriviRel;

/**
 * Window compressor over a 65535-byte buffer that keeps 32K of history. hashHead holds the newest
 * position for each 3-byte hash, and hashPrev links back to earlier positions with the same hash.
 * -1 (0xffff unsigned) ends a chain.
 */
class LzCompressor extends CompressorBase {
    private int [] levelChainLimits = new int[6];

    BlockEncoder encoder;
    int chainLimit = 80; // The default chain limit
    int maxMatch;
    /**
     * hash masks to 14 bits, so this must stay at least 16384.
     */
    public static int hashSize = 16384;

    /**
     * Positions are stored as shorts and read with & 0xffff, so a real position must stay below
     * 0xffff, which marks an empty entry.
     */
    short [] hashHead;
    short [] hashPrev;

    int matchLength;
    int matchPos;
    
    public void setLevel(int level) {
        // Clamp the level to the range 1..6.
        if(level < 1) {
            level = 1;
        }
        if(level > 6) {
            level = 6;
        }
        // Now we'll set the chain limit accordingly.
        chainLimit = levelChainLimits[level - 1];
    }

    private int hash(int ch1, int ch2, int ch3) {
        // Bytes arrive signed, and & 0x3fff keeps the result in 0..16383. For example, bytes 97,
        // 98, 99 hash to 6963.
        return ((ch1 << 6) ^ (ch2 << 3) ^ ch3) & 0x3fff;
    }
    
    private void insertHash(int ch1, int ch2, int ch3, int pos) {
        int hash = ((ch1 << 6) ^ (ch2 << 3) ^ ch3) & 0x3fff;
        short hashHead = this.hashHead[hash];
        this.hashHead[hash] = (short) pos;
        this.hashPrev[pos] = hashHead;
    }

    // Sliding window implementation
    private void slideWindow(int amount) {
        // Go through all hashes in the hash table and shift them over as well.
        for(int i = 0; i < hashSize; i++) {
            // Entries below amount point into discarded history and become empty; the others move
            // down, so 40000 becomes 10000 for an amount of 30000.
            int hash = hashHead[i] & 0xffff;
            if(hash != 0xffff) {
                if(hash < amount) {
                    hashHead[i] = -1;
                } else {
                    hashHead[i] = (short) (hashHead[i] - amount);
                }
            }
        }
        // Now we'll shift the linked list over as well.
        for(int i = amount; i < this.position; i++) {
            int hash = hashPrev[i] & 0xffff;
            if(hash != 0xffff && hash >= amount) {
                hashPrev[i - amount] = (short) (hash - amount);
            } else {
                hashPrev[i - amount] = -1;
            }
        }
    }

    public LzCompressor() {
        levelChainLimits[0] = 6;
        levelChainLimits[1] = 20;
        levelChainLimits[2] = 45;
        levelChainLimits[3] = 80;
        levelChainLimits[4] = 200;
        levelChainLimits[5] = 1000;

        encoder = new BlockEncoder();
        streamState = new StreamState();
        mode = 0;
        bytesIn = 0;
        // Initialize the default buffer size.
        buffer = new byte[65535];
        position = 0;
        end = 0;
        hashHead = new short[hashSize];
        for(int i = 0; i < hashSize; i++)
            hashHead[i] = -1;
        hashPrev = new short[65535];
        for(int i = 0; i < 65535; i++)
            hashPrev[i] = -1;
        reset();
    }
    
    // This resets the CompressorBase as well as the encoder and the internal hashes.
    @Override
    public void reset() {
        super.reset();
        encoder.reset();
        for(int i = 0; i < hashSize; i++)
            hashHead[i] = -1;
        for(int i = 0; i < 65535; i++)
            hashPrev[i] = -1;
    }

    /**
     * Walks the chain for the string at position+offset. matchLength and matchPos change only when
     * a longer match turns up, so the caller's matchLength is the length to beat.
     */
    private void findLongestMatch(int hash, int offset) {
        int chain = chainLimit;
        int curPos = hashHead[hash] & 0xffff;
        int strPos = position + offset;

        while(true) {
            if (curPos == 0xffff)
                break;
            // Only look back 32K bytes.
            if (curPos < strPos - 32768)
                break;
            if (chain-- <= 0)
                break;
            // Comparing the byte at matchLength first skips candidates that cannot beat the
            // current best.
            if (buffer[curPos + matchLength] == buffer[strPos + matchLength]) {
                int i = 0;
                while (i < maxMatch) {
                    if (buffer[curPos + i] == buffer[strPos + i]) {
                        i++;
                    } else {
                        break;
                    }
                }

                if (i > matchLength) {
                    matchLength = i;
                    matchPos = curPos;

                    if (i == maxMatch) {
                        break;
                    }
                }
            }

            if (chain == 0) {
                // When the budget runs out, the chain is cut here so later searches stop at this
                // entry.
                hashPrev[curPos] = -1;
                break;
            }
            curPos = hashPrev[curPos] & 0xffff;
        }
    }

    /**
     * Lazy matching: if the next byte starts a longer match, the current byte goes out as a
     * literal and the longer match is used. Returns true once the encoder is full. With complete
     * true it stops at limit and returns false; otherwise deflateFast finishes the tail.
     */
    private boolean compressLazy(boolean complete) {
        int prev_len = 0;
        // Keep enough bytes at the end for a full-length match and the hash lookahead.
        int limit = end - 257 - 2;
        maxMatch = 258;
        
        while(position < limit) {
            int hash = hash(buffer[position], buffer[position + 1], buffer[position + 2]);
            matchLength = 0;
            if(hashHead[hash] != -1) {
                findLongestMatch(hash, 0);
            }
            
            boolean nowFull = false;
            
            
            // Should we try to find a longer match for the next byte?
            if(matchLength > 2) {
                prev_len = matchLength;
                hash = hash(buffer[position + 1], buffer[position + 2], buffer[position + 3]);
                if(hashHead[hash] != -1) {
                    // matchLength is not cleared, so this search only records a match longer than
                    // prev_len.
                    findLongestMatch(hash, 1);
                    // The next byte gives a longer match, so emit this one as a literal.
                    if(prev_len < matchLength) {
                        insertHash(buffer[position], buffer[position + 1], buffer[position + 2], position);
                        if(encoder.encodeLiteral(buffer[position++] & 0xff)) {
                            return true;
                        }
                    }
                }

                insertHash(buffer[position], buffer[position + 1], buffer[position + 2], position);
                nowFull = encoder.encodeMatch(matchLength, position - matchPos);
                int endPos = position + matchLength;
                // We've already hashed the first position.
                position++;
                // When the encoder is full, the rest of the match is skipped without being hashed.
                if(nowFull) {
                    position = endPos;
                    return true;
                }
                while(position < endPos) {
                    hash = ((buffer[position] << 6) ^ (buffer[position + 1] << 3) ^
                            (buffer[position + 2])) & 0x3fff;
                    short hashHead = this.hashHead[hash];
                    this.hashHead[hash] = (short)position;
                    this.hashPrev[position] = hashHead;
                    position++;
                }
            } else {
                // Insert the hash now & advance
                hash = ((buffer[position] << 6) ^ (buffer[position + 1] << 3) ^ (buffer[position + 2])) & 0x3fff;
                short hashHead = this.hashHead[hash];
                this.hashHead[hash] = (short)position;
                this.hashPrev[position] = hashHead;
                nowFull = encoder.encodeLiteral(buffer[position++] & 0xff);
            }
            if(nowFull)
                return true;
        }
        if(complete) {
            return false;
        }
        deflateFast();
        return true;
    }

    /**
     * Greedy matching for the final bytes. The last two bytes cannot start a 3-byte hash, so they
     * go out as literals.
     */
    private void deflateFast() {
        int limit = end;
        int hash = 0;
        while(position < end  - 2) {
            hash = hash(buffer[position], buffer[position + 1], buffer[position + 2]);
            matchLength = 0;
            if(hashHead[hash] != -1) {
                // maxMatch shrinks to the bytes left; 100 bytes remaining gives 100.
                maxMatch = end - position < 258 ? end - position : 258;
                findLongestMatch(hash, 0);
            }
            insertHash(buffer[position], buffer[position + 1], buffer[position + 2], position);

            boolean nowFull;
            // Below the minimum match length, output literals.
            if(matchLength < 3) {
                nowFull = encoder.encodeLiteral(buffer[position++] & 0xff);
            } else {
                // Output the match, then hash the positions it covers.
                nowFull = encoder.encodeMatch(matchLength, position - matchPos);
                int endPos = position + matchLength;
                position++;
                while (position < endPos) {
                    if (position < end - 2)
                        insertHash(buffer[position], buffer[position + 1], buffer[position + 2], position);
                    position++;
                }
            }
            if(nowFull)
                return;
        }
        while(position < limit) {
            if(encoder.encodeLiteral(buffer[position++] & 0xff)) {
                return;
            }
        }
    }

    private void fillWindow() {
        // Only move the buffer around if we've run out of space and there is history past 32K.
        if(end + sourceEnd - sourcePos >= 65535 && position > 32768) {
            // Keep the last 32K bytes as history.
            int diff = position - 32768;
            System.arraycopy(buffer, diff, buffer, 0, end - diff);
            slideWindow(diff);
            position -= diff;
            end -= diff;
        }
        // Copies as much input as fits below 65535 bytes.
        int avail = Math.min(65535 - end, sourceEnd - sourcePos);
        System.arraycopy(source, sourcePos, buffer, end, avail);
        end += avail;
        sourcePos += avail;
    }

    @Override
    public int readCompressed(byte [] out, int offset, int maxSize)  throws CodecException {
        // With no input left in the stream state, only buffered output is returned.
        if(!streamState.hasInput()) {
            return copyOut(out, offset, maxSize);
        }
        if(sourcePos < sourceEnd) {
            fillWindow();
        }
        // Emit a block as soon as the encoder fills up while enough input is buffered.
        if(position + 257 <= end && compressLazy(true)) {
            encoder.encodeBlock(streamState, false);
            encoder.reset();
            return copyOut(out, offset, maxSize);
        } 
        
        // Modes 1 and 3 flush the remaining input. Mode 1 marks the last block and moves to mode
        // 2, and mode 3 returns to mode 0. Mode 2 only drains output, and any other mode returns 0
        // when no block was produced.
        if(mode == 1 || mode == 3) {
            compressLazy(false);
            // The encoder filled up before all input was consumed.
            if(position != end) {
                encoder.encodeBlock(streamState, false);
                encoder.reset();
                return copyOut(out, offset, maxSize);
            } else {
                encoder.encodeBlock(streamState, mode == 1);
                encoder.reset();
                // In mode 1 this is the last block, so the stream is closed.
                if(mode == 1)
                    streamState.finish();

                mode = (mode == 1) ? 2 : 0;
                return copyOut(out, offset, maxSize);
            }
        } else if(mode == 2) {
            return copyOut(out, offset, maxSize);
        }
        return 0;
    }
}
