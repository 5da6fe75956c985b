package game;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// sends a text message with the given text to the given phone number and reports the result
public final class SmsSender implements Runnable
{
	private String number;
	private String message;
	private CritterGame listener;
	
	public SmsSender( String number, String message, CritterGame listener )
	{
		this.number = number;
		this.message = message;
		
		this.listener = listener;
	}
	
	/**
	 * Reports false on any exception before the message is sent, including SecurityException when
	 * messaging is refused. The connection, once open, is closed in every case. The listener, if
	 * set, is called in every case on the thread running run().
	 */
	public final void run()
	{
		boolean result = true;
		System.out.println( "Attempting to send sms..." );
		MessageConnection msgConn = null;
		try
		{
			// The number is appended to the URL as given, without checks.
			String strURL = "sms://" + number;

			msgConn = (MessageConnection) Connector.open( strURL );

			TextMessage txtMsg = (TextMessage) msgConn.newMessage( MessageConnection.TEXT_MESSAGE );

			txtMsg.setPayloadText( message );
			
			msgConn.send( txtMsg );
		}
		catch( SecurityException se )
		{
			result = false;
		}
		catch( Exception e ) 
		{
			result = false;
		}
		finally
		{
			try
			{
				if( msgConn != null )
					msgConn.close();
			}
			catch( Exception e )
			{
			}
		}
		
		if( listener != null )
			listener.onSendResult( result );
	}
}
