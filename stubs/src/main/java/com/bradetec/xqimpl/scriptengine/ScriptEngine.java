/*
 * Stand-in for the bus host: the script engine that runs a run's command artifact. It reads the
 * artifact named by the property COMMAND_ARTIFACT (a URL; sonicfs:/// names the bus file store),
 * takes each non-blank line as one step, tells its listener of each step it reaches, then replies
 * with the test message as the exit reply, or with a fault when the artifact cannot be read or a
 * step fails.
 */
package com.bradetec.xqimpl.scriptengine;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ScriptEngine
{
    /** The header that names a fault, and the content id of a fault's part. */
    public static final String FAULT_NAME_HEADER = "SonicESB.Fault.Name";
    public static final String FAULT_CONTENT_ID = "SonicESB.Fault";

    /** What the engine calls back into: the run that sent it the message. */
    public interface Listener
    {
        /** Step number step (from 1) is reached; the engine goes on when this returns. */
        void stepReached(int step, String command) throws Exception;

        /** The run's outcome: "exit" with the reply, or "fault" with a fault message. */
        void replied(String outcome, XQMessage reply);
    }

    private ScriptEngine()
    {
    }

    /**
     * An execution of the artifact for the message, the run service properties and the run type,
     * as a thread that is not yet started.
     */
    public static Thread createExecution(final XQMessage message, final Properties properties, final String runType,
            final Listener listener)
    {
        return new Thread("ScriptEngine " + runType)
        {
            public void run()
            {
                String artifact = properties.getProperty("COMMAND_ARTIFACT");
                try
                {
                    List steps = readSteps(artifact);
                    for (int i = 0; i < steps.size(); i++)
                    {
                        listener.stepReached(i + 1, (String) steps.get(i));
                    }
                }
                catch (Exception e)
                {
                    listener.replied("fault", fault(message, "Run of " + artifact + " failed: " + e));
                    return;
                }
                listener.replied("exit", (XQMessage) message.clone());
            }
        };
    }

    private static List readSteps(String artifact) throws Exception
    {
        List steps = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(artifact).openStream(), "UTF-8"));
        try
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                if (line.trim().length() > 0)
                {
                    steps.add(line.trim());
                }
            }
        }
        finally
        {
            reader.close();
        }
        return steps;
    }

    private static XQMessage fault(XQMessage message, String reason)
    {
        XQMessage fault = (XQMessage) message.clone();
        try
        {
            fault.removeAllParts();
            fault.setHeaderValue(FAULT_NAME_HEADER, "RunFailed");
            XQPart part = fault.createPart(reason, "text/plain");
            part.setContentId(FAULT_CONTENT_ID);
            fault.addPart(part);
        }
        catch (XQMessageException e)
        {
            throw new IllegalStateException(e);
        }
        return fault;
    }
}
