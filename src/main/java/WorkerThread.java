import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP exchange with the game's server, whose address is the MIDlet property Server-URL.
 * The request body is the request number, the phone number typed in the point shop (11 bytes),
 * inputValue, the chosen ticket id (request 3) and cheatCursor, the ints big-endian. The answer
 * goes to the canvas method of the request: 0 showDialog (three lines: title, body, button), 1
 * setPayState (one status byte), 2 onInput (a status digit, then four digits of the amount), 3
 * handleDialogKey (one key byte). A failed exchange sets that screen's failure state instead.
 */
class WorkerThread
  extends Thread
{
  GameCanvas canvas;
  int request;
  HttpConnection connection;
  volatile boolean cancelled;
  
  WorkerThread(GameCanvas canvas, int request)
  {
    this.canvas = canvas;
    this.request = request;
  }
  
  /**
   * Closes the connection and drops any answer still to come.
   */
  void cancel()
  {
    this.cancelled = true;
    close();
  }
  
  void close()
  {
    try
    {
      this.connection.close();
    }
    catch (Exception e) {}
  }
  
  public void run()
  {
    byte[] answer = null;
    try
    {
      byte[] body = new byte[24];
      body[0] = ((byte)this.request);
      System.arraycopy(this.canvas.inputBuf, 0, body, 1, 11);
      GameCanvas.writeInt(body, 12, this.canvas.inputValue);
      if (this.request == 3) {
        GameCanvas.writeInt(body, 16, GameCanvas.ticketIds[this.canvas.inputValue]);
      }
      GameCanvas.writeInt(body, 20, this.canvas.cheatCursor);
      this.connection = ((HttpConnection)Connector.open(this.canvas.cs.getAppProperty("Server-URL")));
      this.connection.setRequestMethod(HttpConnection.POST);
      OutputStream os = this.connection.openOutputStream();
      os.write(body);
      os.close();
      int length = (int)this.connection.getLength();
      if ((this.connection.getResponseCode() == HttpConnection.HTTP_OK) && (length > 0))
      {
        answer = new byte[length];
        DataInputStream dis = this.connection.openDataInputStream();
        dis.readFully(answer);
        dis.close();
      }
    }
    catch (Exception e) {}
    close();
    if (!this.cancelled) {
      deliver(answer);
    }
  }
  
  void deliver(byte[] answer)
  {
    switch (this.request)
    {
    case 0: 
      String[] lines = split(answer);
      if (lines == null) {
        this.canvas.cheatState = 5;
      } else {
        this.canvas.showDialog(this.request, lines[0], lines[1], lines[2]);
      }
      break;
    case 1: 
      this.canvas.setPayState(answer == null ? 0 : answer[0]);
      break;
    case 2: 
      if ((answer == null) || (answer.length < 5)) {
        this.canvas.dialogState = 5;
      } else {
        this.canvas.onInput(answer[0] - 48, 0, GameCanvas.readDigits4(answer, 1));
      }
      break;
    case 3: 
      if (answer == null) {
        this.canvas.dialogState = 6;
      } else {
        this.canvas.handleDialogKey(answer[0]);
      }
      break;
    }
  }
  
  /**
   * The three newline-separated lines of a UTF-8 answer, or null when it has fewer.
   */
  static String[] split(byte[] answer)
  {
    if (answer == null) {
      return null;
    }
    String[] lines = new String[3];
    try
    {
      String text = new String(answer, "UTF-8");
      for (int i = 0; i < 3; i++)
      {
        int end = text.indexOf('\n');
        if ((end < 0) && (i < 2)) {
          return null;
        }
        lines[i] = end < 0 ? text : text.substring(0, end);
        text = end < 0 ? "" : text.substring(end + 1);
      }
    }
    catch (Exception e)
    {
      return null;
    }
    return lines;
  }
}
