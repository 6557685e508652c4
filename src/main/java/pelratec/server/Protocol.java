package pelratec.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * Superclass for the server-side protocols.
 *
 */

public class Protocol
{
    // protocol codes
    public static final int kBaseProtocol                = 0;
    /**
     * Codes a client sends as an int in the handshake. ServerSocketHandler picks the protocol
     * subclass by matching against these.
     */
    public static final int kRemoteControlProtocol       = 1;
    public static final int kVisualizerProtocol          = 2;

    // error codes for communication with clients
    public static final int kProtocolOk                  = 0;
    /**
     * Handshake reply codes, written back as an int. Only kProtocolOk is followed by a working
     * session.
     */
    public static final int kInvalidProtocolRequested    = 1;
    public static final int kProtocolAlreadyInUse        = 2;

    protected Resources fResources = new Resources();
    protected Messages fMessages;

    // connection info
    protected InetAddress fIP;
    protected DataInputStream fIn;
    protected DataOutputStream fOut;
    /**
     * The handler thread keeps calling communicateWithClient while this is true. Nothing here sets
     * it back to true after the constructor, so once cleared the session ends.
     */
    protected boolean fIsOperational;

    /**
     * Constructor reads input and outputstreams from the supplied parameters
     * and sets the fIsOperational flag to true.
     * @param IP address that belongs to the input and output streams
     * @param in data input stream for reading data from the client
     * @param out data output stream for writing data to the client
     */
    public Protocol(InetAddress IP, DataInputStream in, DataOutputStream out)
    {
        fMessages = Resources.fMessages;
        // read connection info
        fIP = IP;
        fIn = in;
        fOut = out;
        fIsOperational = true;
    }
    
    /**
     * Checks if the protocol is operational (if no communication failure has
     * occurred).
     * @return fIsOperational
     */
    public boolean isOperational()
    {
        return fIsOperational;
    }
    
    /**
     * Communicates with the client. This base method simply reads a byte from
     * the data input stream and echoes it through the data output stream.
     * Subclasses should override this method.
     * synchronized so that this server-side protocol is not called twice.
     */
    public synchronized void communicateWithClient()
    {
        // Handles exactly one exchange per call. The caller supplies the loop.
        try
        {
            // start comm
            
            // read a byte
            byte data = fIn.readByte();
            
            showMessage(fMessages.lookup("messageEchoing"));
            
            // echo byte
            fOut.writeByte(data);
            fOut.flush();
        }
        catch(IOException e)
        {
            // finish comm
            showMessage(fMessages.lookup("errorCommunicationFailure"));

            Date CurrentDate = new Date();
            String Timestamp =
                DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.MEDIUM).format(CurrentDate);

            // Any IOException, including the client closing the socket, is logged as a disconnect
            // and ends the session.
            String ReportString = fMessages.lookup("messageLogDisconnect",
                    Timestamp, String.valueOf(fIP),
                    getProtocolAbbreviation());
            // The server log is created in Server.activate before the first connection is
            // accepted, so it exists whenever a protocol runs.
            Resources.fServerLog.addLine(ReportString);
            
            // no longer operational
            fIsOperational = false;
        }
    }
    
    /**
     * Returns the protocol code of this protocol.
     * Subclasses should override this method.
     * @return protocol code
     */
    public int getProtocol()
    {
        return kBaseProtocol;
    }
    
    /**
     * Returns the protocol abbreviation of this protocol.
      * Subclasses should override this method.
      * @return protocol abbreviation
     */
    public String getProtocolAbbreviation()
    {
        return fMessages.lookup("textBaseProtocolAbbreviation");
    }
    
    /**
      * Translates the base protocol to a string.
      * Subclasses should override this method.
      * @return description of this protocol
      * @param messages the Messages object to use
     */
    public String translate(Messages messages)
    {
        return messages.lookup("textBaseProtocol");
    }
    
    /**
     * Writes a message to standard output.
     * Uses the IP address to indicate which thread or client produces the
     * message.
     * @param message message to be displayed
     */
    protected void showMessage(String message)
    {
        // String.valueOf prints "null" rather than throwing when no address was supplied.
        System.out.println("["+String.valueOf(fIP)+"] "+message);
    }

    /**
     * Writes a message to standard output without adding a newline character.
     * Uses the IP address to indicate which thread or client produces the
     * message.
     * @param message message to be displayed
     */
    protected void showMessageNoNewLine(String message)
    {
        System.out.print("["+String.valueOf(fIP)+"] "+message);
    }
}
