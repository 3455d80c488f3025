/*
 * Downloads an HTTP resource into a local file by copying the response stream through a
 * one-megabyte buffer until the stream is exhausted. Errors are printed rather than thrown, so a
 * caller can only learn of failure from the state of the output file.
 */
package com.rennovio.android.server.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

	private static final int MEGABYTE = 1024 * 1024;

	public static void downloadFile( String inputUrl , File outputFile ) 
	{
		try
		{
			URL url = new URL( inputUrl );
			// The cast requires an http or https URL; any other scheme yields a
			// ClassCastException, which none of the catch blocks below handle.
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			urlConnection.getResponseCode();
			FileOutputStream fileOutputStream = new FileOutputStream( outputFile );
			InputStream inputStream = urlConnection.getInputStream();
			
			urlConnection.getContentLength();
	
			byte[] buffer = new byte[MEGABYTE];
			int bufferLength = 0;
			// read returns -1 at end of stream, so the loop ends on any count that is not above
			// zero.
			while( ( bufferLength = inputStream.read( buffer ) ) > 0 )
			{
				fileOutputStream.write( buffer, 0, bufferLength );
			}
			fileOutputStream.close();
		}
		catch( FileNotFoundException fnfe )
		{
			fnfe.printStackTrace();
		}
		catch( MalformedURLException mue )
		{
			mue.printStackTrace();
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
			// a broken download leaves no part of a report behind to be opened as the whole
			outputFile.delete();
		}
	}
}
