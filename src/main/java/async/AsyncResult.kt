package async

import com.facebook.FacebookSdk
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask

class AsyncResult<T>(callable: Callable<T>) {
  private var result: T? = null
  private var latch: CountDownLatch? = CountDownLatch(1)

  init {
    // Runs the callable on the SDK executor and releases the latch once it finishes
    FacebookSdk.getExecutor().execute(
        FutureTask<Void?> {
          try {
            result = callable.call()
          } finally {
            // Released in finally, so waiters are freed even when the callable throws; result then
            // stays null.
            latch?.countDown()
          }
          // FutureTask needs a return value here.
          null
        })
  }
}
