/*
 * Declares the app's named background tasks, converting each interval into milliseconds before
 * handing it to OneShotTask or PeriodicTask, and for two of them wrapping the periodic task in
 * schedule wrappers.
 */
package app.di

import org.koin.core.component.KoinComponent
import schedule.ChainedSchedule
import schedule.PeriodicTask
import schedule.Schedule
import schedule.WrappedSchedule
import task.OneShotTask
import java.util.concurrent.TimeUnit

object TaskScheduleModule : KoinComponent {
    /**
     * For example, TimeUnit.HOURS with value 1 becomes 3600000 milliseconds, and DAYS with 1
     * becomes 86400000.
     */
    private fun createOneShotTask(name: String, unit: TimeUnit, value: Long): OneShotTask {
        return OneShotTask.create(name, unit.toMillis(value))
    }

    private fun createPeriodicTask(name: String, unit: TimeUnit, value: Long): PeriodicTask {
        return PeriodicTask.create(name, unit.toMillis(value))
    }

    fun getBooksFromServerTask(): OneShotTask = createOneShotTask("get-books-from-server", TimeUnit.HOURS, 1)

    fun setUserPropertiesTask(): PeriodicTask = createPeriodicTask("setting-user-properties", TimeUnit.DAYS, 1)

    /**
     * The wrapped periodic task is wrapped again in a ChainedSchedule, unlike
     * validatePromoCodeTask.
     */
    fun fetchPurchaseSpreaderTask(): Schedule = ChainedSchedule.create(
            WrappedSchedule.create(createPeriodicTask("fetch-purchase-spreader", TimeUnit.HOURS, 1))
        )

    fun validatePromoCodeTask(): Schedule = WrappedSchedule.create(createPeriodicTask("validate-promo-code", TimeUnit.DAYS, 1))

    fun askForAppUpdateTask(): OneShotTask = createOneShotTask("ask-for-app-update", TimeUnit.DAYS, 1)
}
