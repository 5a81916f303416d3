/*
 * Bitmap font that draws text by clipping each glyph's rectangle out of one shared image. Init
 * parses a font resource into per-glyph widths and x/y image offsets, using either a simple format
 * indexed by character code or an extended format that lists character ranges; getCharNumber turns
 * a character into an index into those tables. charWidth, stringWidth, SplitString and fit measure
 * and wrap text through that index, and drawString places glyphs. The image is loaded lazily on
 * the first draw and can be freed, and the static Scale multiplies widths, heights and offsets.
 */
package com.galsatix.spades.free;

import java.util.Vector;

/**
 * Класс для работы со шрифтами.
 */
class CoolFont {

    private int _fontHeight;
    private int _spaceWidth;
    private int _charOffset;
    public int _charTopOffset;
    private int _baseLine;
    private int _version;

    private boolean _sorted;
    private int _firstChar;
    private int _lastChar;
    /**
     * _widthCorrection is added to each advance, and _heightCorrection is added to the height,
     * with half of it added to the draw y.
     */
    int _widthCorrection = 0;
    int _heightCorrection = 0;
    public Image _image;
    private int _imageHeight;
    /**
     * Indexed by character code in the simple format and by glyph index in the extended format.
     */
    private int[] _widths;
    private int[] _offsetsX;
    private int[] _offsetsY;
    /**
     * Filled only by the extended format; getCharNumber walks it in order.
     */
    private Vector<Range> _ranges;
    private int imageId;

    public CoolFont(int fontResId, int imageResId) {
        Init(fontResId, imageResId, 0, 0);
    }

    public static CoolFont BUTTONS;
    public static CoolFont TEXT;
    public static CoolFont CAPTION;
    public static CoolFont DIALOG;
    public static CoolFont MENU;
    public static CoolFont MENU_SELECTED;
    public static CoolFont GAME;
    /**
     * Static, so one change rescales the measurements of every font at once.
     */
    static float Scale = 1f;

    /**
     * Little-endian: bytes 0x10, 0x02 give 16 + (2 << 8) = 528.
     */
    private static int ReadShort(byte[] buf, int index) {
        return (buf[index] & 0xff) + ((buf[index + 1] & 0xff) << 8);
    }

    /**
     * drawString reloads the image on its next call because it checks for null.
     */
    public void freeImage() {
        if (_image != null) {
            _image.free();
            _image = null;
        }
    }

    /**
     * Reloads only a font that currently holds an image; a freed one waits for drawString.
     */
    public void updateScale() {
        if (_image != null)
            _image = BaseClass.getImage(imageId);
    }

    /**
     * Both ends are inclusive, as getCharNumber counts End - Start + 1 codes per range.
     */
    public class Range {
        public int Start;
        public int End;
    }

