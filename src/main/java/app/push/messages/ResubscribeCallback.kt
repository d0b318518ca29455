/*
 * Logs the result of a re-subscription, success or failure, through the host's logger and takes no
 * other action on either outcome.
 */
package app.push.messages

import app.callbacks.ErrorListener
import app.callbacks.SuccessListener

class ResubscribeCallback(
    val service: PushHost,
) : SuccessListener, ErrorListener {
    override fun onSuccess(obj: Any?) {
        service.logger.info("Re-subscription result is Success!")
    }

    override fun onError(error: Throwable) {
        service.logger.info("Re-subscription is completed with exception ${error.message}")
    }
}
