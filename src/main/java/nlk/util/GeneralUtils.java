package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;

/**
 * General utility methods.
 */
public class GeneralUtils {
    // ####################################################Fields and Constants

    public final static String tiny = "";

    /**
     * All the font sizes are relative to the platform's default label font, so the "TAHOMA" names
     * give only the size offset and not the face.
     */
    public static Font FONT_TAHOMA_11 = new JLabel().getFont();

    public static Font FONT_TAHOMA_9 = new Font(FONT_TAHOMA_11.getName(),
            FONT_TAHOMA_11.getStyle(), FONT_TAHOMA_11.getSize() - 2);

    public static Font FONT_TAHOMA_10 = new Font(FONT_TAHOMA_11.getName(),
            FONT_TAHOMA_11.getStyle(), FONT_TAHOMA_11.getSize() - 1);

    public static Font FONT_TAHOMA_12 = new Font(FONT_TAHOMA_11.getName(),
            FONT_TAHOMA_11.getStyle(), FONT_TAHOMA_11.getSize() + 1);

    public static Font FONT_TAHOMA_13 = new Font(FONT_TAHOMA_11.getName(),
            FONT_TAHOMA_11.getStyle(), FONT_TAHOMA_11.getSize() + 2);

    public static final char CHAR_ZERO = ' ';

    public static final char CHAR_TAB  = "\t".charAt(0);

    /**
     * Used as a word separator in STR_ST_DELIMS, so '$' splits words in wrapText.
     */
    public static final char CHAR_CR  = (char)36;    // 36 == '$'

    public static final String LINE_BREAK = System.getProperty("line.separator");

    public static final String EOL = LINE_BREAK;

    public static final char CASE_TO_LOWER = '_';

    public static final char CASE_INTACT = '~';

    public static final char CASE_TO_UPPER = '^';

    public static final boolean BY_LINES = true;

    public static final boolean BY_WORDS = false;

    // Default debug/tracing levels used by the readFile methods.
    public static final int MAX_TRACE = 3;   // Flood the screen with whole lines read in,etc.
    public static final int MED_TRACE = 2;   // Large trace for disection of the file.
    public static final int MIN_TRACE = 1;   // Minimal summary information displayed.
    public static final int NO_TRACE  = 0;   // Be silent about it.

    // java.io.StreamTokenizer Statics.
    public static final int STTT_EOF = -1;
    public static final int STTT_WORD = -3;

    /**
     * bit[n] has only bit n set; entry 15 is negative as a short.
     */
    public static final short[] bit = new short[] {   // index == bit#
        0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800, 0x1000, 0x2000, 0x4000, (short) 0x8000
    };

    // Default File Encoding obtained from OS.
    public static final String DEFAULT_ENCODING = System.getProperty("file.encoding");

    public static final String FPS = File.separator;

    public static final String STR_ST_DELIMS = " " + CHAR_TAB + CHAR_CR;

    public static final int BY_COORDS_FUZZY   = 0;   // used by sortEntitysByCoords

    public static final int BY_COORDS_PRECISE = 1;   // used by sortEntitysByCoords

    public static final int BY_IDS            = 2;   // used by sortEntitysByCoords

    // Standard button size.

    public static final Dimension BUTTON_SIZE = new Dimension(73, 25);

