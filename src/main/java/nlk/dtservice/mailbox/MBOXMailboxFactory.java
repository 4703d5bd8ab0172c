package nlk.dtservice.mailbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

//=============================================================================
/**	Class to create, check and open MBOX mailbox files.
 */

public class MBOXMailboxFactory
    implements MailboxFactory, MBOXConstants
{
    //=========================================================================

    /**	Create a new MailboxFactory
     */
    public MBOXMailboxFactory()
    {
    }

    //=========================================================================

    /**	Create a new mailbox file name given with one default email message
     *  in the form of that for MBOX type mailboxes.
     *  @param	fileName the file name of the mailbox you want to create.
     *  @return	true if successful and false if not created (e.g., the file
     *          already exists.
     *  @exception	FileNotFoundException The mailbox file could not be found
     *                                etc.
     *  @exception	UnsupportedEncodingException The encoding of the byte
     *                  stream cannot be converted to a Java standard "char"
     *                  string.
     *  @exception  IOException General input/output exception such as a disk
     *                is full etc.
     */
    public boolean create (String fileName)
        throws FileNotFoundException, UnsupportedEncodingException, IOException
    {
        // Returns false without writing anything if the file already exists, so an existing
        // mailbox is never overwritten.
        boolean result = false;
        LineOutputStream out = null;

        // check for file already existing:
        File file = new File(fileName);
        if (!file.exists())
        {
            try
            {
                // Line endings are written as LF only, matching the '\n' characters in the buffer.
                out = LineOutputStream.getLFOutputStream(
                                 new FileOutputStream(fileName, false));

                // One timestamp is used for the "From " line, the Date header and the X-IMAP
                // value, so all three agree.
                Date now = new Date();
                StringBuffer buffer = new StringBuffer();
                buffer.append("From ");
                buffer.append("MAILER-DAEMON");
                buffer.append(' ');
                buffer.append(LOCAL_DATE_FORMAT.format(now));
                buffer.append('\n');
                buffer.append("Date: ");
                buffer.append(RFC822_DATE_FORMAT.format(now));
                buffer.append('\n');
                buffer.append("From: ");
                buffer.append("Mail System Internal Data");
                buffer.append(' ');
                buffer.append('<');
                buffer.append("MAILER-DAEMON");
                buffer.append('@');
                buffer.append("LOCALHOST");
                buffer.append('>');
                buffer.append('\n');
                buffer.append("Subject: ");
                buffer.append("DON'T DELETE THIS MESSAGE -- FOLDER INTERNAL DATA");
                buffer.append('\n');
                buffer.append("X-IMAP: ");
                // The X-IMAP line holds two 10-digit decimal fields: one from now.getTime() and
                // one fixed at zero.
                buffer.append(
                     IntegerFormatter.to10DigitDecimalString(now.getTime()));
                buffer.append(" 0000000000\n");
                buffer.append("Status: RO\n\n");
                buffer.append("This text is part of the internal format of your mail folder, and is not\na real message.  It is created automatically by the mail system software.\nIf deleted, important folder data will be lost, and it will be re-created\nwith the data reset to initial values.");
                buffer.append('\n');
                buffer.append('\n');

                // The text is encoded as US-ASCII, so it must contain only ASCII characters.
                out.write (buffer.toString().getBytes("US-ASCII"));
                result = true;
            }
            finally
            {
                if (out != null) {
                    out.close();
                }
            }
        }
        return result;
    }

    //=========================================================================

	/**	Check to see if the given mailbox is actually a mailbox of correct
	 *  format.
	 *  @param	fileName the name of the file to check.
	 *  @return	true if successfully matched the mbox pattern.
	 */
    public boolean isValid(String fileName)
        throws FileNotFoundException, IOException
    {
        boolean valid = false;

        File file = new File(fileName);
        FileInputStream fis = null;
        if (file.exists() && file.isFile())
        {
            try
            {
                fis = new FileInputStream(file);
                // Only the first 1023 bytes are read and the last byte is kept at zero. Every scan
                // below stops at a 0 or a newline, so it can never run past the array.
                byte[] buffer = new byte[1024];
                Arrays.fill(buffer, 0, buffer.length, (byte)0);
                int readin = fis.read (buffer, 0, buffer.length-1);
                if (readin >= 0)
                {
                    int i = 0;
                    // This starts as '\n' so that a file with no leading whitespace counts as
                    // starting a line. After leading whitespace, the last skipped character must
                    // be a newline, or the file is rejected.
                    char nextChar = '\n';
                    // skip leading CR, NL, SPACE and TAB:
                    for (;(buffer[i]==13 ||buffer[i]==10
                           ||buffer[i]==32 || buffer[i]==9);i++)
                    {
                        nextChar = (char)(buffer[i] & 0xff);
                    }

                    // now either at message start or just after last blank
                    // line and first line:
                    valid = (nextChar == '\n') && isValidString(buffer, i);
                }
            }
            finally
            {
                if (fis != null) {
                    fis.close();
                }
            }

        }
        return valid;
    }

    //=========================================================================

	/**	Check to see if the buffer of bytes contains the correct bytes
	 *  indicating that the file is in MBOX mailbox format.
	 *  @param	buffer the bytes.
	 *  @param	offset the index of the first line in the buffer.
	 *  @return	true if the first line looks like an mbox "From " line.
	 */
    private boolean isValidString (byte[] buffer, int offset)
    {
        // Checks the "From " separator line by hand instead of with a
        // regular expression:
        //   From <sender> DAY MMM DD HH:MM[:SS] [TZ] [YYYY] [remote from ...]
        int textEnd = 0;
        boolean valid = false;
        // Fail Fast:
        if (buffer[offset] != 70  // 'F'
            || buffer[offset+1] != 114 // 'r'
            || buffer[offset+2] != 111 // 'o'
            || buffer[offset+3] != 109 // 'm'
            || buffer[offset+4] != 32) {  // ' ' SPACE
            return valid;
        }
        int i = offset+5;
        while ((buffer[i] != 0) && (buffer[i] != 10)) { // NL
            i++;
        }
        textEnd = i;
        // If no newline occurred in the bytes read, the first line is incomplete and the result is
        // false.
        if (buffer[textEnd] != 0) // NULL
        {
            if (buffer[textEnd-1] == 13) { // CR
                textEnd--;
            }
            // A shorter line cannot hold the sender and the date fields, so it is rejected before
            // any backward indexing.
            if (textEnd - offset < 41) {
                return valid;
            }
            // find the last SPACE on the line:
            i = -1;
            while (buffer[textEnd+i] != 32) { // SPACE
                i--;
            }
            // skip an optional " remote from <host>" suffix:
            if ((buffer[textEnd+i-1] == 109) // 'm'
                 && (buffer[textEnd+i-2] == 111) // 'o'
                 && (buffer[textEnd+i-3] == 114) // 'r'
                 && (buffer[textEnd+i-4] == 102) // 'f'
                 && (buffer[textEnd+i-5] == 32) // SPACE
                 && (buffer[textEnd+i-6] == 101) // 'e'
                 && (buffer[textEnd+i-7] == 116) // 't'
                 && (buffer[textEnd+i-8] == 111) // 'o'
                 && (buffer[textEnd+i-9] == 109) // 'm'
                 && (buffer[textEnd+i-10] == 101) // 'e'
                 && (buffer[textEnd+i-11] == 114) // 'r'
                 && (buffer[textEnd+i-12] == 32)) { // SPACE
                textEnd = textEnd + i - 12;
            }

            // Fail Fast again:
            // minimum length of the remaining line:
            int substringLength = 27;
            // After a "remote from" suffix is removed, at least 27 bytes must remain from "From "
            // to the end of the date.
            if (textEnd - offset < substringLength) {
                return valid;
            }

            // locate the end of the time field, allowing for an optional
            // year and/or numeric time zone after it:
            int startIndex = 0;
            // startIndex becomes the offset from textEnd to the space after the time field. For
            // example, a line ending "12:34:56 2001" has a space at -5 and ':' at -8, which gives
            // -5. Zero means the line has no known layout.
            if (buffer[textEnd-5] == 32) { // SPACE
                if (buffer[textEnd-8] == 58) { // ':'
                    startIndex = -5;
                } else if (buffer[textEnd-9] == 32) { // SPACE
                    startIndex = -9;
                } else if ((buffer[textEnd-11] == 32) // SPACE
                           && (buffer[textEnd-10] == 43 || // '+'
                               buffer[textEnd-10] == 45)) { // '-'
                    startIndex = -11;
                }
            } else if (buffer[textEnd-4] == 32) { // SPACE
                if (buffer[textEnd-9] == 32) { // SPACE
                    startIndex = -9;
                }
            } else if ((buffer[textEnd-6] == 32) // SPACE
                       && (buffer[textEnd-11] == 32) // SPACE
                       && (buffer[textEnd-5] == 43 || // '+'
                           buffer[textEnd-5] == 45)) { // '-'
                startIndex = -11;
            }

            // If no known date and time layout matched, the line is rejected.
            if (startIndex == 0) {
                return valid;
            }

            // the time must be HH:MM or HH:MM:SS:
            if (buffer[textEnd+startIndex-3] != 58) { // ':'
                return valid;
            }
            // This steps back over "HH:MM:SS" (9 bytes with the space) or "HH:MM" (6 bytes) to
            // reach the space before the time.
            if (buffer[textEnd+startIndex-6] == 58) { // ':'
                startIndex -= 9;
            } else {
                startIndex -= 6;
            }

            // Return valid if the "DAY MMM DD " fields are separated:
            valid
                  = (buffer[textEnd+startIndex] == 32 // SPACE
                     && buffer[textEnd+startIndex-3] == 32 // SPACE
                     && buffer[textEnd+startIndex-7] == 32 // SPACE
                     && buffer[textEnd+startIndex-11] == 32  // SPACE
                    );
        }
        return valid;
    }
    
    //=========================================================================

	/**	Get the mailbox for the given mailbox in this implementer's format:
	 *  @param	fileName Get the mailbox for the data at the given file name
	 */
    public Mailbox getMailbox (String fileName)
        throws FileNotFoundException, IOException
    {
        // Opening does not check the format; isValid must be called separately.
        return new MBOXMailbox(fileName, this);
    }
}
