/*
 * Talks to HTTP programs on one host: sendData posts a plain-text body to the write program set at
 * construction and reads the reply to its end, while loadData fetches up to a given number of
 * lines from a read program named on each call. Host and write program come only from the
 * two-argument constructor, so the empty constructor leaves both null.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

//   class used for communicating over http in java applets.
//   sends data to a write program, and reads lines back from a read program on the same domain.
  public class remoteStream {

    String domainName;
    String writeProgram;

    public remoteStream() {
    }

    public remoteStream(String domain, String program) {
      domainName = domain;
      writeProgram = program; 
    }
    
    public void sendData(String output) throws Exception {
      
      URL url = new URL("http", domainName, writeProgram);
      System.out.println("opened url.. " + url.toString());
      
      URLConnection uc;
      uc = url.openConnection();
      System.out.println("url connection to: " + uc.toString());
      
      // Output must be enabled before getOutputStream is called, or the connection refuses to send
      // a body.
      uc.setDoOutput(true);
      uc.setDoInput(true);
      uc.setUseCaches(false);
      
      uc.setRequestProperty("Content-type", "text/plain");
      uc.setRequestProperty("Content-length", output.length() + "");   
      
      PrintStream ps = new PrintStream(uc.getOutputStream());

      if (ps == null) {
        System.out.println("printstream unsuccessful..");
      } else {
        System.out.println("printstream successful.. printing '" + output + "'");
      }
      
      ps.print(output);
      ps.flush(); ps.close();
    
      // Reading the reply lets the request finish; the lines are read and dropped.
      DataInputStream inStream = new DataInputStream(uc.getInputStream());
      String str;
      System.out.println("Printing input:");
      // drain the response..
      while ((str = inStream.readLine()) != null) {
      }
      inStream.close();
    }

     public String[] loadData(String readProgram, int size) {
        URL url;
        try {
          url = new URL("http", domainName, readProgram);
        } catch (MalformedURLException e) {
          System.out.println("malformed URL..");
          return null;
        }
        DataInputStream inStream = null;
        String str = null;
        // Slots with no line read stay null, and one extra slot beyond size is allocated.
        String[] data = new String[size+1];
        StringBuffer sb = new StringBuffer();
        try {
          URLConnection uc = url.openConnection();
          uc.connect(); System.out.println("Connection opened...");
          inStream = new DataInputStream(new BufferedInputStream(uc.getInputStream()));
 System.out.println("Reading data...");
          // Stops early when the server sends fewer than size lines: with size 5 and three lines,
          // indexes 3 to 5 stay null.
          for(int i = 0; i < size; i++) {
            if ((str = inStream.readLine()) != null) data[i] = str;
            else break;
          }
          System.out.println(sb.toString());
          inStream.close();
        } catch (IOException e) {
          System.out.println("IO Error:" + e.getMessage());
        }
        return data;
    }
  }
