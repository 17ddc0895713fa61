/*
 * Sets up the client's logger, which passes the name expedit.log to the shared base logger and
 * overrides its database-entry hook with an empty body.
 */
package rs.cynelin.expedit.cclient.logger;

import java.util.Calendar;

import rs.cynelin.expedit.common.logger.AbstractSysLogger;
import rs.cynelin.expedit.common.logger.ELogEntryType;

public class AppLogger extends AbstractSysLogger
{

        public AppLogger()
        {
                super("expedit.log");
        }

        /**
         * Every argument is ignored here.
         */
        @Override
        protected void createDbLogEntry(ELogEntryType logType,
                        Calendar logStamp, String message)
        {
                // No database logging on the client.
        }

}
