/*
 * Stand-in for the bus host: maps a bus message to a JMS message and back, through ActiveMQ's
 * message classes. Headers travel as JMS properties (JMSReplyTo as the reply-to destination); the
 * parts travel in the body of a map message, each as its content id, content type, content and
 * part headers under "part.<index>.".
 */
package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.util.Enumeration;
import java.util.Iterator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQMapMessage;

public class XQJMSMessageMapper
{
    private static final String REPLY_TO = "JMSReplyTo";
    private static final String PART_COUNT = "partCount";
    private static final String PART_HEADER = ".header.";

    public static XQJMSMessageMapper create()
    {
        return new XQJMSMessageMapper();
    }

    /** The JMS message for a bus message; the session may be null. */
    public Message translateInput(XQMessage xqMessage, Session session) throws XQMessageException
    {
        try
        {
            MapMessage jms = session == null ? new ActiveMQMapMessage() : session.createMapMessage();
            for (Iterator it = xqMessage.getHeaderNames(); it.hasNext();)
            {
                String name = (String) it.next();
                Object value = xqMessage.getHeaderValue(name);
                if (REPLY_TO.equals(name))
                {
                    jms.setJMSReplyTo((Destination) value);
                }
                else if (value != null)
                {
                    boolean plain = value instanceof String || value instanceof Number || value instanceof Boolean;
                    jms.setObjectProperty(name, plain ? value : value.toString());
                }
            }
            jms.setInt(PART_COUNT, xqMessage.getPartCount());
            for (int i = 0; i < xqMessage.getPartCount(); i++)
            {
                XQPart part = xqMessage.getPart(i);
                String prefix = "part." + i + ".";
                jms.setString(prefix + "contentId", part.getContentId());
                jms.setString(prefix + "contentType", part.getContentType());
                Object content = part.getContent();
                if (content instanceof byte[])
                {
                    jms.setBytes(prefix + "content", (byte[]) content);
                }
                else
                {
                    jms.setString(prefix + "content", content == null ? null : content.toString());
                }
                for (Iterator keys = part.getHeader().getKeys(); keys.hasNext();)
                {
                    String key = (String) keys.next();
                    jms.setString(prefix + PART_HEADER + key, part.getHeader().getValue(key));
                }
            }
            return jms;
        }
        catch (JMSException e)
        {
            throw new XQMessageException(e);
        }
    }

    /** The bus message for a JMS message: a map message as written above, or a text message as one text part. */
    public XQMessage translateOutput(Message jms, Session session) throws XQMessageException
    {
        try
        {
            XQJMSMessage xqMessage = new XQJMSMessage();
            for (Enumeration names = jms.getPropertyNames(); names.hasMoreElements();)
            {
                String name = (String) names.nextElement();
                xqMessage.setHeaderValue(name, jms.getObjectProperty(name));
            }
            if (jms.getJMSReplyTo() != null)
            {
                xqMessage.setHeaderValue(REPLY_TO, jms.getJMSReplyTo());
            }
            if (jms instanceof TextMessage)
            {
                xqMessage.addPart(xqMessage.createPart(((TextMessage) jms).getText(), "text/plain"));
            }
            else if (jms instanceof MapMessage)
            {
                MapMessage map = (MapMessage) jms;
                for (int i = 0; i < map.getInt(PART_COUNT); i++)
                {
                    String prefix = "part." + i + ".";
                    XQPart part = xqMessage.createPart(map.getObject(prefix + "content"), map.getString(prefix + "contentType"));
                    part.setContentId(map.getString(prefix + "contentId"));
                    for (Enumeration keys = map.getMapNames(); keys.hasMoreElements();)
                    {
                        String key = (String) keys.nextElement();
                        if (key.startsWith(prefix + PART_HEADER))
                        {
                            part.getHeader().setValue(key.substring((prefix + PART_HEADER).length()), map.getString(key));
                        }
                    }
                    xqMessage.addPart(part);
                }
            }
            return xqMessage;
        }
        catch (JMSException e)
        {
            throw new XQMessageException(e);
        }
    }
}