    private void Init(int fontResId, int imageResId, int widthCorrect, int heightCorrect) {
        _widthCorrection = widthCorrect;
        _heightCorrection = heightCorrect;

        imageId = imageResId;

        byte[] bytes = BaseClass.createByteArrayFromResource(fontResId);

        // The first byte picks the format: a value of 32 or more is the first character of the
        // simple table, and lower values select the extended header.
        _firstChar = (bytes[0] & 0xff);
        if (_firstChar >= 32) {
            // простой формат: ширины символов от _firstChar до _lastChar
            _lastChar = bytes[1] & 0xff;
            _fontHeight = (bytes[2] & 0xff);

            _imageHeight = _fontHeight;
            _fontHeight += _heightCorrection;

            _version = 0x0;
            // _image is still null while the constructor runs, so w is 0x2710 and rows wrap only
            // once the summed widths pass it.
            int w = _image != null ? _image.getWidth() : 0x2710;
            _widths = new int[256];
            _offsetsX = new int[256];
            _offsetsY = new int[256];

            for (int i = _firstChar, currX = 0, currY = 0; i <= _lastChar; i++) {
                _widths[i] = bytes[3 + i - _firstChar];
                if (currX + _widths[i] > w) {
                    currX = 0;
                    currY += _imageHeight;
                }

                _offsetsX[i] = currX;
                _offsetsY[i] = currY;

                currX += _widths[i];
            }

            // Without a glyph for code 32, the space is a quarter of the row height, e.g. 24 gives
            // 6.
            if (_firstChar == 32)
                _spaceWidth = _widths[32];
            else
                _spaceWidth = _imageHeight / 0x4;

        } else {
            // расширенный формат: заголовок, диапазоны символов и ширины
            _heightCorrection = 0;
            // The width correction becomes 3 plus the signed _charOffset, e.g. an offset byte of
            // -1 gives 2.
            _widthCorrection = 0x3;

            // Header fields are read from byte 4 onward; bytes 1 to 3 are not read here.
            int offset = 0x4;
            _version = (bytes[offset] & 0xff);

            int w = ReadShort(bytes, offset + 1);
            _imageHeight = bytes[offset + 3] & 0xff;
            _spaceWidth = bytes[offset + 4] & 0xff;
            _fontHeight = bytes[offset + 5] & 0xff;
            _baseLine = bytes[offset + 6] & 0xff;
            _charOffset = bytes[offset + 7];
            int margin = bytes[offset + 8] & 0xff;
            _charTopOffset = bytes[offset + 9] & 0xff;
            _widthCorrection += _charOffset;
            _sorted = (bytes[offset + 10] & 0xff) != 0;

            // From version 3 the range count takes two bytes, so the range list starts at byte 17
            // instead of 16.
            int rangeCount = _version < 0x3 ? bytes[offset + 11] & 0xff : ReadShort(bytes, offset + 11);
            offset = _version < 0x3 ? 0x10 : 0x11;

            _ranges = new Vector();

            // Each range is four bytes, start then end, both little-endian; a two-byte glyph count
            // and one width byte per glyph follow.
            for (int i = 0; i < rangeCount; i++) {
                Range range = new Range();
                range.Start = ReadShort(bytes, offset);
                offset += 0x2;
                range.End = ReadShort(bytes, offset);
                offset += 0x2;

                _ranges.add(range);
            }

            int size = ReadShort(bytes, offset);
            offset += 0x2;

            _widths = new int[size];
            _offsetsX = new int[size];
            _offsetsY = new int[size];

            for (int i = 0, currX = 0, currY = 0; i < size; i++) {
                _widths[i] = bytes[offset + 0] & 0xff;
                offset++;

                // Zero-width glyphs take no image space and keep offsets of 0.
                if (_widths[i] != 0) {
                    // The margin on both sides cancels, so a glyph wraps when currX + width > w;
                    // e.g. w 100, currX 90 and width 12 move to x 0 on the next row, _imageHeight
                    // + margin lower.
                    if ((currX + _widths[i] + margin) > (w + margin)) {
                        currX = 0;
                        currY += _imageHeight + margin;
                    }

                    _offsetsX[i] = currX;
                    _offsetsY[i] = currY;

                    currX += _widths[i] + margin;
                }
            }
        }
    }

    /**
     * The correction is added before scaling and rounding, e.g. height 20, correction 0 and Scale
     * 1.5 give 30.
     */
    public int getHeight() {
        return Math.round(Scale * (_fontHeight + _heightCorrection));
    }

    /**
     * In the simple format, codes outside _firstChar.._lastChar after remapping give 0, and a
     * space uses its table glyph. In the extended format, a space uses _spaceWidth and unmapped
     * characters give 0. The correction is added before scaling, e.g. width 10, correction 3 and
     * Scale 1.5 give round(19.5) = 20.
     */
    public int charWidth(char ch) {
        if (_version == 0) {
            int i;
            i = getCharNumber(ch);
            if (i < _firstChar || i > _lastChar) {
                return 0;
            } else {
                return Math.round((_widths[i] + _widthCorrection) * Scale);
            }
        }
        if (ch == ' ')
            return Math.round((_spaceWidth + _widthCorrection) * Scale);
        int i = getCharNumber(ch);
        if (i < 0) {
            return 0;
        }
        return Math.round((_widths[i] + _widthCorrection) * Scale);
    }

