/*
 * Prints debug output to standard output: hex dumps of byte arrays with a text column, and long
 * strings split into chunks of MAX_LENGTH. Each entry point returns at once when DEBUG_MODE is
 * false.
 */
package com.fennetra.fidolib.debug;

public class KFTCDebug {

    private final static boolean DEBUG_MODE = true;

    private final static int MAX_LENGTH = 4000;

    public static void printHex(final String title, final byte[] data)
    {
        if (!DEBUG_MODE) {
            return;
        }

        System.out.println("[" + title + "] " + data.length + "바이트");
        printHex(data);
    }

    public static void printHex(final String title, final byte[] buff, final int offset, final int nLen)
    {
        if (!DEBUG_MODE) {
            return;
        }

        System.out.println("[" + title + "] " + nLen + "바이트");

        byte[] data = new byte[nLen];
        // Copies the nLen bytes that start at offset; arraycopy throws IndexOutOfBoundsException
        // if offset+nLen runs past the end of buff.
        System.arraycopy(buff, offset, data, 0, nLen);
        printHex(data);
    }


    public static void printHex(final byte[] data)  {

        if (!DEBUG_MODE) {
            return;
        }

        // Rows run from 0 to nRow inclusive, so 20 bytes give nRow 1 and two rows, of 16 and 4
        // bytes.
        int nRow = data.length / 16;

        System.out.println("01:02:03:04:05:06:07:08:09:10:11:12:13:14:15:16:   1234567890123456");
        System.out.println("================================================   ================");

        for(int r = 0; r <= nRow; r++) {

            StringBuffer line = new StringBuffer(83);
            int currentOffset = r * 16;
            int currentCol = 16;
            int remainLen = Math.min(currentCol, data.length - currentOffset);

            for(int c = 0; c < remainLen; c++) {
                // Masking after the shift removes sign extension: byte 0xA5 is -91, the shift
                // gives -6, the mask gives 10, printed as A.
                char hex1 = Character.forDigit((data[currentOffset + c] >> 4) & 0x0F, 16);
                char hex2 = Character.forDigit((data[currentOffset + c]) & 0x0F, 16);
                line.append(Character.toUpperCase(hex1));
                line.append(Character.toUpperCase(hex2));
                line.append(':');
            }

            // Adds 16-remainLen+1 blocks of three spaces, filling the slots of missing bytes plus
            // the gap before the text column: a full row gets 1 block, a 4-byte row 13, so both
            // reach column 51 like the header.
            for (int c = currentCol; c >= remainLen; c--) {
                line.append("   ");
            }

            for(int c = 0; c < remainLen; c++) {
                // Control characters print as a dot so they cannot break the output line.
                if (Character.isISOControl((char)data[currentOffset + c])) {
                    line.append('.');
                }else{
                    line.append((char)data[currentOffset + c]);
                }
            }

            System.out.println(line);
        }
    }

    // 긴 문자열은 MAX_LENGTH 단위로 나누어 출력
    public static void print(final String log)
    {
        if (!DEBUG_MODE) {
            return;
        }

        if (log == null) {
            return;
        }

        // Prints the first chunk and recurses on the rest, so a 9000-character string prints as
        // 4000, 4000 and 1000 characters.
        if(log != null && log.length() > MAX_LENGTH){

            System.out.println(log.substring(0,MAX_LENGTH));
            print(log.substring(MAX_LENGTH,log.length()));

        }else{
            System.out.println(log);
        }

    }

}
