/*
 * Stand-in for the bus host: the container that hosts services. It creates each service by class
 * name, gives it its parameters, calls init and start, hands it messages, routes what it sends
 * (to a hosted service named by the address, by service or entry endpoint name; an outbox or
 * dispatched envelope without an address to the service's exit), prints whatever has no hosted
 * target, and at the end calls stop and destroy and prints the metric values and the notifications
 * sent. A deployment that fails to init or start ends the process with status 1.
 *
 * Started as: Container <deployment.properties> [seconds]. The deployment file holds:
 *   container.name=...  container.domain=...  container.param.NAME=value (deployment parameters)
 *   services=A,B
 *   service.A.class=...  service.A.type=...  service.A.listeners=1
 *   service.A.entry=endpoint  service.A.exit=SERVICE:B  service.A.fault=ENDPOINT:x
 *   service.A.param.NAME=value | service.A.param.NAME.ref=file | service.A.param.NAME.xmlref=file
 *   send.service=A  send.file=file  send.contentType=text/plain  send.header.NAME=value
 *   run.seconds=N   (0 or absent: until interrupted; a second argument overrides it)
 * Files are relative to the deployment file's folder.
 */
package com.bradetec.xqimpl.container;

import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;
import com.bradetec.mf.common.metrics.manager.IStatistic;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.config.XQComponentContext;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.envelope.XQEnvelopeImpl;
import com.bradetec.xqimpl.service.InstanceMetricCapable;
import com.bradetec.xqimpl.service.XQContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Container implements XQLog
{
    private final String m_domain;
    private final Map m_services = new LinkedHashMap();
    private final Map m_statistics = new LinkedHashMap();
    private final List m_undelivered = new ArrayList();
    private final XQComponentContext m_componentContext =
        (XQComponentContext) XQConfigManager.getInstance(null).getComponentContext();
    private final int m_firstNotification = m_componentContext.getSentNotifications().size();
    private PrintStream m_out = System.out;

    public Container(String name, String domain)
    {
        m_domain = domain;
        XQContainer.setXQContainerName(name);
    }

    /** Where the container prints; standard output by default. */
    public void setOut(PrintStream out)
    {
        m_out = out;
    }

    public void setDeploymentParameter(String name, String value)
    {
        m_componentContext.setDeploymentParameter(name, value);
    }

    /**
     * Creates the service by class name, sets the SonicXQ parameters, calls init and enables the
     * service's instance metrics. The service is started by start().
     */
    public HostedService host(String name, String className, String type, Parameters parameters, int listeners, String entry,
            XQAddress exit, XQAddress fault) throws Exception
    {
        parameters.set(Parameters.INIT_SCOPE, "SonicXQ.ServiceName", name, null, 1);
        parameters.set(Parameters.INIT_SCOPE, "SonicXQ.ServiceType", type, null, 1);
        parameters.set(Parameters.INIT_SCOPE, "SonicXQ.ContainerName", XQContainer.getXQContainerName(), null, 1);
        parameters.set(Parameters.INIT_SCOPE, "SonicXQ.DomainName", m_domain, null, 1);
        parameters.set(Parameters.INIT_SCOPE, "SonicXQ.Listeners", String.valueOf(listeners), null, 1);
        XQService service = (XQService) Class.forName(className).getDeclaredConstructor().newInstance();
        HostedService hosted = new HostedService(this, name, entry, service, exit, fault);
        service.init(new ServiceContext(this, hosted, parameters, null, null));
        synchronized (this)
        {
            m_services.put(name, hosted);
        }
        for (Iterator it = XQContainer.getInstanceMetrics(name).iterator(); it.hasNext();)
        {
            enableInstanceMetric(name, ((IMetricInfo) it.next()).getMetricIdentity().getName());
        }
        return hosted;
    }

    public synchronized HostedService getService(String name)
    {
        return (HostedService) m_services.get(name);
    }

    private synchronized List services()
    {
        return new ArrayList(m_services.values());
    }

    /** Enables an instance metric of the service, through the service; its values are shown at the end. */
    public void enableInstanceMetric(String serviceName, String metricName)
    {
        InstanceMetricCapable service = (InstanceMetricCapable) getService(serviceName).getService();
        IStatistic statistic = service.enableInstanceMetric(MetricsFactory.createMetricIdentity(metricName));
        synchronized (this)
        {
            m_statistics.put(serviceName + ": " + metricName, statistic);
        }
    }

    public void disableInstanceMetric(String serviceName, String metricName)
    {
        InstanceMetricCapable service = (InstanceMetricCapable) getService(serviceName).getService();
        service.disableInstanceMetric(MetricsFactory.createMetricIdentity(metricName));
        synchronized (this)
        {
            m_statistics.remove(serviceName + ": " + metricName);
        }
    }

    /** The current value of an enabled instance metric of the service. */
    public synchronized long getMetricValue(String serviceName, String metricName)
    {
        return ((IStatistic) m_statistics.get(serviceName + ": " + metricName)).getCurrentValue();
    }

    public void start()
    {
        for (Iterator it = services().iterator(); it.hasNext();)
        {
            ((HostedService) it.next()).start();
        }
    }

    /** Stops, then destroys, every hosted service. */
    public void shutdown()
    {
        List services = services();
        for (Iterator it = services.iterator(); it.hasNext();)
        {
            ((HostedService) it.next()).stop();
        }
        for (Iterator it = services.iterator(); it.hasNext();)
        {
            ((HostedService) it.next()).getService().destroy();
        }
        synchronized (this)
        {
            m_services.clear();
        }
    }

    /** Hands the message to the service named, with the container as the reply-to. */
    public void send(String serviceName, XQMessage message) throws XQServiceException
    {
        HostedService target = getService(serviceName);
        if (target == null)
        {
            throw new XQServiceException("No service " + serviceName + " is hosted");
        }
        deliver(target, message, new XQAddressImpl("REPLY_TO", "container"));
    }

    /**
     * Sends the envelope to each of its addresses, or to the default address when it has none
     * (a service's exit or fault); an address without a hosted service gets it printed.
     */
    void route(XQEnvelope envelope, XQAddress defaultAddress, HostedService from)
    {
        List addresses = new ArrayList();
        for (Iterator it = envelope.getAddresses(); it.hasNext();)
        {
            addresses.add(it.next());
        }
        if (addresses.isEmpty())
        {
            addresses.add(defaultAddress);
        }
        for (Iterator it = addresses.iterator(); it.hasNext();)
        {
            XQAddress address = (XQAddress) it.next();
            HostedService target = address == null ? null : findTarget(address);
            XQMessage message = (XQMessage) envelope.getMessage().clone();
            if (target == null)
            {
                print(address, message);
            }
            else
            {
                deliver(target, message, new XQAddressImpl("REPLY_TO", from == null ? "container" : from.getName()));
            }
        }
    }

    private synchronized HostedService findTarget(XQAddress address)
    {
        for (Iterator it = m_services.values().iterator(); it.hasNext();)
        {
            HostedService service = (HostedService) it.next();
            boolean byService = "SERVICE".equals(address.getType()) || "ENDPOINT".equals(address.getType());
            if (byService && (address.getName().equals(service.getName()) || address.getName().equals(service.getEntry())))
            {
                return service;
            }
        }
        return null;
    }

    /**
     * Calls the service for one message, in an envelope addressed to the service's exit (its next
     * step), then routes its faults and its outbox. A service that is stopped, or that throws,
     * rejects the message: it is printed as rejected.
     */
    private void deliver(HostedService target, XQMessage message, XQAddress replyTo)
    {
        XQEnvelope envelope = new XQEnvelopeImpl(message);
        if (target.getExit() != null)
        {
            envelope.addAddress(target.getExit());
        }
        if (!target.isStarted())
        {
            reject(target, envelope, "service " + target.getName() + " is not started");
            return;
        }
        ServiceContext ctx = new ServiceContext(this, target, new Parameters(), envelope, replyTo);
        try
        {
            target.getService().service(ctx);
        }
        catch (Exception e)
        {
            reject(target, envelope, String.valueOf(e));
            return;
        }
        for (Iterator it = ctx.faultboxIterator(); it.hasNext();)
        {
            route((XQEnvelope) it.next(), target.getFault(), target);
        }
        for (Iterator it = ctx.outboxIterator(); it.hasNext();)
        {
            route((XQEnvelope) it.next(), target.getExit(), target);
        }
    }

    private void reject(HostedService target, XQEnvelope envelope, String reason)
    {
        log("Service " + target.getName() + " rejected a message: " + reason);
        print(new XQAddressImpl("REJECTED", target.getName()), envelope.getMessage());
    }

    /** Keeps and prints a message that has no hosted target. */
    private synchronized void print(XQAddress address, XQMessage message)
    {
        m_undelivered.add(new Object[] { address, message });
        m_out.println("Message to " + address + ": " + message);
    }

    /** The messages that had no hosted target, each as { XQAddress, XQMessage }. */
    public synchronized List getUndelivered()
    {
        return new ArrayList(m_undelivered);
    }

    /** The notifications the services sent since the container was created. */
    public List getNotifications()
    {
        List sent = m_componentContext.getSentNotifications();
        return sent.subList(m_firstNotification, sent.size());
    }

    /** Prints the metric values and the notifications sent. */
    public synchronized void report()
    {
        m_out.println("Metrics:");
        for (Iterator it = m_statistics.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            m_out.println("  " + entry.getKey() + " = " + ((IStatistic) entry.getValue()).getCurrentValue());
        }
        for (Iterator it = XQContainer.getMetrics().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            m_out.println("  " + entry.getKey() + " = " + ((IStatistic) entry.getValue()).getCurrentValue());
        }
        m_out.println("Notifications:");
        for (Iterator it = getNotifications().iterator(); it.hasNext();)
        {
            m_out.println("  " + it.next());
        }
    }

    void log(String message)
    {
        m_out.println("[container] " + message);
    }

    private static XQAddress address(String spec)
    {
        if (spec == null)
        {
            return null;
        }
        int colon = spec.indexOf(':');
        return new XQAddressImpl(spec.substring(0, colon).trim(), spec.substring(colon + 1).trim());
    }

    private static String url(File base, String path)
    {
        return new File(base, path).getAbsoluteFile().toURI().toString();
    }

    /** Hosts and inits the services of a deployment, as the deployment file above describes them. */
    public static Container deploy(Properties deployment, File base) throws Exception
    {
        Container container = new Container(deployment.getProperty("container.name", "ESBContainer"),
            deployment.getProperty("container.domain", "Domain1"));
        for (Iterator it = deployment.stringPropertyNames().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            if (key.startsWith("container.param."))
            {
                container.setDeploymentParameter(key.substring("container.param.".length()), deployment.getProperty(key));
            }
        }
        String[] names = deployment.getProperty("services", "").split(",");
        for (int i = 0; i < names.length; i++)
        {
            String prefix = "service." + names[i].trim() + ".";
            Parameters parameters = new Parameters();
            for (Iterator it = deployment.stringPropertyNames().iterator(); it.hasNext();)
            {
                String key = (String) it.next();
                if (!key.startsWith(prefix + "param."))
                {
                    continue;
                }
                String name = key.substring((prefix + "param.").length());
                String value = deployment.getProperty(key);
                if (name.endsWith(".ref"))
                {
                    parameters.set(Parameters.INIT_SCOPE, name.substring(0, name.length() - 4), null, url(base, value), 1);
                }
                else if (name.endsWith(".xmlref"))
                {
                    parameters.set(Parameters.INIT_SCOPE, name.substring(0, name.length() - 7), null, url(base, value), 2);
                }
                else
                {
                    parameters.set(Parameters.INIT_SCOPE, name, value, null, 1);
                }
            }
            container.host(names[i].trim(), deployment.getProperty(prefix + "class"), deployment.getProperty(prefix + "type"),
                parameters, Integer.parseInt(deployment.getProperty(prefix + "listeners", "1")),
                deployment.getProperty(prefix + "entry"), address(deployment.getProperty(prefix + "exit")),
                address(deployment.getProperty(prefix + "fault")));
        }
        return container;
    }

    /** The message the deployment sends at start: the file's content as one part, with the headers given. */
    static XQMessage startMessage(Properties deployment, File base) throws IOException, XQMessageException
    {
        XQMessage message = new XQJMSMessage();
        byte[] content = Files.readAllBytes(new File(base, deployment.getProperty("send.file")).toPath());
        message.addPart(message.createPart(new String(content, "UTF-8"), deployment.getProperty("send.contentType", "text/plain")));
        for (Iterator it = deployment.stringPropertyNames().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            if (key.startsWith("send.header."))
            {
                message.setHeaderValue(key.substring("send.header.".length()), deployment.getProperty(key));
            }
        }
        return message;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("usage: Container <deployment.properties> [seconds]");
            System.exit(2);
        }
        File file = new File(args[0]).getAbsoluteFile();
        Properties deployment = new Properties();
        InputStream in = new FileInputStream(file);
        try
        {
            deployment.load(in);
        }
        finally
        {
            in.close();
        }
        final Container container;
        try
        {
            container = deploy(deployment, file.getParentFile());
            container.start();
        }
        catch (Exception e)
        {
            // Threads that services started during init would keep the JVM alive
            e.printStackTrace();
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                container.shutdown();
                container.report();
            }
        });
        if (deployment.getProperty("send.service") != null)
        {
            container.send(deployment.getProperty("send.service"), startMessage(deployment, file.getParentFile()));
        }
        long seconds = Long.parseLong(args.length > 1 ? args[1] : deployment.getProperty("run.seconds", "0"));
        Thread.sleep(seconds > 0 ? seconds * 1000 : Long.MAX_VALUE);
        System.exit(0);
    }
}
