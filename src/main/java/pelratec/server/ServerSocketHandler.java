package pelratec.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;

import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * Handles the exchange of data between a server socket and a client socket.
 *
 */

public class ServerSocketHandler implements Runnable
{
    private Resources fResources = new Resources();
    private Messages fMessages;

    private Socket fSocket;
    private InetAddress fIP;
    private DataInputStream fIn;
    private DataOutputStream fOut;

    private Protocol fProtocol;
    private boolean fProtocolError;

    // read by the accept thread, cleared by a handler thread
    private static volatile boolean fRemoteControlled;

    // the handshake runs on the accept thread, so a client that never sends its protocol code
    // holds it up for this long at most
    private static final int kHandshakeTimeoutMs = 5000;
    
    static
    {
        fRemoteControlled = false;
    }

    /**
     * Constructor.
     * @param socket the socket to read to and write from.
     */
    public ServerSocketHandler(Socket socket)
    {
        // try to get the messages Object from the resources
        fMessages = Resources.fMessages;

        // store the socket object
        fSocket = socket;
        // The peer address identifies this client in every console message.
        fIP = fSocket.getInetAddress();
        
        // an error has occurred unless we determine otherwise
        fProtocolError = true;

        // try to retrieve input and output streams
        try
        {
            // Streams are opened once and passed on to the protocol. All later reads and writes go
            // through them.
            fIn = new DataInputStream(fSocket.getInputStream());
            fOut = new DataOutputStream(fSocket.getOutputStream());
        }
        catch(IOException e)
        {
            // could not retrieve input and output streams
            showMessage(fMessages.lookup("errorServerFailedToRetrieveDataStreams"));
            // fProtocolError is still true, so the server treats this connection as failed.
            return;
        }

        try
        {
            // set up comm by supplying an ID String
            showMessage(fMessages.lookup("messageSendingIDString"));
            // The ID string with a timestamp goes first. The client reads it with readUTF before
            // sending its protocol code.
            fOut.writeUTF(fMessages.lookup("messageServerIDString")+", "+
                    DateFormat.getDateTimeInstance(DateFormat.LONG,
                            DateFormat.MEDIUM).format(new Date()));
            fOut.flush();

            // read the client requestProtocol
            showMessage(fMessages.lookup("messageRequestingClientProtocol"));
            // The timeout covers only this single readInt. On expiry a SocketTimeoutException,
            // which is an IOException, closes the socket below.
            fSocket.setSoTimeout(kHandshakeTimeoutMs);
            int RequestedProtocol = fIn.readInt();
            // Set back to 0 (no timeout), so the protocol's own blocking reads are not cut off
            // while waiting for requests.
            fSocket.setSoTimeout(0);

            // check and actualize requestProtocol
            if(RequestedProtocol == Protocol.kRemoteControlProtocol)
            {
                // The check and the set both run on the accept thread, so two handshakes cannot
                // both claim remote control. Only the handler thread clears the flag, in run.
                if(!fRemoteControlled)
                {
                    fProtocol = new RemoteControlProtocol(fIP, fIn, fOut);
                    fRemoteControlled = true;
                }
                else
                {
                    // there is already a client running this protocol
                    showMessage(fMessages.lookup("errorAlreadyRemoteControlled"));
                    // Refusal code, then close. fProtocol stays null and fProtocolError stays
                    // true.
                    fOut.writeInt(Protocol.kProtocolAlreadyInUse);
                    fOut.flush();
                    fSocket.close();
                    return;
                }
            }
            else if(RequestedProtocol == Protocol.kVisualizerProtocol)
            {
                fProtocol = new VisualizerProtocol(fIP, fIn, fOut);
            }
            else
            {
                // unrecognised protocol
                showMessage(fMessages.lookup("errorInvalidProtocolRequested",
                        String.valueOf(RequestedProtocol)));
                // Same refusal path as above, with its own reply code.
                fOut.writeInt(Protocol.kInvalidProtocolRequested);
                fOut.flush();
                fSocket.close();
                return;
            }

            // display requestProtocol info
            showMessage(fMessages.lookup("textUsedProtocol") + " : "+
                    fProtocol.translate(fMessages)+".");
            // The error flag is cleared before the acceptance code is sent. If that write fails,
            // the catch below still closes the socket.
            fProtocolError = false;
            
            // send protocol acceptance code and flush to client
            fOut.writeInt(Protocol.kProtocolOk);
            fOut.flush();
        }
        catch(IOException e)
        {
            // finish comm
            showMessage(fMessages.lookup("errorCommunicationFailure"));
            // An error while closing is ignored, because the connection is being abandoned anyway.
            try { fSocket.close(); } catch(IOException closeError) { }
            return;
        }

    }

    /**
     * Returns true if the proposed protocol is valid, false if an error has
     * occurred.
     * @return true if valid protocol
     */
    public boolean isValidProtocol()
    {
    	return !fProtocolError;
    }

    /**
     * Returns the code of the protocol in use (such as RemoteControlProtocol).
     * @return protocol in use
     */
    public int getProtocolCode()
    {
    	// Precondition: isValidProtocol() is true. Otherwise fProtocol may be null.
    	return fProtocol.getProtocol();
    }
    
    /**
     * Returns the abbreviation of the protocol in use.
     * @return protocol in use
     */
    public String getProtocolAbbreviation()
    {
    	return fProtocol.getProtocolAbbreviation();
    }
    
    /**
     * Executes the communication between server and client.
     * Retrieves data from the proposed protocol as long as the protocol
     * indicates that it is still operational.
     * synchronized so that this socket handler is not called twice.
     */
    public synchronized void run()
    {
        // Each pass handles one request. The loop ends once the protocol reports a communication
        // failure or a disconnect.
        if(isValidProtocol())
        {
            while(fProtocol.isOperational())
            {
                fProtocol.communicateWithClient();
            }
        }
        // Releases remote control when the session ends, so another client can take it over.
        if(fProtocol.getProtocol() == Protocol.kRemoteControlProtocol)
        {
            fRemoteControlled = false;
        }
    }

    /**
     * Writes a message to standard output.
     * Uses the IP address to indicate which thread or client produces the
     * message.
     * @param message message to be displayed
     */
    private void showMessage(String message)
    {
        System.out.println("["+String.valueOf(fIP)+"] "+message);
    }
}
