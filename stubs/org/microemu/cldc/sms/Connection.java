/*
 * Stand-in for the SMS side of JSR-120 (WMA), which no package registry serves. MicroEmulator's
 * Connector opens "sms://NUMBER" through this class; send appends the number and the text, with a
 * tab between them, as one line to the outbox file named by the system property "critters.outbox".
 * Without the property nothing can be sent.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
	{
		number = name.substring("sms://".length());
		if (number.length() == 0)
			throw new IOException("No number in " + name);
		return this;
	}

	public TextMessage newMessage(String type)
	{
		if (!TEXT_MESSAGE.equals(type))
			throw new IllegalArgumentException("Only text messages are supported");
		return new Text();
	}

	public void send(TextMessage message) throws IOException
	{
		String outbox = System.getProperty("critters.outbox");
		if (outbox == null)
			throw new IOException("No outbox: set critters.outbox");
		Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
		try
		{
			out.write(number + "\t" + ((Text) message).text + "\n");
		}
		finally
		{
			out.close();
		}
	}

	public void close()
	{
	}

	private static final class Text implements TextMessage
	{
		private String text = "";

		public void setPayloadText(String text)
		{
			this.text = text;
		}
	}
}
