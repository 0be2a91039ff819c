/*
 * Wraps a logger so each message is handed to an executor and written later by the delegate.
 */
package logging2

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AsyncLogger(private val delegate: Logger, private val executor: Executor) : Logger {

    override fun log(arg: String) {

        executor.execute { delegate.log(arg) }

    }


    companion object{

        /**
         * One single-thread executor shared by every logger made through create, so their messages
         * run in the order they were submitted.
         */
        private var worker : Executor = Executors.newSingleThreadExecutor()

        fun create(logger: Logger) : Logger = AsyncLogger(logger, worker)

    }

}
