/*
 * Runs one HTTP GET or POST on a background thread and reports the outcome through a
 * ResponseListener. The constructor fixes the URL and the method, where 1 is GET and 2 is POST.
 * setCallback has to be called before send, because the worker thread calls the listener on every
 * path. send stores the body and starts run on a new thread. run opens the connection, applies the
 * queued headers, writes the body for POST, then readResponse decodes the reply and passes it on,
 * while any exception is reported as code 2 after the connection is closed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest
    implements Runnable
{

    /**
     * applyHeaders casts each element to a String array and reads the name at index 0 and the
     * value at index 1.
     */
    private Vector headers;
    private ResponseListener callback;
    private String url;
    private int method;
    private String body;
    private Exception error;
    /**
     * Counts body bytes as writeBody sends them; send resets it to 0 and run sets it to 1 for GET.
     */
    private int bytesSent;
    private Thread worker;

    public HttpRequest(String url, int method)
    {
        worker = null;
        // Any other method value is rejected here, so isGet and the method == 2 check in run
        // between them cover every constructed request.
        if (method != 1 && method != 2)
        {
            throw new IllegalArgumentException("Connection type not supported. Use either GET or POST.");
        } else
        {
            this.url = url;
            this.method = method;
            headers = new Vector();
            return;
        }
    }

    /**
     * Returns at once; the request runs on the worker thread and results arrive through the
     * callback from that thread.
     */
    public final void send(String body)
    {
        this.body = body;
        int bodyLength;
        if (isGet())
        {
            bodyLength = 1;
        } else
        {
            bodyLength = Animation.toUtf8(body).length;
        }
        bytesSent = 0;
        worker = new Thread(this);
        worker.start();
    }

    public final void setCallback(ResponseListener callback)
    {
        this.callback = callback;
    }

    public final void run()
    {
        String body = this.body;
        HttpConnection conn = null;
        boolean failed = false;
        try
        {
            if (isGet())
            {
                // For GET the body is appended as a query string, so a body "a=1" opens the url
                // followed by "?a=1". Mode 3 is Connector.READ_WRITE, and true asks for timeout
                // exceptions.
                conn = (HttpConnection)Connector.open((new StringBuffer()).append(url).append("?").append(body).toString(), 3, true);
                conn.setRequestMethod("GET");
            } else
            {
                conn = (HttpConnection)Connector.open(url, 3, true);
                conn.setRequestMethod("POST");
            }
            // Headers are applied before writeBody opens the output stream or readResponse asks
            // for the status, since request properties can only be set while the connection is
            // still in setup state.
            applyHeaders(conn);
            if (method == 2)
                writeBody(conn, body);
            else
                bytesSent = 1;
            readResponse(conn);
            Thread.sleep(500L);
        }
        catch (SecurityException sec)
        {
            failed = true;
            this.error = sec;
            sec.printStackTrace();
        }
        catch (IOException io)
        {
            failed = true;
            this.error = io;
            io.printStackTrace();
        }
        catch (Exception e)
        {
            failed = true;
            this.error = e;
            e.printStackTrace();
        }
        finally
        {
            // The connection is closed on success and failure alike; a close error is only printed
            // and does not change the reported outcome.
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (IOException io)
                {
                    io.printStackTrace();
                }
            }
        }
        // Only failures are reported here; success (code 1) and non-200 replies (code 3) are
        // reported from readResponse.
        if (failed)
        {
            callback.onResponse(2, this.error.toString());
        }
    }

    private void writeBody(HttpConnection conn, String body) throws IOException
    {
        DataOutputStream out;
        out = conn.openDataOutputStream();
        byte data[] = Animation.toUtf8(body);
        for (int i = 0; i < data.length; i++)
        {
            out.write(data[i]);
            bytesSent++;
        }
        if (out != null)
        {
            out.close();
        }
    }

    /**
     * Any status other than 200 reports code 3 with an empty string and leaves the body unread.
     */
    private void readResponse(HttpConnection conn) throws IOException
    {
        int rc;
        rc = conn.getResponseCode();
        switch (rc)
        {
        case 200:
            byte data[] = null;
            DataInputStream in = conn.openDataInputStream();
            int len = (int)conn.getLength();
            // With a known length, the body is read into an array of exactly that size, calling
            // onProgress after each read with the running total. For example, a 1000-byte reply
            // read as 600 then 400 reports (600, 1000) then (1000, 1000).
            if (len > 0)
            {
                int actual = 0;
                int bytesread = 0;
                data = new byte[len];
                do
                {
                    if (bytesread == len || actual == -1)
                    {
                        break;
                    }
                    actual = in.read(data, bytesread, len - bytesread);
                    bytesread += actual;
                    callback.onProgress(bytesread, len);
                } while (true);
            } else
            {
                // When no positive length is given, the body is read byte by byte until end of
                // stream, and progress is reported once as 100 of 100.
                int next = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((next = in.read()) != -1) 
                {
                    bos.write(next);
                }
                callback.onProgress(100, 100);
                data = bos.toByteArray();
                try
                {
                    bos.close();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
            // Bytes are decoded as UTF-8 whatever charset the server names.
            String response = new String(data, "UTF-8");
            if (in != null)
            {
                in.close();
            }
            callback.onResponse(1, response);
            break;

        default:
            callback.onResponse(3, "");
            break;
        }
    }

    private void applyHeaders(HttpConnection conn) throws IOException
    {
        for (int i = 0; i < headers.size(); i++)
        {
            String header[] = (String[])headers.elementAt(i);
            conn.setRequestProperty(header[0], header[1]);
        }
    }

    private boolean isGet()
    {
        return method == 1;
    }
}