    public int stringWidth(String str) {
        int w = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                w += charWidth(str.charAt(i));
            }
        }
        return w;
    }

    /**
     * The simple format returns the code itself up to _lastChar and remaps two higher codes to 129
     * and 128, and everything else gives -1. The extended format counts the glyphs of the ranges
     * below the code: with ranges 32-126 and 160-255, code 161 gives 95 + 1 = 96. A code in a gap
     * gives -1, and the early break needs the ranges in ascending order.
     */
    int getCharNumber(int code) {
        if (_version == 0) {
            if (code <= _lastChar) {
                return code;
            } else if (code == 8364) {
                return 129;
            } else if (code == 339) {
                return 128;
            }
        } else {
            int n = 0;
            for (int i = 0; i < _ranges.size(); i++) {
                Range r = _ranges.elementAt(i);
                if (code > r.End)
                    n += r.End - r.Start + 1;
                else if (code >= r.Start)
                    return n + (code - r.Start);
                else
                    break;
            }
        }
        return -1;
    }

    public void drawChar(Graphics g, char ch, int x, int y) {
        String s = "" + ch;
        drawString(g, s, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        String s = "" + ch;
        drawString(g, s, x, y, anchor);
    }

    public void drawString(Graphics g, String str, int x, int y, int anchor) {
        drawString(g, str, x, y, anchor, -1);
    }

    public void drawString(Graphics g, String str, int x, int y, int anchor, int width) {
        if (str == null) return;

        // Glyphs move down by _charTopOffset plus half of any height correction, e.g. a correction
        // of 6 adds 3.
        if (_heightCorrection != 0) {
            y += _charTopOffset + _heightCorrection / 2;
        } else {
            y += _charTopOffset;
        }

        if (_image == null) {
            _image = BaseClass.getImage(imageId);
        }

        // Horizontal anchoring uses the scaled string width, and vertical anchoring uses the
        // scaled image row height rather than getHeight.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(str) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(str);
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= Math.round(Scale * _imageHeight) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= Math.round(Scale * _imageHeight);
        }

        // Each glyph clip is undone by restore and then save again, so clips never pile up; the
        // outer save is restored after the loop.
        g.canvas.save();

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int fh = getHeight();

        // каждый символ рисуется из общего изображения через отсечение по его прямоугольнику
        for (int i = 0, currX = x; i < str.length(); i++) {
            int w;
            if (str.charAt(i) == ' ') {
                // A space only advances the pen; nothing is drawn.
                w = Math.round(Scale * (_spaceWidth + _widthCorrection));
            } else {
                int n = getCharNumber(str.charAt(i));
                if (n < 0) {
                    // Characters with no glyph or zero width are skipped without advancing.
                    continue;
                }
                w = Math.round(Scale * _widths[n]);
                if (w == 0) {
                    continue;
                }

                // Glyphs that end left of the clip's left edge are not drawn but still advance
                // currX.
                if (currX + w >= cX) {
                    g.clipRect(currX, y, w, getHeight());

                    if (g.getClipWidth() > 0) {
                        // The whole image is shifted back by the glyph's scaled offset, so only
                        // its rectangle shows inside the clip at currX, y.
                        g.drawImage(_image, currX - Math.round(Scale * _offsetsX[n]),
                                y - Math.round(Scale * _offsetsY[n]), 0x14);
                    }

                    g.canvas.restore();
                    g.canvas.save();
                }

                // The clip used the bare width, but the advance adds _widthCorrection, which sets
                // the gap between glyphs.
                w = Math.round(Scale * (_widths[n] + _widthCorrection));
            }

            currX += w;
        }
        g.canvas.restore();
    }

    /**
     * The vertical anchor applies to the whole block and is then cleared, so the lines stack
     * downward with no further shift; e.g. 3 lines of height 20 with VCENTER start 30 above y.
     */
    public void drawStrings(Graphics g, String[] strings, int x, int y, int anchor) {
        if (strings == null) return;

        int stringHeight = strings.length * getHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= stringHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= stringHeight;
        }

        anchor &= ~Graphics.VCENTER;
        anchor &= ~Graphics.BOTTOM;

        for (String s : strings) {
            drawString(g, s, x, y, anchor);
            y += getHeight();
        }
    }

    public String[] SplitString(String s, int width) {
        return SplitString(s, width, null);
    }

    /**
     * Greedy wrap that measures characters until width is passed, remembering the last space or
     * newline and the last '.', '-', '\' or '/'. A negative width means no limit, and width 0
     * skips measuring, so lines end only at newlines. With 10-wide glyphs and width 35, "ab cd"
     * passes the limit at c, breaks at the space and yields "ab" and "cd". An empty s returns
     * null.
     */
    public String[] SplitString(String s, int width, short[] sizeBuf) {
        if (width < 0) {
            width = 99999999;
        }
        String[] str = null;
        Vector strs = new Vector();
        int estWidth = 0;
        int estWidthAll = 0;
        for (int n = 0; n < s.length();) {
            int spC = -1;
            int den = -1;
            estWidth = 0;
            int currN = n;
            while (estWidth <= width) {
                if (width > 0) {
                    estWidth += charWidth(s.charAt(currN));
                }

                if (s.charAt(currN) == ' ') {
                    spC = currN;
                } else if (".-\\/".indexOf(s.charAt(currN)) >= 0) {
                    den = currN;
                } else if (s.charAt(currN) == '\n') {
                    spC = currN;
                    break;
                }

                if (estWidth > width) {
                    break;
                }

                currN++;
                if (currN >= s.length()) {
                    spC = currN;
                    break;
                }
            }

            // A break at a space drops the space, while a break at punctuation keeps that
            // character on the current line. A line holds at least one character.
            if (spC >= 0)
                currN = spC;
            else if (den >= 0)
                currN = den + 1;
            else if (currN == n)
                currN++;

            String str2 = "";
            int k = currN - n;
            if (k != 0) {
                str2 = s.substring(n, n + k);
            }
            strs.add(str2);

            // Width 0 is not measured, so sizeBuf[0] stays 0 in that case.
            if (width > 0) {
                estWidthAll = Math.max(estWidthAll, stringWidth(str2));
            }

            n += k;

            // пропуск разделителя и следующих за ним пробелов
            boolean nsp = true;
            if (spC >= 0) {
                nsp = false;
            }

            for (;;) {
                if (nsp) {
                    if (n < s.length() && s.charAt(n) == ' ') {
                        nsp = false;
                        continue;
                    }
                    break;
                }

                n++;
                nsp = true;
            }
        }

        if (strs.size() > 0) {
            str = new String[strs.size()];
            for (int i = 0; i < str.length; i++) {
                str[i] = (String) strs.elementAt(i);
            }
        }

        // sizeBuf gets the widest line and the total height.
        if (sizeBuf != null) {
            sizeBuf[0] = (short) estWidthAll;
            // The height counts every line, including empty ones made by consecutive newlines.
            sizeBuf[1] = (short) (strs.size() * getHeight());
        }

        return str;
    }

    /**
     * Returns the exclusive end index of the part of s, starting at from, that fits width,
     * preferring to break after a whole word. With 10-wide glyphs and width 35, "ab cd" passes the
     * limit at c and gives 2, so the line ends before the space. A first word that is too long is
     * cut inside, e.g. "abcd" at width 25 gives 2. A newline or the end of s ends the line there
     * and drops trailing spaces.
     */
    public final int fit(String s, int from, int width) {
        int l = s.length();
        int i = from;
        int sp_width = i;
        int wordStart = sp_width;
        int strwidth = 0;
        boolean afterSpace = false;
        boolean afterAt = false;
        boolean hadWord = false;
        boolean spaceAfterWord = false;
        while (i != l) {
            char ch = s.charAt(i);
            if ((ch == '\r') || (ch == '\n')) {
                return afterSpace ? sp_width : i;
            }

            strwidth += charWidth(ch);

            // Any char at or below ' ' counts as a space; the mask leaves a char unchanged.
            boolean sp = (ch & '\uFFFF') <= ' ';
            // The character right after an '@' also counts as a break point, so a line can end
            // just after '@'.
            if (sp || afterAt) {
                if (hadWord) {
                    spaceAfterWord = true;
                }
                if (!afterSpace || !spaceAfterWord) {
                    sp_width = i;
                }
                afterSpace = true;
            }

            if (!sp) {
                if (afterSpace) {
                    wordStart = i;
                }
                if (!spaceAfterWord) {
                    sp_width = i;
                }
                if (strwidth > width) {
                    if (spaceAfterWord) {
                        i = wordStart;
                    }
                    break;
                }
                afterSpace = false;
                hadWord = true;
            }

            afterAt = ch == '@';
            i++;
        }

        return (i != l) || afterSpace ? sp_width : i;
    }
}
