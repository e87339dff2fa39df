/*
 * Turns a string into a 39-character text token. shaDigest hashes the string's default-charset
 * bytes with the JDK "SHA" MessageDigest. encode packs the hash bits six at a time into an
 * alphabet of letters, digits, comma and period. getDigest sizes the buffers and trims the result,
 * memset clears buffers before bits are ORed into them, and the hex helpers format bytes for
 * dumps.
 */
package com.brametia.sgi.webm;

import java.security.MessageDigest;

public class SHAinfo {
    static void memset(byte[] b, int offset, byte v, int count) {
        int i;
        for (i=0;i<count;i++){
            b[offset++]=v;
        }
    }
    /**
     * Bits are taken least significant first from each input byte and placed least significant
     * first into each 6-bit output slot. For example, a first input byte of 5 sets bits 0 and 2 of
     * out[0], which becomes 5 and maps to 'F'.
     */
    public void encode(byte[] in, int in_size, byte[] out, int out_size) {
        int i;
        // When in_size*8/6 is not below out_size, nothing is written and out keeps its contents.
        if (in_size*8/6 < out_size) {
            // Clearing first is required because bits are only ever ORed in.
            memset(out, 0, (byte)0, out_size);
            for (i=0; i<(in_size*8); i++) {
                int byte_pos = i/8;
                int bit_pos = i % 8;
                int out_byte_pos = i/6;
                int out_bit_pos = i % 6;
                int bit = in[byte_pos] & (1 << bit_pos);
                if (bit != 0) {
                    bit = 1;
                }
                out[out_byte_pos] |= (bit << out_bit_pos);
            }
            // The last slot, out[out_size-1], is skipped and keeps its raw value.
            for (i=0;i<out_size-1;i++) {
                if (out[i]>=0 && out[i]<26) {
                    out[i]=(byte)(out[i]+'A');
                } else if (out[i]>=26 && out[i]<52) {
                    out[i]=(byte)(out[i]+'a'-26);
                } else if (out[i]>=52 && out[i]<62) {
                    out[i]=(byte)(out[i]+'0'-52);
                } else if (out[i]==62) {
                    out[i]=(byte)',';
                } else if (out[i]==63) {
                    out[i]=(byte)'.';
                } else {
                    out[i]=(byte)'*';
                }
            }
        }
    }
    public String getDigest(String in) {
        byte[] digest = shaDigest(in);
        // A 20-byte SHA-1 hash has 160 bits, which fill 27 six-bit slots. Slots 27 to 38 stay 0
        // and become 'A', and only the first 39 characters are returned.
        byte[] base64 = new byte[41];
        if (digest != null) {
            memset(base64, 0, (byte)0, base64.length);
            // An out_size of 40 passes the size check in encode, since 20*8/6 is 26.
            encode(digest, digest.length, base64, base64.length-1);
            return (new String(base64)).substring(0,39);
        }
        // Reached when the digester could not be created or hashing failed.
        return null;
    }

    private void printBuffer(byte[] buffer) {
         printBuffer(buffer, buffer.length);
    }
    /**
     * Builds a hex dump line of an 8-digit offset, 16 hex bytes and a bracketed ASCII column that
     * shows '.' for bytes outside 0x20..0x7F.
     */
    private void printBuffer(byte[] buffer, int length) {
         int i;
         StringBuffer asciiBuf=new StringBuffer("                ");
         String line = "; 00000000: ";
         for (i=0;i<length;i++) {
             if ((i % 16 == 0) && (i != 0)) {
                 line += "[" + asciiBuf + "]";
                 line += "; " + hexPrintStr(i,8);
                 line += ": ";
                 for (int j=0; j<16;j++) asciiBuf.setCharAt(j,' ');
             }
             // A negative byte still prints as two digits, because only its low eight bits are
             // used, so -1 gives FF.
             line += hexPrintStr(buffer[i],2);
             line += " ";
             if (buffer[i]>=0x20 && buffer[i]<=0x7F) {
                 asciiBuf.setCharAt(i%16,(char)buffer[i]);
             } else {
                 asciiBuf.setCharAt(i%16,'.');              
             }
         }
         // A short final row is padded with three spaces per missing byte, and an empty buffer
         // gets a full row of 16.
         if (length%16 != 0 || length==0) {
             for(i=0;i<16-length%16;i++) {
                 line += "   ";
             }
         }
         line += "[" + asciiBuf + "]" ;
    }
    private static void hexPrint(int i, int digits) {
       String digitStr = "0123456789ABCDEF";
       int j;
       for (j=digits-1; j>=0; j--) {
           System.out.print( digitStr.charAt((i>>(j*4))&0xF));
       }
    }
    /**
     * Digits run from the most significant nibble down; for example, i=255 with 2 digits gives
     * "FF".
     */
    private static String hexPrintStr(int i, int digits) {
       String line = "";
       String digitStr = "0123456789ABCDEF";
       int j;
       for (j=digits-1; j>=0; j--) {
           line += digitStr.charAt((i>>(j*4))&0xF);
       }
       return line;
    }
    private byte[] shaDigest(String str) {
        MessageDigest sha = null;
        byte[] digest = null;
        try {
            sha = MessageDigest.getInstance("SHA");
        } catch (Throwable e) {
            System.err.println("Error: Initializing digestor: " + e);
        }
        if (sha == null) return null;
        try {
	       digest = sha.digest(str.getBytes());
               sha.reset();
        } catch (Throwable e) {
               System.err.println("Error: Digesting: " + e);
        }
        return digest;
    }

}
