/*
 * Stand-in for JSR-120 (WMA), which no package registry serves. Connector.open("sms://" + number)
 * returns one through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
	String TEXT_MESSAGE = "text";

	TextMessage newMessage(String type);

	void send(TextMessage message) throws IOException;
}
