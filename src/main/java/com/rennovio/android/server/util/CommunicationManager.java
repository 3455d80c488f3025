/*
 * Holds connection settings and session details in static fields shared by every instance, and
 * per-instance connection and stream fields for one exchange at a time. A caller sets the protocol
 * and host address, calls connect to prepare a URL connection, writes through getOutputStream,
 * reads through getInputStream, and finally calls disconnect, which closes whatever streams were
 * handed out. The DIRECT protocol works through the aSocket field instead of the URL connection.
 * Named servers are kept in a map from description to address, which getHostName searches in
 * reverse to name the current host.
 */
package com.rennovio.android.server.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

public  class  CommunicationManager{
	 
	  protected static String hostAddress = null;
	  /**
	   * Starts at 0, which matches neither DIRECT nor HTTP, so isConnected, getInputStream and
	   * getOutputStream throw "Unknown Protocol" until setProtocol is given 1 or 2.
	   */
	  protected static int protocol = 0;
	  protected static String baseAddress = null;
	  protected static String serverUrl = null;
	  protected static String screenUrl = null;
	  protected static String rfUrl = null;
	  /**
	   * Maps a server description to its address; stays null until addAvailableServer or
	   * setAvailableServers runs.
	   */
	  protected static HashMap availableServers = null;
	  /**
	   * The stream and connection fields belong to each instance, and the stream getters record
	   * what they return here so disconnect can close it later.
	   */
	  protected BufferedInputStream aBufferedInputStream = null;
	  protected BufferedOutputStream aBufferedOutputStream = null;
	  protected InputStream anInputStream = null;
	  protected OutputStream anOutputStream = null;
	  protected Socket aSocket = null;
	  protected URLConnection aURLConnection = null;
	  protected static String connectionAlias = null;
	  protected static String warehouseName = null;
	  protected static String facilityName = null;
	  protected static String userName = null;
	  protected static String password = null;
	  protected static boolean isAutoEnter = false;
	  protected static boolean isEnableNotify = false;
	  protected static boolean isEnableScandit = false;
	  protected static String xmlRequest = null;
	  
	  
	  public static final int DIRECT               = 1;
	  public static final int HTTP                 = 2;
	  

	  /**
	   * For DIRECT, true only when a socket exists and reports connected; for HTTP, always true,
	   * because a URL connection keeps no open link between requests.
	   */
	  public boolean isConnected() throws Exception
	  {
	    boolean isConnected = false;

	    if (getProtocol() == DIRECT)
	    {
	      if ((aSocket == null) || (!aSocket.isConnected()))
	      {
	        isConnected = false;
	      }
	      else
	      {
	        isConnected = true;
	      }
	    }
	    else if (getProtocol() == HTTP)
	    {
	        isConnected = true;
	    }
	    else
	    {
	      throw (new Exception("Unknown Protocol"));
	    }

	    return isConnected;
	  }


	  /**
	   * openConnection only builds the connection object; the network request starts on the first
	   * getOutputStream or getInputStream call. setDoOutput(true) is what lets getOutputStream
	   * succeed, and the octet-stream content type marks the request body as raw bytes.
	   */
	  public void connect() throws Exception
	  {
	    if (getHostAddress() == null)
	    {
	      throw (new Exception("Host Address Not Defined"));
	    }
	    URL aURL = new URL(hostAddress);

	    aURLConnection = aURL.openConnection();
	    aURLConnection.setDoOutput(true);
	    aURLConnection.setDoInput(true);
	    aURLConnection.setUseCaches(false);
	    aURLConnection.setDefaultUseCaches(false);
	    aURLConnection.setRequestProperty("Content-Type",
	        "application/octet-stream");
	    return;

	  }
	  
	  /**
	   * Prepares the connection the same way as connect, but opens baseAddress while its null
	   * check tests hostAddress.
	   */
	  public void baseConnect() throws Exception
	  {
		  if (getHostAddress() == null)
		    {
		      throw (new Exception("Host Address Not Defined"));
		    }
		  URL aURL = new URL(baseAddress);

		    aURLConnection = aURL.openConnection();
		    aURLConnection.setDoOutput(true);
		    aURLConnection.setDoInput(true);
		    aURLConnection.setUseCaches(false);
		    aURLConnection.setDefaultUseCaches(false);
		    aURLConnection.setRequestProperty("Content-Type",
      	    	"application/octet-stream");
	  }