    /**
     * Logs one console line: "[date] remote msg to service: s, command: c", leaving out the parts
     * that are null. The shared formatter is not synchronized, so calls at the same time from
     * several threads can garble the timestamp.
     */
    public static void log(String msg, String service, String command, String remote) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("[").append( _dateFormatter.format(new Date())).append("] ");
            if (remote != null)
                sb.append(remote).append(" ");
            sb.append(msg);
            if (service != null)
                sb.append(" to service: ").append(service);
            if (command != null)
                sb.append(", command: ").append(command);
            System.out.println(sb);
        }
        catch (Throwable t) { t.printStackTrace();}
    }

    public static void log(String msg, String remote) {
        log(msg, null, null, remote);
    }

    public static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");

    /**
     * casing is compared with the CASE_ character constants; other values return tk unchanged.
     */
    protected static String adjustWordCase(String tk, int casing) {
        if(casing == CASE_TO_LOWER)
            return tk.toLowerCase();
        if(casing == CASE_TO_UPPER)
            return tk.toUpperCase();
        return tk;
    }

    public static String[] readFile(String fname, boolean inByLines, char toCase, int traceFile)
    throws FileNotFoundException, IOException {
        return readFile(fname, inByLines, toCase, traceFile, DEFAULT_ENCODING);
    }

    public static String[] readFile(String fname, boolean inByLines, char toCase, int traceFile, String encoding)
    throws FileNotFoundException, IOException {
        if (traceFile > 0)
            System.out.println("Loading [ " + fname + " ]");

        File ifle = new File(fname);
        long sizt = ifle.length();
        FileInputStream fin  = new FileInputStream(ifle);
        try {
        InputStreamReader inr = new InputStreamReader(fin, encoding);
        BufferedReader ins = new BufferedReader(inr);
        // Only the starting capacity comes from the byte length; the vector grows as needed.
        Vector   intm = new Vector((int)(10 + sizt/8)); // gross guesstimate of number of lines/words.

        // For returning a vector of lines or words as strings.
        String[] outTo = null;
        String   inLin = null;
        int      wdct  = 0;

        if(inByLines)
            for(inLin = ins.readLine(); inLin != null; inLin = ins.readLine()) {
                wdct++;

                if(toCase == CASE_TO_LOWER)
                    inLin = inLin.toLowerCase();
                else
                if(toCase == CASE_TO_UPPER)
                    inLin = inLin.toUpperCase();

                if (traceFile > 1)
                    System.out.println(inLin);

                intm.addElement(inLin);
            }
        else {
            // Need a space char in the file between the end of one line and the beginning of the next
            // for StreamTokenizer to keep seperate words on seperate lines, but also enclose ""s and #s.
            StreamTokenizer stw = new StreamTokenizer(ins);

            stw.resetSyntax();
            // Every byte is treated as a word character, so quotes, '#' and digits stay inside
            // words; only space and tab through CR (9-13) separate tokens.
            stw.wordChars(0, 255);   // Don't ignore anything.
            stw.whitespaceChars(32, 32);
            stw.whitespaceChars(9, 13);

            int tok = 0;
            for(boolean EOF = false; !EOF;) {
                try {
                    tok = stw.nextToken();
                }   catch (IOException ionet) {
                    EOF = true;
                    break;
                }

                switch (tok) {
                        case StreamTokenizer.TT_EOF :
                            EOF = true;
                            break;

                        case StreamTokenizer.TT_WORD:
                            wdct++;
                            inLin = stw.sval.trim();

                            if(toCase == CASE_TO_LOWER)
                                inLin = inLin.toLowerCase();
                            else
                            if(toCase == CASE_TO_UPPER)
                                inLin = inLin.toUpperCase();

                            if (traceFile > 1)
                                System.out.println(inLin);

                            intm.addElement(inLin);
                            break;

                        default:
                            break;
                }
            }
        } // end else (read by words)

        // wdct counts exactly the elements added to intm, so the array is filled completely.
        outTo = new String[wdct];

        intm.copyInto(outTo);

        return outTo;
        } finally {
            fin.close();
        }
    } // end of readFile()

    /*------------------------------------------------------------------------------
     * memSnapshot - Debugging tool used to monitor memory leaks. Writes the current
     * memory statictics followed by 'msg' on one line.
     * Output example:
     *   Mem: 567k/2097m  Chg: 56k | Case1
     *------------------------------------------------------------------------------*/
    private static Runtime rto = Runtime.getRuntime();

    /**
     * Filled once at class load so the first snapshot reports the change since then.
     */
    private static long MemTot = rto.totalMemory(),
    MemFree = rto.freeMemory(),
    PrevMemTot,
    PrevMemFree,
    MemChg;

    public static void memSnapshot( String msg ) {
        PrevMemTot  = MemTot;
        PrevMemFree = MemFree;
        MemTot = rto.totalMemory();
        MemFree = rto.freeMemory();
        // A positive change means used memory went down since the previous call; a negative one
        // means it grew.
        MemChg = PrevMemTot - PrevMemFree - (MemTot - MemFree);
        System.out.println("Mem: " + MemToStr(MemFree,'m') + "/" +
                             MemToStr(MemTot,'m') + "\t" +
                             "Chg: " + MemToStr(MemChg,'k') + "\t| " + msg );
    }

    /*--------------------------------------------------------------------------
     * MemToStr - Returns a string representing a byte value stated in either
     * megabytes or kilobytes.
     *
     * Given the value of amount in bytes and the appropriate unit value:
     * unit: 'm' converts amount to megabytes
     *       'k' converts amount to kilobytes
     *--------------------------------------------------------------------------*/
    public static String MemToStr( float amount, char unit ) {
        // Decimal units are used (1 000 000 per 'm', 1000 per 'k'); any other unit character
        // leaves the value in bytes.
        float isKmOrBt = ( unit == 'm' ? 1000000 :
                             ( unit == 'k' ? 1000 : 1 ) );
        return units( (float)amount, isKmOrBt, " " + unit + 'b' );
    } // end MemToStr( char )

    public static String MemToStr( float amount, String unit ) {
        float isKmOrBt = ( unit.indexOf("m") >= 0  ? 1000000 : ( unit.indexOf("k") >= 0 ? 1000 : 1 ) );
        return units( (float)amount, isKmOrBt, unit + "b" );
    } // end MemToStr( String )

    public static String units( double amount, double base, String suffix ) {
        // Adding .0005 and then cutting to 3 decimals rounds half up, e.g. 1.2345 becomes 1.235.
        // Zero base is treated as 1 so the division cannot fail. Scientific notation such as
        // "1.5E-4" is kept whole, because cutting it would drop the exponent.
        String temp = Double.toString(amount/(base==0? 1: base) +.0005); // added .0005 for rounding.
        int dp = temp.indexOf('.');
        if( dp < 0 )
            return temp + suffix;   // let's just go home.
        else
        {
            int length;
            if( temp.indexOf('E') > 0 )
                length = temp.length();
            else
                length = Math.min( dp+4, temp.length() );
            return temp.substring( 0, length ) + suffix;
        }
    } // end units

    /* * * * * * * * * * * * * * * * * * * * * * * * * * *  * * * * * * * * * * * * * * *
     * binSearch
     *
     * Binary searches the sorted array of Objects for key, comparing against the
     * elements' toString() values.  Returns the index of the first element that is
     * lexicographically greater than or equal to key, i.e. the position at which key
     * would be inserted to keep the sequence sorted.
     *
     * This binSearch is case-sensitive. Uppercase letters are sorted
     * before lowecase ones.
     */
    public static int binSearch(final Object[] sortedArray, final String key) {
        int lbound = -1;
        int ubound = sortedArray.length;
        int midpt;

        while(ubound - lbound > 1) {
            midpt = (lbound + ubound) / 2;
            // Invariant: every element at or below lbound sorts before key and every element at or
            // above ubound does not. Starting at -1 and length allows an answer of 0 or length;
            // for an empty array the result is 0.
            if(key.compareTo(sortedArray[midpt].toString()) <= 0)
                ubound = midpt;
            else
                lbound = midpt;
        }
        return ubound;
    } // end binSearch

    public static int binSearch(Vector sortedVector, final String key) {
        int lbound = 0;
        int ubound = -1;
        int midpt;

        // lbound is -1 here, the same as in the array version, so an empty vector gives 0.
        lbound = ubound;
        ubound = sortedVector.size();

        while(ubound - lbound > 1) {
            midpt = (lbound + ubound) / 2;
            if(key.compareTo(sortedVector.elementAt(midpt).toString()) <= 0)
                ubound = midpt;
            else
                lbound = midpt;
        }
        return ubound;
    } // end binSearch
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * *  * * * * * * * * * * * *
     * getUserInput
     * - displays the String 'Prompt' to the System.out and
     *   expects an input at the command line to be returned.
     */
    public static String getUserInput(String Prompt) throws IOException {
        try {
            BufferedReader data = new BufferedReader( new InputStreamReader(System.in));
            // Throws NullPointerException if the input stream has already ended.
            System.out.println(Prompt); return data.readLine().trim();
        }
        finally {}
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * getting a larger prime
     * getting a smaller prime
     * code to determine prime numbers
     */
    public static int findLargerPrime(int number) {
        // Starts from the next odd number above number; any input below 1 gives 1.
        if(number < 1) return 1;
        else number += (number % 2 == 0 ? 1 : 2 );

        while(! GeneralUtils.isPrime(number) ) number += 2;
        return number;
    }

    public static int findSmallerPrime(int number) {
        // Inputs below 2 give 1. For 2 or 3, 1 is returned, since isPrime(1) is true.
        if(number < 2) return 1;
        else number -= (number % 2 == 0 ? 1 : 2 );

        while(! GeneralUtils.isPrime(number) ) number -= 2;
        return number;
    }

    public static boolean isPrime(int number) {
        // Even numbers, including 2, count as not prime here, and 1 counts as prime. Trial
        // division only uses odd divisors up to the square root.
        if ( number % 2 == 0 || number < 1 ) return false;
        for (int i=3; i*i <= number; i += 2) if ( number % i == 0 ) return false;
        return true;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * String replace( source, from"", "to")
     */
    public static String replace(String source, String from, String to) {

        // intially twice as much as source length
        StringBuffer buffer = new StringBuffer(1 + (source.length() + to.length()) * 2);

        int fromLenghth = from.length();

        // start0 + fromLenghth always marks the end of the previous match, and before the first
        // match it is 0. An empty from string would match at every position without advancing, so
        // it is not a valid argument.
        int start0 = -fromLenghth;
        int start2 = source.indexOf(from);

        while (start2 >= 0) {
            buffer.append(source.substring(start0 + fromLenghth, start2));
            buffer.append(to);
            start0 = start2;
            // Searching again after the whole match means matches never overlap, e.g. replacing
            // "aa" in "aaa" changes only the first two characters.
            start2 = source.indexOf(from, start0 + fromLenghth);
        }

        buffer.append(source.substring(start0 + fromLenghth));

        return buffer.toString();
    }

    public static String appendSpaces(String s, int nsp) {
        return appendSpaces(s, nsp, false);
    }

    /**
     * Adds spaces to the given value.
     * @param s the value to pad; null is treated as an empty string
     * @param nsp total size of the new string.
     * @param left true to pad on the left, false to pad on the right
     * @return the padded string
     */
    public static String appendSpaces(String s, int nsp, boolean left) {

        // The loop only lengthens, so strings already at or over nsp come back as they are.
        String a = ("" + (s == null ? "" : s));

        if(left)
            for(; a.length() < nsp; a = " " + a);
        else
            for(; a.length() < nsp; a += " ");

        return a;
    }

    public static String noLongerThan(String inString, int maxLen) {

        // A null input is treated as length 0. Cut strings end in "..." within maxLen characters,
        // e.g. ("abcdef", 5) gives "ab...". Below 3 only dots remain.
        if (maxLen < (inString == null ? 0 : inString.length())) {

            if (maxLen <= 0)
                return "";
            else
            if (maxLen >= 3)
                return inString.substring(0, maxLen -3) + "...";
            else
                return "...".substring(0, maxLen);
        }
        else
            return inString != null ? inString : "";
    }

    public static String wrapText(String text, int maxLineLen) {

        try {
            if(text == null) return tiny;

            if(maxLineLen <= 0) return text;

            StringTokenizer st = new StringTokenizer(text, STR_ST_DELIMS);

            StringBuffer result = new StringBuffer(text.length() + 10);

            String tk = null;
            int    llen = 0;
            int    wlen = 0;

            boolean hasMore = st.hasMoreTokens();

            for(; st.hasMoreElements();) {
                tk = st.nextToken();
                wlen = tk.length();

                // Words are added to the current line while line, separator and word together stay
                // under maxLineLen. When the tokens run out the loop leaves through hasMore, which
                // ends the text with no trailing line break.
                for(; llen + wlen + 1 < maxLineLen; wlen = tk.length()) {
                    if(llen > 0) {
                        result.append(" " + tk);
                        llen += 1 + wlen;
                    } else {
                        result.append(tk);
                        llen += wlen;
                    }

                    if(st.hasMoreTokens())
                        tk = st.nextToken();
                    else {
                        hasMore = false;
                        break;
                    }
                } // end for(llen + tk.length + 1 < maxLineLen)

                if (!hasMore)
                    break;

                if(llen > 0)
                    result.append(EOL);

                // tk.length is still valid.
                for(; wlen > maxLineLen; wlen = tk.length()) {
                    result.append(tk.substring(0, maxLineLen) + EOL);
                    tk = tk.substring(maxLineLen);
                }

                result.append(tk);
                llen = wlen;
            } // end for(st.hasMoreElements

            return result.toString();
        }
        catch ( Exception w ) {
            System.out.println("Exception wrapping text :");
            w.printStackTrace();
        }
        return text; // this should not fail but just in case
    } // end wrapText

    /**
     * Sorts the Vector of GraphicalEntity(or descendants) objects by
     * field coordinates in the system(0, 0).
     */
    public static Vector sortNodesByCoords(Vector unsorted, boolean xSorted, int sortType, DrawingContext dc) {
        return GeneralUtils.sortEntitysByCoords(unsorted, xSorted, sortType, dc);
    }

    public static Vector sortEntitysByCoords( /*const*/ Vector unsorted, boolean xSorted, int sortType, DrawingContext dc) {

        int unl = unsorted.size();

        DrawingContext dco = dc;

        if (dco == null) dco = new DrawingContext(); // autoFree as local...

        SortableVector sorted = new SortableVector(unl +1);

        if(sortType == BY_IDS) {
            for(int ci = 0; ci < unl; ci++) {
                // Ids shorter than 12 characters throw here; the first 12 characters must be
                // fixed-width so the index always starts at position 12.
                String id =  ((GraphicalEntity)(unsorted.elementAt(ci))).getId().toString().substring(0,12);
                String tn = Integer.toString(ci);
                sorted.addElement( id + "" + tn);
            }
        } else {
            final String b6 = "     ";
            int x = 0, y = 0;
            boolean fuzzy = (sortType == BY_COORDS_FUZZY ? true : false );
            for(int ci = 0; ci < unl; ci++) {
                Rectangle rct = ((GraphicalEntity)unsorted.elementAt(ci)).getBounds(dco);
                x = (int)rct.getCenterX();
                y = (int)rct.getCenterY();

                String sx, sy;

                if(fuzzy) {
                    // sort by coords into boxes
                    y -= y % 60;
                    x -= x % 60;

                    sx = Integer.toString(y);
                    sy = Integer.toString(x);
                } else {
                    // sort precise coords
                    sx = Integer.toString(y);
                    sy = Integer.toString(x);
                }

                String tn = Integer.toString(ci);
                // Each key is three right-aligned 6-character columns (primary, secondary, index),
                // so plain string sorting gives numeric order for non-negative values of up to 6
                // digits. Example: y=120, x=60, ci=3 with xSorted gives "   120    60     3".
                String sr = (xSorted?
                                b6.substring(0, 6 - sx.length()) + sx + b6.substring(0, 6 - sy.length()) + sy +
                                b6.substring(0, 6 - tn.length())+ tn
                                :
                                b6.substring(0, 6 - sy.length()) + sy + b6.substring(0, 6 - sx.length()) + sx +
                                b6.substring(0, 6 - tn.length())+ tn );
                sorted.addElement( sr );
            }
        } // end else(ids)

        sorted.sort();

        Vector result = new Vector(unl +1);

        int ni = 0;
        for(int ci = 0; ci < unl; ci++) {
            // Characters from 12 on hold the original index in both key formats: after two
            // 6-character columns, or after the 12-character id prefix. Duplicate coordinates or
            // ids still sort apart because the index is appended.
            ni = Integer.parseInt(((String)sorted.elementAt(ci)).substring(12).trim());
            result.addElement(unsorted.elementAt(ni));
        }

        // the only diff if there was dc passed in the param is orig. scale.
        if( dco != dc)
            for(int ci = 0; ci < unl; ci++)
                ((GraphicalEntity)unsorted.elementAt(ci)).clearComputedData(dco);

        return result;
    } // end sortEntitysByCoords

    /**
     * Sets the component's font to FONT_TAHOMA_11, the default label font.
     *
     * @param jc
     *            jcomponent into which font is to be set
     */
    public static void setFontTahoma11(JComponent jc) {
        if (jc == null) return;
        jc.setFont(FONT_TAHOMA_11);
    }

    public static void setFontTahoma11(Component jc) {
        if (jc == null) return;
        jc.setFont(FONT_TAHOMA_11);
    }

    /**
     * returns the contents of a Hashtable in a String, sorted by keys.
     *
     * @param values Hashtable<Object keys, Object values>
     *
     * @return a String representation of values.
     */
    public static String HashtableToString_keysSorted(Hashtable values) {

        if (values == null)
            return "";

        StringBuffer sb = new StringBuffer(values.size() *20);

        Enumeration e = values.keys();

        // Keys must be mutually comparable for the sort; the output lists "key=<tab>value" per
        // line.
        SortableVector sk = new SortableVector(e);

        // sort keys.
        sk.sort();

        for (int a = 0; a < sk.size(); a++) {
            Object key = sk.elementAt(a);
            Object value = values.get(key);
            sb.append(key);
            sb.append("=\t");
            sb.append(value);
            sb.append(LINE_BREAK);
        }

        return sb.toString();
    }

    /**
     * returns the contents of a Hashtable in a String, sorted by values.
     *
     * @param values Hashtable<Object keys, Object values>
     *
     * @return a String representation of values.
     */
    public static String HashtableToString_elemsSorted(Hashtable values) {

        if (values == null)
            return "";

        Enumeration e = values.keys();

        // Values and keys are joined with this marker so sorting orders by the value's text.
        // Splitting takes its first occurrence, so a value that contains the marker is split in
        // the wrong place.
        final String SEP = "_:::_";

        SortableVector sk = new SortableVector(values.size());

        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Object value = values.get(key);
            sk.addElement("" + value + SEP + key);
        }

        // sort elements.
        sk.sort();

        StringBuffer sb = new StringBuffer(values.size() *20);

        for (int a = 0; a < sk.size(); a++) {
            String el = (String) sk.elementAt(a);

            int sep = el.indexOf(SEP);
            String v = el.substring(0, sep);
            String k = el.substring(sep + SEP.length(), el.length());

            sb.append(k);
            sb.append("=\t");

            sb.append(v);
            sb.append(LINE_BREAK);
        }

        return sb.toString();
    }

    /**
     * Returns a string representation of the Vector. Each value is made its own
     * line.
     */
    public static String VectorToString(Vector values) {

        if (values == null)
            return "";

        String result = "";

        for (int a = 0; a < values.size(); a++)
            result += " " + values.elementAt(a).toString() + "\n";

        return result;
    }

    /**
     * returns a String representation of values. Values should not be changin while this method executes!!
     */
    public static String EnumerationToString(Enumeration values) {

        if (values == null)
            return "";

        String result = "";

        while (values.hasMoreElements()) {
            result += " " + values.nextElement().toString() + "\n";
        }

        return result;
    }

    public static boolean fuzzyStringContains(String str, String substr) {

        str = normalizeString(str);

        substr = normalizeString(substr);

        int a = str.indexOf(substr);

        return a >= 0;
    }

    /**
     * Changes String str so that it fits JAVA definition of String with no \r
     * variants and no artificial wrapping.
     */
    public static String normalizeString(final String str0) {
        return normalizeString(str0, true);
    }

    public static String normalizeString(final String str0, boolean turnLowerCase) {

        if(str0 == null) return "";

        String str = str0;

        // J A V A Strings do NOT contain any OS specific data!!!!

        if(turnLowerCase) str = str.toLowerCase();

        // The platform line separator is replaced before a bare "\n" so a "\r\n" pair becomes one
        // space rather than leaving a "\r".
        str = replace(str, LINE_BREAK, " ");
        str = replace(str, "\n", " ");
        str = replace(str, CHAR_TAB + "", " ");

        String str2 = str + "";

        // Collapse runs of spaces; single spaces must stay.
        for( ; ; str2 += "") {
            str2 = replace(str, "  ", " ");
            if(str2.equals(str))
                break;
            else
                str = str2 + "";
        }

        return str.trim();
    }

    public int getDeveloperVersion() {
        return new Integer("7");
    }

    /**
     * buildnumber-version mapping
     */
    public static Hashtable getBuildNumbersMap() {
        return _builds;
    }

    private static Hashtable _builds = new Hashtable();

    public static final String LOWEST_BUILD_NUMBER = "3.00.00.99";

    public static final String SERVER_VERSION_5_03 = "5.03";

    public static final String BUILD_NUMBER_KEY = "server.build.number";

    public static final String DEVELOPER_SERVER_VERSION_KEY = "developer.server.version";

    public static final String DEVELOPER_CLIENT_VERSION_KEY = "developer.client.version";

    public static final String DEVELOPER_VERSION = "7";

    public static final int SHORT_URL_VERSION_0 = 5;

    public static final int SHORT_URL_VERSION_1 = 6;

    public static final int SHORT_URL_VERSION_MAX = 6;

    public static final int HOME_FOLDERS_VERSION = 7;

    static {

        // Build number format: major.nn.nn.nn, e.g. 3.10.00.01

        _builds.put("3.0fap", "3.00.00.01");
        _builds.put("3.0fkp", "3.00.00.01");
        _builds.put("3.10c", "3.10.00.01");
        _builds.put("4.06a", "4.06.00.01");
        _builds.put("4.07 RC1", "4.07.00.01");
        _builds.put("4.07 RC2", "4.07.00.02");
        _builds.put("4.07 RC3", "4.07.00.03");
        _builds.put("4.07 RC4", "4.07.00.04");
        _builds.put("4.10 RC1", "4.10.00.01");
        _builds.put("4.10 RC2", "4.10.00.02");

        // NO! DO NOT ADD NEW BUILD NUMBERS MAPPINGS FOR 3.11, 4.0, 4.01, 4.02, 4.05 !!!!
    }

    /**
     * createArtificialBuildNumber
     *
     * @param version string
     * @return buildnumber in form "n.00.00.00"
     */
    public static String createArtificialBuildNumber(String version) {
        int major  = 0;
        int idx   = 0;
        String sv = null;

        try {
            idx = version.indexOf('.');
            sv = idx > 0 ? version.substring(0, idx) : version;
            major = Integer.parseInt(sv);
        } catch(Exception e) {
            major = 0;
        }

        return Integer.toString(major) + ".00.00.00";
    }

    /**
     * isValidBuildNumber
     *
     * @param str
     * @return boolean
     */
    public static boolean isValidBuildNumber(String str) {
        int p = 0;
        int sz  = str.length();
        // Throws on an empty string. The loop stops at the first non-digit or at the last
        // character, so p==0 means there is no leading digit.
        char c = str.charAt(p);

        while(c >= '0' && c <= '9' && p < sz -1)
            c = str.charAt(++p);

        if(p == 0 || p == sz || c != '.')
            return false;

        c = str.charAt(p); // '.'

        String strFix = str.substring(p);

        if(strFix.length() != 9) return false; // ".nn.nn.nn"

        for(int i=0; i<9; i+=3) {
            c = strFix.charAt(i);

            if(c != '.')
                return false;

            c = strFix.charAt(i+1);

            if(c < '0' || c > '9')
                return false;

            c = strFix.charAt(i+2);

            if(c < '0' || c > '9')
                return false;
        }

        return true;
    } // end isValidBuildNumber

    /**
     * versionToBuildNumber
     * - can understand "beta" eg: "3.10.17 bEta 17", "3.10.16 BETA 9", "3.10.0 Beta 77"
     * - also accepts a valid build number such as 3.10.00.01 and returns it unchanged.
     *
     * @return the build number in form "n.nn.nn.nn", the last group being the
     *  beta number ("00"-"98") or "99" when not a beta.
     */
    public static String versionToBuildNumber(/* const */ String version) {

        if (version == null)
            throw new NullPointerException("version");

        String origVersion = version;

        version = version.trim();

        // Is the version to buildnumber conversion already known?
        String build = null;
        String sep = null;
        // Known names such as release candidates are mapped first; the key must match the trimmed
        // version exactly.
        build = (String) _builds.get(version);

        if (build != null)
            return build;

        if (isValidBuildNumber(version))
            return version;

        // could be "3.10.00-beta", "4.03.00-beta"
        int beta = version.indexOf('b');
        if (beta < 0)
            beta = version.indexOf('B');

        String basever = null;
        String beta_t = null; // "01", "98"
        if (beta < 0) {
            basever = version;
            beta_t = "" + 99;
        } else {
            int beta_text_size = "beta".length();
            String betaend = version.substring(beta, beta + beta_text_size);

            if (betaend.equalsIgnoreCase("beta")) {
                // could still be: "03 beta"
                basever = version.substring(0, beta); // "03 "
                beta_t = version.substring(beta + beta_text_size);

                if (beta_t == null)
                    beta_t = "";

                beta_t = beta_t.trim();

                if (beta_t.equals("99"))
                    throw new NumberFormatException("In version \"" + version + "\" there can only be integers from 0 to 98 after \"Beta\"");

                // OK, beta_t == 01-98
            } else {
                throw new NumberFormatException("The version string \"" + origVersion + "\" contains the character '" + version.charAt(beta)
                        + "' but it does not contain the string \"Beta\" or \"beta\". It seems to contain \"" + betaend + "\"");
            }
        }

        if (basever == null)
            basever = "";

        basever = basever.trim();

        // at this point, we've got something like " 03.1.0 "
        // Strip off the number before ".", and comb it thru.
        int basever_size = basever.length();

        if (basever_size == 0)
            throw new NumberFormatException("Version \"" + version + "\" must begin with a digit.");

        char start = basever.charAt(0);
        if (start < '0' || start > '9')
            throw new NumberFormatException("Version \"" + version + "\" must begin with a digit.");

        start = basever.charAt(basever_size - 1);
        if (start < '0' || start > '9')
            throw new NumberFormatException("In version \"" + version + "\" the portion \"" + basever + "\" must end with a digit.");

        // Convert the number (which may contain two dots and numbers less then 100) and convert it to the three groupings (2 digits per grouping)
        Vector nums = new Vector();

        int i = 0;
        String rest = basever;

        // Splits on dots; "3.1" gives ["3", "1"], which is padded below to "3.01.00".
        i = rest.indexOf('.');
        while (i >= 0) {
            nums.addElement(rest.substring(0, i));
            rest = rest.substring(i + 1);
            i = rest.indexOf('.');
        }

        // Make sure that we also add the last item to the vector of nums
        nums.addElement(rest);

        int numLength = nums.size();

        if (numLength == 0)
            throw new NumberFormatException("Version \"" + version + "\" appears to contain no version number.");

        if (numLength > 3)
            throw new NumberFormatException("Version \"" + version + "\" contains too many '.' characters.");

        // append zeroes if the number of groupings is less than 3
        while (numLength < 3) {
            nums.addElement("00");
            numLength++;
        }

        String result = "";

        // Validate the groups
        for (i = 0; i < numLength; i++) {

            String tmp = (String) nums.elementAt(i);

            try {
                Integer.parseInt(tmp);
            } catch (Exception e) {
                throw new NumberFormatException("In version \"" + version + "\" the portion \"" + basever + "\" is not valid.");
            }

            // prepend or append the grouping
            if (i == 0)
                result = tmp;
            else {
                // Format the groupings with leading '0'
                if (tmp.length() == 1)
                    result += "." + "0" + tmp;
                else
                    if (tmp.length() == 2)
                        result += "." + tmp;
                    else
                        throw new NumberFormatException("In version \"" + version + "\" the portion \"" + tmp + "\" can only contain 2 digits.");
            }
        } // end for

        // Process the Beta number
        int ibeta_t = 0;

        if (beta_t == null)
            beta_t = "";

        beta_t = beta_t.trim();

        // See if it is integer
        try {
            // An empty beta number, as in "3.10 beta", fails here; negative text passes parseInt
            // but is caught by the final check.
            ibeta_t = Integer.parseInt(beta_t);
        } catch (Exception e) {
            throw new NumberFormatException("In version \"" + version + "\" there can only be integers from 0 to 98 after \"Beta\"");
        }

        // Format the beta number with leading '0'
        if (beta_t.length() == 1)
            beta_t = "." + "0" + beta_t;
        else
            if (beta_t.length() == 2)
                beta_t = "." + beta_t;
            else
                throw new NumberFormatException("In version \"" + version + "\" the portion \"" + beta_t + "\" can only contain 2 digits.");

        result += beta_t;

        // Final check on the assembled result; the caller gets a NumberFormatException rather than
        // a malformed build number, and a console line with three BEL characters is printed first.
        if (!isValidBuildNumber(result)) {
            System.out.println("\007\007\007BIG ERROR!!!! Converted version " + origVersion + " to invalid buildNumber " + result);
            throw new NumberFormatException("Converted version " + origVersion + " to invalid buildNumber " + result);
        }

        return result;
    } // end versionToBuildNumber

} // end file GeneralUtils.java
