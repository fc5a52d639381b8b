/*
 * Builds a database-injection run from a property map. The inherited script-engine run is set up
 * first. Then the required COMMAND_XML entry and the database service name are copied into the run
 * service properties, and the exit, fault and RME endpoints are all routed to REPLY_TO.
 */
package com.bradetec.esb.run.handlers.esbdb.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.scriptengine.impl.ScriptEngineRun;

import java.util.Map;

/**
 * A run for injecting artifacts into a database.
 *
 */
public class ESBDBRun extends ScriptEngineRun
{

   public ESBDBRun(Map properties) throws RunException
   {
      super(properties);
      
      String commandFile = (String)properties.get("COMMAND_XML");
      // A missing command file stops construction with RunException before this class sets any run
      // service property.
      if (commandFile == null)
      {
         throw new RunException("Test property: COMMAND_XML not found.");
      }
      
      String dbServiceName = 
          (String)properties.get(ESBDBRunHandler.DATABASE_SERVICE_NAME);
      
      getRunServiceProperties().setProperty("COMMAND_ARTIFACT", commandFile);
      getRunServiceProperties().setProperty(ESBDBRunHandler.DATABASE_SERVICE_NAME, dbServiceName);
      getRunServiceProperties().setProperty("RUN_EXIT_ENDPOINT", "REPLY_TO");
      getRunServiceProperties().setProperty("RUN_FAULT_ENDPOINT", "REPLY_TO");
      getRunServiceProperties().setProperty("RUN_RME_ENDPOINT", "REPLY_TO");
   }

   public String getRunType()
   {
      return "ESBDB";
   }
}
