/*
 * Loads a braille-to-character table of 256 entries from an app asset. It uses the table to turn a
 * row of braille cells into text and into Unicode braille pattern characters. isLoadB2u must
 * succeed before getTextFromDots returns anything, because it is what sets hasB2u. Loading first
 * detects the asset's charset with juniversalchardet on a separate stream, then reopens the asset
 * and decodes it. Each getTextFromDots call rebuilds dotsList, and getDotsList and getDotsArray
 * read it afterwards.
 */
package com.fendelio.brailledisplayviewer.main.model.brailletables;

import android.content.Context;
import android.content.res.AssetManager;

import com.fendelio.brailledisplayviewer.brailleData.IntegerBaum;
import com.fendelio.brailledisplayviewer.utils.Func;
import com.fendelio.brailledisplayviewer.utils.Properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.universalchardet.UniversalDetector;

public class BrailleTable {

    /**
     * Taken from Properties at construction, so MainApp must already have set it.
     */
    private Context context;

    /**
     * Indexed by cell value from 0 to 255 and filled by isLoadB2u.
     */
    private char[] b2u = null;
    private String tableName;
    private boolean hasB2u;

    /**
     * Holds one braille pattern character per cell from the latest getTextFromDots call.
     */
    private List<String> dotsList;

    public BrailleTable(String tableName) {
        this.tableName = tableName;
        this.hasB2u = false;
        this.context = Properties.getInstance().getContext();
    }

    public boolean isLoadB2u() {
        boolean isLoad = true;
        InputStream ins = null;

        // Cleared first, so a load that fails partway leaves hasB2u false.
        this.hasB2u = false;
        try {
            String line = null;

            b2u = new char[256];
            int nch = 0;

            AssetManager am = context.getAssets();
            ins = am.open(this.tableName);

            // Detection opens its own stream, so the stream opened above is still at its start.
            String encoding = getEncoding();
            // When no charset is detected, the file is read as ASCII text.
            if (encoding == null) encoding = "ASCII";

            // UTF-16LE is read with the UTF-16 charset, which takes the byte order from a leading
            // byte order mark.
            if (encoding.equals("UTF-16LE")) {
                encoding = "UTF-16";
            }

            InputStreamReader insr = new InputStreamReader(ins, encoding);
            BufferedReader br = new BufferedReader(insr);

            while (true) {
                char ch = 0;
                if (insr.getEncoding().contains("ASCII")) {
                    line = br.readLine();
                    ch = (char) Integer.parseInt(line, 16);
                } else {
                    ch = (char) insr.read();
                }
                b2u[nch++] = ch;
                // The loop stops when all 256 slots are filled. Outside ASCII mode it also stops
                // at a zero character, and the remaining slots then keep zero.
                if (nch == b2u.length)
                    break;
                if (line == null && ch == 0)
                    break;
            }
            this.hasB2u = true;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isLoad = false;
        } catch (Exception e) {
            e.printStackTrace();
            isLoad = false;
        } finally {
            try {
                if (ins != null) ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isLoad;
    }

    private String getEncoding(InputStream istr) throws Exception {
        String encoding = null;

        if (istr != null) {
            UniversalDetector detector = new UniversalDetector(null);
            byte[] buf = new byte[4096];
            int nread;
            while ((nread = istr.read()) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }

            detector.dataEnd();

            encoding = detector.getDetectedCharset();

            detector.reset();
            istr.reset();
        }

        return encoding;
    }

    /**
     * Feeds the asset to the detector in blocks of 4096 bytes until the detector is done or the
     * data ends. It returns the charset name, or null when the asset can't be opened or nothing is
     * detected.
     */
    private String getEncoding() {
        int nread;
        byte[] buf = new byte[4096];
        InputStream is;

        AssetManager am = context.getAssets();
        try {
            is = am.open(this.tableName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        UniversalDetector detector = new UniversalDetector(null);
        try {
            while ((nread = is.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        detector.dataEnd();

        String encoding = detector.getDetectedCharset();
        if (encoding != null) {
            detector.reset();
        } else {
            detector.reset();
            encoding = null;
        }
        return encoding;
    }

    /**
     * Returns null when dots is null or no table has loaded. Each cell's text character comes from
     * b2u. Its pattern character is U+2800, the start of the Unicode braille patterns block, plus
     * the cell value.
     */
    public String getTextFromDots(Byte[] dots) {
        String msg = null;

        if (dots != null && hasB2u) {
            StringBuilder sb = new StringBuilder();
            IntegerBaum cursorPosition = new IntegerBaum();
            int d;
            cursorPosition.setValue(0);

            dotsList = new ArrayList<>();

            for (int i = 0; i < dots.length; i++) {
                // The & 0xff mask turns a negative Byte into a value from 0 to 255, so it can
                // index b2u.
                d = dots[i] & 0xff;

                // Cells with both top bits set mark the cursor position
                if ((dots[i] & 0xc0) == 0xc0) {
                    // The last marked cell wins. For example, 0xC5 at index 3 stores 3 and
                    // continues with the value 0x05.
                    cursorPosition.setValue(i);
                    d &= 0x3f;
                }

                dotsList.add(String.valueOf((char) (0x2800 + d)));

                // If the lookup fails, a space is written in place of the character, so the text
                // keeps one character per cell.
                try {
                    sb.append(b2u[d]);
                } catch (Exception e) {
                    sb.append(" ");
                }
            }

            msg = sb.toString();
        }

        return msg;
    }

    public String getTableName() {
        return this.tableName;
    }

    public boolean hasB2u() {
        return this.hasB2u;
    }

    public List<String> getDotsList() {
        // Before any conversion, or after an empty one, a single blank entry is stored and
        // returned, so getDotsArray then also yields one item.
        if (!Func.Lists.isValid(dotsList)) {
            dotsList = new ArrayList<>();
            dotsList.add(" ");
        }
        return dotsList;
    }

    public String[] getDotsArray() {
        String[] sa;
        // Returns an empty array when there is no conversion to show.
        if (!Func.Lists.isValid(dotsList)) sa = new String[0];
        else {
            sa = new String[this.dotsList.size()];
            sa = this.dotsList.toArray(sa);
        }

        return sa;
    }
}
