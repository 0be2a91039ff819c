/*
 * Checks an email, sends a promo code on a coroutine and maps each result to a PromoView call.
 * accept must set the view before validate runs, because view is lateinit. start swaps in a new
 * Job and stop cancels it, so a launch after stop does not run its body until start is called
 * again.
 */
package app.promo

import com.bridano.lorvirio.R
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import usecase.SuspendUseCase
import validator.SimpleValidator

class PromoPresenterImpl(
    private val simpleValidator: SimpleValidator,
    private val sendPromoCode: SuspendUseCase<String, SendPromoCodeResult>,
    private val dispatcher: CoroutineDispatcher
) : PromoPresenter {

    private var job: Job = Job()
    lateinit var view: PromoView

    override fun accept(value: PromoView) {
        view = value
    }

    override fun validate(email: String) {
        if (simpleValidator.isValid(email)) {
            view.showLoading()
            // The scope hangs off the shared job, so stop also cancels a send in flight, after
            // showLoading has already been shown.
            CoroutineScope(dispatcher + job).launch {
                when (sendPromoCode.execute(email)) {
                    SendPromoCodeResult.ERROR -> view.showError(R.string.PRIVACY_ACTION_ERROR_FEEDBACK_SUPPORT)
                    SendPromoCodeResult.SUCCESS -> view.showSuccess()
                    SendPromoCodeResult.ALREADY_SENT_ONCE -> view.showAlreadySentError()
                }
            }
        } else {
            view.showError(R.string.error_email)
        }
    }

    override fun start() {
        job = Job()
    }

    override fun stop() {
        job.cancel()
    }
}