	  /**
	   * Returns the description whose stored address equals the host address, ignoring case, so an
	   * entry for "SRV:80" matches a host address of "srv:80". If several descriptions share that
	   * address, the one found first in the map's unordered iteration wins. Any exception, such as
	   * a null map, is swallowed and the result is null, as it is when nothing matches.
	   */
	  public static String getHostName()
	  {
	    String currentName = null;

	    try
	    {
	      Iterator availableNames = getAvailableServers().keySet().iterator();
	      String anAvailableName = null;

	      while (availableNames.hasNext())
	      {
	        anAvailableName = (String)availableNames.next();

	        if (((String)getAvailableServers().get(anAvailableName)).compareToIgnoreCase(getHostAddress()) == 0)
	        {
	          currentName = anAvailableName;
	          break;
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      ;
	    }

	    return currentName;
	  }

	  /**
	   * Each close sits in its own try, so a null or already closed stream cannot stop the ones
	   * after it. The buffered wrappers are closed before the raw streams they wrap.
	   */
	  public void disconnect() throws Exception
	  {
	    try
	    {
	      aBufferedOutputStream.close();
	    }
	    catch (Exception e)
	    {
	      ;
	    }

	    try
	    {
	      anOutputStream.close();
	    }
	    catch (Exception e)
	    {
	      ;
	    }

	    try
	    {
	      aBufferedInputStream.close();
	    }
	    catch (Exception e)
	    {
	      ;
	    }

	    try
	    {
	     anInputStream.close();
	    }
	    catch (Exception e)
	    {
	      ;
	    }

	    if (getProtocol() == DIRECT)
	    {
	      try
	      {
	        aSocket.close();
	      }
	      catch (Exception e)
	      {
	        ;
	      }
	    }

	    return;
	  }

	  /**
	   * Each call wraps a fresh stream and replaces the stored fields, so disconnect closes only
	   * the most recent pair. For HTTP, write the request body before calling this, because
	   * fetching the input stream sends the request and ends the writing phase.
	   */
	  public InputStream getInputStream() throws Exception
	  {

	    if (getProtocol() == DIRECT)
	    {
	    	anInputStream = aSocket.getInputStream();
	    }
	    else if (getProtocol() == HTTP)
	    {
	    	anInputStream = aURLConnection.getInputStream();
	    }
	    else
	    {
	      throw (new Exception("Unknown Protocol"));
	    }

	    aBufferedInputStream = new BufferedInputStream(anInputStream);

	    return aBufferedInputStream;
	  }

	  /**
	   * The returned stream is buffered, so the caller must flush or close it before reading the
	   * response; otherwise bytes can remain in the buffer and never be sent.
	   */
	  public OutputStream getOutputStream() throws Exception
	  {

	    if (getProtocol() == DIRECT)
	    {
	      anOutputStream = aSocket.getOutputStream();
	    }
	    else if (getProtocol() == HTTP)
	    {
	    	anOutputStream = aURLConnection.getOutputStream();
	    }
	    else
	    {
	      throw (new Exception("Unknown Protocol"));
	    }

	    aBufferedOutputStream = new BufferedOutputStream(anOutputStream);

	    return aBufferedOutputStream;
	  }

	  public static String getScreenUrl() {
		return screenUrl;
	}

	public static void setScreenUrl(String screenUrl) {
		CommunicationManager.screenUrl = screenUrl;
	}

	public static String getRFUrl() {
		return rfUrl;
	}

	public static void setRFUrl(String rfUrl) {
		CommunicationManager.rfUrl = rfUrl;
	}

	public static String getHostAddress()
	  {
	    return hostAddress;
	  }

	  public static void setHostAddress(String hostAddress)
	  {
		    CommunicationManager.hostAddress =  hostAddress;
	  }

	  public static String getBaseAddress()
	  {
	    return baseAddress;
	  }

	  public static void setBaseAddress(String baseAddress)
	  {
		  CommunicationManager.baseAddress =  baseAddress;
	  }
	  
	  public static String getServerUrl(){
		  return serverUrl;
	  }
	  
	  public static void setServerUrl(String serverUrl){
	      CommunicationManager.serverUrl =  serverUrl;
	  }

	  public static void setProtocol(int protocol)
	  {
		  CommunicationManager.protocol = protocol;
	  }

	  public static int getProtocol()
	  {
	    return protocol;
	  }

	  public static void setAvailableServers(HashMap availableServers)
	  {
	    CommunicationManager.availableServers = availableServers;
	  }

	  public static HashMap getAvailableServers()
	  {
	    return availableServers;
	  }

	  /**
	   * Creates the map on first use; adding a description that already exists replaces its
	   * address.
	   */
	  public static void addAvailableServer(String aDescription,
	      String anAddress)
	  {
	    HashMap currentAvailableServers = CommunicationManager.availableServers;

	    if (currentAvailableServers == null)
	    {
	      currentAvailableServers = new HashMap();
	    }

	    currentAvailableServers.put(aDescription, anAddress);
	    CommunicationManager.setAvailableServers(currentAvailableServers);

	    return;
	  }

	  public static String getConnectionAlias()
	  {
	    return connectionAlias;
	  }

	  public static void setConnectionAlias(String connectionAlias)
	  {
	    CommunicationManager.connectionAlias = connectionAlias;
	  }

	  public static String getWarehouseName()
	  {
	    return warehouseName;
	  }

	  public static void setWarehouseName(String warehouseName)
	  {
	    CommunicationManager.warehouseName = warehouseName;
	  }

	  public static String getFacilityName()
	  {
	    return facilityName;
	  }

	  public static void setFacilityName(String facilityName)
	  {
		    CommunicationManager.facilityName = facilityName;
	  }

	  public static String getUserName()
	  {
	    return userName;
	  }

	  public static void setUserName(String userName)
	  {
	    CommunicationManager.userName = userName;
	  }
	  
	  public static String getPassword()
	  {
	    return password;
	  }

	  public static void setPassword(String password)
	  {
	    CommunicationManager.password = password;
	  }  
	  
	  public static boolean isAutoEnter(){
		  return isAutoEnter;
	  }
	  
	  public static void setAutoEnter(boolean autEnter){
		  CommunicationManager.isAutoEnter = autEnter;
	  }
	  
	  public static boolean isEnableNotify(){
		  return isEnableNotify;
	  }
	  
	  public static void setEnableNotify(boolean enableNfy){
		  CommunicationManager.isEnableNotify = enableNfy;
	  }
	  
	  public static boolean isEnableScandit(){
		  return isEnableScandit;
	  }
	  
	  public static void setEnableScandit(boolean enableScan){
		  CommunicationManager.isEnableScandit = enableScan;
	  }
	  
	  public static String getXmlRequest(){
		    return xmlRequest;
		  }

	  public static void setXmlRequest(String xmlRequest)
	  {
	    CommunicationManager.xmlRequest = xmlRequest;
	  }
	  	
	  /**
	   * An inner, non-static class, so it fills in aURLConnection on the enclosing instance, with
	   * the same settings as baseConnect, off the calling thread once the task is executed.
	   */
	  public class asyncConnect extends AsyncTask<Void, Void, Void> {
		  
		  	@Override
		    protected Void doInBackground(Void... voids) {
		  		
			// A null base address is only printed as a stack trace; execution goes on into the
			// next block, where building the URL fails, that failure is printed too, and
			// aURLConnection keeps its old value.
			if (getBaseAddress() == null)
			    {
			      try {
					throw (new Exception("Host Address Not Defined"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			    }
			  
			  try {
				URL newURL = new URL(baseAddress);
				aURLConnection = newURL.openConnection();
			    aURLConnection.setDoOutput(true);
			    aURLConnection.setDoInput(true);
			    aURLConnection.setUseCaches(false);
			    aURLConnection.setDefaultUseCaches(false);
			    aURLConnection.setRequestProperty("Content-Type",
			    	    	"application/octet-stream");
			  } catch (Exception e) {
				e.printStackTrace();
			}
			  
	        // The task has no result, so doInBackground returns null.
	        return null;
		  	}
	  	}
}
