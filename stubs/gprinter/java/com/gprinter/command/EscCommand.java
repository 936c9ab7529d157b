/* Stand-in for the Gprinter SDK (not served): builds ESC/POS command bytes; text is sent in GBK. */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    public enum JUSTIFICATION { LEFT, CENTER }

    public enum FONT { FONTA }

    public enum ENABLE { OFF, ON }

    public enum HRI_POSITION { NO_PRINT, ABOVE, BELOW }

    private final Vector<Byte> command = new Vector<>();

    private void add(int... bytes) {
        for (int b : bytes) command.add((byte) b);
    }

    /** GS V 0: full cut. */
    public void addCutPaper() {
        add(0x1D, 0x56, 0);
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION j) {
        add(0x1B, 0x61, j.ordinal());
    }

    /** ESC ! n: bit 0 font B, bit 3 bold, bit 4 double height, bit 5 double width, bit 7 underline. */
    public void addSelectPrintModes(FONT font, ENABLE bold, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        add(0x1B, 0x21, font.ordinal() | bold.ordinal() << 3 | doubleHeight.ordinal() << 4
                | doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
    }

    public void addText(String text) {
        for (byte b : text.getBytes(Charset.forName("GBK"))) command.add(b);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.ordinal());
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
