/*
 * Maps an integer id to a string by reading a start and end offset from the blocked offsetTable,
 * then sending each position in that range through refTable into charTable. The three static
 * tables are the only state decode uses.
 */
package weltania.stopapp;

public class StringDecoder {


    public static final String[] charTable = {""};

    public static final String[] refTable = {""};

    public static final String[] offsetTable = {""};

    // Rebuilds a string from its start and end offsets in offsetTable. Each offset indexes refTable,
    // whose entries in turn index charTable.
    public static String decode(int stringId) {
        // offsetTable blocks hold 4096 entries of two chars each; for example, id 4097 is entry 1
        // of block 1, at chars 2 and 3.
        int curIdxBlock = stringId / 4096;
        int curIdxInBlock = stringId % 4096;
        // The start offset of the next id ends this string, so the length is the difference
        // between the two offsets.
        stringId++;
        int nextIdxBlock = stringId / 4096;
        int nextIdxInBlock = stringId % 4096;

        String curBlockOffsetTable = offsetTable[curIdxBlock];
        String nextBlockOffsetTable = offsetTable[nextIdxBlock];

        // The first char supplies bits 0-15 and the second supplies bits 16-31.
        int curChunkOffset =
                (int) ((curBlockOffsetTable.charAt(curIdxInBlock * 2) & 0xffff))
                        | ((curBlockOffsetTable.charAt(curIdxInBlock * 2 + 1) & 0xffff) << 16);
        int nextChunkOffset =
                (int) ((nextBlockOffsetTable.charAt(nextIdxInBlock * 2) & 0xffff))
                        | ((nextBlockOffsetTable.charAt(nextIdxInBlock * 2 + 1) & 0xffff) << 16);

        int mCurReadCharsLen = nextChunkOffset - curChunkOffset;

        int resPos = 0;
        char[] res = new char[mCurReadCharsLen];

        for (int i = 0; i < mCurReadCharsLen; i++) {
            // refTable and charTable blocks each hold 8192 entries; for example, position 8193 is
            // entry 1 of block 1.
            int charIdxBlock = (i + curChunkOffset) / 8192;
            int charIdxInBlock = (i + curChunkOffset) % 8192;
            int character = (refTable[charIdxBlock].charAt(charIdxInBlock) & 0xffff);

            int charBlock = character / 8192;
            int charInBlock = character % 8192;
            char c = charTable[charBlock].charAt(charInBlock);
            res[resPos++] = c;
        }

        return new String(res);
    }

}
