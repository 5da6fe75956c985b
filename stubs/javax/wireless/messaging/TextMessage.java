/*
 * Stand-in for JSR-120 (WMA), which no package registry serves: a text message to send.
 */
package javax.wireless.messaging;

public interface TextMessage
{
	void setPayloadText(String text);
}
