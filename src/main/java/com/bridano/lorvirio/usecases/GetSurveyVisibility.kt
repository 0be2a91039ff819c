/*
 * Decides whether a survey is shown by mapping the remote-config end date and comparing it with
 * the current time. The result is Visible with a day-month label or Hidden.
 */
package com.bridano.lorvirio.usecases

import config.RemoteConfig
import app.extensions.formatDayMonth
import app.mapper.Mapper
import time.DateTimeProvider
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher
import java.util.Date

class GetSurveyVisibility(
    private val dateTimeProvider: DateTimeProvider,
    private val remoteConfig: RemoteConfig,
    private val stringDateToDateMapper: Mapper<String, Date>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Void?, GetSurveyVisibility.SurveyState>(dispatcher) {

    override fun run(arg: Void?): SurveyState {
        val surveyEndDate = remoteConfig.getString("survey_end_date")
            .let(stringDateToDateMapper::map)
        val now = dateTimeProvider.now()

        // Only a now strictly after the end date hides the survey, so the end instant itself is
        // still visible. A null mapped date also hides it.
        return if (surveyEndDate != null && !now.after(surveyEndDate)) {
            SurveyState.Visible(surveyEndDate.formatDayMonth())
        } else {
            SurveyState.Hidden
        }
    }

    sealed class SurveyState {
        data class Visible(val displayDate: String) : SurveyState()
        data object Hidden : SurveyState()
    }
}
