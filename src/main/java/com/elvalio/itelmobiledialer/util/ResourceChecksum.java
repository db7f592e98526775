/*
 * Folds resource bytes and then strings into one CRC32, so the result depends on both their
 * contents and their order.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public final class ResourceChecksum {
    /**
     * CRC32 over the raw bytes of each drawable, then the UTF-8 bytes of each string.
     */
    public static long calculate(int[] drawableIds, String[] strings, Context ctx) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[4096];
        try {
            for (int id : drawableIds) {
                // Each drawable is streamed in 4 KB chunks instead of being loaded whole.
                InputStream in = ctx.getResources().openRawResource(id);
                int count;
                while ((count = in.read(buffer)) > 0) {
                    crc.update(buffer, 0, count);
                }
                in.close();
            }
            for (String s : strings) {
                crc.update(s.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding or read error, the trace is printed and the CRC of the data read so
            // far is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return crc.getValue();
    }
}
