package pelratec.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

import pelratec.resources.Resources;
import pelratec.simulator.Simulator;
import pelratec.util.Messages;
import pelratec.util.Report;

/**
 * The PelraTec server.
 * Listens for connections and spawns server socket handlers for each new
 * connection. Also handles the running and communication with the simulator.
 *
 */

public class Server
{
    private Resources fResources = new Resources();
    private Messages fMessages;

    private int fServerPort;
    private InetAddress fServerIP;
    private ServerSocket fServerSocket;

    private Simulator fSimulator;
    private Thread fSimulatorThread;

    /**
     * Constructor.
     * @param ServerPort port number
     */
    public Server(int ServerPort)
    {
        // try to get the messages Object from the resources
        fMessages = Resources.fMessages;

        // store server port number
        fServerPort = ServerPort;

        // try to read server ip address
        fServerIP = null;
        // A failure here does not stop the server. fServerIP stays null and is reported as
        // unavailable in the log.
        try
        {
            // try to get the ip address
            fServerIP = InetAddress.getLocalHost();
        }
        catch(UnknownHostException e)
        {
            // could not retrieve server ip address
            showMessage(fMessages.lookup("errorServerIPUnavailable"));
        }
        
        if(fServerIP != null)
        {
            showMessage(fMessages.lookup("messageServerHasIPAddress",
                    String.valueOf(fServerIP)));
        }
        
        showMessage(fMessages.lookup("messageServerListeningOnTCPPort",
                String.valueOf(fServerPort)));
    }

    /**
     * Activate the server.
     * Listen for connections. When a connection is established, a server
     * socket handler is spawned.
     */
    public void activate()
    {
        // try to set up server socket
        try
        {
            // If the port cannot be bound, nothing further starts, including the simulator thread
            // and the server log.
            fServerSocket = new ServerSocket(fServerPort);
        }
        catch(IOException e)
        {
            // could not create server socket;
            // maybe some other program is already using the port number
            showMessage(fMessages.lookup("errorServerFailedToListenOnTCPPort",
                    String.valueOf(fServerPort)));
            return;
        }

        // initialize the simulator
        fSimulator = new Simulator();
        // One simulator thread runs for the life of the server, independent of any client
        // connection.
        fSimulatorThread = new Thread(fSimulator);
        fSimulatorThread.start();

        // Created before the accept loop, because the handlers and protocols add lines to it.
        Resources.fServerLog = new Report();
        
        // write server IP and port to the server log
        String ReportString = "";
        if(fServerIP != null)
        {
            // server ip address is known
            ReportString = fMessages.lookup("messageServerHasIPAddress",
                    String.valueOf(fServerIP));
        }
        else
        {
            // server ip address is not known
            ReportString = fMessages.lookup("errorServerIPUnavailable");
        }

        Resources.fServerLog.addLine(ReportString);

        // create server connection established string for the server log
        ReportString = fMessages.lookup("messageServerListeningOnTCPPort",
                String.valueOf(fServerPort));
        Resources.fServerLog.addLine(ReportString);

        Date CurrentDate = new Date();
        String Timestamp =
            DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.MEDIUM).format(CurrentDate);
        ReportString = fMessages.lookup("messageServerOnlineSince", Timestamp);
        Resources.fServerLog.addLine(ReportString);

        // There is no exit from this loop. The process ends only through System.exit, for example
        // on a shutdown request.
        while(true)
        {
            // Accepting a connection and running the handshake in the ServerSocketHandler
            // constructor both happen on this thread. A slow client therefore delays every other
            // connection, for up to the handshake timeout.
            try
            {
                // wait for a client to connect
                Socket socket = fServerSocket.accept();

                // display connection info
                showMessage(fMessages.lookup("messageServerConnectionEstablished",
                        String.valueOf(socket.getInetAddress())));

                // spawn server socket handler for connection
                ServerSocketHandler SocketHandler = new ServerSocketHandler(socket);
                
                // keep a connection log
                // write connection info to the server log
                CurrentDate = new Date();
                Timestamp =
                    DateFormat.getDateTimeInstance(DateFormat.SHORT,
                            DateFormat.MEDIUM).format(CurrentDate);
                ReportString = "";
                // Only a completed handshake gets its own thread. Refused connections are logged
                // as failed.
                if(SocketHandler.isValidProtocol())
                {
                    // start running handler
                    Thread thread = new Thread(SocketHandler);
                    thread.start();

                    ReportString = fMessages.lookup("messageLogSuccessfulConnection",
                            Timestamp, String.valueOf(socket.getInetAddress()),
                            SocketHandler.getProtocolAbbreviation());
                }
                else
                {
                    ReportString = fMessages.lookup("messageLogFailedConnection",
                            Timestamp, String.valueOf(socket.getInetAddress()));
                }
                // One log line is written per accepted socket, whatever the handshake outcome.
                Resources.fServerLog.addLine(ReportString);
            }
            catch(IOException e)
            {
                // could not establish connection
                showMessage(fMessages.lookup("errorServerConnectionNotEstablished"));
            }
        }
    }
    
    /**
     * Writes a message to standard output.
     * Uses [server] to indicate that the message is produced by the
     * server as opposed to a thread (which displays its IP address).
     * @param message message to be displayed
     */
    private void showMessage(String message)
    {
        System.out.println("[server] "+message);
    }
}
